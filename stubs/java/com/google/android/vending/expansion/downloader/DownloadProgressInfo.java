package com.google.android.vending.expansion.downloader;

import java.io.Serializable;

/**
 * Stand-in for the expansion downloader library's progress report: bytes done of the total.
 */
public class DownloadProgressInfo implements Serializable
{
	public long mOverallTotal;
	public long mOverallProgress;
}
