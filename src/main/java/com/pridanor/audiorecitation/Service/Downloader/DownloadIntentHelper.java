/*
 * Builds and reads the Intents that drive DownloaderService: single and multi download requests,
 * their cancels, and the completion signal the download thread sends back. Single requests carry a
 * sowra id and a reciter under string keys that getDownloadDataFromIntent reads back. Multi
 * requests carry a string list of sowra ids under their own key, which is rebuilt into a
 * ReciterDownloadGroup. The action constants are also the actions DownloadBroadcaster sends, so
 * receivers filter on these same strings.
 */
package com.pridanor.audiorecitation.Service.Downloader;

import android.content.Context;
import android.content.Intent;

import com.pridanor.audiorecitation.helpers.Preconditions;

import java.util.ArrayList;

public class DownloadIntentHelper {
    /**
     * DownloaderService.onStartCommand handles the first five actions; the last three are only
     * broadcast.
     */
    public static final String DOWNLOAD_ACTION = "com.pridanor.audiorecitation.Download";
    public static final String CANCEL_DOWNLOAD_ACTION = "com.pridanor.audiorecitation.CancelDownload";
    public static final String MULTI_DOWNLOAD_ACTION = "com.pridanor.audiorecitation.MultiDownload";
    public static final String CANCEL_MULTI_DOWNLOAD_ACTION = "com.pridanor.audiorecitation.CancelMultiDownload";
    public static final String DOWNLOADING_COMPLATED_ACTION = "com.pridanor.audiorecitation.DownloadingCompleted";
    public static final String DOWNLOAD_STARTED_ACTION = "com.pridanor.audiorecitation.DownloadStarted";
    public static final String PENDING_OR_CANCEL_ACTION = "com.pridanor.audiorecitation.DownloadPendingCancelled";
    public static final String CANT_START_DOWNLOAD_ACTION = "com.pridanor.audiorecitation.CantStartDownload";

	protected static final String DOWNLOAD_ERROR = "message from getDownloaderDataFromIntent(Intent intent) in DownloadHelper.class : can't get DownloaderData.class from Intent because ";
	
	/**
	 * Targets the service itself, so DownloadThread reports that it finished by starting the
	 * service, which then moves on to the next queued item.
	 */
	protected static Intent createDownloadingCompletedIntent(Context context) {
		Intent intent = new Intent(context,DownloaderService.class);
		intent.setAction(DOWNLOADING_COMPLATED_ACTION);
		return intent;
	}
	
	public static Intent createDownloadIntent(String requiredSowra, String reciterName, Context context) {
		Intent intent = new Intent(context, DownloaderService.class);
        intent.setAction(DOWNLOAD_ACTION);
		// Wraps the pair in DownloadData only to reuse putDownloadExtras, which keeps the write
		// keys in one place.
		DownloadIntentHelper.putDownloadExtras(new DownloadData(requiredSowra, reciterName), intent);
		return intent;
	}
/**
 * use this method for multiDownload
 */
	public static Intent createMultiDownloadIntent(ArrayList sowraIdList, String reciterName, Context context) {
		Intent intent = new Intent(context, DownloaderService.class);
        intent.setAction(MULTI_DOWNLOAD_ACTION);
		putMultiExtras(sowraIdList, reciterName, intent);
		return intent;
	}
	protected static DownloadData getDownloadDataFromIntent(Intent intent) {
		// Keys must match putDownloadExtras exactly; an intent built by createMultiDownloadIntent
		// has no sowra key and takes the null branch.
		String requiredSowra = intent.getStringExtra("sowara id"), reciterName = intent.getStringExtra("reciter id");
		if (requiredSowra == null || reciterName == null )
			Preconditions.throwNullPointer(DOWNLOAD_ERROR + "Null");
		
		return new DownloadData(requiredSowra, reciterName);
	}
	private static void putDownloadExtras(DownloadData info, Intent intent) {
		intent.putExtra("sowara id", info.getSowraId()).putExtra("reciter id", info.getName());
	}

	private static void putMultiExtras(ArrayList sowraIdList, String reciterId, Intent intent) {
		intent.putStringArrayListExtra("suwra Ids L", sowraIdList);
		intent.putExtra("reciter id", reciterId);
	}

	public static Intent createCancelDownloadIntent(String sowaId, String reciterId, Context context) {
        Intent intent = new Intent(context, DownloaderService.class);
        intent.setAction(CANCEL_DOWNLOAD_ACTION);
		putDownloadExtras(new DownloadData(sowaId, reciterId), intent);
		return intent;
	}

	public static Intent createCancelMultiDownloadIntent(ArrayList sowraIds,
			String reciterId, Context appContext) {
        Intent intent = new Intent(appContext, DownloaderService.class);
        intent.setAction(CANCEL_MULTI_DOWNLOAD_ACTION);
		putMultiExtras(sowraIds, reciterId, intent);
		return intent;
	}

	protected static ReciterDownloadGroup getDownloadGroupFromIntent(Intent intent) {
		// Only the multi key is read, so a single-download intent yields a group with a null list.
		return new ReciterDownloadGroup(intent.getStringArrayListExtra("suwra Ids L"), intent.getStringExtra("reciter id"));
	}

}
