/*
 * Launches the game once through Launcher.Start, which builds the activity up to window focus,
 * runs the main looper and waits for unpacking. It then checks what that launch leaves behind: one
 * create call carrying the files path, package path and three-letter language, one resume, the
 * bridge's activity, metrics and focused view, landscape orientation and keep-screen-on.
 */
package com.bellemex.terraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchCreatesTheEngineAndResumesItOnce()
	{
		Terraria activity = Launcher.Start().get();

		assertEquals(1, Engine.Count("nativeOnCreateActivity non-null 35 " + activity.getFilesDir().getAbsolutePath()
				+ " com/bellemex/terraria " + Locale.getDefault().getISO3Language()));
		assertEquals(3, Locale.getDefault().getISO3Language().length());
		assertEquals(1, Engine.Count("nativeOnResume"));
		assertSame(activity, OctarineBridge.activity);
		assertTrue(OctarineBridge.metrics.widthPixels > 0);
		assertTrue(OctarineBridge.view.hasFocus());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
