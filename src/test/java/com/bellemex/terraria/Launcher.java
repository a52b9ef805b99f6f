package com.bellemex.terraria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game activity with Robolectric as its host, the way Android starts the launcher
 * activity, and prints its log. Left out of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	/** The store's billing service that the last start handed to billing's bind. */
	static InAppBillingService store;

	/** Robolectric binds no service by itself: hand the download service's binder to its binders. */
	static void RegisterDownloadService()
	{
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(application, DownloadService.class);
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(application, DownloadService.class), service.onBind(intent));
	}

	/** Android hands billing's bind to the store's billing service, which answers unpaid. */
	static void RegisterStore()
	{
		Application application = RuntimeEnvironment.getApplication();
		store = new InAppBillingService(application);
		Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.STORE_PACKAGE);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName()), store);
	}

	/** Create, start, resume and window focus, then the main looper runs what was posted. */
	static ActivityController<Terraria> Start()
	{
		ActivityController<Terraria> controller = Launch();
		AwaitUnpack();
		return controller;
	}

	/** Create, start, resume and window focus, without running what was posted. */
	static ActivityController<Terraria> Launch()
	{
		RegisterDownloadService();
		RegisterStore();
		return Robolectric.buildActivity(Terraria.class)
				.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
	}

	/** Runs what was posted, waits for the expansion flow's unpack thread, then runs what it posted. */
	static void AwaitUnpack()
	{
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 10000;
		while (ExpansionDownloader.expandingFiles && System.currentTimeMillis() < end)
		{
			Thread.yield();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launch()
	{
		ShadowLog.stream = System.out;
		ActivityController<Terraria> controller = Start();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
