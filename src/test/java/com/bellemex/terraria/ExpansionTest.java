/*
 * Tests of expansion (OBB) file handling at launch. They cover starting the download service,
 * unpacking the main OBB into the package's external data folder, recording the version so a later
 * resume skips the unpack, and showing a toast for each download state. Each test writes a zip OBB
 * to external storage before launching, named with the main prefix, a version code and the
 * package. Results are read from files in the data folder, from the engine's
 * nativeOnExpansionFileExtracted line and from the activity's preferences.
 */
package com.bellemex.terraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest
{
	private static final String PACKAGE = "com.normelor.games505.Terraria";

	private static File Obb(String name)
	{
		// The folder is created here so callers can write the file at once.
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE);
		folder.mkdirs();
		return new File(folder, name);
	}

	private static File DataFolder()
	{
		// The unpack writes its entries straight into this folder without their zip paths, as the
		// level.dat checks show.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE);
	}

	/** Places main.<versionCode>.<package>.obb, a zip of these entries, each 4 KB, more than the unpacker's buffer. */
	private static void PlaceObb(String... entries) throws IOException
	{
		// The version code in the name, 301291, is the one the launch records under versionCode,
		// as the resume test reads back.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Obb("main.301291." + PACKAGE + ".obb"))))
		{
			for (String entry : entries)
			{
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(new byte[4096]);
				zip.closeEntry();
			}
		}
	}

	/** The services started with the downloader's notification PendingIntent. */
	private static Set<String> StartedServices()
	{
		Set<String> started = new HashSet<String>();
		// Drains every service start recorded so far and keeps the class names of those carrying
		// the downloader's notification PendingIntent.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
		{
			if (intent.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT))
			{
				started.add(intent.getComponent().getClassName());
			}
		}
		return started;
	}

	@Test
	public void unlicensedDownloadUnpacksTheObbAndHandsTheFolderToTheEngine() throws IOException
	{
		PlaceObb("Music_2.ogg", "worlds/level.dat");
		Launcher.Start();

		// The download service starts and reports the unlicensed state, yet the OBB already on
		// storage is still unpacked and handed to the engine.
		assertTrue(StartedServices().contains(DownloadService.class.getName()));
		assertTrue(ShadowToast.showedToast("Unable to download, licence issue"));
		assertTrue(new File(DataFolder(), "Music_2.ogg").isFile());
		// level.dat came from worlds/level.dat and lands without its folder.
		assertTrue(new File(DataFolder(), "level.dat").isFile());
		assertEquals(1, Engine.Count("nativeOnExpansionFileExtracted " + DataFolder()));
		assertTrue(ExpansionDownloaderBridge.isCompleted());
	}

	@Test
	public void missingMusicWarnsAndLetsTheBackKeyFinish() throws IOException
	{
		PlaceObb("worlds/level.dat");
		Terraria activity = Launcher.Start().get();

		assertTrue(ShadowToast.showedToast("Could not find external OBB data. Please reinstall / relaunch the game."));
		// Without Music_2.ogg the activity marks music as missing and hands no folder to the
		// engine.
		assertFalse(activity.FoundMusic);
		assertEquals(0, Engine.Count("nativeOnExpansionFileExtracted " + DataFolder()));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void secondResumeDoesNotExtractTheSameVersionAgain() throws IOException
	{
		PlaceObb("Music_2.ogg", "worlds/level.dat");
		ActivityController<Terraria> controller = Launcher.Start();
		assertEquals(301291, controller.get().getPreferences(0).getInt("versionCode", -1));
		File level = new File(DataFolder(), "level.dat");
		// Deleting an extracted file exposes any second unpack, because a second unpack would
		// write level.dat again.
		assertTrue(level.delete());

		controller.pause().stop().start().resume();
		Launcher.AwaitUnpack();

		// level.dat stays deleted, and the log says no extraction was needed, because 301291 is
		// already recorded.
		assertFalse(level.exists());
		assertTrue(ShadowLog.getLogsForTag("Octarine").stream().anyMatch(l -> l.msg.startsWith("does not need extraction")));
	}

	@Test
	public void leavingAndReturningDuringTheUnpackStartsNoSecondUnpack() throws Exception
	{
		PlaceObb("Music_2.ogg", "worlds/level.dat");
		File obb = Obb("main.301291." + PACKAGE + ".obb");
		// The zip's bytes are read before the file is replaced, so they can be written into the
		// pipe later.
		byte[] zip = Files.readAllBytes(obb.toPath());
		// A pipe in the OBB's place holds the unpack until the test sends the archive.
		assertTrue(obb.delete());
		assertEquals(0, new ProcessBuilder("mkfifo", obb.getPath()).start().waitFor());
		ActivityController<Terraria> controller = Launcher.Launch();
		shadowOf(Looper.getMainLooper()).idle();

		// Leaving and returning while the first unpack is held must not begin a second read, so
		// ReadExpansionFile is logged exactly once.
		controller.pause().stop().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("Octarine").stream().filter(l -> l.msg.equals("ExpansionDownloader: ReadExpansionFile()")).count());

		try (FileOutputStream out = new FileOutputStream(obb))
		{
			// Writing the archive into the pipe releases the held unpack, which then reports the
			// folder exactly once.
			out.write(zip);
		}
		Launcher.AwaitUnpack();
		assertEquals(1, Engine.Count("nativeOnExpansionFileExtracted " + DataFolder()));
	}

	@Test
	public void entryThatCannotBeWrittenLeavesTheVersionUnrecorded() throws IOException
	{
		PlaceObb("Music_2.ogg", "worlds/level.dat");
		// level.dat lands on a device that is always full, as on full storage.
		DataFolder().mkdirs();
		Files.createSymbolicLink(new File(DataFolder(), "level.dat").toPath(), Paths.get("/dev/full"));

		// The failed write ends the unpack before the version is recorded, so the preference keeps
		// the -1 default.
		Terraria activity = Launcher.Start().get();
		assertEquals(-1, activity.getPreferences(0).getInt("versionCode", -1));
	}

	@Test
	public void eachDownloadStateShowsItsOwnToast()
	{
		Launcher.Start();
		Set<String> texts = new HashSet<String>();
		// States 0 through 19 are the ordinals of DownloadStatus, and each must give a distinct,
		// non-empty toast, 20 texts in all.
		for (int state = 0; state < DownloadStatus.values().length; state++)
		{
			ExpansionDownloaderBridge.downloader.onDownloadStateChanged(state);
			texts.add(ShadowToast.getTextOfLatestToast());
			Launcher.AwaitUnpack();
		}
		assertEquals(20, texts.size());
		assertFalse(texts.contains(""));
	}

	@Test
	public void obbOfTheListedSizeIsDeliveredAndOneOfAnotherSizeIsKept() throws IOException
	{
		// An empty file under version 11585 counts as delivered at launch, so the download service
		// is not started.
		File listed = Obb("main.11585." + PACKAGE + ".obb");
		new FileOutputStream(listed).close();
		Launcher.Start();
		assertFalse(StartedServices().contains(DownloadService.class.getName()));

		try (FileOutputStream out = new FileOutputStream(listed))
		{
			out.write(1);
		}
		// After one byte is added, the size no longer matches and filesDelivered is false, yet the
		// file is not deleted.
		assertFalse(ExpansionDownloaderBridge.downloader.filesDelivered());
		assertTrue(listed.exists());
	}
}
