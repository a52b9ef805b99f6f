/*
 * Checks how the activity passes lifecycle, configuration, memory and rendering events to the
 * engine. Each test launches through Launcher.Start and then reads the engine's recorded call
 * lines or the log. Rendering is driven by calling the bridge's renderer directly with GL10
 * proxies from Gl. Those proxies let the screenshot tests feed known pixels and check the flipped,
 * byte-swapped result and the shared JPEG.
 */
package com.bellemex.terraria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndLifecycleTest
{
	/** A GL10 whose glReadPixels fills the buffer with these pixels. */
	private static GL10 Gl(final int... pixels)
	{
		// The proxy answers every GL10 call with null; only glReadPixels acts, putting the given
		// pixels into its seventh argument, the destination buffer. With no pixels, nothing is
		// written.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glReadPixels"))
					{
						((IntBuffer) args[6]).put(pixels);
					}
					return null;
				});
	}

	@Test
	public void pauseStopAndDestroyReachTheEngineAndServicesInOrder()
	{
		ActivityController<Terraria> controller = Launcher.Start();
		controller.pause().stop().destroy();

		List<String> lines = Engine.Lines();
		int pause = lines.indexOf("nativeOnPause");
		// Pause must be followed directly by an update with 0 0 and then the stop call, in that
		// order.
		assertEquals("nativeOnUpdate 0 0", lines.get(pause + 1));
		assertEquals("nativeOnStop", lines.get(pause + 2));
		assertEquals(List.of("onEndSession"), Engine.Logs("Flurry"));
		assertEquals(null, controller.get().billing);
		assertFalse(OctarineActivity.hasFocus || OctarineActivity.onResumeCalled);
	}

	@Test
	public void resumeWithFocusResumesTheEngineOnce()
	{
		ActivityController<Terraria> controller = Launcher.Start();
		controller.pause().resume().windowFocusChanged(false).windowFocusChanged(true);
		// One resume comes from the launch and one from this resume; losing and regaining focus
		// must not add a third.
		assertEquals(2, Engine.Count("nativeOnResume"));
	}

	@Test
	public void pauseAfterLowMemoryFinishesAndBackIsSwallowedWhileMusicIsFound()
	{
		ActivityController<Terraria> controller = Launcher.Start();
		Terraria activity = controller.get();
		activity.FoundMusic = true;
		// With music found, back is swallowed and the activity keeps running.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		activity.onLowMemory();
		controller.pause();
		// Runs what the pause posted; after a low-memory call, the pause is expected to finish the
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void orientationTrimSaveAndRestoreAreReported()
	{
		ActivityController<Terraria> controller = Launcher.Start();
		// Copies the current configuration so that only the orientation differs in the change.
		Configuration portrait = new Configuration(controller.get().getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		assertEquals("portrait", ShadowToast.getTextOfLatestToast());

		controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertTrue(ShadowLog.getLogsForTag("Octarine").stream().anyMatch(l -> l.type == Log.WARN && l.msg.contains("running low on memory")));
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).restoreInstanceState(state);
		assertEquals(1, Engine.Count("nativePrint [LIFE]onSaveInstanceState"));
		assertEquals(1, Engine.Count("nativePrint [LIFE]onRestoreInstanceState"));
	}

	@Test
	public void rendererSendsSizeInCentimetresAndInchesAndOneUpdatePerFrame()
	{
		Launcher.Start();
		OctarineBridge.metrics.widthPixels = 1920;
		OctarineBridge.metrics.heightPixels = 1080;
		OctarineBridge.metrics.xdpi = 320;
		OctarineBridge.metrics.ydpi = 320;
		VirtualKeyboard.keyHandled = true;

		OctarineBridge.renderer.onSurfaceCreated(Gl(), null);
		OctarineBridge.renderer.onSurfaceChanged(Gl(), 1920, 1080);
		OctarineBridge.renderer.onDrawFrame(Gl());

		List<String> lines = Engine.Lines();
		String[] resize = lines.get(lines.size() - 2).split(" ");
		assertEquals("nativeOnSurfaceChanged", lines.get(lines.size() - 3));
		assertEquals("nativeOnResizeSurface 1920 1080", resize[0] + " " + resize[1] + " " + resize[2]);
		// Worked example at 320 dpi: 1920 px is 6 in, or 15.24 cm; 1080 px is 3.375 in, or 8.57
		// cm; the diagonal, sqrt(36 + 11.39), is 6.88 in.
		assertEquals(15.24, Double.parseDouble(resize[3]), 0.01);
		assertEquals(8.57, Double.parseDouble(resize[4]), 0.01);
		assertEquals(6.88, Double.parseDouble(resize[5]), 0.01);
		assertEquals("nativeOnUpdate 1 1", lines.get(lines.size() - 1));
		// One drawn frame is expected to reset the flag that was set true above.
		assertFalse(VirtualKeyboard.keyHandled);

		ShadowSurfaceView surface = Shadow.extract(OctarineBridge.view);
		// Calls surfaceDestroyed on every holder callback except the view itself; exactly one
		// destroyed call must reach the engine.
		for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks())
		{
			if (callback != OctarineBridge.view)
			{
				callback.surfaceDestroyed(null);
			}
		}
		assertEquals(1, Engine.Count("nativeOnSurfaceDestroyed"));
	}

	@Test
	public void screenshotIsSavedAsJpegAndShared()
	{
		Terraria activity = Launcher.Start().get();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The next insert is expected to get id 1, so the stream registered at that image URI
		// catches the JPEG the screenshot writes.
		shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(0);
		Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		shadowOf(activity.getContentResolver()).registerOutputStream(image, jpeg);

		OctarineBridge.renderer.onSurfaceChanged(Gl(), 2, 2);
		// The share is requested first, and the next frame's read of the four pixels of the 2 x 2
		// surface then supplies the screenshot.
		OctarineBridge.ShareScreenshot();
		OctarineBridge.renderer.onDrawFrame(Gl(0xff0000ff, 0xff00ff00, 0xffff0000, 0xffffffff));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/jpeg", send.getType());
		byte[] bytes = jpeg.toByteArray();
		// A JPEG file begins with the bytes FF D8.
		assertEquals(0xff, bytes[0] & 0xff);
		assertEquals(0xd8, bytes[1] & 0xff);
	}

	@Test
	public void screenshotRowsAreFlippedAndRgbaBecomesArgb()
	{
		Launcher.Start();
		ShareImage share = new ShareImage(new int[4], 2, 2, false, false);
		int[] pixels = { 0x80332211, 0x01020304, 0x11223344, 0x55667788 };
		share.CreateBitmap(pixels, 2, 2, true, true);
		// The two rows swap, and in each pixel the byte at bits 16 to 23 trades places with the
		// low byte while alpha stays: 0x11223344 from the second row comes first as 0x11443322.
		assertArrayEquals(new int[] { 0x11443322, 0x55887766, 0x80112233, 0x01040302 }, pixels);
	}
}
