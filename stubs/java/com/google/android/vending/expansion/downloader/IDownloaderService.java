package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's service interface, as the app's proxy to it.
 */
public interface IDownloaderService
{
	/** Tells the service where to send state and progress. */
	void onClientUpdated(Messenger clientMessenger);
}
