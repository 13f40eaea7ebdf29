/*
 * Runs as an AsyncTask that clears temp and cache folders for one hard-coded package, then
 * refreshes storage and RAM figures on the calling activity. onPreExecute reads the temp folder
 * path from default preferences and shows a progress dialog. doInBackground then runs the selected
 * clean-ups on the worker thread and posts each toast back through runOnUiThread. onPostExecute
 * dismisses the dialog and schedules mUpdateUITimerTask one second later. MessengerDir and
 * pDialog_M are set in onPreExecute, so the worker methods rely on AsyncTask calling it first.
 */
package com.torlevo.ispeed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class Class_Clear_Messenger extends AsyncTask<Void, Integer, Long> {
	
	Handler mHandler;
	Activity mActivity;
	ProgressDialog pDialog_M;
	/**
	 * Flags from the constructor, held until the worker thread reads them in clear_Messenger.
	 */
	Boolean[] clear_Identifier = null ;
	SharedPreferences appPreferences;
	/**
	 * Folder path loaded in onPreExecute, with an empty-string default when the key is absent.
	 * clear_cache appends "cache" with no separator, so the stored path needs a trailing separator
	 * to name a child folder.
	 */
	String MessengerDir = null;
	
	/**
	 * argumentList is read by index. Entry 0 selects both clean-ups; otherwise entry 1 selects
	 * the temp folder and entry 2 the cache. A null entry throws on unboxing, and the catch in
	 * doInBackground swallows it.
	 */
	public Class_Clear_Messenger(Activity activity,Boolean[] argumentList) {
		mActivity = activity;
		clear_Identifier = argumentList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
		// Preferences are read here, on the UI thread, before the worker starts, so MessengerDir
		// is set by the time clear_MessengerTemp or clear_cache runs.
		appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		MessengerDir = appPreferences.getString("MessengerDir","");
		pDialog_M = ProgressDialog.show(mActivity,mActivity.getResources().getString(R.string.lit_optimization) ,mActivity.getResources().getString(R.string.lit_in_progress), false);			
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		// Adds a fixed pause so the dialog is on screen before the work starts. The run has one
		// second before the work and five seconds after it, whatever the work takes.
		try {
			Thread.sleep(1000);
 		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The dialog is a view and cannot be changed from this worker thread, so the message
		// update is posted to the UI thread.
		mActivity.runOnUiThread(new Thread() {
			@Override
			public void run() {
				pDialog_M.setMessage(mActivity.getResources().getString(R.string.lit_opt_msngr));
			}
		});
		
		// Any exception from the clean-up, such as a null flag, is printed and dropped, so the
		// task still returns 0L and the dialog is still dismissed.
		try {
			clear_Messenger(clear_Identifier);
 		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Thread.sleep(2000);
 		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Thread.sleep(3000);
 		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return 0L;
	}
	
	/**
	 * The clean-up work runs here on the worker thread, so it finishes before the dialog is
	 * dismissed; only its toasts are posted to the UI thread.
	 */
	private void clear_Messenger(Boolean[] clear_Identifier) {
		if(clear_Identifier[0]) {
			clear_MessengerTemp();
			clear_cache();
		} else {
			if(clear_Identifier[1]) {
				clear_MessengerTemp();
			}
			if(clear_Identifier[2]) {
				clear_cache();
			}
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		try {
			// This pause runs on the UI thread, because onPostExecute runs there.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pDialog_M.dismiss();
		
		// The Handler is created in onPostExecute, on the UI thread, so the delayed task also runs
		// there and can touch views.
		mHandler = new Handler();
		mHandler.postDelayed(mUpdateUITimerTask, 1000);
	}
	 
	/**
	 * Reads storage and RAM sizes and writes them into views found by id, so the activity's layout
	 * needs all five ids. Example: 1,000,000 available blocks of 4096 bytes give 3906 MB, shown as
	 * "3.814 GB".
	 */
	private final Runnable mUpdateUITimerTask = new Runnable() {
		
		public void run() {
			
			TextView txt_TotalMemory = (TextView) mActivity.findViewById(R.id.txt_TotalMemory);
			TextView txt_TotalRAM = (TextView) mActivity.findViewById(R.id.txt_TotalRAM);
			TextView txt_live_ram = (TextView) mActivity.findViewById(R.id.txt_live_ram);
			TextView txt_live_ram_perct = (TextView) mActivity.findViewById(R.id.txt_live_ram_perct);
			ProgressBar progress01 = (ProgressBar) mActivity.findViewById(R.id.prg_circle01);
			
			StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
			statFs.restat(Environment.getDataDirectory().getPath());
			
			long blockSize = statFs.getBlockSize();
			long total_available_blocks = statFs.getAvailableBlocks();
			
			// Dividing by 1048576 turns bytes into whole MB, since getMBGBTb and the RAM figures
			// expect MB.
			long available = (total_available_blocks * blockSize) / 1048576;
			long total = 0;
			
			if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.JELLY_BEAN_MR2)) {
				total = (statFs.getBlockCountLong() * blockSize) / 1048576;
				txt_TotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(available) + "/" + getMBGBTb(total));
			} else {			
				txt_TotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(available) + "/" + "NA");
			}
						
			// From here on, total holds total RAM in MB and replaces the storage total. It feeds
			// the percentage below.
			if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.JELLY_BEAN)) {					
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				total = (mi.totalMem) / 1048576;
				txt_TotalRAM.setText(mActivity.getResources().getString(R.string.lit_ram_temp)+ getMBGBTb(total));
			} else {
				total = -1;
				txt_TotalRAM.setText(mActivity.getResources().getString(R.string.lit_ram_temp)+ "NA");
			}
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long available_ram = (mi.availMem) / 1048576;
			txt_live_ram.setText(getMBGBTb(available_ram));
              
			// Free RAM as a share of total RAM, rounded to a whole number. Example: 1500 MB free
			// of 3000 MB gives "50", and the bar animates from 25 to 50 over 1.5 seconds.
			String percent = String.format("%.0f",(LongtoDouble(available_ram) / LongtoDouble(total)) * 100);
			ProgressBarAnimation anim = new ProgressBarAnimation(progress01, 25, Integer.parseInt(percent));
			anim.setDuration(1500);
			progress01.startAnimation(anim);
			txt_live_ram_perct.setText(percent + "%");
		}
	};
	
	/**
	 * Takes MB. Above 999 it divides by 1024 and keeps three decimals, so 2048 gives "2.000 GB"
	 * and 999 gives "999 MB". The decimal separator follows the default locale.
	 */
	private String getMBGBTb(long actualType) {
		if(actualType > 999) {
			return String.format("%.3f",Double.parseDouble("" + actualType) / 1024) + " GB";
		} else {
			return Long.toString(actualType)+ " MB";
		}
	}
	
	/**
	 * Converts by parsing the decimal text of the long, which gives the same value as a cast to
	 * double.
	 */
	private Double LongtoDouble (long longType) {
	    return Double.parseDouble(""+longType);
	}
		
	/**
	 * Uses findNum as the test, so only regular files directly in the folder count. A folder
	 * holding only subfolders gets the "no junk" toast and is not cleared. If the folder does not
	 * exist, neither toast appears.
	 */
	private void clear_MessengerTemp() {
		File mMessengerTemp = new File(MessengerDir);
		if (mMessengerTemp.exists() && findNum(mMessengerTemp) == 0) {
        	mActivity.runOnUiThread(new Thread() {
				@Override
				public void run() {
					Toast.makeText(mActivity,mActivity.getResources().getString(R.string.lit_no_junk_msngr),Toast.LENGTH_LONG).show();
				}
			});
        } else {
        	// findNum walks the folder again here. The folder is only emptied when it still holds
        	// at least one countable file.
        	if (mMessengerTemp.exists() && findNum(mMessengerTemp) > 0) {
                if (mMessengerTemp.exists()) {
                    deleteDir(mMessengerTemp);
                }
                mActivity.runOnUiThread(new Thread() {
					@Override
					public void run() {
						Toast.makeText(mActivity,mActivity.getResources().getString(R.string.lit_del_junk),Toast.LENGTH_LONG).show();
					}
				});
            }
        }
			
	}
	
	private void clear_cache() {
		// Set when any of the three folders exists. It is set even if deleting their contents
		// removes nothing.
		boolean cache_found = false;
		String primaryMessengerTemp = MessengerDir + "cache";
		 
		File mPrimaryMessengerTemp = new File(primaryMessengerTemp);					
		File mSecondaryMessengerTemp = new File("/sdcard/Android/data/com.facebook.orca/cache");
		File mMessengerVoiceMessage = new File("/sdcard/Android/data/com.facebook.orca/files/fb_temp");
		
		if (mPrimaryMessengerTemp.exists()) {
			deleteDir(mPrimaryMessengerTemp);
			cache_found = true;
		}
		
		if (mSecondaryMessengerTemp.exists()) {
			deleteDir(mSecondaryMessengerTemp);
			cache_found = true;
		}
		
		if (mMessengerVoiceMessage.exists()) {
			deleteDir(mMessengerVoiceMessage);
			cache_found = true;
		}
		
		// gc_clear() sits left of the ||, so it runs on every call. Swapping the operands would
		// skip it whenever cache_found is already true.
		if(gc_clear() == true || cache_found == true) {
			mActivity.runOnUiThread(new Thread() {
				@Override
				public void run() {
					Toast.makeText(mActivity,mActivity.getResources().getString(R.string.lit_msngr_cache_del),Toast.LENGTH_LONG).show();
				}
			});
		} else {
			mActivity.runOnUiThread(new Thread() {
				@Override
				public void run() {
					Toast.makeText(mActivity,mActivity.getResources().getString(R.string.lit_msngr_cache_notfnd),Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Scans installed apps for one exact package name and empties four cache folders for it. It
	 * then asks the system to kill that package's background processes and also kills any running
	 * process whose name matches. It returns true only if deleteDir reported at least one direct
	 * entry removed.
	 */
	private boolean gc_clear() {
		Integer total_deleted_files = 0;
		PackageManager pm = mActivity.getApplicationContext().getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			ActivityManager activityManager = (ActivityManager) mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			if (packageInfo.packageName.equals("com.facebook.orca")) {
				String dataCachePath = "";
				// getPackageInfo throws when the package is not installed, and the trace is
				// printed here. The other three paths are still tried afterwards.
				try {
					dataCachePath = getAnyDataDir(mActivity.getApplicationContext(),packageInfo.packageName) + "/cache";
				} catch (Exception e) {
					e.printStackTrace();
				}
					
				File dataCache = new File(dataCachePath);
				if (dataCache.exists()) {
					total_deleted_files += deleteDir(dataCache);
				} 
				String userCachePath = "/data/user/0/" + packageInfo.packageName + "/cache";
				File userCache = new File(userCachePath);
				if (userCache.exists()) {
					total_deleted_files += deleteDir(userCache);
				}
				String sdcardCachePath = "/sdcard/" + packageInfo.packageName + "/cache";
				File sdcardCache = new File(sdcardCachePath);
				if (sdcardCache.exists()) {
					total_deleted_files += deleteDir(sdcardCache);
				}
				String externalCachePath = "/sdcard/Android/data/" + packageInfo.packageName + "/cache";
				File externalCache = new File(externalCachePath);
				if (externalCache.exists()) {
					total_deleted_files += deleteDir(externalCache);
				}
				activityManager.killBackgroundProcesses(packageInfo.packageName);
				int pid = 0;
				// When more than one process has a matching name, pid keeps the last match.
				for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses())
					if (process.processName.equals(packageInfo.packageName)) pid = process.pid;
				if (pid != 0) android.os.Process.killProcess(pid);
			}		
		}
		if (total_deleted_files > 0) {
			return true;
		} else {
			return false;
		}			
	}
		
	/**
	 * The walk is breadth-first with a queue instead of recursion. It skips two file names and
	 * returns truncated KB, e.g. 3000 bytes gives 2. A plain file gives its own length in KB.
	 */
	public long findSize(File path) {
		if (path != null && path.exists()) {
			if (!path.isDirectory()) {
				return path.length() / 1024;
			}
			long fileSize = 0;
			List<File> list = new LinkedList<File>();
			list.add(path);
			while (!list.isEmpty()) {
				// Removing from the front makes the list a FIFO queue, so folders are visited
				// level by level.
				File dir = list.remove(0);
				if (!dir.exists()) {
					continue;
				}
				File[] files = dir.listFiles();
				if (files == null) {
					continue;
				}
				if (files.length == 0) {
					continue;
				}
				for (File file : files) {
					String filename = file.getName();
					// Do not count these files
					if (!filename.equals("msgstore.db.crypt12") && !filename.equals(".nomedia")) {
						if (file.isFile()) {
							fileSize += file.length();
						}
					}
					// Subfolders are queued whatever their name. The name filter only stops the
					// size of the two named files from being counted.
					if (file.isDirectory()) {
						list.add(file);
					}
				}
			}
			return fileSize / 1024;
		}
		return 0;
	}
		
	/**
	 * Same MB-to-GB rule as getMBGBTb and ramGB: 1536 gives "1.500 GB".
	 */
	public String memoryGB(long actualType) {
		if(actualType > 999) {
			return String.format("%.3f",Double.parseDouble("" + actualType) / 1024) + " GB";
		} else {
			return Long.toString(actualType)+ " MB";
		}
	}
		
	/**
	 * Counts only regular files directly inside path, skipping the two named files. It returns 0
	 * for a plain file or a folder that cannot be listed.
	 */
	public int findNum(File path) {
		int numFiles = 0;
		if (path.isDirectory()) {
			String[] children = path.list();
			if (children != null) {
				File file;
				for (int i = 0; i < children.length; i++) {
					file = new File(path, children[i]);
					if (!file.getName().equals("msgstore.db.crypt12") && !file.getName().equals(".nomedia")) {
						if (file.isFile()) {
							numFiles++;
						}
					}
				}
			}
		}
		return numFiles;
	}
	
	/**
	 * Takes KB and uses two tiers. Example: 1,500,000 divided by 1,048,576 gives "1.431 GB", and
	 * 5000 divided by 1024 gives "4.88 MB".
	 */
	public String storageGB(long actualType) {
		if(actualType > 999999) {
			return String.format("%.3f",Double.parseDouble("" + actualType) / (1024 * 1024)) + " GB";
		} else if(actualType > 999) {
			return String.format("%.2f",Double.parseDouble("" + actualType) / 1024) + " MB";
		} else {
			return Long.toString(actualType)+ " KB";
		}
	}
	
	public String ramGB(long actualType) {
		if(actualType > 999) {
			return String.format("%.3f",Double.parseDouble("" + actualType) / 1024) + " GB";
		} else {
			return Long.toString(actualType)+ " MB";
		}
	}
		
	/**
	 * Returns the package's private data folder as recorded by PackageManager. It throws
	 * NameNotFoundException when the package is not installed.
	 */
	public String getAnyDataDir(Context context, String packageName)throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo info = packageManager.getPackageInfo(packageName, 0);
		return (info.applicationInfo.dataDir);
	}
	
	/**
	 * Deletes the whole tree below dir, leaving dir itself. The count is the number of direct
	 * entries in dir. Counts from nested folders are not added.
	 */
	public Integer deleteDir(File dir) {
		Integer delete_located_file_count = 0 ;
			if (dir.isDirectory()) {
				String[] children = dir.list();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						// The child is emptied first because File.delete fails on a folder that
						// still has entries. The next line can then remove it.
						deleteDir(new File(dir, children[i]));
						new File(dir, children[i]).delete();
						// The count goes up even when delete fails, so the result counts entries
						// seen, not entries removed.
						delete_located_file_count++;
					}
				}
		}
		return delete_located_file_count;
	}
}
