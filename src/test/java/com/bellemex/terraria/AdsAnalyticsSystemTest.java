/*
 * Robolectric tests that drive the engine's calls through OctarineBridge and check the outcome in
 * captured log lines, in the activities the app starts and in the activity's finishing state. Each
 * test launches the activity with Launcher.Start first. Calls the engine makes off the UI thread
 * run on a separate thread, and the main looper is idled afterwards, so a test can assert what
 * holds both before and after the posted work runs.
 */
package com.bellemex.terraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsSystemTest
{
	/**
	 * Sends a whole back press, down then up, through the activity's key dispatch rather than
	 * onBackPressed, so any layer that takes key events sees it before the activity does.
	 */
	private static void Back(Terraria activity)
	{
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	/**
	 * Runs the call on a new thread and joins it, so work the call posts to the main looper stays
	 * queued until the test idles the looper.
	 */
	private static void OffUiThread(Runnable call) throws InterruptedException
	{
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
	}

	@Test
	public void adsShowOnTheUiThreadAndTheBackKeyClosesThemFirst() throws InterruptedException
	{
		Terraria activity = Launcher.Start().get();
		// With FoundMusic false, a back press that reaches the activity finishes it, as the
		// missing-music test in ExpansionTest shows, and the last press here depends on that.
		activity.FoundMusic = false;

		OffUiThread(OctarineBridge::DisplayInterstitial);
		// Nothing is shown yet because the show request is still waiting on the main looper.
		assertFalse(Engine.Logs("Chartboost").contains("show interstitial Default"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.Logs("Chartboost").contains("show interstitial Default"));
		Back(activity);
		assertTrue(Engine.Logs("Chartboost").contains("close interstitial Default"));
		// The press that closed the ad does not reach the activity.
		assertFalse(activity.isFinishing());

		OffUiThread(OctarineBridge::ShowMoreGames);
		shadowOf(Looper.getMainLooper()).idle();
		Back(activity);
		assertTrue(Engine.Logs("Chartboost").contains("close more apps Default"));
		assertFalse(activity.isFinishing());

		// With both ads closed, this press reaches the activity and finishes it.
		Back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void authenticationStartsOneFlurrySessionAndEventsCarryTheirParameter()
	{
		Launcher.Start();
		OctarineBridge.tjAuthenticationCallback(true, "signature");
		// A failed callback starts no second session but still prints the authenticated line, so
		// the test expects two prints and one session.
		OctarineBridge.tjAuthenticationCallback(false, "signature");
		OctarineBridge.FlurryLogEvent("WorldCreated", "size", "large");

		List<String> flurry = Engine.Logs("Flurry");
		assertTrue(flurry.contains("onStartSession YOUR_FLURRY_API_KEY_FULL"));
		assertEquals(1, flurry.stream().filter(line -> line.startsWith("onStartSession")).count());
		assertTrue(flurry.contains("logEvent WorldCreated {size=large}"));
		assertEquals(1, Engine.Count("nativePrint Chartboost::Full"));
		assertEquals(2, Engine.Count("nativePrint Authenticated!!!"));
	}

	@Test
	public void engineSystemCallsReadTheDeviceIdFinishAndLinkTheStore() throws InterruptedException
	{
		Terraria activity = Launcher.Start().get();
		// Robolectric's secure settings let the test choose the id that GetDeviceID must read
		// back.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", OctarineBridge.GetDeviceID());

		OctarineBridge.LinkGame();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.normelor.games505.TerrariaPaid", store.getDataString());

		OffUiThread(OctarineBridge::Finish);
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// With no activity left on the bridge, GetDeviceID returns a fixed fallback id instead of
		// reading settings.
		OctarineBridge.activity = null;
		assertEquals("0000-0000-0000-0000", OctarineBridge.GetDeviceID());
	}
}
