package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad SDK, an ad service that is not rebuilt here. No ad network is
 * reachable: a show call opens a placeholder impression for its location, which stays open until
 * onBackPressed closes it. Every call logs under the tag "Chartboost".
 */
public class Chartboost
{
	private static final String TAG = "Chartboost";

	/** Location of the open impression, or null when none is open. */
	private static String openImpression = null;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		Log.i(TAG, "startWithAppId " + appId + " " + appSignature);
	}

	public static void onCreate(Activity activity)
	{
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity)
	{
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity)
	{
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity)
	{
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity)
	{
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity)
	{
		Log.i(TAG, "onDestroy");
	}

	public static void setImpressionsUseActivities(boolean useActivities)
	{
		Log.i(TAG, "setImpressionsUseActivities " + useActivities);
	}

	public static void showInterstitial(String location)
	{
		show("interstitial", location);
	}

	public static void showMoreApps(String location)
	{
		show("more apps", location);
	}

	private static void show(String kind, String location)
	{
		openImpression = kind + " " + location;
		Log.i(TAG, "show " + openImpression);
	}

	/**
	 * Closes the open impression and returns true, or returns false when none is open.
	 */
	public static boolean onBackPressed()
	{
		if (openImpression == null)
		{
			Log.i(TAG, "onBackPressed no impression");
			return false;
		}
		Log.i(TAG, "close " + openImpression);
		openImpression = null;
		return true;
	}
}
