/*
 * Runs on an IntentService worker thread. onHandleIntent sums getFolderSize over every path in the
 * intent, converts the byte total into whole megabytes, and deletes all the folders with
 * deleteDirectory once that total exceeds maxMB. Each failure is logged through logError rather
 * than thrown.
 */
package com.briradex.android;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.List;

public class AssetClearingService extends IntentService {

	public AssetClearingService(String name) {
		super(name);

	}
	public AssetClearingService(){
		super("AssetClearingService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			List<String> paths = intent.getStringArrayListExtra("assetPaths");
			// maxMB defaults to 500 when the extra is missing; a missing path list throws inside
			// the try and is only logged.
			int maxMB = intent.getIntExtra("maxMB", 500);
			long folderSize = 0;
			for (String path : paths){
				File dir = new File(path);
				folderSize += getFolderSize(dir);
			}
			// Integer division truncates: 600,000,000 bytes gives 572 MB, which exceeds the
			// default 500.
			folderSize = folderSize / 1024 /1024;
			// clear every asset folder once their combined size exceeds the limit
			if (folderSize > maxMB){
				for (String path : paths){
					File dir = new File(path);
					try {
						if( dir.exists() ) {
							deleteDirectory(dir);
						}
					} catch (Exception es){
						logError("error", es);
					}
				}
			}
		} catch (Exception e){
			logError("error", e);	
		}
	}
	public void deleteDirectory(File path) {
		try {
			if( path.exists() ) {
				// Children are deleted first, because File.delete does not remove a non-empty
				// directory.
				if (path.isDirectory()) {
					File[] files = path.listFiles();
					for(int i=0; i<files.length; i++) {
						if(files[i].isDirectory()) {
							deleteDirectory(files[i]);
						}
						else {
							files[i].delete();
						}
					}
				}
				path.delete();
			}
		} catch (Exception es){
			logError("error", es);
		}
	}

	public static long getFolderSize(File dir) {
		long size = 0;
		try {
			if (dir != null){
				if (dir.isDirectory()) {
					for (File file : dir.listFiles()) {
						if (file.isFile()) {
							size += file.length();
						}
						else
							if (file.isDirectory()){
								// Each subdirectory's own length is counted as well as its
								// contents.
								size += file.length();
								size += getFolderSize(file);
							}
					}
				}
			}
		} catch (Exception e){
			logError("error", e);
		}
		return size;
	}
	public static void logError(String tag, Exception es){
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] elements = es.getStackTrace();
		for ( StackTraceElement e : elements){
			sb.append(e.toString()     + "\n");
		}
		Log.e("GUM", tag);
		Log.e("GUM", "Exception cause: " + es.getCause());
		Log.e("GUM", "Exception message: " + es.getMessage());
		Log.e("GUM", "Exception Trace: " + sb.toString());
	}

}
