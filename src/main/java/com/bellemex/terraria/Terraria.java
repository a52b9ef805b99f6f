/*
 * Runs the native game inside an Android activity and ties its helpers to the activity lifecycle.
 * onCreate builds billing, Chartboost, the Google Play games helper and the drive helper, but the
 * gamepad is only created in onStart. onPause, onResume, onStop and the input handlers call the
 * gamepad with no null check, so they rely on onStart having run first. Key and motion events
 * reach the gamepad only while the virtual keyboard reports hidden. The Play services methods do
 * nothing when that helper is null.
 */
package com.bellemex.terraria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class Terraria extends OctarineActivity {

	private static final boolean USE_HOCKEY_APP = false;
	private static final String  HOCKEY_APP_ID  = "YOUR_HOCKEYAPP_APP_ID";
	
	/*****
	 * The sku (Stock keeping units) list passed to the billing helper.
	 * */	
	List<String>   skuList                = new ArrayList<String>    ();
	/**
	 * Public field: onDestroy sets it to null, and onResume rebuilds it from the same skuList when
	 * it is null.
	 */
	public AndroidBilling billing;

	private boolean chartBoostStarted = false;
	private boolean lowMemory         = false;

	private ExpansionDownloader expansionDownloader;
	/**
	 * Null until the first onStart, which only builds it when it is null, so a stop and restart
	 * keeps the same instance.
	 */
	private Gamepad gamepad = null; 
	private PlayService googlePlayServices = null;
	private GoogleDrive drive = null;
	/**
	 * Restored from the private activity preferences in onCreate, false when nothing is saved, and
	 * passed to the Play services helper on each onStart.
	 */
	boolean isLoggedIn = false;

	static {
		// Runs once when the class is initialized, before any instance reaches onCreate.
		System.loadLibrary("Terraria");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Octarine","Terraria - [LIFE] OnCreate START");
		
		OctarineBridge.nativeOnExpansionFileExtracted("");

		virtualKeyboard         = new VirtualKeyboardNormal();
		// Must be set here because onKeyDown, onKeyUp, onGenericMotionEvent and UpdateGamePad call
		// Visible() on it with no null check.
		virtualKeyboard.Initialize (this);

		expansionDownloader = new ExpansionDownloader(this);	
		googlePlayServices = new PlayService();
		googlePlayServices.onCreate(this);
	
		// Cleared first so the list holds only the full-game SKU when billing is built from it.
		skuList.clear();
		skuList.add("terraria_google_play_store_full_game");

		billing = new AndroidBilling( this, skuList, "YOUR_BASE64_ENCODED_PUBLIC_KEY" );

		Chartboost.startWithAppId(this, getString( R.string.chartboost_id_full ), getString( R.string.chartboost_sig_full ) );

		Chartboost.onCreate(this);
		Chartboost.setImpressionsUseActivities(true);

		// Built after googlePlayServices because it is handed that helper.
		drive = new GoogleDrive(this, googlePlayServices);
		
		isLoggedIn = getPreferences(MODE_PRIVATE).getBoolean("isLoggedIn", false);
	
		Log.d("Octarine","Terraria - [LIFE] OnCreate END");
	}

	/**
	 * inIsFull selects the free or the full Flurry key and the matching native print. Only the
	 * first call on each instance has any effect, so the key chosen first stays in use.
	 */
	@Override
	public void onAuthenticate( boolean inIsFull, String inSignature ) {

		// Only start the analytics session once.
		if( chartBoostStarted == true )
		{
			return;
		}

		FlurryAgent.setReportLocation(false);

		chartBoostStarted = true;

		if( inIsFull == false )
		{
			Log.d("Octarine","[LIFE] onAuthenticate FREE");
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_FREE");
			OctarineBridge.nativePrint( "Chartboost::Free" );
		}
		else
		{
			Log.d("Octarine","[LIFE] onAuthenticate FULL");
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_FULL");
			OctarineBridge.nativePrint( "Chartboost::Full" );
		}
		
		Log.d("Octarine","[LIFE] onAuthenticate");

	}

	/**
	 * The gamepad is built here rather than in onCreate, so onStart must come before every other
	 * use of the gamepad.
	 */
	protected void onStart()
	{
		super.onStart();
		if (googlePlayServices != null)
			googlePlayServices.onStart(this, isLoggedIn);
		if(gamepad == null)
			gamepad = new Gamepad(this);
		Chartboost.onStart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		gamepad.onPause();
		
		Chartboost.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		gamepad.onResume();
		
		Chartboost.onResume(this);

		expansionDownloader.onResume();
		
		// force focus back onto the game view
		OctarineBridge.view.setFocusable(true);
		OctarineBridge.view.setFocusableInTouchMode(true);
		OctarineBridge.view.requestFocus(View.FOCUS_DOWN);

		// Rebuilds billing if onDestroy cleared it, using the SKU list that onCreate filled.
		if (billing == null) billing = new AndroidBilling( this, skuList, "YOUR_BASE64_ENCODED_PUBLIC_KEY" );
	}

	@Override
	public void onDestroy() {
		if (billing != null) {
			billing.onDestroy();
			billing = null;
		}
		Chartboost.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		gamepad.onStop();
		
		FlurryAgent.onEndSession(this);

		expansionDownloader.onStop();

		Chartboost.onStop(this);
		if (googlePlayServices != null)
			googlePlayServices.onStop(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Chartboost gets the back press first, and the default handling runs only when it returns
		// false.
		if (!Chartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When Chartboost closes an ad, the back key is consumed here: it reaches neither the
		// gamepad nor the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && Chartboost.onBackPressed()) {
			return true;
		}
		
		//check if gamepad consumes the event
		if (!virtualKeyboard.Visible() && gamepad.onKeyDown(keyCode, event)) {
			return true;
		}

		//else keep processing
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The gamepad's return value is ignored here, and the superclass always sees the key-up.
		if (!virtualKeyboard.Visible()) {
			gamepad.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		Log.d( "Octarine", "onGenericMotionEvent" );

		if (!virtualKeyboard.Visible()) {
			boolean handled = gamepad.onGenericMotionEvent(event);
			if (handled) return true;
		}
		return super.onGenericMotionEvent(event);
	}		

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Billing sees the result first. The superclass and the Play services helper see it only
		// when billing returns false.
		if( billing.onActivityResult( requestCode, resultCode, data ) == false )
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (googlePlayServices != null) googlePlayServices.onActivityResult(requestCode, resultCode, data);
		}
	}

	 public void ShowMoreGames()
	 {
		 // Posted to the UI thread so the method can be called from another thread.
		 // DisplayInterstitial does the same.
		 runOnUiThread(new Runnable() {
			 public void run() {
				 Chartboost.showMoreApps("Default");
			 }
		 });
		 
	 }

	 public void DisplayInterstitial()
	 {
		 // Request a specific Chartboost InterstitialView
		 Log.d("Octarine", "DisplayInterstitial");
		 runOnUiThread(new Runnable() {
			 public void run() {
				 Chartboost.showInterstitial("Default");
			 }
		 });
	 }

	 public void StartPurchaseIntent() {
		 Log.d("Octarine", "[LIFE] StartPurchaseIntent");
		 // When billing is null, as it is after onDestroy, the request falls back to
		 // OctarineBridge.LinkGame.
		 if (billing != null) {
			 billing.QueuePurchaseFullVersion();
		 } else {
			 OctarineBridge.LinkGame();
		 }
	 }

	 public void UnlockAchievement(String inAchievementID) {
		 if (googlePlayServices != null) googlePlayServices.UnlockAchievement(inAchievementID); 
	 }
	 public void SubmitScore(String inLeaderboardID, long inScore) {
		 if (googlePlayServices != null) googlePlayServices.SubmitScore(inLeaderboardID, inScore); 
	 }

	 public void LoginGoogleServices() {
		 if (googlePlayServices != null) googlePlayServices.Login();
	 }
	 public void LogoutGoogleServices() {
		 if (googlePlayServices != null) googlePlayServices.Logout();
	 }
	 public void ShowAchievements() {
		 if (googlePlayServices != null) googlePlayServices.ShowAchievements();
	 }
	 public void ShowLeaderboards() {
		 if (googlePlayServices != null) googlePlayServices.ShowLeaderboards();
	 }
	 public boolean GoogleSignedIn() {
		 // Reports false when the Play services helper is null.
		 return googlePlayServices == null ? false : googlePlayServices.IsSignedIn();
	 }
	 
	 public void UpdateGamePad()
		{
			// Resets the controller data while the virtual keyboard is showing, and otherwise
			// refreshes it from the gamepad.
			if(virtualKeyboard.Visible())
			{
				gamepad.ResetControllerData();
			}
			else
			{
				gamepad.UpdateControllerData();
			}
		}
	 
}
