/*
 * Plain holder pairing a download status value with an OBB file name.
 */
package com.google.android.vending.expansion.downloader.impl;

public class StatusReport {
	public int DownloadStatus;
	public String ObbFileName;
	
	public StatusReport() {
	}
}
