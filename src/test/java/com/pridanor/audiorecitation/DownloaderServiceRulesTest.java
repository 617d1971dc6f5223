/*
 * Checks DownloaderService's queueing rules by sending it download and cancel intents through
 * LocalDownloadHost, whose server stalls each response after its first chunk until the gate opens.
 * Each test then reads the shared DownloadBroadcaster for the running thread and the queue, the
 * host for broadcasts, files and notifications, and the service's shadow for whether it stopped
 * itself. Because the first download stays open, later requests meet a busy service and must
 * queue.
 */
package com.pridanor.audiorecitation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pridanor.audiorecitation.Service.Downloader.DownloadBroadcaster;
import com.pridanor.audiorecitation.Service.Downloader.DownloadIntentHelper;
import com.pridanor.audiorecitation.Service.Downloader.ReciterDownloadGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceRulesTest {
    private final LocalDownloadHost host = new LocalDownloadHost();
    private final DownloadBroadcaster downloads = DownloadBroadcaster.getInstance();

    @Before
    public void setUp() throws Exception {
        host.start();
        // Set after start, so it holds from each test's first request; once release opens the
        // gate, every later response goes through without stalling.
        host.stall = true;
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void download(String reciter, String sura) {
        host.deliver(DownloadIntentHelper.createDownloadIntent(sura, reciter, host.app));
    }

    private void downloadAll(String reciter, String... suras) {
        host.deliver(DownloadIntentHelper.createMultiDownloadIntent(new ArrayList<>(Arrays.asList(suras)), reciter, host.app));
    }

    private void cancel(String reciter, String sura) {
        host.deliver(DownloadIntentHelper.createCancelDownloadIntent(sura, reciter, host.app));
    }

    private void cancelAll(String reciter, String... suras) {
        host.deliver(DownloadIntentHelper.createCancelMultiDownloadIntent(new ArrayList<>(Arrays.asList(suras)), reciter, host.app));
    }

    private List<String> queue() {
        List<String> groups = new ArrayList<>();
        // Each group reads as its name followed by its sura id list, e.g. reciter amin with 2, 18
        // and 112 gives amin[2, 18, 112].
        for (Object group : downloads.getPendingDownloads()) {
            groups.add(((ReciterDownloadGroup) group).getName() + ((ReciterDownloadGroup) group).getSuwraIds());
        }
        return groups;
    }

    private List<String> queueBroadcasts(boolean pending) {
        List<String> suras = new ArrayList<>();
        for (Intent intent : host.broadcasts(DownloadIntentHelper.PENDING_OR_CANCEL_ACTION)) {
            // Defaulting to !pending means an intent without the extra never matches either way.
            if (intent.getBooleanExtra("isPendingDownload", !pending) == pending) {
                suras.add(intent.getStringExtra("reciterId") + "/" + intent.getStringExtra("sowraId"));
            }
        }
        return suras;
    }

    private boolean stoppedBySelf() {
        return shadowOf(host.service.get()).isStoppedBySelf();
    }

    @Test // validation order: pending, then busy (queue), then local file
    public void requestIsCheckedForPendingThenBusyThenLocalFile() throws Exception {
        // With amin_018.mp3 already present and nothing running, the first request for 18 is
        // refused as local and starts no thread.
        Files.write(host.file("amin_018.mp3").toPath(), LocalDownloadHost.body());
        download("amin", "18");
        assertNull(downloads.getDownloadThread());
        download("amin", "1");
        download("amin", "1");
        // Now that 1 is running, 18 is queued in spite of its file, so the busy check comes before
        // the local-file check.
        download("amin", "18");
        // The repeat is refused as pending before either other check.
        download("amin", "18");
        List<String> reasons = new ArrayList<>();
        for (Intent intent : host.broadcasts(DownloadIntentHelper.CANT_START_DOWNLOAD_ACTION)) {
            reasons.add(intent.getStringExtra("error message"));
        }
        assertEquals(Arrays.asList("this file is locally", "Already downloading", "Already Pending download..."), reasons);
        assertTrue(downloads.isDownloading("amin", "1"));
        assertEquals(Arrays.asList("amin[18]"), queue());
    }

    @Test // queueing merges per reciter without duplicates; the running sura is not queued
    public void queueMergesPerReciterWithoutDuplicates() throws Exception {
        download("amin", "1");
        // The running 1 is skipped, and the later repeats of 18 and 2 are neither queued nor
        // broadcast a second time.
        downloadAll("amin", "1", "2", "18");
        downloadAll("amin", "18", "112");
        download("ibrahim", "78");
        download("amin", "2");
        assertEquals(Arrays.asList("amin[2, 18, 112]", "ibrahim[78]"), queue());
        assertEquals(Arrays.asList("amin/2", "amin/18", "amin/112", "ibrahim/78"), queueBroadcasts(true));
    }

    @Test // completion starts the oldest group's next sura, dropping empty groups; stopSelf when idle
    public void completionStartsNextQueuedSuraOldestGroupFirst() throws Exception {
        download("amin", "1");
        // Asks again for the running sura only, so amin's group has nothing to start when 1
        // completes.
        downloadAll("amin", "1");
        download("ibrahim", "78");
        download("nour", "36");
        // Opening the gate lets amin 1 finish; its completion passes over amin and starts ibrahim
        // 78, and later downloads no longer stall.
        host.release();
        assertTrue(downloads.isDownloading("ibrahim", "78"));
        assertEquals(Arrays.asList("nour[36]"), queue());
        assertFalse(stoppedBySelf());
        host.finishRunning();
        assertTrue(downloads.isDownloading("nour", "36"));
        assertEquals(new ArrayList<String>(), queue());
        host.finishRunning();
        assertNull(downloads.getDownloadThread());
        assertTrue(stoppedBySelf());
        assertTrue(host.file("ibrahim_078.mp3").exists() && host.file("nour_036.mp3").exists());
    }

    @Test // no network at completion: connection-lost notification and stop; onDestroy cancels the queue
    public void lostNetworkAtCompletionStopsAndDestroyCancelsQueue() throws Exception {
        download("amin", "1");
        download("ibrahim", "78");
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on no active network is reported, so the completion of amin 1 cannot start
        // ibrahim 78.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.release();
        assertTrue(host.notified("Lost connection please connect and try again"));
        assertTrue(stoppedBySelf());
        assertNull(downloads.getDownloadThread());
        assertEquals(Arrays.asList("ibrahim[78]"), queue());
        // onDestroy empties the kept queue and broadcasts ibrahim 78 as no longer pending.
        host.service.destroy();
        LocalDownloadHost.idle();
        assertEquals(Arrays.asList("ibrahim/78"), queueBroadcasts(false));
        assertFalse(downloads.isPendingDownload("ibrahim", "78"));
    }

    @Test // cancel of a queued sura broadcasts it as no longer pending; the service stops only when idle
    public void cancellingQueuedSuraBroadcastsItAndStopsOnlyWhenIdle() throws Exception {
        download("amin", "1");
        download("amin", "2");
        cancel("amin", "2");
        assertEquals(Arrays.asList("amin/2"), queueBroadcasts(false));
        assertFalse(downloads.isPendingDownload("amin", "2"));
        // amin 1 is still running, so emptying the queue alone does not stop the service.
        assertFalse(stoppedBySelf());
        host.release();
        assertTrue(stoppedBySelf());
        assertTrue(host.file("amin_001.mp3").exists());
    }

    @Test // multi-cancel cancels the running download only when its reciter and sura are in the group
    public void multiCancelStopsRunningDownloadOnlyWhenInGroup() throws Exception {
        download("amin", "1");
        download("amin", "2");
        // Waits until the first chunk is on disk, so the cancels below hit a download in progress.
        host.awaitPartial("amin_001.mp3");
        // Same sura id but another reciter, so the running amin 1 keeps going.
        cancelAll("ibrahim", "1");
        cancelAll("amin", "2");
        assertEquals(new ArrayList<String>(), queue());
        host.release();
        assertTrue(host.file("amin_001.mp3").exists());
        // The old gate is already open; a new one makes amin 18 stall so it can be cancelled
        // midway.
        host.gate = new CountDownLatch(1);
        download("amin", "18");
        host.awaitPartial("amin_018.mp3");
        cancelAll("amin", "18", "112");
        host.release();
        // The cancelled download's partial file is removed.
        assertFalse(host.file("amin_018.mp3").exists());
        assertTrue(host.notified("Download canceled"));
    }
}
