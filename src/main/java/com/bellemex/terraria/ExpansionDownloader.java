/*
 * Makes sure the game's expansion data is on the device and unpacked, then hands the data folder
 * to native code. onResume checks the listed OBB files. If one is missing, it asks the download
 * service to start, and when the service reports work it connects a stub so that state changes
 * arrive in onDownloadStateChanged. If all files are present, it starts unpacking at once.
 * Unpacking runs on a background thread guarded by the static expandingFiles flag, and ends with a
 * music-file check before OnExtractionDone forwards the folder to OctarineBridge. The completed
 * flag is what ExpansionDownloaderBridge reports.
 */
package com.bellemex.terraria;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.StatusReport;

import java.io.File;

public class ExpansionDownloader implements IDownloaderClient, ObbCallback {

	/**
	 * This is static, so it guards across instances. It is set before the unpack thread starts and
	 * cleared when that thread ends, or in onStop once unpackThread no longer runs. While it is set,
	 * ReadExpansionFile does nothing.
	 */
	static boolean expandingFiles = false;
	/**
	 * Holds the most recently started unpack thread, so onStop can check isAlive before it clears
	 * expandingFiles.
	 */
	static Thread unpackThread = null;
	
    /**
     * Each entry names one expansion file that filesDelivered must find. With an empty array,
     * filesDelivered returns true and the unpack branch is skipped too, so onResume does neither.
     */
    private static final ObbPackage[] xOBBs = new ObbPackage[] {
        new ObbPackage(true, 11585, 0)
    };

    /**
     * Created only when the download service reports work to do. onResume connects it and onStop
     * disconnects it as the activity comes and goes.
     */
    IStub downloadStub = null;
    private IDownloaderService remoteService = null;
	protected OctarineActivity terraria;
	/**
	 * Set at the end of onResume and again in OnExtractionDone; read through
	 * ExpansionDownloaderBridge.isCompleted.
	 */
	private boolean completed = false;
	
	public ExpansionDownloader(OctarineActivity terraria)
	{
		Log.d("Octarine", "ExpansionDownloader");
		// Registering first makes the static bridge read whichever downloader was constructed
		// last.
		ExpansionDownloaderBridge.downloader = this;
		this.terraria = terraria;
	}
	
    public boolean filesDelivered() {
    	// Entries are checked in order, and the method returns false at the first file that
    	// Helpers.doesFileExist rejects. It returns true only when every entry passed.
    	boolean wasDownloaded = false;
        for (ObbPackage xOBB: xOBBs) {
        	Log.d("Octarine", "Finding obb file version: " + xOBB.fileVersion);
            String fileName = Helpers.getExpansionAPKFileName(terraria, xOBB.isMainFile, xOBB.fileVersion);
            wasDownloaded = Helpers.doesFileExist(terraria, fileName, xOBB.fileSize, false);
            if (!wasDownloaded)
            {
            	return false;
            }
        }
        return true;
    }
    
    public boolean isCompleted()
    {
    	return completed;
    }
    
