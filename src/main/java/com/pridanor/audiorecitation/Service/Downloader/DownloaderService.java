/*
 * Android service that runs recitation downloads one at a time and queues the rest; it is started
 * with intents built by DownloadIntentHelper. onStartCommand dispatches on the action. Single
 * requests are validated and then started, queued or refused with a broadcast. Multi requests
 * start the first item when idle and queue the remainder. Cancels stop the running thread or drop
 * queued items. The running thread and the pending list are static so DownloadBroadcaster can
 * query them. The queue holds one group per reciter and is drained front first on each completion.
 * The service stops itself once nothing runs and nothing is pending.
 */
package com.pridanor.audiorecitation.Service.Downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.Service.Downloader.download.DownloadFiles;
import com.pridanor.audiorecitation.Views.DownloaderManager.Activity.DownloadManagerActivity;
import com.pridanor.audiorecitation.helpers.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

public class DownloaderService extends Service {

	private final String connectionLostMessage = "Lost connection please connect and try again";
	private final int notificationId = 112;
	private final int foregroundNotificationId = 419;
	private final String appName = "Telawat";
	private final String notificationTitle = "Downloading manager";
	private Notification notification = null;
	
	/**
	 * Null when idle; set only by startNewDownload, and cleared when completion arrives or the
	 * service is destroyed.
	 */
	protected static DownloadThread downloadThread = null;
	/**
	 * Holds ReciterDownloadGroup elements, at most one per reciter name, because every add goes
	 * through findDownloadGroup first.
	 */
	protected static ArrayList pendingDownloads = new ArrayList();
	private final int pendingCount = 0;

	Context context;
	

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Starts each service instance with an empty queue and promotes the service to the
		// foreground before any download begins.
		pendingDownloads = new ArrayList();
		startForegroundNotification();
		// DownloadThread reads this field to start the service and to create its task.
		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the running thread and broadcasts a cancel for every queued item, so listeners
		// stop showing them as pending.
		releaseDownloads();
	}

	

	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Actions are compared ignoring case; an action that matches none of the five falls
		// through and is ignored.
		String action = intent.getAction();
		
		if (action.equalsIgnoreCase(DownloadIntentHelper.DOWNLOAD_ACTION))
			startDownload(intent);
		else if (action.equalsIgnoreCase(DownloadIntentHelper.CANCEL_DOWNLOAD_ACTION))
			cancelDownload(intent);
		else if (action.equalsIgnoreCase(DownloadIntentHelper.DOWNLOADING_COMPLATED_ACTION))
			startNextDownload();
		else if (action.equalsIgnoreCase(DownloadIntentHelper.MULTI_DOWNLOAD_ACTION))
			startMultiDownload(intent);
		else if (action.equalsIgnoreCase(DownloadIntentHelper.CANCEL_MULTI_DOWNLOAD_ACTION))
			cancelMultiDownload(intent);
		// Not sticky: if the system kills the process, the service is not recreated just to resume
		// the queue.
		return START_NOT_STICKY;
	}

