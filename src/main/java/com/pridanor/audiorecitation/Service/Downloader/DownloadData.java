/*
 * Pairs one sowra id with a reciter name, the unit that a single download thread fetches and that
 * broadcasts report.
 */
package com.pridanor.audiorecitation.Service.Downloader;

import com.pridanor.audiorecitation.Service.Downloader.base.DownloadEntry;

public class DownloadData extends DownloadEntry {
	private String sowraId;

	protected DownloadData(String sowraId, String reciterName) {
		super(reciterName);
		this.sowraId = sowraId;
	}
	public String getSowraId() {
		return sowraId;
	}
	

	
	
}
