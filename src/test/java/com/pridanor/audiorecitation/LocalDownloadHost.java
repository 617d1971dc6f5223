/*
 * Test host for download tests. start resets app state, serves a fixed 4096-byte body from a local
 * HTTP server and points every reader's host name at that server in the installed database.
 * deliver plays the system's part, passing each started service intent to one DownloaderService
 * instance with rising start ids. release and finishRunning open the stall gate, join the download
 * thread and deliver what its completion started. stop must run after each test so a stalled
 * thread can end and the server is freed.
 */
package com.pridanor.audiorecitation;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pridanor.audiorecitation.Service.Downloader.DownloadBroadcaster;
import com.pridanor.audiorecitation.Service.Downloader.DownloadThread;
import com.pridanor.audiorecitation.Service.Downloader.DownloaderService;
import com.pridanor.audiorecitation.helpers.DatabaseInstaller;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in download tests: a local mp3 server, the installed database, the service. */
final class LocalDownloadHost {
    /**
     * The server writes CHUNK bytes, may stall, then writes the remaining SIZE - CHUNK;
     * awaitPartial waits for CHUNK bytes on disk.
     */
    static final int SIZE = 4096, CHUNK = 1024;
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because server threads read it while a test can swap in a new latch; once counted
     * down, it lets every later response through.
     */
    volatile CountDownLatch gate = new CountDownLatch(1);
    volatile boolean stall, notFound;
    String hostName;
    ServiceController<DownloaderService> service;
    private int startId;
    private HttpServer server;
    private ExecutorService pool;

    void start() throws Exception {
        AppTestSupport.resetProcessState();
        AppTestSupport.chooseLanguage("en");
        // Port 0 takes any free port, which is read back below for hostName.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a stalled response does not hold up
        // another.
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            try {
                if (notFound) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.sendResponseHeaders(200, SIZE);
                OutputStream out = exchange.getResponseBody();
                out.write(body(), 0, CHUNK);
                out.flush();
                // The wait is bounded at 20 seconds, after which the rest is sent even with the
                // gate still closed.
                if (stall) gate.await(20, TimeUnit.SECONDS);
                out.write(body(), CHUNK, SIZE - CHUNK);
            } catch (Exception ignored) {
            } finally {
                exchange.close();
            }
        });
        server.start();
        DatabaseInstaller.installDatabase(app);
        hostName = "127.0.0.1:" + server.getAddress().getPort();
        // Both reader tables are updated, so downloads reach this server in either language.
        for (String table : new String[]{"readers", "readers_en"}) {
            sql("UPDATE " + table + " SET hostName = ?", hostName);
        }
    }

    void stop() throws Exception {
        // Opening the gate first lets a stalled download end, so the join can succeed within its
        // 10 seconds.
        gate.countDown();
        DownloadThread thread = DownloadBroadcaster.getInstance().getDownloadThread();
        if (thread != null) thread.join(10000);
        server.stop(0);
        pool.shutdownNow();
    }

    static byte[] body() {
        byte[] bytes = new byte[SIZE];
        // Returns the same bytes on every call, so a test can write a file identical to a served
        // one.
        for (int i = 0; i < SIZE; i++) bytes[i] = (byte) (i * 7);
        return bytes;
    }

    void sql(String statement, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("telawat.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(statement, args);
        db.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    Intent nextServiceIntent() {
        return shadowOf(app).getNextStartedService();
    }

    /** Hands every intent the app started to DownloaderService, as the system would. */
    void deliver() {
        Intent intent;
        while ((intent = nextServiceIntent()) != null) {
            // The service is created once, on the first intent, and every later intent reuses that
            // instance.
            if (service == null) service = Robolectric.buildService(DownloaderService.class, intent).create();
            service.get().onStartCommand(intent, 0, ++startId);
        }
        // Runs the main-looper work that the start commands posted.
        idle();
    }

    void deliver(Intent intent) {
        app.startService(intent);
        deliver();
    }

    /** Lets the running download end, then hands over its completion intent. */
    void finishRunning() throws InterruptedException {
        DownloadThread thread = DownloadBroadcaster.getInstance().getDownloadThread();
        // Expects a running download; the join waits up to 10 seconds, then idle runs what the
        // completion posted before deliver hands over the intents it started.
        thread.join(10000);
        idle();
        deliver();
    }

    void release() throws InterruptedException {
        gate.countDown();
        finishRunning();
    }

    void awaitPartial(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (file(name).length() < CHUNK && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(file(name).length() >= CHUNK);
        // A short pause and then idle let progress updates the thread posted reach the main
        // looper.
        Thread.sleep(50);
        idle();
    }

    Notification notification(String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf keeps a notification without text from throwing here.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    boolean notified(String text) {
        return notification(text) != null;
    }

    List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }
}
