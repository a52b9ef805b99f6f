package com.bellemex.terraria;

/**
 * Download states in the downloader's numbering: each ordinal is the state number the download
 * service sends (Idle = 1, Completed = 5, FailedUnlicensed = 15, Failed = 19).
 */
public enum DownloadStatus
{
	Unknown,
	Idle,
	FetchingUrl,
	Connecting,
	Downloading,
	Completed,
	PausedNetworkUnavailable,
	PausedByRequest,
	PausedWifiDisabledNeedCellularPermission,
	PausedNeedCellularPermission,
	PausedWifiDisabled,
	PausedNeedWifi,
	PausedRoaming,
	PausedNetworkSetupFailure,
	PausedSdCardUnavailable,
	FailedUnlicensed,
	FailedFetchingUrl,
	FailedSdCardFull,
	FailedCanceled,
	Failed
}