    protected void onResume() {
    	Log.d("Octarine", "ExpansionDownloader: onResume");
        // Reconnects a stub left from an earlier download, so callbacks resume after onStop
        // disconnected it.
        if (null != downloadStub) {
        	Log.d("Octarine", "ExpansionDownloader: connect to downloadStub");
            downloadStub.connect(terraria);
        }

        // Builds the save path of a main expansion file with version 1 only to find its directory.
        // The loop below drops the last path segment: "/x/y/f" splits into "", "x", "y", "f" and
        // yields "/x/y/".
        String fakefile = Helpers.getExpansionAPKFileName(terraria, true, 1);
        fakefile = Helpers.generateSaveFileName(terraria, fakefile);
        Log.d("Octarine", "ExpansionDownloader: path to fake file: " + fakefile);
        String fakefileClean = fakefile.replace("\\", "/");
        String[] extractedSubfolders = fakefileClean.split("/");
        String pathToFolder = "";
        for (int i = 0; i < extractedSubfolders.length - 1; i++)
        {
        	pathToFolder += extractedSubfolders[i] + "/";
        }
        Log.d("Octarine", "ExpansionDownloader: pathToFolder: " + pathToFolder);
        File folder = new File(pathToFolder);
        Log.d("Octarine", "ExpansionDownloader: folder: " + folder);
        // Lists the folder for logging only. If the folder does not exist, listFiles returns null,
        // and the exception from reading its length is caught here, so the steps below still run.
        try {
            File[] listOfFiles = folder.listFiles();
            Log.d("Octarine", "ExpansionDownloader: listOfFiles length: " + listOfFiles.length);
            for (int i = 0; i < listOfFiles.length; i++) {
              if (listOfFiles[i].isFile()) {
                Log.d("Octarine", "ExpansionDownloader: File " + listOfFiles[i].getName());
              } else if (listOfFiles[i].isDirectory()) {
                Log.d("Octarine", "ExpansionDownloader: Directory " + listOfFiles[i].getName());
              }
            }
        } catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        
        
        if (!filesDelivered()) {
            try {
            	Log.d("Octarine", "ExpansionDownloader: try to download file(s), " + xOBBs.length + " file(s) to download");
                // The pending intent reopens this activity from the download notification.
                // NEW_TASK allows starting it from the notification, and CLEAR_TOP removes
                // activities stacked above an existing instance.
                Intent intentToLaunchThisActivityFromNotification =
                        new Intent(terraria, terraria.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntent =
                        PendingIntent.getActivity(terraria, 0,
                        		intentToLaunchThisActivityFromNotification,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                
                // The returned report carries a status and the expected OBB name. Zero is handled
                // as nothing to download, even though filesDelivered has just failed.
                StatusReport startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                		terraria, pendingIntent, DownloadService.class);

                // Status 0: no download required
                if (startResult.DownloadStatus == 0)
                {
                	Log.d("Octarine", "ExpansionDownloader: Something broke, file can't be found, but also not required to be downloaded! (Filename: " + startResult.ObbFileName + ")");
                    Toast.makeText(terraria, "No download required", Toast.LENGTH_SHORT).show();
                    
                    // Looks for the music file directly in the app's external data folder. Only if
                    // it is there is that folder passed to native code; otherwise
                    // CheckIfMusicExists shows its warning.
                    String packageName = terraria.getPackageName();

                    File root = Environment.getExternalStorageDirectory(); 
                    File saveFile = new File(root.toString() + "/Android/data/" + packageName);
                    Log.d("Octarine", "ExpansionDownloader: Setting path to " + saveFile.toString());
                    {
                    	if(CheckIfMusicExists(saveFile.toString(), terraria))
                    	{
                    		OctarineBridge.nativeOnExpansionFileExtracted(saveFile.toString());	
                    	}
                    }
                	
                	// This return skips the completed assignment at the end of onResume, so
                	// isCompleted stays false on this path.
                	return;
                }
                else if (startResult.DownloadStatus != 0) 
                {
                    // The DownloaderService has started downloading the files
                	Log.d("Octarine", "ExpansionDownloader: creating downloadStub");
                    // The stub receives the service's callbacks. Connecting it binds to the
                    // service, which leads to onServiceConnected.
                    downloadStub = 
                      DownloaderClientMarshaller.CreateStub(this, DownloadService.class);
                    
                    downloadStub.connect(terraria);
                }



            } catch (PackageManager.NameNotFoundException e) {
            	// Thrown by the start call when the package lookup fails. The method then falls
            	// through and still sets completed.
            	Log.e("Octarine", "ExpansionDownloader: no package found");
                e.printStackTrace();
            }
        }
        else if (xOBBs.length != 0) {
        	// Reached only when every listed file is present, so unpacking starts without the
        	// download service.
        	Log.d("Octarine", "ExpansionDownloader: Trying to read expansion files");
            try {
                ReadExpansionFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set on every path except the early return above, and before any unpack thread started
        // here has finished.
        completed = true;
    }
    
    /**
     * Returns whether Music_2.ogg sits directly in the given folder, and records the answer in
     * FoundMusic. The toast goes through runOnUiThread because the unpack thread also calls this
     * method.
     */
    protected boolean CheckIfMusicExists(String saveFile, OctarineActivity terraria)
    {
    	File checkMusicFileExists = new File(saveFile + "/Music_2.ogg");
        Log.d("Octarine", "ExpansionDownloader: Path to music file: " + checkMusicFileExists.toString());
        if (!checkMusicFileExists.exists()) {
        	Log.d("Octarine", "ExpansionDownloader: Could not find music_2");
    		terraria.runOnUiThread(new Runnable() {
    		    @Override
    		    public void run() {
    		        Toast.makeText(ExpansionDownloader.this.terraria, "Could not find external OBB data. Please reinstall / relaunch the game.", Toast.LENGTH_LONG).show();
    		    }
    		});
    		terraria.FoundMusic = false;
    		return false;
        }
        Log.d("Octarine", "ExpansionDownloader: Could find music_2");
		terraria.FoundMusic = true;
    	return true;
    }

    
    /**
     * Clearing the guard lets the next ReadExpansionFile call start an unpack again. A running
     * unpack keeps it, so a resume does not start a second one. The stub is kept so onResume can
     * reconnect it.
     */
    protected void onStop() {
    	if (unpackThread == null || !unpackThread.isAlive()) expandingFiles = false;
    	Log.d("Octarine", "ExpansionDownloader: onStop");
        if (null != downloadStub) {
            downloadStub.disconnect(terraria);
        }
    }

	@Override
	public void onServiceConnected(Messenger m) {
		Log.d("Octarine", "ExpansionDownloader: onServiceConnected");
		// The proxy wraps the service's messenger. Handing the service the stub's messenger lets
		// it send state and progress back to this client. downloadStub is created and connected in
		// onResume before this callback can come.
		remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.onClientUpdated(downloadStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.d("Octarine", "ExpansionDownloader: onDownloadStateChanged");
		// newState is used as an ordinal into DownloadStatus, so the enum's declaration order must
		// match the state numbers the service sends. A number past the last constant throws
		// ArrayIndexOutOfBoundsException.
		DisplayDownloadStatus(DownloadStatus.values()[newState]);
	}
	
	/**
	 * Every state gets a short toast and a log line. Completed, FailedUnlicensed and
	 * FailedFetchingUrl also try to unpack; exceptions from that are printed, not rethrown.
	 */
	public void DisplayDownloadStatus(DownloadStatus downloadStatus)
	{
		String infoText = "";
        switch (downloadStatus)
        {
        	case Unknown:
        		infoText = "Unknown error";
        		break;
        	case Idle:
        		infoText = "Download is idle";
        		break;
        	case FetchingUrl:
        		infoText = "Fetching download url";
        		break;
        	case Connecting:
        		infoText = "Connecting to server";
        		break;
        	case Downloading:
        		infoText = "Downloading file";
        		break;
        	case Completed:
        		infoText = "Download complete";
        		try {
					// This is how the flow continues after a download. The guard in
					// ReadExpansionFile skips the call if an unpack is already running.
					ReadExpansionFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	case PausedNetworkUnavailable:
        		infoText = "Network not available";
        		break;
        	case PausedByRequest:
        		infoText = "Paused by user";
        		break;
        	case PausedWifiDisabledNeedCellularPermission:
        		infoText = "Unable to download, enable Wifi or enable cellular download";
        		break;
        	case PausedNeedCellularPermission:
        		infoText = "Unable to download, enable cellular download";
        		break;
        	case PausedWifiDisabled:
        		infoText = "Unable to download, enable Wifi";
        		break;
        	case PausedNeedWifi:
        		infoText = "Unable to download, Wifi download only";
        		break;
        	case PausedRoaming:
        		infoText = "Unable to download, enable roaming";
        		break;
        	case PausedNetworkSetupFailure:
        		infoText = "Unable to download, setup failed";
        		break;
        	case PausedSdCardUnavailable:
        		infoText = "Unable to download, no SD card found";
        		break;
        	case FailedUnlicensed:
        		infoText = "Unable to download, licence issue";
                try {
					ReadExpansionFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	case FailedFetchingUrl:
        		infoText = "Failed fetching download url";
                try {
					ReadExpansionFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	case FailedSdCardFull:
        		infoText = "Unable to download, SD card is too full";
        		break;
        	case FailedCanceled:
        		infoText = "Cancelled download";
        		break;
        	case Failed:
        		infoText = "Failed download/install";
        		break;
        }
        
             
        Toast.makeText(terraria, infoText, Toast.LENGTH_SHORT).show();
        Log.d("Octarine", "ExpansionDownloader: " + infoText);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Overall progress and total are only logged; nothing else reacts to progress.
		Log.d("Octarine", "ExpansionDownloader: " + progress.mOverallProgress + "/" + progress.mOverallTotal + " downloaded");
	}

    /**
     * At most one unpack runs at a time. The static guard is checked and set on the calling
     * thread, and the worker clears it when run finishes.
     */
    private void ReadExpansionFile() throws Exception{		
    	if(!expandingFiles)
    	{
    		Log.d("Octarine", "ExpansionDownloader: ReadExpansionFile()");
    		expandingFiles = true;
        	
    		// An anonymous Thread cannot take constructor arguments, so init stores the activity,
    		// context and callback in fields and returns this, which lets it chain straight into
    		// the assignment.
    		Thread thread = new Thread() {
    			OctarineActivity activity;
    			Context context;
    			ObbCallback delegate;
        		@Override
        	    public void run() {
        			
        			Log.d("Octarine", "ExpansionDownloader: Extracting files");
        	    	Unpacker unpacker = new Unpacker(context, activity);
        	    	String dataFolder = unpacker.extract();
        			Log.d("Octarine", "ExpansionDownloader: datafolder: " + dataFolder);
        			// The callback fires only when the music file is found in the extracted
        			// folder; otherwise the folder is not reported.
        			if(CheckIfMusicExists(dataFolder, activity))
        			{
            			delegate.OnExtractionDone(dataFolder);
        			}
        			// If run throws before this point, the guard stays set until onStop sees that
        			// the thread has ended.
        			expandingFiles = false;
        		}
        		
        		private Thread init(OctarineActivity activity, Context context, ObbCallback delegate)
        		{    			
        			this.delegate = delegate;
        			this.activity = activity;
        			this.context = context;
        			return this;
        				
        		}
        	}.init(terraria, terraria, this);
        	
        	unpackThread = thread;
        	thread.start();    		
    	}
    }

	/**
	 * Called from the unpack thread, so the native call happens off the UI thread. It also sets
	 * completed.
	 */
	@Override
	public void OnExtractionDone(String dataFolder)
	{
		Log.d("Octarine", "ExpansionDownloader: Extracted files located at: " + dataFolder);
		completed = true;
		OctarineBridge.nativeOnExpansionFileExtracted(dataFolder);
	}

}
