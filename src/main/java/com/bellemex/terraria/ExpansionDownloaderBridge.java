/*
 * Gives static access to whichever downloader was constructed last, for completion checks.
 */
package com.bellemex.terraria;

class ExpansionDownloaderBridge
{
	public static ExpansionDownloader downloader;
	
	public static boolean isCompleted()
	{
		return downloader.isCompleted();
	}
}
