package com.pridanor.audiorecitation.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridanor.audiorecitation.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DatabaseInstaller {

    /**
     * Copies the bundled telawat raw resource into the databases folder when the file is missing.
     * The flag below forces one delete and re-copy.
     */
    public static void installDatabase(Context ctx) {
        try {
            SharedPreferences p = AppSettings.getPreferences(ctx);
            // False until the first run stores true, so the delete happens exactly once.
            boolean isFixPerformed = p.getBoolean("DbFix_FixingHostNameServer12", false);
            File dbFolder = ctx.getDatabasePath("telawat.db").getParentFile();
            boolean couldMakeDir = true;
            if (!dbFolder.exists())
                couldMakeDir = dbFolder.mkdir();
            if (!couldMakeDir)
                throw new Exception("Creation folder failed: " + dbFolder.getPath());
            String outFileName = dbFolder + "/telawat.db";
            File f = new File(outFileName);
            if (!isFixPerformed) {
                f.delete();
                p.edit().putBoolean("DbFix_FixingHostNameServer12", true).apply();
            }
            if (!f.exists()) {
                f.createNewFile();
                // Open your local db as the input stream, and the empty db as the output stream
                try (InputStream myInput = ctx.getResources().openRawResource(R.raw.telawat);
                     FileOutputStream myOutput = new FileOutputStream(outFileName)) {
                    // transfer bytes from the inputfile to the outputfile
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream; the loop also stops on 0.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                } catch (Exception e) {
                    // A partial copy is deleted, so the next start copies the file again.
                    f.delete();
                    throw e;
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the copy happened.
            e.printStackTrace();
        }
    }
}
