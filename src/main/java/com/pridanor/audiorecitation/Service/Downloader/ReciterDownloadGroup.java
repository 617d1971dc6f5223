package com.pridanor.audiorecitation.Service.Downloader;

import com.pridanor.audiorecitation.Service.Downloader.base.DownloadEntry;

import java.util.List;

public class ReciterDownloadGroup extends DownloadEntry {
	private List suwraIds = null;

	protected ReciterDownloadGroup(List suwraIds, String reciterName) {
		super(reciterName);
		this.suwraIds = suwraIds;
	}
	private String getFirstSuwra() {
		return (String)suwraIds.get(0);
	}

	public void removeSuwra(String sowara) {
		// Removes the first id equal to the given string.
		suwraIds.remove(sowara);
	}
	public List getSuwraIds() {
		return suwraIds;
	}

	public boolean containsSuwra(String sowara) {
		return suwraIds.contains(sowara);
	}
	public DownloadData toDownloadData() {
		String sowara = getFirstSuwra();
		return new DownloadData(sowara, getName());
	}


	public void addSuwra(String requiredSowra) {
		if (suwraIds.contains(requiredSowra) == false)
			suwraIds.add(requiredSowra);
	}
}
