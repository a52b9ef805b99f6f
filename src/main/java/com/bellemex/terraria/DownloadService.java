package com.bellemex.terraria;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, declared in the manifest. ExpansionDownloader starts
 * and binds it; the downloader library's DownloaderService does the work.
 */
public class DownloadService extends DownloaderService
{
}
