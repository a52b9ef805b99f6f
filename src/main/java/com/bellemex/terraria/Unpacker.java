/*
 * Unpacks the main expansion OBB, a zip in the package's folder under Android/obb on external
 * storage, into the package's folder under Android/data, and returns the directory holding the
 * game files. The last versionCode extracted is stored as "versionCode" in the activity's private
 * preferences and checked first, so extraction normally runs once per app version. When the obb
 * folder is missing or the package lookup fails, the internal files directory is returned instead.
 * A failed extraction still returns the data folder.
 */
package com.bellemex.terraria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unpacker {

	Context context;
	Activity activity;

	int currentVersion;

	public Unpacker(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;

		// Holds -1 when no extraction has been recorded yet.
		currentVersion = this.activity.getPreferences(Context.MODE_PRIVATE).getInt("versionCode", -1);
	}

	public String extract() 
	{
		try {
			String packageName = context.getPackageName();
			int    version     = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
			String strVersion  = Integer.toString( version ); 

			File   directory   = Environment.getExternalStorageDirectory();
			File   expansionPath;
			File   extractionPath;

			expansionPath  = new File( directory.toString() + "/Android/obb/" + packageName );
			extractionPath = new File( directory.toString() + "/Android/data/" + packageName );

			// Example: versionCode 12 and package p give "/main.12.p.obb", which is appended to
			// the obb folder path.
			String filePath        = "/main."  + strVersion  + "." + packageName + ".obb";
			String strExpandPath   = expansionPath  + filePath;
			String strExtractPath  = extractionPath.toString();

			Log.d("Octarine", "ExpansionDownloader: expansionPath: " + strExpandPath);
			Log.d("Octarine", "ExpansionDownloader: extractionPath: " + strExtractPath);

			// Skip extraction when this version (or a newer one) was already extracted.
			if( version <= currentVersion && extractionPath.exists() ) {
				Log.d("Octarine", "does not need extraction : " + version + " <= " + currentVersion + " extractionPath.exists(): " + extractionPath.exists());
				return extractionPath.toString();
			}

			boolean extracted = false;

			// Only the obb folder is checked here. A missing obb file makes extractZip return
			// false instead of taking the fallback path.
			if( expansionPath.exists() == true ) {

				Log.d("Octarine", "Path to obb: " + strExpandPath);

				File f = new File(strExpandPath);
				if(f.exists()) Log.d("Octarine", "OBB file does exist");
					else Log.d("Octarine", "OBB file does NOT exist");

				extracted     = extractZip( strExpandPath, strExtractPath );
				// The version is saved only on success, so a failed extraction is retried on the
				// next launch.
				if( extracted ) {

					// Set the new version here.
					SharedPreferences prefs      = activity.getPreferences( Context.MODE_PRIVATE );
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt( "versionCode", version );
					edit.commit();
					Log.d("Octarine", "Succeded");
				} else {
					Log.d("Octarine", "Failed");
				}

				return extractionPath.toString();
			} else {
				Log.d("Octarine", "ExpansionDownloader: expansionPath does not exist");
			}

		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}

		return activity.getFilesDir().getAbsolutePath();
	}

	/**
	 * Returns true only when every entry was written without an exception. A missing zip throws in
	 * the FileInputStream constructor, which the outer catch turns into false.
	 */
	private boolean extractZip(String pathOfZip, String pathToExtract) {

		Log.d("Octarine", "ExpansionDownloader: extracting to: " + pathToExtract);
		int      size;
		final int BUFFER_SIZE = 1024;
		byte[] buffer  = new byte[BUFFER_SIZE];

		try
		{
			File f = new File(pathToExtract);
			if(!f.isDirectory())
			{
				f.mkdirs();
				Log.d("Octarine", "ExpansionDownloader: Creating directory:" + pathToExtract);
			}
			Log.d("Octarine", "ExpansionDownloader: Opening zip file..");
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(pathOfZip), BUFFER_SIZE));
			boolean success = false;
			try
			{

				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null)
				{
					// Entries are flattened into the extraction directory.
					String[] array = (pathToExtract + "/" + ze.getName()).replace("\\", "/").split("/");
					String path = pathToExtract +"/"+array[array.length-1];

					Log.d("Octarine", "ExpansionDownloader: Extracting " + path);
					if(ze.isDirectory())
					{
						Log.d("Octarine", "ExpansionDownloader: ze.isDirectory() == true");
						File unzipFile = new File(path);
						if(!unzipFile.isDirectory())
						{
							unzipFile.mkdirs();
							Log.d("Octarine", "ExpansionDownloader: Creating directory:" + path);
						}
					} else {
						// Opened without append, so an existing file is overwritten, including one
						// written earlier from an entry with the same last name.
						FileOutputStream     out  = new FileOutputStream(path, false);
						BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
						try
						{
							while ( (size = zin.read(buffer, 0, BUFFER_SIZE)) != -1 )
							{
								fout.write(buffer, 0, size);
							}

							zin.closeEntry();
						}
						catch (Exception e) 
						{
							// A failure while copying one entry is logged and passed on, so the
							// extraction fails.
							Log.e("Exception", "Unzip exception 1:" + e.toString());
							throw e;
						}
						finally
						{
							fout.flush();
							fout.close();
						}

					}
				}
				Log.d("Octarine", "Succes = " + success);
				// Reached only if no exception, a per-entry copy error included, escapes the entry
				// loop.
				success = true;
			}
			catch (Exception e)
			{
				Log.e("Exception", "Unzip exception2 :" + e.toString());
			}
			finally
			{
				// If close throws here, the exception reaches the outer catch and the method
				// returns false.
				zin.close();
			}
			return success;

		}
		catch (Exception e) 
		{
			Log.e("Exception", "Unzip exception :" + e.toString());
		}
		return false;
	}
}
