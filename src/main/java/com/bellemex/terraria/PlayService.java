/*
 * Signs the player in to Google Play services (Plus, Drive and Games) and gives the game access to
 * achievements, leaderboards and login state. The host activity forwards its lifecycle calls and
 * activity results here. onCreate must run first, because it builds client and every other method
 * uses it. A failed connection either opens the service's resolution screen or starts a background
 * loop that calls connect about once a second while pollConnect is set; onConnected stops that
 * loop. A successful connection saves an isLoggedIn preference, which Logout clears and
 * LoginOnlyIfPreviouslyDoneByUser reads.
 */
package com.bellemex.terraria;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class PlayService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Request code for resolution screens; onActivityResult treats only this code as a sign-in
	 * result.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * Request codes for the leaderboard and achievement screens; onActivityResult sends their
	 * results down its non-sign-in branch.
	 */
	private static final int REQUEST_LEADERBOARDS = 67;
	private static final int REQUEST_ACHIEVEMENTS = 78;
	
	GoogleApiClient client = null;
	Activity        activity;
	/**
	 * True while a resolution screen is showing, so later failures don't open a second one.
	 */
	private boolean intentInProgress = false;
    /**
     * Written by the callbacks and read by the polling thread, hence volatile; the loop keeps
     * going only while it is true.
     */
    private volatile boolean pollConnect = false;
    private int pollTimeIntervalInMs = 1000;
    
    /**
     * Calls connect and then waits pollTimeIntervalInMs until pollConnect is false. Started with
     * the flag false, it ends at once, and any exception, including an interruption, ends the
     * loop.
     */
    private Thread connectThread = new Thread()
    {
    	public void run() {
      		try {
      			while ( pollConnect )
      			{
      				// client is read on each pass, so a client rebuilt by RecreateClient is the
      				// one connected next.
      				client.connect();
      				Thread.sleep(pollTimeIntervalInMs);
      				Log.d("Octarine", "[PLAY] Trying connect from separate thread");
      			}
 			} catch (Exception e) {e.printStackTrace();}
      	}
    };
    // The polling loop itself; a thread forgets the Runnable it was given once it ends.
    private final Runnable pollLoop = connectThread;
	
    public void onCreate(Activity act)
	{
		Log.d("Octarine", "[PLAY] onCreate");
		activity = act;
		client = new GoogleApiClient.Builder(act).
		addConnectionCallbacks(this).
		addOnConnectionFailedListener(this).
		addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).
		addApi(Drive.API).addScope(Drive.SCOPE_FILE).
		addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}
	
	/**
	 * isLoggedIn comes from the caller; when it is false, nothing connects here.
	 */
	public void onStart(Activity act, boolean isLoggedIn)
	{
		Log.d("Octarine", "[PLAY] onStart");
		activity = act;
		if (isLoggedIn)
		{
			client.connect();
		}
	}
	
	public void onStop(Activity act) 
	{
		Log.d("Octarine", "[PLAY] onStop");
		activity = act;
		// Disconnects only an established connection.
		if (IsSignedIn())
		{
			client.disconnect();
		}
	}
	
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		Log.d("Octarine", "[PLAY] onActivityResult requestCode: " + requestCode);
		Log.d("Octarine", "[PLAY] onActivityResult responseCode: " + responseCode);
		Log.d("Octarine", "[PLAY] requestCode == RC_SIGN_IN: " + (requestCode == RC_SIGN_IN));
		
		// Any other result only clears intentInProgress and does not retry. A cancelled sign-in
		// screen also stops polling, so the user can decline.
		if (requestCode == RC_SIGN_IN && responseCode == Activity.RESULT_OK)
		{
			intentInProgress = false;
			// Skips connect while an attempt is already underway, so two attempts don't overlap.
			if (!client.isConnecting())
			{
				client.connect();
			}
		}
		else
		{	
			intentInProgress = false;
			if (requestCode == RC_SIGN_IN) pollConnect = false;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.d("Octarine", "[PLAY] onConnectionFailed: intentInProgress: " + intentInProgress);
		Log.d("Octarine", "[PLAY] onConnectionFailed: result.hasResolution(): " + result.hasResolution());
		Log.d("Octarine", "[PLAY] onConnectionFailed: result.getErrorCode(): " + result.getErrorCode());
		
		// Three cases. With no screen showing and a resolution available, open it. On an internal
		// error, only log it. When sign-in is still required and no polling is running, rebuild
		// the client and start polling.
		if (!intentInProgress && result.hasResolution())
		{
			try
			{
				// A required sign-in also turns on polling, so connection attempts continue after
				// the user signs in on the resolution screen. Cancelling it stops them.
				if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
				{
				    Log.d("Octarine", "[PLAY] Try polling for connection");
				    pollConnect = true;
				}
				intentInProgress = true;
				result.startResolutionForResult(activity, RC_SIGN_IN);
			}
			catch (IntentSender.SendIntentException e)
			{
				Log.d("Octarine", "[PLAY] SendIntentException");
				// The screen never opened, so clear the flag and try connecting directly.
				intentInProgress = false;
				client.connect();
			}
		}
		else if (!intentInProgress && result.getErrorCode() == ConnectionResult.INTERNAL_ERROR)
		{
			Log.d("Octarine", "[PLAY] InternalError, retrying..");
		}
		else if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED && !pollConnect)
		{
			Log.d("Octarine", "[PLAY] Did not receive login data - recreating client to ask again...");
			intentInProgress = false;
			// pollConnect is set after the rebuild, so a loop that sees the flag also reads the
			// new client.
			RecreateClient();
			pollConnect = true;
		}
		
		// Start the polling thread that keeps retrying the connection while pollConnect is set.
		if ( connectThread.isAlive() == false && (connectThread.getState() == Thread.State.NEW || connectThread.getState() == Thread.State.TERMINATED) )
		{
			try {
				// The thread is not alive here, so join returns at once. This block runs on every
				// failure while no loop is running, even with pollConnect false, in which case the
				// new loop exits immediately.
				connectThread.join();
				// A thread starts only once, so a finished polling loop runs again on a new thread.
				if (connectThread.getState() == Thread.State.TERMINATED) connectThread = new Thread(pollLoop);
				connectThread.start();
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint)
	{
		Log.d("Octarine", "[PLAY] onConnected");
		// The polling loop ends at its next check, after its current sleep.
		pollConnect = false;		
		// Preferences store a flag if this was activated by the user.
		SharedPreferences prefs = activity.getPreferences(android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isLoggedIn", true );
		editor.commit();
		
		// Start the Drive cache from a separate thread after a short delay.
		Thread t = new Thread() { public void run() 
		{ 
	 		try { 
	 			Thread.sleep(100); 
	 			GoogleDriveBridge.drive.cache.Start(); 
	 		} catch (Exception e) {e.printStackTrace();} 
		}};
		// The login event below fires without waiting for this thread.
		t.start();
		
		// Notify the game that login was successful
		OctarineBridge.nativeGoogleLoggedInEvent();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		Log.d("Octarine", "[PLAY] onConnectionSuspended");
		// Reconnects straight away, whatever the cause.
		client.connect();
	}
	
	/**
	 * Builds a new client with the same APIs and scopes as onCreate, using the latest activity; it
	 * is not connected here.
	 */
	public void RecreateClient()
	{
		Log.d("Octarine", "[PLAY] Recreating Google Play client");
		client = new GoogleApiClient.Builder(activity).
			addConnectionCallbacks(this).
			addOnConnectionFailedListener(this).
			addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).
			addApi(Drive.API).addScope(Drive.SCOPE_FILE).
			addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}
	
	public void UnlockAchievement(String inAchievement)
	{
		Log.d("Octarine", "[PLAY] UnlockAchievement");
		// Unlocks are dropped, not queued, when not connected.
		if (IsSignedIn())
		{
			Games.Achievements.unlock(client, inAchievement);
		}
	}
	
	public void SubmitScore(String inLeaderboardID, long inScore)
	{
	    Log.d("Octarine", "[PLAY] SubmitScore"); 
		// Scores are dropped when not connected.
		if (IsSignedIn())
		{
			Games.Leaderboards.submitScore(client, inLeaderboardID, inScore);
		}
	}
	
	public void Login()
	{
		Log.d("Octarine", "[PLAY] Login");
		// Clearing pollConnect ends any running loop at its next check; reconnect then drops and
		// reopens the connection.
		pollConnect = false;
		client.reconnect();
	}
	
	public void Logout()
	{
	    Log.d("Octarine", "[PLAY] Logout");
		client.disconnect();
		SharedPreferences prefs = activity.getPreferences(android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// With false stored, LoginOnlyIfPreviouslyDoneByUser won't call Login.
		editor.putBoolean("isLoggedIn", false);
		editor.commit();
	}
	
	public void LoginOnlyIfPreviouslyDoneByUser()
	{
		try
		{
			SharedPreferences prefs = activity.getPreferences(android.content.Context.MODE_PRIVATE);
			// A missing key reads as false, so nothing logs in until a first successful
			// connection.
			boolean canLogin = prefs.getBoolean("isLoggedIn", false);
			if (canLogin)
			{
				Login();
			}
		}
		catch (Exception e)
		{
			Log.d("Octarine", "[PLAY] LoginOnlyIfPreviouslyDoneByUser exception");
			e.printStackTrace();
		}
	}
	
	public void ShowAchievements()
	{
		try
		{
			Log.d("Octarine", "[PLAY] ShowAchievements");
			if (IsSignedIn())
			{
				// Results from these screens come back through onActivityResult with their own
				// request codes and only clear intentInProgress.
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), REQUEST_ACHIEVEMENTS);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public void ShowLeaderboards()
	{
		try
		{
			Log.d("Octarine", "[PLAY] ShowLeaderboards");
			if (IsSignedIn())
			{
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), REQUEST_LEADERBOARDS);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public boolean IsSignedIn()
	{
		// True only for a completed connection; it returns false while still connecting.
		Log.d("Octarine", "[PLAY] IsSignedIn: " + client.isConnected());
		return client.isConnected();
	}
}
