/*
 * Drives Play Games sign-in, achievements and leaderboards through the bridge after Launcher.Start
 * has launched the game. The shown GoogleApiClient posts its sign-in to the main looper. Tests
 * therefore idle the looper before checking a connection. Tests that watch polling threads leave
 * it unrun, so the client stays connecting. Server state is cleared before each test, and a
 * sign-in after each one lets any polling thread end.
 */
package com.bellemex.terraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	@Before
	public void clearGamesServer()
	{
		// The unlocked set and best scores are shared through the Games class, so without clearing
		// them one test's unlocks and scores would show up in the next.
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.bestScores.clear();
	}

	/** Signs in, so that a polling thread a test started finds the client connected and ends. */
	@After
	public void signIn()
	{
		// Runs only while a launched activity is still alive; a test that destroyed it or never
		// launched one gets no sign-in.
		if (OctarineBridge.activity != null && !OctarineBridge.activity.isDestroyed())
		{
			OctarineBridge.LoginGoogleServices();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signedInPlayerReachesAchievementsAndLeaderboardsUntilLogout()
	{
		ActivityController<Terraria> controller = Launcher.Start();
		Terraria activity = controller.get();
		OctarineBridge.LoginGoogleServices();
		// Runs the sign-in the login posted to the main looper, so that the logged-in event, the
		// signed-in state and the stored isLoggedIn flag can be seen.
		Idle();
		assertEquals(1, Engine.Count("nativeGoogleLoggedInEvent"));
		assertTrue(OctarineBridge.GoogleSignedIn());
		assertTrue(activity.getPreferences(0).getBoolean("isLoggedIn", false));

		OctarineBridge.UnlockAchievement("first_kill");
		OctarineBridge.SubmitScore("depth", 120);
		// A lower score must not replace the best: after 120 and then 80, the stored best stays
		// 120.
		OctarineBridge.SubmitScore("depth", 80);
		OctarineBridge.ShowAchievements();
		assertEquals(78, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		OctarineBridge.ShowLeaderboards();
		ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(67, leaderboards.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
		assertTrue(Games.Achievements.unlocked.contains("first_kill"));
		assertEquals(Long.valueOf(120), Games.Leaderboards.bestScores.get("depth"));

		// After logout, the unlock, the score of 500 and the achievements screen are all expected
		// to do nothing: no unlock, the best is still 120, and no activity is started.
		OctarineBridge.LogoutGoogleServices();
		OctarineBridge.UnlockAchievement("second_kill");
		OctarineBridge.SubmitScore("depth", 500);
		OctarineBridge.ShowAchievements();
		assertFalse(OctarineBridge.GoogleSignedIn());
		assertFalse(Games.Achievements.unlocked.contains("second_kill"));
		assertEquals(Long.valueOf(120), Games.Leaderboards.bestScores.get("depth"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// A fresh launch after destroy must stay signed out, so logout must also have cleared what
		// start uses to reconnect.
		controller.pause().stop().destroy();
		Launcher.Start();
		assertFalse(OctarineBridge.GoogleSignedIn());
	}

	@Test
	public void storedLoginMakesStartConnect()
	{
		// commit writes the flag before Start runs, so the launch itself is expected to sign in
		// and raise one logged-in event.
		RuntimeEnvironment.getApplication().getSharedPreferences(Terraria.class.getName(), 0).edit().putBoolean("isLoggedIn", true).commit();
		Launcher.Start();
		assertTrue(OctarineBridge.GoogleSignedIn());
		assertEquals(1, Engine.Count("nativeGoogleLoggedInEvent"));
	}

	@Test
	public void requiredSignInOpensItsResolutionOnceOrRecreatesTheClient()
	{
		Terraria activity = Launcher.Start().get();
		PlayService service = GoogleDriveBridge.drive.service;
		PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);

		// Two sign-in failures in a row must open the resolution once: one intent sender request
		// with code 0 and exactly one started sign-in activity.
		service.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		service.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals("sign-in", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// After the user cancels and logs in again, a failure without a resolution is expected to
		// build a new client rather than keep the old one.
		service.onActivityResult(0, android.app.Activity.RESULT_CANCELED, null);
		OctarineBridge.LoginGoogleServices();
		Idle();
		GoogleApiClient client = service.client;
		service.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		assertNotSame(client, service.client);
	}

	@Test
	public void requiredSignInPollsEvenAfterAnEarlierPollEndedAndStopsWhenTheUserCancels() throws InterruptedException
	{
		Terraria activity = Launcher.Start().get();
		PlayService service = GoogleDriveBridge.drive.service;
		PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);

		// Polling is off here, so the polling thread ends at once.
		service.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null));
		// Lets the thread started by the internal error end, so the next failure must start a new
		// poll instead of relying on a running one.
		Thread.sleep(100);
		service.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		long end = System.currentTimeMillis() + 3000;
		// Waits up to 3 s for the poll to call connect; the main looper is never idled here, so
		// the posted sign-in stays unrun and the client stays connecting.
		while (!service.client.isConnecting() && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		assertTrue(service.client.isConnecting());

		service.onActivityResult(0, android.app.Activity.RESULT_CANCELED, null);
		// disconnect clears connecting; the 1.5 s sleep gives a poll that had not stopped time to
		// call connect again, which the check below would catch.
		service.client.disconnect();
		Thread.sleep(1500);
		assertFalse(service.client.isConnecting());

		// A later required sign-in polls again.
		service.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		end = System.currentTimeMillis() + 3000;
		while (!service.client.isConnecting() && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		assertTrue(service.client.isConnecting());
	}
}
