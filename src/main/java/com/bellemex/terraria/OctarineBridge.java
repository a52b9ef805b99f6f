/*
 * Static glue between the native engine and Java: the native methods declared here are implemented
 * in native code, and the static methods are entry points that forward to the current activity or
 * renderer. The static fields are filled by OctarineActivity.onCreate and the OctarineView
 * constructor, so every forwarding method expects onCreate to have run already. It also logs
 * analytics events through FlurryAgent, opens a store page and reads the Android device ID.
 */
package com.bellemex.terraria;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class OctarineBridge
{
        /**
         * Set in OctarineActivity.onCreate; each activity-forwarding method below dereferences it.
         */
        public static OctarineActivity activity = null;
        public static Context context = null;
        public static OctarineView view = null;
        /**
         * Created by the OctarineView constructor; ShareScreenshot calls into it.
         */
        public static OctarineRenderer renderer = null;
        /**
         * Filled from the default display in onCreate and read by the renderer to compute the
         * physical screen size.
         */
        public static DisplayMetrics metrics = null;
        public static InputMethodManager imm = null;

        public static native void nativePrint(String message);
        public static native void nativeOnResume();
        public static native void nativeOnPause();
        public static native void nativeOnCreateActivity(AssetManager assetManager, int Version, String filesdir, String packageName, String isoLanguageCode);
        public static native void nativeOnSurfaceChanged();
        public static native void nativeOnSurfaceDestroyed();
        public static native void nativeOnResizeSurface(int iWidth, int iHeight, float fWidthCm, float fHeightCm, float fDiagonalInches);
        /**
         * The first argument says whether the window is visible and the second whether to run at
         * full speed; the renderer passes (1, 1) on every frame and onPause passes (0, 0).
         */
        public static native void nativeOnUpdate(int inIsWindowVisible, int inIsFullSpeed);
        public static native void nativeOnExpansionFileExtracted(String filesdir);
        public static native void nativeOnStop();
        public static native void nativeDone();
        public static native boolean nativeIsCharacterValid(char inCharacter);
        /**
         * OctarineView.onTouchEvent passes 0 in inCharType for a down, 2 for a move and 1 for an
         * up, cancel or outside event.
         */
        public static native void nativeTouchEvent(int inFingerID, int inCharType, float inXPos, float inYPos, float inPressure);
        public static native void nativeGamePadUpdate(int inControllerID, int inBack, int inStart, int inA, int inB, int inX, int inY, float inLeftTrigger, int inLeftShoulder, int inRightShoulder, float inRightTrigger, int inDPadUp, int inDPadDown, int inDPadLeft, int inDPadRight, int inLeftThumbClick, float inLeftThumbXAxis, float inLeftThumbYAxis, float inRightThumbXAxis, float inRightThumbYAxis, int inRightThumbClick);
        public static native void nativeOnGesture(int inGesture, int inControllerID, int inFingerID, float Unkwn);
        public static native void nativeKeyEvent(int inKeyCode, char inCharacter, int inCharType);
        public static native void nativeUnlockGame(boolean result, String serial);
        public static native void nativeOnPurchase(String purchased_item);
        public static native void nativeGoogleLoggedInEvent();
        public static native void nativeOnHeadTracking(boolean hasPosition, boolean hasOrientation, float x, float y, float z);
        public static native void nativeLoadGame(int slot, int mode);


        public static void KeyboardShow()
        {
                OctarineBridge.activity.KeyboardShow();
        }
        
        public static void KeyboardHide()
        {
                OctarineBridge.activity.KeyboardHide();
        }

        public static void UpdateGamePad()
        {
                OctarineBridge.activity.UpdateGamePad();
        }
        
        /**
         * Wraps a single name/value pair in a map for FlurryAgent.logEvent, so each call logs
         * exactly one parameter.
         */
        public static void FlurryLogEvent(String inEvent, String inParameterName, String inParameterValue)
        {
                nativePrint("FlurryLogEvent: " + inEvent);
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put(inParameterName, inParameterValue);
                FlurryAgent.logEvent(inEvent, parameter);
        }

        public static void LoginGoogleServices()
        {
                OctarineBridge.activity.LoginGoogleServices();
        }

        public static void LogoutGoogleServices()
        {
                OctarineBridge.activity.LogoutGoogleServices();
        }

        public static void ShowAchievements()
        {
                OctarineBridge.activity.ShowAchievements();
        }

        public static void ShowLeaderboards()
        {
                OctarineBridge.activity.ShowLeaderboards();
        }

        public static boolean GoogleSignedIn()
        {
                return OctarineBridge.activity.GoogleSignedIn();
        }
        
        public static void ShowMoreGames()
        {
                OctarineBridge.activity.ShowMoreGames();
        }

        public static void DisplayInterstitial()
        {
                OctarineBridge.activity.DisplayInterstitial();
        }

        public static void UnlockAchievement(String inAchievementID)
        {
                OctarineBridge.activity.UnlockAchievement(inAchievementID);
        }

        public static void SubmitScore(String inLeaderboardID, long inScore)
        {
                OctarineBridge.activity.SubmitScore(inLeaderboardID, inScore);
        }

        /**
         * Only sets a flag on the renderer; the pixels are read on the GL thread during the next
         * onDrawFrame, where the GL context is current.
         */
        public static void ShareScreenshot()
        {
                OctarineBridge.renderer.TakeScreenshot();
        }

        /**
         * finish() is posted to the UI thread, so this can be called from the native or GL thread.
         */
        public static void Finish()
        {
                OctarineBridge.activity.runOnUiThread(
                        new Runnable() { public void run() { OctarineBridge.activity.finish(); } }
                );
        }

        public static void LinkGame()
        {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store id is this package's name with "Paid" appended, so the page opened is
                // the listing for that suffixed id.
                intent.setData(Uri.parse("market://details?id=" + OctarineBridge.activity.getPackageName() + "Paid"));

                OctarineBridge.activity.startActivity(intent);
        }

        public static void displayMessage(String message)
        {
        }

        public static void TriggerBuyFullVersion()
        {
                OctarineBridge.activity.StartPurchaseIntent();
        }

        /**
         * Hands the result to the activity hook, then prints the same message whatever the result
         * was.
         */
        public static void tjAuthenticationCallback(boolean result, String message)
        {
                OctarineBridge.activity.onAuthenticate(result, message);
                nativePrint("Authenticated!!!");
        }


        /**
         * Returns the ANDROID_ID secure setting; if reading it throws, a fixed placeholder string
         * is returned instead, and a null from getString is returned unchanged.
         */
        public static String GetDeviceID()
        {
                String serial = null;
                try
                {
                        serial = Settings.Secure.getString(OctarineBridge.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        nativePrint("Assigning fake deviceID");
                        serial = "0000-0000-0000-0000";
                }

                return serial;
        }
}
