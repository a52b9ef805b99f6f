/*
 * Hosts a native game engine in a single landscape Android activity, forwarding each lifecycle
 * callback to native code through the static members of OctarineBridge. onCreate must run first:
 * it initialises the native side, then publishes this activity, the GL view, the display metrics
 * and the input method manager as bridge statics that the renderer, the view and the native
 * callbacks read later. Resuming the native side depends on two static flags, so nativeOnResume
 * runs only after both onResume and a window focus gain have been seen. SetViewOptions re-applies
 * the system UI flags after resume, focus changes, restore and keyboard hide, and whenever the
 * system bars reappear.
 */
package com.bellemex.terraria;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

public class OctarineActivity extends FragmentActivity
{
    /**
     * Set by onResume and cleared once InternalResume has forwarded the resume, so one onResume
     * produces at most one native resume; being static, it is shared by every instance of the
     * activity.
     */
    static protected boolean onResumeCalled = true;
    /**
     * Latest window focus state; InternalResume needs it true together with onResumeCalled before
     * it resumes anything.
     */
    static protected boolean hasFocus = true;

    /**
     * Receives every key down and key up event, plus the show and hide requests that arrive
     * through KeyboardShow and KeyboardHide.
     */
    protected VirtualKeyboard virtualKeyboard;

    /**
     * Set by onLowMemory; the next onPause then finishes the activity instead of only pausing it.
     */
    protected boolean lowMemory = false;

    /**
     * While true, onBackPressed swallows the back key; only a false value lets the default back
     * handling run.
     */
    public boolean FoundMusic = true;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("Octarine", "OctarineActivity - [LIFE]onCreate - START");
        super.onCreate(savedInstanceState);
        SetViewOptions();
        // The native side is initialised before anything else, receiving the asset manager, the
        // API level, the files directory path, a slash-separated package path and the three-letter
        // ISO language code of the default locale.
        OctarineBridge.nativeOnCreateActivity(getAssets(), Build.VERSION.SDK_INT, getFilesDir().getAbsolutePath(), "com/bellemex/terraria", Locale.getDefault().getISO3Language());

        // Publishing this activity on the bridge lets native callbacks such as KeyboardShow,
        // Finish and the score and achievement calls reach it.
        OctarineBridge.activity = this;
        OctarineBridge.context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The view's constructor creates the renderer and stores it on the bridge as well, so
        // OctarineBridge.renderer is set from this point on.
        OctarineBridge.view = new OctarineView(this);
        setContentView(OctarineBridge.view);

        // The renderer divides these pixel counts by xdpi and ydpi in onSurfaceChanged, so the
        // metrics must be filled before the surface is first sized.
        OctarineBridge.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(OctarineBridge.metrics);

        OctarineBridge.imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The same files directory path is handed to the native side as the expansion-file
        // location.
        OctarineBridge.nativeOnExpansionFileExtracted(getFilesDir().getAbsolutePath());

        Log.d("Octarine", "OctarineActivity - [LIFE]onCreate - END");
        
