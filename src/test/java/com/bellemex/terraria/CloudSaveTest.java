/*
 * Tests of the key-value store the engine reaches through GoogleDriveBridge, backed by
 * GoogleDriveCache. They cover local reads and writes, values kept across activities, and the
 * merge with the Drive app folder on sign-in. Before each test, a second connected client empties
 * the app folder. The tests use that client to read the folder as a separate device would, which
 * checks what was written through.
 */
package com.bellemex.terraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest
{
	/** A second signed-in client, to look at the Drive app folder as another device would. */
	private GoogleApiClient other;
	private DriveFolder folder;

	@Before
	public void emptyDrive()
	{
		// The client finishes connecting only when the main looper idles, and the folder is
		// emptied after that so no file left by an earlier test gets merged.
		other = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		other.connect();
		shadowOf(Looper.getMainLooper()).idle();
		folder = Drive.DriveApi.getAppFolder(other);
		for (DriveFile file : folder.listChildren(other))
		{
			file.delete(other);
		}
	}

	private Map<String, String> OnDrive()
	{
		Map<String, String> files = new HashMap<String, String>();
		for (DriveFile file : folder.listChildren(other))
		{
			files.put(file.getTitle(), file.read(other));
		}
		return files;
	}

	@Test
	public void engineStoresReadsListsAndRemovesValues()
	{
		Launcher.Start();
		GoogleDriveBridge.StoreKeyValue("world1", "forest");
		assertEquals("forest", GoogleDriveBridge.GetValue("world1"));
		assertTrue(GoogleDriveBridge.HasKey("world1"));
		assertEquals(List.of("world1"), GoogleDriveBridge.GetAllKeys());
		GoogleDriveBridge.RemoveValue("world1");
		assertFalse(GoogleDriveBridge.HasKey("world1"));
		assertNull(GoogleDriveBridge.GetValue("world1"));
	}

	@Test
	public void valuesSurviveANewActivity()
	{
		ActivityController<Terraria> controller = Launcher.Start();
		GoogleDriveBridge.StoreKeyValue("player", "guide");
		controller.pause().stop().destroy();
		// The new activity reads the same private preferences, so the value written before the
		// destroy is still there.
		Launcher.Start();
		assertEquals("guide", GoogleDriveBridge.GetValue("player"));
	}

	@Test
	public void signInMergesWithDriveAndRemovalsLeaveDriveWhileConnected() throws InterruptedException
	{
		Launcher.Start();
		GoogleDriveBridge.StoreKeyValue("world1", "forest");
		// world1 exists only locally and world2 only on Drive, which checks both directions of
		// Start's merge.
		folder.createFile(other, "world2", "desert");
		assertFalse(GoogleDriveBridge.IsConnected());

		OctarineBridge.LoginGoogleServices();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GoogleDriveBridge.IsConnected());
		// The merge can finish after IsConnected turns true, so the test polls for up to five
		// seconds for world2 to arrive instead of checking once.
		for (long end = System.currentTimeMillis() + 5000; !GoogleDriveBridge.HasKey("world2") && System.currentTimeMillis() < end; )
		{
			Thread.sleep(10);
		}
		assertEquals("desert", GoogleDriveBridge.GetValue("world2"));
		assertEquals("forest", OnDrive().get("world1"));

		// While connected, Set overwrites world1's existing Drive file and Remove deletes
		// world2's.
		GoogleDriveBridge.StoreKeyValue("world1", "jungle");
		GoogleDriveBridge.RemoveValue("world2");
		assertEquals(Map.of("world1", "jungle"), OnDrive());

		OctarineBridge.LogoutGoogleServices();
		assertFalse(GoogleDriveBridge.IsConnected());
		// After logout the removal is local only, so Drive still holds world1.
		GoogleDriveBridge.RemoveValue("world1");
		assertEquals(Map.of("world1", "jungle"), OnDrive());
	}
}