/**
     * Download will Validate first
     * if can validate start new download
     * if the limit is reached queue it
     * else show reason why cant start download
     */
    private void startDownload(Intent intent) {

        DownloadData downloadData = DownloadIntentHelper.getDownloadDataFromIntent(intent);
        String reasonOfFailure = validateDownload(downloadData.getName(), downloadData.getSowraId());
        // Null means nothing blocks the download; the limit message is the only refusal that still
        // queues the request.
        if (reasonOfFailure == null)
            startNewDownload(downloadData);
        else if (reasonOfFailure.equals(limitReachedMessage))
            queueDownload(downloadData);
        else
            DownloadBroadcaster.getInstance().broadcastCantStart(this, reasonOfFailure, downloadData);
    }

	private void cancelPendingDownloads(ReciterDownloadGroup cancelDownload) {
		// removeAndCancel broadcasts a cancel only for ids it actually finds pending, so ids that
		// are not queued are skipped without a broadcast.
		for (String sowraId : (List<String>) cancelDownload.getSuwraIds()) {
			removeAndCancel(cancelDownload.getName(), sowraId);
		}
	}

    private void startNewDownload(DownloadData downloadData) {
        DownloadBroadcaster.getInstance().broadcastDownloadStarted(this, downloadData);
        downloadThread = new DownloadThread(this, downloadData);
		downloadThread.start();
	}

	private void queueDownload(DownloadData downloadData) {
		
		addPendingDownload(downloadData.getName(), downloadData.getSowraId());
        DownloadBroadcaster.getInstance().broadcastPendingCancelled(this,
                                                                    downloadData.getName(),
                                                                    downloadData.getSowraId(),
                                                                    true);
	}


	private void cancelDownload(Intent intent) {
		DownloadData downloadData = DownloadIntentHelper.getDownloadDataFromIntent(intent);
		
		// A running match is cancelled in place; its thread still sends completion, which clears
		// downloadThread and starts the next item.
		if (isDownloading(downloadData.getName(), downloadData.getSowraId())) {
			downloadThread.cancel();
		} else {
			removeAndCancel(downloadData.getName(), downloadData.getSowraId());
		}
		// Stops only if no thread runs. After a running thread is cancelled the field is still
		// set, so stopping waits for the completion.
		stopIfIdle();
	}

	
	
	protected static boolean isDownloading(String reciterName, String sowraId) {
		return downloadThread != null && downloadThread.matches(reciterName, sowraId);
	}

	protected static int getDownloadProgress(String reciterName, String sowraId) {
		// Returns 0 when idle or when a different download is running.
		return downloadThread != null && downloadThread.matches(reciterName, sowraId) ? downloadThread.getProgress() : 0;
	}

	private void startForegroundNotification() {
		startForeground(foregroundNotificationId , buildNotification());
	}
	

	private static ReciterDownloadGroup findDownloadGroup(String reciterId) {
		// Scans the list in order by reciter name and returns the first match, which is the only
		// one given the one-group-per-reciter rule.
		for (int i = 0; i < pendingDownloads.size(); i++)
			if (((ReciterDownloadGroup)pendingDownloads.get(i)).getName().equals(reciterId))
                return (ReciterDownloadGroup) pendingDownloads.get(i);
		return null;
	}

	private void startNextDownload() {
		// Cleared first so that validateDownload and stopIfIdle see the service as idle while the
		// next item is chosen.
		downloadThread = null;
		if (pendingDownloads.isEmpty() == false) {
			// Without a network the queue is left in place and the service stops; onDestroy then
			// broadcasts a cancel for every queued item.
			if (NetworkChecker.isNetworkAvailable(context) == false) {
				showConnectionLostNotification();
				stopSelf();
			} else {
                ReciterDownloadGroup group = (ReciterDownloadGroup) pendingDownloads.get(0);
                if (group.getSuwraIds().size() > 0 ) {
                    DownloadData downloadData = group.toDownloadData();
                    startNewDownload(downloadData);
                    // Example: the queue [A:(2,3)] starts sowra 2 and leaves [A:(3)]; once 3 is
                    // taken, the empty group is removed.
                    removePendingDownload(downloadData.getName(), downloadData.getSowraId());
                }
                else {
                    pendingDownloads.remove(group);
                    // A group that is already empty is dropped, and the step repeats on the next
                    // group.
                    startNextDownload();
                }

			}
		} else {
			stopIfIdle();
		}
	}
	
	
	protected static boolean isPendingDownload(String reciterId, String requiredSowra) {
		ReciterDownloadGroup group = findDownloadGroup(reciterId);

		if (group != null )
			return group.containsSuwra(requiredSowra);
		return false;
	}
	
	

	private void startMultiDownload(Intent intent) {
		ReciterDownloadGroup group = DownloadIntentHelper.getDownloadGroupFromIntent(intent);

		// While a thread runs, the group is only queued, minus the sowra already downloading for
		// the same reciter, so that item is not fetched twice.
		if (downloadThread != null ) {
			if (downloadThread.getReciterId().equals(group.getName())) {
				if (group.containsSuwra(downloadThread.getSowraId()))
					group.removeSuwra(downloadThread.getSowraId());
			}
		}
			else {
			// When idle, the group's first sowra starts now and the rest is queued.
			DownloadData downloadData = group.toDownloadData();
			startNewDownload(downloadData);
			group.removeSuwra(downloadData.getSowraId());
		}
		queueDownloads(group);
	}
	
	private void queueDownloads(ReciterDownloadGroup downloadGroup) {
		ReciterDownloadGroup group = findDownloadGroup(downloadGroup.getName());
		if (group != null ) {
			// Merging into an existing group broadcasts only the ids not yet queued; addSuwra
			// would also ignore duplicates.
			for (String suwra : (List<String>)downloadGroup.getSuwraIds()) {
				if (group.containsSuwra(suwra) == false) {
                    broadcastPendingDownload(downloadGroup.getName(), suwra);
                    group.addSuwra(suwra);
                }
			}
		}
		else {
			// The incoming group object itself becomes the queue entry, so later removals edit the
			// list that the intent supplied.
			pendingDownloads.add(downloadGroup);
			for (String suwra : (List<String>)downloadGroup.getSuwraIds()) {
                broadcastPendingDownload(downloadGroup.getName(), suwra);
            }
		}
	}
	

	
	private void cancelMultiDownload(Intent intent) {
		ReciterDownloadGroup cancelGroup = DownloadIntentHelper.getDownloadGroupFromIntent(intent);
        if (downloadThread != null &&
                downloadThreadMatches(cancelGroup)) {
            downloadThread.cancel();
            // Removed from the group so that cancelPendingDownloads does not look for it in the
            // queue.
            cancelGroup.removeSuwra(downloadThread.getSowraId());
		}

		cancelPendingDownloads(cancelGroup);
		stopIfIdle();
	}


    private boolean downloadThreadMatches(ReciterDownloadGroup cancelGroup) {
        return downloadThread.getReciterId().equals(cancelGroup.getName()) && cancelGroup.containsSuwra(downloadThread.getSowraId());
    }

	private boolean removePendingDownload(String reciterId, String requiredSowra) {
		boolean remove = false;
		
		ReciterDownloadGroup group = findDownloadGroup(reciterId);
		if (group != null) {
			if (group.containsSuwra(requiredSowra)) {
				remove = true;
                group.removeSuwra(requiredSowra);
                // Emptied groups are removed so that findDownloadGroup and the isEmpty idle test
                // stay accurate.
                if (group.getSuwraIds().size() <= 0)
                    pendingDownloads.remove(group);
			}
		}
		// Called on every removal, so dropping the last queued item while nothing runs ends the
		// service.
		stopIfIdle();
		return remove;
	}

	private Notification buildNotification() {
		if (notification == null) {
			// Built once and cached; tapping it opens DownloadManagerActivity with its parent
			// stack.
			notification = new Notification.Builder(this).setContentIntent(createContentIntent()).setSmallIcon(R.drawable.ic_launcher).
					setContentTitle(appName).setContentText(notificationTitle).build();
		}
		return notification;
	}



	
	private Notification buildConnectionLostNotification() {
		return new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(appName).setContentText(connectionLostMessage).build();
	}

	private void showConnectionLostNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notificationId, buildConnectionLostNotification());
	}

	private static void addPendingDownload(String reciterId, String requiredSowra) {
		ReciterDownloadGroup group = findDownloadGroup(reciterId);
		if (group != null)
			group.addSuwra(requiredSowra);
		else
			pendingDownloads.add(createDownloadGroup(reciterId,requiredSowra));
	}

	

	private PendingIntent createContentIntent() {

		Intent notificationIntent = new Intent(this, DownloadManagerActivity.class);
		TaskStackBuilder builder = TaskStackBuilder.create(this);
		builder.addNextIntentWithParentStack(notificationIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity and
		// updates its extras.
		return builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

	}



	private static ReciterDownloadGroup createDownloadGroup(String reciterName, String requiredSowra) {
		List suwraIds = new ArrayList();
		suwraIds.add(requiredSowra);
		return new ReciterDownloadGroup(suwraIds, reciterName);
	}

    /*
     * return request invalid reason if invalid else return null
     */
	private String validateDownload(String reciterId, String requiredSowra) {
		String reason = null;
		// Checks in order: already queued, then a running thread (either the same item or the
		// limit reached), then an existing local file, which is checked only when idle.
		if (isPendingDownload(reciterId, requiredSowra))
			reason = alreadyPendingMessage;
		else {
			if (downloadThread != null )
			{
				if (isDownloading(reciterId, requiredSowra))
					reason = alreadyDownloadingMessage;
				else
					reason = limitReachedMessage;
			}
			else if (DownloadFiles.fileExists(DownloadFiles.buildFileName(reciterId, requiredSowra), this))
				reason = localFileMessage;
		}

		return reason;
	}

	

	private void releaseDownloads() {
		if (downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
		if (pendingDownloads != null) {
            // iterate over a copy, removeDownloadGroup removes from the list
            for (ReciterDownloadGroup group : new ArrayList<ReciterDownloadGroup>((ArrayList<ReciterDownloadGroup>)pendingDownloads))
                removeDownloadGroup(group);
		}
		pendingDownloads = new ArrayList();
	}

    private void removeDownloadGroup(ReciterDownloadGroup group) {
        for (String sowraId : (List<String>)group.getSuwraIds())
            broadcastCancelPending(group.getName(), sowraId);
        pendingDownloads.remove(group);
    }

    private void stopIfIdle() {
		// Idle means no running thread and an empty queue.
		if (downloadThread == null && pendingDownloads.isEmpty() == true)
			this.stopSelf();
	}

	private void removeAndCancel(String reciterId, String sowraId) {
		if ( removePendingDownload(reciterId, sowraId))
            broadcastCancelPending(reciterId, sowraId);
	}

    private void broadcastPendingDownload(String reciterName, String sowraId) {
        DownloadBroadcaster.getInstance().broadcastPendingCancelled(this, reciterName, sowraId, true);
    }

    private void broadcastCancelPending(String reciterName, String sowraId) {
        DownloadBroadcaster.getInstance().broadcastPendingCancelled(this, reciterName, sowraId, false);
    }

    private final String alreadyDownloadingMessage = "Already downloading";
	private final String localFileMessage = "this file is locally";
	private final String alreadyPendingMessage= "Already Pending download...";
	private final String limitReachedMessage = "download at same time REACHED limit";
}