        // The visibility listener is registered only on HONEYCOMB_MR1 and later; older devices
        // keep only the flags set by SetViewOptions.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 )
        {
            final View decorView = getWindow().getDecorView();

            // Re-apply the UI flags whenever the system bars come back
            decorView.setOnSystemUiVisibilityChangeListener(
			new View.OnSystemUiVisibilityChangeListener() 
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility) 
				{
					// A clear FULLSCREEN bit means the system bars are showing again, so the UI
					// flags are applied once more.
					if ( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )
					{
						SetViewOptions();
					}
				}
			});
        }
    }

    /**
     * Only shows a short toast naming the new orientation; the activity is locked to landscape in
     * onCreate, and nothing else reacts to the change.
     */
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("Octarine", "onConfigurationChanged() Called");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }

    @Override protected void onStart()
    {
        Log.d("Octarine", "[LIFE]onStart");
        super.onStart();
    }

    /**
     * Pauses native code first, then pushes one update with window-not-visible and not-full-speed
     * arguments (0, 0) before the GL view's rendering thread is paused.
     */
    @Override protected void onPause()
    {
        Log.d("Octarine", "[LIFE]onPause: " + OctarineActivity.onResumeCalled + " / " + OctarineActivity.hasFocus);

        OctarineBridge.nativeOnPause();
        OctarineBridge.nativeOnUpdate(0, 0);
        OctarineBridge.view.onPause();

        // After onLowMemory the activity finishes here; Finish posts finish() to the UI thread, so
        // it takes effect only after this onPause returns.
        if(lowMemory)
        {
            Log.d("Octarine", "[LIFE]onPause lowMemory, finishing activity!");
            OctarineBridge.Finish();
        }

        super.onPause();
    }

    /**
     * Called from both onResume and onWindowFocusChanged, and whichever of the two arrives second
     * completes the resume. Example: onResume sets onResumeCalled true while hasFocus is still
     * false after an earlier focus loss, so nothing happens; the focus gain then sets hasFocus
     * true and the resume runs once. Clearing onResumeCalled afterwards stops later focus changes
     * from resuming again until the next onResume.
     */
    protected void InternalResume()
    {
        if (OctarineActivity.onResumeCalled == true && OctarineActivity.hasFocus == true)
        {
            Log.d("Octarine", "InternalResume called");
            OctarineBridge.nativeOnResume();
            OctarineBridge.view.onResume();
            OctarineActivity.onResumeCalled = false;
        }
    }

    @Override protected void onResume()
    {
        OctarineActivity.onResumeCalled = true;
        Log.d("Octarine", "[LIFE]OnResume: " + OctarineActivity.onResumeCalled + " / " + OctarineActivity.hasFocus);
        InternalResume();
        SetViewOptions();
        super.onResume();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        // The static flag is updated before InternalResume runs, so a focus gain can complete a
        // resume that is still pending.
        OctarineActivity.hasFocus = hasFocus;
        Log.d("Octarine", "[LIFE]onWindowFocusChanged: " + OctarineActivity.onResumeCalled + " / " + OctarineActivity.hasFocus);
        InternalResume();
        SetViewOptions();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Nothing is written into the bundle; the event is only printed through the native side.
     */
    @Override protected void onSaveInstanceState(Bundle outState)
    {
        OctarineBridge.nativePrint("[LIFE]onSaveInstanceState");
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        OctarineBridge.nativePrint("[LIFE]onRestoreInstanceState");
        SetViewOptions();
    }

    @Override public void onLowMemory()
    {
        // Only recorded here; the activity actually finishes in the next onPause.
        lowMemory = true;
        super.onLowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        // Each listed level is only logged and no resources are released; any unlisted level
        // passes through without a message.
        switch (level)
        {
            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.w("Octarine", "The process is not an expendable background process, but the device is running moderately low on memory. Your running process may want to release some unneeded resources for use elsewhere.");
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                Log.w("Octarine", "The process is not an expendable background process, but the device is running low on memory. Your running process should free up unneeded resources to allow that memory to be used elsewhere.");
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.w("Octarine", "The process is not an expendable background process, but the device is running extremely low on memory and is about to not be able to keep any background processes running. Your running process should free up as many non-critical resources as it can to allow that memory to be used elsewhere.");
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                Log.w("Octarine", "The process had been showing a user interface, and is no longer doing so. Large allocations with the UI should be released at this point to allow memory to be better managed.");
                break;

            case TRIM_MEMORY_BACKGROUND:
                Log.w("Octarine", "The process has gone on to the LRU list. This is a good opportunity to clean up resources that can efficiently and quickly be re-built if the user returns to the app.");
                break;

            case TRIM_MEMORY_MODERATE:
                Log.w("Octarine", "The process is around the middle of the background LRU list; freeing memory can help the system keep other processes running later in the list for better overall performance.");
                break;

            case TRIM_MEMORY_COMPLETE:
                Log.w("Octarine", "The process is nearing the end of the background LRU list, and if more memory isn't found soon it will be killed.");
                break;
        }

        super.onTrimMemory(level);
    }

    @Override public void onDestroy()
    {
        Log.d("Octarine", "[LIFE]onDestroy");
        // Clearing both static flags means the next instance needs its own onResume and a focus
        // gain before InternalResume forwards a resume.
        OctarineActivity.hasFocus = false;
        OctarineActivity.onResumeCalled = false;
        super.onDestroy();
    }

    @Override protected void onStop()
    {
        Log.d("Octarine", "[LIFE]onStop");
        OctarineBridge.nativeOnStop();
        super.onStop();
    }

    @Override public void onBackPressed()
    {
        Log.d("Octarine", "[LIFE]onBackPressed | FoundMusic:" + FoundMusic);
        // With the initial value true, the back key is consumed and the activity stays open; back
        // behaves normally only after something sets FoundMusic to false.
        if (FoundMusic == false)
        {
            super.onBackPressed();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The virtual keyboard sees the key first, but the super call still decides the return
        // value, so the event is not marked consumed here.
        virtualKeyboard.OnKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        virtualKeyboard.OnKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return super.onGenericMotionEvent(event);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts its work to the UI thread, so it may be called from any thread. On JELLY_BEAN_MR2 and
     * later, sticky immersive mode with hidden navigation is requested only when the device
     * reports no back key or no home key. Otherwise, and on older API levels, the flags are set to
     * 0. Any exception from these calls is caught and ignored, which leaves the earlier flags in
     * place.
     */
    protected void SetViewOptions()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    try
                    {
                        int uiOptions = 0;
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
                        {
                            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
                            if ( !hasBackKey || !hasHomeKey )
                            {
                                Log.d("Octarine", "Setting SYSTEM_UI_FLAG_IMMERSIVE_STICKY" );
                                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                            }
                            else
                                Log.d("Octarine", "Setting no navigation bar");
                        }
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                    catch (Exception e)
                    {
                    }
                }
            } );
        }
    }

    public void KeyboardShow()
    {
        virtualKeyboard.Show();
    }
    /**
     * The UI flags are applied again after hiding, just as after other focus or visibility
     * changes.
     */
    public void KeyboardHide()
    {
        virtualKeyboard.Hide();
        SetViewOptions();
    }

    /**
     * These are empty hooks that native code reaches through OctarineBridge; a subclass can
     * override them, and GoogleSignedIn reports false unless one does.
     */
    public void onAuthenticate(boolean result, String message) {}
    public void ShowMoreGames() {}
    public void DisplayInterstitial() {}
    public void StartPurchaseIntent() {}
    public void UnlockAchievement(String inAchievementID) {}
    public void SubmitScore(String inLeaderboardID, long inScore) {}
    public void LoginGoogleServices() {}
    public void LogoutGoogleServices() {}
    public void ShowAchievements() {}
    public void ShowLeaderboards() {}
    public boolean GoogleSignedIn() { return false; }
    public void UpdateGamePad() {}

}
