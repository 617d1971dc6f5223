/*
 * Runs one download of a sowra audio file into the app's private files directory and reports on it
 * through a system notification and app broadcasts. The constructor looks up the reciter to build
 * the notification title, file name and stream URL. execute then opens the streams, copies 1 KB
 * chunks and posts a whole-percent progress at most about once a second. On reaching the end it
 * shows a completed message and broadcasts done. On an I/O error or after cancel it deletes the
 * partial file, broadcasts the failure and shows the failure message. cancel may be called from
 * another thread while execute runs.
 */
package com.pridanor.audiorecitation.Service.Downloader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.ReciterInfoLoader;
import com.pridanor.audiorecitation.Service.Downloader.DownloadData;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.helpers.LogHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class for downloading task.
 */
public class DownloadTask {

    //The interval at which progress will get posted in milliseconds
    private final long notifyIntervalMs = 1000L;
    /**
     * Starting at 0 makes the first shouldNotify call pass, since the current time minus 0 is far
     * above the interval.
     */
    private long lastNotifyTime = 0L;

    /**
     * Fetched on first use by getNotificationManager.
     */
    private NotificationManager notificationManager = null;
    private String notificationTitle = "Download";
    private final String startedMessage = "Download Started";
    private final String progressMessage = "Download in progress";
    private final String deleteFailedMessage = "Can't delete file";
    private final String canceledMessage = "Download canceled";
    private final String failedMessage = "Download filed";
    private final String completedMessage = "Download completed";

    private Context context;
    private DownloadData item;

    private InputStream inputStream;
    private FileOutputStream outputStream;
    final DownloadFactory factory;
    private String url;
    private String fileName;
    /**
     * Kept after its first use so every progress post reuses the same ongoing builder and only the
     * progress bar changes.
     */
    Notification.Builder notificationBuilder = null;
    /**
     * One id serves the progress notification and the final message, so the final message replaces
     * the progress bar.
     */
    private int notificationId;

    private final int maxProgress = 100;
    public final int unknownProgress = -1;
    /**
     * Stays -1 until the first percent is posted; getProgress reports that as 0.
     */
    private int progress = unknownProgress;
    /**
     * Volatile because cancel can run on a thread other than the one looping in execute.
     */
    private volatile boolean canceled = false;


    DownloadTask(DownloadFactory factory, DownloadData item, Context context) {
        this.factory = factory;
        // Taken from the factory counter, so every task gets its own notification.
        this.notificationId = this.factory.nextId();
        ReciterInfoLoader reciterInfoLoader = new ReciterInfoLoader(context);
        // The item's name is used as the reciter id for this lookup, and the recitation's hostName
        // later becomes the URL host.
        Recitation recitation = reciterInfoLoader.getReader(item.getName());

        this.item = item;
        this.context = context;
        // "reciter name : sowra name"
        this.notificationTitle = recitation.name + " : " + getSowraName(item.getSowraId(), context);

        String readerId = this.item.getName();
        String sowra = this.item.getSowraId();
        String readerHost = recitation.hostName;

        // Both are built from the same reciter id and sowra, so the file saved matches what
        // PlayerService later looks for.
        this.fileName = DownloadFiles.buildFileName(readerId, sowra);
        this.url = DownloadFactory.buildStreamUrl(readerId, sowra, readerHost);
    }

    /**
     * Opens a connection separate from the one in openStreams, so the server is contacted twice.
     * getContentLength returns -1 when the length is unknown.
     */
    private int getContentLength(URL streamingUrl) throws IOException {
        URLConnection urlConnection = streamingUrl.openConnection();
        urlConnection.connect();
        return urlConnection.getContentLength();
    }

    /**
     * Reuses the shared builder and sets the bar out of maxProgress (100).
     */
    private Notification buildProgressNotification(int percent, boolean indeterminate) {
        Notification.Builder builder = getProgressBuilder();
        builder.setProgress(maxProgress, percent, indeterminate);
        return builder.build();
    }

    /**
     * A new, non-ongoing builder that auto-cancels on tap. Posted under the same id, it replaces
     * the ongoing progress notification.
     */
    private Notification buildMessageNotification(String text) {
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_download)
                .setContentTitle(notificationTitle)
                .setContentText(text)
                .setAutoCancel(true)
                .build();
    }

    private String getSowraName(String sowraId, Context context) {
        String[] arrTitle;
        arrTitle = AppSettings.getSowarNames(context, false);
        // Sowra ids are 1-based, so "1" reads index 0. A non-numeric id throws
        // NumberFormatException.
        return arrTitle[(Integer.parseInt(sowraId) - 1)];
    }

    /**
     * Receivers tell downloads apart by the reciterId and sowraId extras.
     */
    private void broadcastProgress(int progress) {
        Intent intent = new Intent("com.pridanor.audiorecitation.progressUpData");
        intent.putExtra("download progress percent", progress);
        intent.putExtra("reciterId", item.getName());
        intent.putExtra("sowraId", item.getSowraId());
        broadcastIntent(intent);
    }
    
    /**
     * Runs only when the length is known and the interval has passed. Because shouldNotify is
     * evaluated second, the timer restarts only when the length is known, even if the percent then
     * turns out unchanged.
     */
    private void updateProgress(int contentLength, long downloaded) {
        // An unknown length (-1) leaves the progress indeterminate.
        if (contentLength > 0 && shouldNotify()) {
            // The arithmetic is done in long and truncates before widening, e.g. 100 * 1536 / 4096
            // gives 37, not 37.5.
            double percent = maxProgress * downloaded / contentLength;
            int newProgress = (int) percent;
            // Posts only when the whole percent differs from the last one posted.
            if (!isFractional(percent) && progress != newProgress) {
                this.progress = newProgress;
                broadcastProgress((int) percent);
                showProgress((int) percent, false);
            }
        }
    }

    private void broadcastIntent(Intent intent) {
        context.sendBroadcast(intent);
    }

    private void onFinished(boolean completedSuccessfully) {
        if (completedSuccessfully) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    //HELPER METHOD
    private boolean isFractional(double number) {
        // A double's remainder after division by 1 is non-zero only when it has a fractional part,
        // e.g. 37.5 % 1 is 0.5.
        return number % 1 != 0;
    }

    private void showProgress(int indicator, boolean indeterminate) {
        // Posting under the same id updates one notification in place.
        getNotificationManager().notify(notificationId, buildProgressNotification(indicator, indeterminate));
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private String getErrorMessage() {
        String errorMessage;
        if (canceled) {
            errorMessage = canceledMessage;
        } else {
            errorMessage = failedMessage;
        }
        return errorMessage;
    }

    private int openStreams() throws IOException {
        // Shows an indeterminate bar before connecting, so there is visible activity while the
        // connection opens.
        showProgress(0, true);
        URL streamingUrl = new URL(url);
        inputStream = new BufferedInputStream(streamingUrl.openStream());
        // MODE_PRIVATE truncates any existing file of that name, in the same directory that
        // DownloadFiles and PlayerService check.
        outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        // Returns -1 when the server gives no length, which keeps the progress indeterminate.
        return getContentLength(streamingUrl); // contentLength
    }

    private void onSuccess() {
        showCompletedNotification();
        broadcastDone();
    }

    private void onFailure() {
        // The partial file is removed before the failure is broadcast, so receivers never see a
        // half-written file as present.
        deletePartialFile();
        broadcastFailed();
        showFailedNotification();
    }

    private void showCompletedNotification() {
        getNotificationManager().notify(notificationId, buildMessageNotification(completedMessage));
    }

    private void showFailedNotification() {
        getNotificationManager().notify(notificationId, buildMessageNotification(getErrorMessage()));
    }

    private void closeStreams() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
        if (outputStream != null) {
            // Flushes before closing so the last chunks reach the file before success is reported.
            outputStream.flush();
            outputStream.close();
        }
    }

    private void deletePartialFile() {
        if (DownloadFiles.fileExists(fileName, context)) {
            // fileExists has already checked this name against the files directory, so it is safe
            // to build the File directly here.
            File file = new File(context.getFilesDir(), fileName);
            if (!file.delete()) {
                LogHelper.logWarning(deleteFailedMessage);
            }
        }
    }

    /**
     * Built once. It is ongoing, so it stays put while downloading, and the ticker shows the
     * started message on the first post.
     */
    private Notification.Builder getProgressBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification_download)
                    .setContentTitle(notificationTitle)
                    .setContentText(progressMessage)
                    .setTicker(startedMessage)
                    .setOngoing(true)
            ;
        }
        return notificationBuilder;
    }

    private boolean shouldNotify() {
        boolean shouldNotify;
        // Strictly greater, so exactly 1000 ms does not qualify. The timestamp is reset only when
        // true is returned.
        if ((System.currentTimeMillis() - lastNotifyTime) > notifyIntervalMs) {
            lastNotifyTime = System.currentTimeMillis();
            shouldNotify = true;
        }else {
            shouldNotify = false;
        }
        return shouldNotify;
    }

    private void broadcastFailed() {
        Intent intent = new Intent("com.pridanor.audiorecitation.downloadFiled");
        intent.putExtra("error message", getErrorMessage());
        intent.putExtra("reciterId", item.getName());
        intent.putExtra("sowraId", item.getSowraId());
        broadcastIntent(intent);
    }

    private void broadcastDone() {
        Intent intent = new Intent("com.pridanor.audiorecitation.downloadDone");
        intent.putExtra("download done message", completedMessage);
        intent.putExtra("reciterId", item.getName());
        intent.putExtra("sowraId", item.getSowraId());
        broadcastIntent(intent);
    }

    //GETTERS AND SETTERS
    public int getProgress() {
        // Reports 0 until a real percent has been posted.
        return progress == unknownProgress ? 0 : progress;
    }

    //PUBLIC API
    public void cancel() {
        // Only sets the flag. execute notices it after its current read returns, and the download
        // then ends as failed with the canceled message.
        this.canceled = true;
    }

    /**
     * Public way to execute downloading a file
     * @return completedSuccessfully
     * @see IOException
     */
    public Boolean execute() {
        // Only reaching end of stream sets this; exceptions and cancel leave it false.
        boolean completedSuccessfully = false;
        try {
            int contentLength = openStreams();
            long downloaded = 0L;
            int bytesRead;
            // Reads and writes in 1 KB chunks.
            byte[] buffer = new byte[1024];
            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    // only a download read to the end counts as completed
                    completedSuccessfully = true;
                    break;
                }
                // The count includes the chunk just read even when cancel then discards it
                // unwritten.
                downloaded += bytesRead;
                if (canceled) {
                    break;
                }
                // Progress is reported before the chunk is written, so a broadcast percent can run
                // one chunk ahead of the file.
                updateProgress(contentLength, downloaded);
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // Connection, read and write failures are caught here, which leaves the result false
            // and leads to the failure path.
            e.printStackTrace();
        } finally {
            try {
                // Streams close in finally and before onFinished, so the file is complete or
                // closed before it is reported on or deleted.
                closeStreams();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after every outcome, including exceptions, so exactly one done or failed broadcast
        // is sent.
        onFinished(completedSuccessfully);
        return completedSuccessfully;
    }

}
