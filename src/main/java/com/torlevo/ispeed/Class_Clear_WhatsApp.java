/*
 * Clears chosen groups of WhatsApp files on an AsyncTask worker thread, then refreshes the
 * storage, RAM and size labels on screen. onPreExecute reads the folder path from the default
 * shared preferences key "WhappDir" and shows a progress dialog. doInBackground reads the Boolean
 * flags, runs the matching clear_ methods and posts each toast back to the UI thread.
 * onPostExecute dismisses the dialog and, one second later, runs a Runnable that recomputes free
 * storage and RAM and calls getWhatsApp_Stats to relabel the check boxes. WhappDir is shared by
 * all of these and is joined to subfolder names with no separator, so the stored path must end
 * with one.
 */
package com.torlevo.ispeed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes no input and reports no progress. The Long result is always 0L, and onPostExecute does not
 * read it.
 */
public class Class_Clear_WhatsApp extends AsyncTask<Void, Integer, Long> {

	ProgressDialog pDialog_W;
	SharedPreferences appPreferences;

	Activity mActivity;

	/**
	 * Index 0 means clear everything, and then no other index is read. Otherwise indices 1 to 4
	 * select backups, sent media, GIFs and cache, so the array needs at least five non-null
	 * elements. A missing element throws inside doInBackground's try block and ends that run.
	 */
	Boolean[] clear_Identifier = null;

	Handler mHandler;

	public Class_Clear_WhatsApp(Activity activity,
			Boolean[] clear_Identifier_temp) {
		mActivity = activity; // Getting the Activity object so that we can
								// manipulate things
		clear_Identifier = clear_Identifier_temp; // This is what we want to
													// clear
	}

	/**
	 * Set in onPreExecute, before doInBackground starts, so every clear_ method on the worker
	 * thread sees the value read there.
	 */
	String WhappDir = null;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		WhappDir = appPreferences.getString("WhappDir", "");

		// Kept in a field so the worker thread can change its message through runOnUiThread and
		// onPostExecute can dismiss it.
		pDialog_W = ProgressDialog.show(mActivity, mActivity.getResources()
				.getString(R.string.whapp_opt), mActivity.getResources()
				.getString(R.string.lit_in_progress), false);
	}

	@Override
	protected Long doInBackground(Void... Parameters) {
		try {
			// Fixed one-second pause before any deletion. An interruption is only logged, and the
			// work goes on.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Dialog views may only be touched on the UI thread. The Thread object is never started;
		// runOnUiThread only calls its run method.
		mActivity.runOnUiThread(new Thread() {
			public void run() {
				pDialog_W.setMessage(mActivity.getResources().getString(
						R.string.lit_opt_whapp));
			}
		});

		// Any exception from the clearing, such as a short flag array, is logged here, so the task
		// still returns and onPostExecute still dismisses the dialog.
		try {
			clear_WhatsApp(clear_Identifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	private void clear_WhatsApp(Boolean[] clear_Identifier) {

		if (clear_Identifier[0]) {
			// The deletions run here on the worker thread, in this order; only the toasts are
			// posted to the UI thread.
			clear_bkups();
			clear_sent();
			clear_gifs();
			clear_cache();
		} else {
			// Each flag is checked on its own, so any mix of the four groups can run, in this
			// fixed order.
			if (clear_Identifier[1]) {
				clear_bkups();
			}

			if (clear_Identifier[2]) {
				clear_sent();
			}

			if (clear_Identifier[3]) {
				clear_gifs();
			}

			if (clear_Identifier[4]) {
				clear_cache();
			}
		}
	}

	private void clear_bkups() {
		// Points at the "databases" subfolder of WhappDir.
		File whappBkups = new File(WhappDir + "databases");

		// Shows the "no backup" toast only when the folder exists and holds no countable files.
		// Every other case goes to deleteWhatsApp, which does nothing, and shows no toast, when
		// the folder is missing.
		if (whappBkups.exists() && findNum(whappBkups) == 0) {
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.lit_no_whapp_bkp),
							Toast.LENGTH_LONG).show();
				}
			});

		} else {
			deleteWhatsApp(whappBkups, "Backups");
		}
	}

	private void clear_gifs() {
		// Only files directly in this folder are counted or deleted. Subfolders such as "sent" are
		// directories, so findNum and deleteWhatsApp skip them.
		File whappGIF = new File(WhappDir + "media/whatsapp animated gifs");

		// Three outcomes: the folder exists with no countable files, which gives a toast; it
		// exists with files, which gives a toast and then the deletion; or it is missing, which
		// does nothing.
		if (whappGIF.exists() && findNum(whappGIF) == 0) {
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.lit_no_gif_del),
									Toast.LENGTH_LONG).show();
				}
			});
		} else if (whappGIF.exists()) {
			if (findNum(whappGIF) > 0) {
				mActivity.runOnUiThread(new Thread() {
					public void run() {
						Toast.makeText(
								mActivity,
								mActivity.getResources().getString(
										R.string.lit_del_gif),
										Toast.LENGTH_LONG).show();
					}
				});

				deleteWhatsApp(whappGIF, "GIFs");
			}
		}
	}

	private void clear_cache() {
		String whappCache = WhappDir + "cache";
		File whappDirectCache = new File(whappCache); 
		// Becomes true as soon as either cache folder exists, even if it was already empty,
		// because deleteDir's count is not checked for these two.
		boolean toast = false;
		if (whappDirectCache.exists()) {

			deleteDir(whappDirectCache);
			toast = true;
		}

		// A fixed external path that does not depend on WhappDir.
		File whappCacheNew = new File("/sdcard/Android/data/com.whatsapp/cache");

		if (whappCacheNew.exists()) {
			deleteDir(whappCacheNew);
			toast = true;
		}

		// Also go through the installed package's own cache locations
		if (gc_clear())
			toast = true;
		if (toast) {
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.lit_wa_cache_del),
									Toast.LENGTH_LONG).show();
				}
			});
		} else {
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.lit_wa_cache_nfnd),
									Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Looks through the installed packages for "com.whatsapp". For that package it empties up to
	 * four cache folders, adds up the direct entries deleteDir reports, and then asks the system
	 * to end that package's processes. Returns false when the package is not installed.
	 */
	private boolean gc_clear() {
		Integer totalDeletedFileNum = 0;
		PackageManager pm = mActivity.getApplicationContext().getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			ActivityManager am = (ActivityManager) mActivity.getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);

			if (packageInfo.packageName.equals("com.whatsapp")) {
				String whappCache = "";
				// If the package lookup throws, the exception is only logged, and the three fixed
				// paths below are still tried.
				try {
					whappCache = getAnyDataDir(mActivity.getApplicationContext(),
							packageInfo.packageName)
							+ "/cache";
				} catch (Exception e) {
					e.printStackTrace();
				}
				File whappDirectCache = new File(whappCache);
				if (whappDirectCache.exists()) {
					totalDeletedFileNum += deleteDir(whappDirectCache);
				}

				whappCache = "/data/user/0/" + packageInfo.packageName
						+ "/cache";
				whappDirectCache = new File(whappCache);
				if (whappDirectCache.exists()) {
					totalDeletedFileNum += deleteDir(whappDirectCache);
				}

				whappCache = "/sdcard/" + packageInfo.packageName
						+ "/cache";
				whappDirectCache = new File(whappCache);
				if (whappDirectCache.exists()) {
					totalDeletedFileNum += deleteDir(whappDirectCache);
				}

				whappCache = "/sdcard/Android/data/"
						+ packageInfo.packageName + "/cache";
				whappDirectCache = new File(whappCache);
				if (whappDirectCache.exists()) {
					totalDeletedFileNum += deleteDir(whappDirectCache);
				}

				// Asks the system to end the package's background processes, then looks for a
				// running process whose name equals the package name.
				am.killBackgroundProcesses(packageInfo.packageName);
				// 0 means no matching process was found. If several match, the pid of the last one
				// in the list is kept.
				int PID_Process = 0;
				for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
					if (process.processName.equals(packageInfo.packageName)) PID_Process = process.pid;
				if (PID_Process != 0) android.os.Process.killProcess(PID_Process);
			}
		}
		// For example, four cache folders that exist but are empty add 0, so this returns false,
		// and clear_cache then depends on its own two folders for the toast.
		if (totalDeletedFileNum > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks at six "sent" folders. A first pass adds up their size in KB and their file count. If
	 * the count is not zero, a summary toast is shown and then each folder is emptied. The size
	 * comes from findSize, which also walks subfolders, while the count and the deletion cover
	 * only files directly inside each folder.
	 */
	private void clear_sent() {
		String whappSent = WhappDir + "media/whatsapp images/sent";
		String whappSentVideo = WhappDir + "media/whatsapp video/sent";
		String whappSentGIF = WhappDir + "media/whatsapp animated gifs/sent";
		String whappSentAudio = WhappDir + "media/whatsapp audio/sent";
		String whappSentVoice = WhappDir + "media/whatsapp voice/sent";
		String whappSentDoc = WhappDir + "media/whatsapp documents/sent";

		long finalSWhappSentSize = 0;
		int finalSWhappSentCount = 0;

		File whappDirectSent = new File(whappSent);
		if (whappDirectSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectSent);
			finalSWhappSentCount += findNum(whappDirectSent);
		}

		File whappDirectVidSent = new File(whappSentVideo);
		if (whappDirectVidSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectVidSent);
			finalSWhappSentCount += findNum(whappDirectVidSent);
		}

		File whappDirectGIFSent = new File(whappSentGIF);
		if (whappDirectGIFSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectGIFSent);
			finalSWhappSentCount += findNum(whappDirectGIFSent);
		}

		File whappDirectAudioSent = new File(whappSentAudio);
		if (whappDirectAudioSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectAudioSent);
			finalSWhappSentCount += findNum(whappDirectAudioSent);
		}

		File whappDirectVoiceSent = new File(whappSentVoice);
		if (whappDirectVoiceSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectVoiceSent);
			finalSWhappSentCount += findNum(whappDirectVoiceSent);
		}

		File whappDirectDocumentSent = new File(whappSentDoc);
		if (whappDirectDocumentSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectDocumentSent);
			finalSWhappSentCount += findNum(whappDirectDocumentSent);
		}
		
		

		// findSize returns KB, which is the unit storageGB expects.
		final String finalSWhappSentMB = storageGB(finalSWhappSentSize);

		// Decided by the count of files, not by size.
		if (finalSWhappSentCount == 0) {
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					Toast.makeText(mActivity, "No Files found to be deleted!",
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// The anonymous Runnable can only capture a final or effectively final local, and
			// finalSWhappSentCount changes above, so it is copied here.
			final int sentCount = finalSWhappSentCount;
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.lit_tot_files)
									+ sentCount
									+ " | "
									+ mActivity.getResources().getString(
											R.string.lit_size)
									+ finalSWhappSentMB, Toast.LENGTH_LONG)
							.show();
				}
			});

			// Each folder is checked for existence again before deletion. deleteWhatsApp then
			// shows its own per-category toast.
			whappDirectSent = new File(whappSent);
			if (whappDirectSent.exists()) {
				deleteWhatsApp(whappDirectSent, "Sent Images");
			}

			whappDirectVidSent = new File(whappSentVideo);
			if (whappDirectVidSent.exists()) {
				deleteWhatsApp(whappDirectVidSent, "Sent Videos");
			}

			whappDirectGIFSent = new File(whappSentGIF);
			if (whappDirectGIFSent.exists()) {
				deleteWhatsApp(whappDirectGIFSent, "Sent GIFs");
			}

			whappDirectAudioSent = new File(whappSentAudio);
			if (whappDirectAudioSent.exists()) {
				deleteWhatsApp(whappDirectAudioSent, "Sent Audio");
			}

			whappDirectVoiceSent = new File(whappSentVoice);
			if (whappDirectVoiceSent.exists()) {
				deleteWhatsApp(whappDirectVoiceSent, "Sent Voice");
			}

			whappDirectDocumentSent = new File(whappSentDoc);
			if (whappDirectDocumentSent.exists()) {
				deleteWhatsApp(whappDirectDocumentSent, "Sent Documents");
			}
		}

	}

	@Override
	protected void onPostExecute(Long result) {
		try {
			// This pause runs on the UI thread, so the screen does not respond for one second
			// before the dialog closes.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pDialog_W.dismiss();
		
		
		// Created in onPostExecute, which runs on the main thread, so the delayed Runnable also
		// runs there and may update views.
		mHandler = new Handler();
		mHandler.postDelayed(mUpdateUITimerTask, 1000);

	}

	private final Runnable mUpdateUITimerTask = new Runnable() {
		public void run() {

			// These views are looked up in the activity's current layout. If any id is not in that
			// layout, the later setText calls throw.
			TextView txt_TotalMemory = (TextView) mActivity
					.findViewById(R.id.txt_TotalMemory);
			TextView txt_TotalRAM = (TextView) mActivity.findViewById(R.id.txt_TotalRAM);
			TextView txt_live_ram = (TextView) mActivity.findViewById(R.id.txt_live_ram);
			TextView txt_live_ram_perct = (TextView) mActivity
					.findViewById(R.id.txt_live_ram_perct);
			ProgressBar prg_circle = (ProgressBar) mActivity
					.findViewById(R.id.prg_circle01);

			StatFs sfs = new StatFs(Environment.getDataDirectory().getPath());
			sfs.restat(Environment.getDataDirectory().getPath());

			long availableBlocks = sfs.getAvailableBlocks();
			long blockSize = sfs.getBlockSize();
			// Bytes are turned into whole MB. For example, 2,000,000 blocks of 4096 bytes are
			// 8,192,000,000 bytes, which is 7812 MB, and getMBGBTb shows that as "7.629 GB".
			long availableMemory = availableBlocks * blockSize;
			availableMemory = (availableMemory / (1024 * 1024));

			// getBlockCountLong needs API 18. On older devices the total is shown as "NA".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockCount = sfs.getBlockCountLong();
				long totalMemory = blockCount * blockSize;
				totalMemory = (totalMemory / (1024 * 1024));

				txt_TotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp)
						+ getMBGBTb(availableMemory) + "/"
						+ getMBGBTb(totalMemory));

			} else {
				txt_TotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp)
						+ getMBGBTb(availableMemory) + "/" + "NA");
			}

			long ramTotal = -1;
			// MemoryInfo.totalMem needs API 16. Below that, ramTotal keeps its initial value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) mActivity
						.getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				ramTotal = mi.totalMem / (1024 * 1024);

				txt_TotalRAM.setText(mActivity.getResources().getString(R.string.lit_ram_temp)
						+ getMBGBTb(ramTotal));

			} else {
				txt_TotalRAM.setText(mActivity.getResources().getString(R.string.lit_ram_temp)
						+ "NA");
			}


			// RAM usage (Trial)

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) mActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long availableMegs = mi.availMem / 1048576L;

			txt_live_ram.setText(getMBGBTb(availableMegs));

			// The percentage is the share of RAM that is free, not the share in use. For example,
			// 1500 MB free out of 3800 MB gives 39.47, which is formatted as "39".
			String percent = String.format("%.0f",
					((LongtoDouble(availableMegs) / LongtoDouble(ramTotal)) * 100));

			// The bar animation is given 25 and the parsed whole-number percentage, and runs for
			// 1.5 seconds.
			ProgressBarAnimation anim = new ProgressBarAnimation(prg_circle,
					25, Integer.parseInt(percent));
			anim.setDuration(1500);
			prg_circle.startAnimation(anim);

			txt_live_ram_perct.setText(percent + "%");

			// Recomputes the check box labels so they show the sizes left after deletion.
			getWhatsApp_Stats();

		}
	};

	/**
	 * The input is in MB. Values above 999 are divided by 1024, so 1000 MB is shown as "0.977 GB".
	 */
	private String getMBGBTb(long mb) {
		if (mb > 999) {
			return String.format("%.3f", (Double.parseDouble("" + mb) / 1024))
					+ " GB";
		} else {
			return Long.toString(mb) + " MB";
		}
	}

	/**
	 * Converts by parsing the decimal text. The Double it returns is unboxed when used in the
	 * division.
	 */
	private Double LongtoDouble(long value) {
		return Double.parseDouble("" + value);
	}

	/**
	 * Reads WhappDir again itself, so it can be called without onPreExecute having run. It labels
	 * the backups, sent and GIF check boxes with their sizes, and the "all" box with the backups,
	 * sent and GIF sizes added together.
	 */
	public void getWhatsApp_Stats() {

		// For WhatsApp

		appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		WhappDir = appPreferences.getString("WhappDir", "");

		CheckedTextView chk_WhatsAppAll = (CheckedTextView) mActivity
				.findViewById(R.id.chk_WhatsAppAll);
		CheckedTextView chk_WhatsAppBkups = (CheckedTextView) mActivity
				.findViewById(R.id.chk_WhatsAppBkups);
		CheckedTextView chk_WhatsAppGIF = (CheckedTextView) mActivity
				.findViewById(R.id.chk_WhatsAppGIF);
		CheckedTextView chk_WhatsAppSent = (CheckedTextView) mActivity
				.findViewById(R.id.chk_WhatsAppSent);

		String WhappOldBkupsDir = WhappDir + "databases";
		// Measured as a whole folder with findSize, so its subfolders count toward the GIF size
		// and the total.
		String WhappGIFDir = WhappDir + "media/whatsapp animated gifs";

		String whappSent = WhappDir + "media/whatsapp images/sent";
		String whappSentVideo = WhappDir + "media/whatsapp video/sent";
		String whappSentGIF = WhappDir + "media/whatsapp animated gifs/sent";

		// Voice
		String whappSentAudio = WhappDir + "media/whatsapp audio/sent";
		String whappSentVoice = WhappDir + "media/whatsapp voice/sent";
		String whappSentDoc = WhappDir + "media/whatsapp documents/sent";

		long finalLWhappBkupsSize = 0;

		File whappDirectOldBk = new File(WhappOldBkupsDir);
		findNum(whappDirectOldBk);
		if (whappDirectOldBk.exists()) {
			chk_WhatsAppBkups.setText(mActivity.getResources().getString(
					R.string.lit_init_whapp_bkp1)
					+ storageGB(findSize(whappDirectOldBk)));
			finalLWhappBkupsSize += findSize(whappDirectOldBk);
		} else {
			chk_WhatsAppBkups.setText(mActivity.getResources().getString(
					R.string.lit_init_whapp_bkp1) + "NA");
		}

		long finalSWhappSentSize = 0;
		int finalSWhappSentCount = 0;

		File whappDirectSent = new File(whappSent);
		if (whappDirectSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectSent);
			finalSWhappSentCount += findNum(whappDirectSent);
		}

		File whappDirectVidSent = new File(whappSentVideo);
		if (whappDirectVidSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectVidSent);
			finalSWhappSentCount += findNum(whappDirectVidSent);
		}

		File whappDirectGIFSent = new File(whappSentGIF);
		if (whappDirectGIFSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectGIFSent);
			finalSWhappSentCount += findNum(whappDirectGIFSent);
		}

		File whappDirectAudioSent = new File(whappSentAudio);
		if (whappDirectAudioSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectAudioSent);
			finalSWhappSentCount += findNum(whappDirectAudioSent);
		}

		File whappDirectVoiceSent = new File(whappSentVoice);
		if (whappDirectVoiceSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectVoiceSent);
			finalSWhappSentCount += findNum(whappDirectVoiceSent);
		}

		File whappDirectDocumentSent = new File(whappSentDoc);
		if (whappDirectDocumentSent.exists()) {
			finalSWhappSentSize += findSize(whappDirectDocumentSent);
			finalSWhappSentCount += findNum(whappDirectDocumentSent);
		}

		String finalSWhappSentMB = storageGB(finalSWhappSentSize);

		long finalLWhappSize = finalLWhappBkupsSize + finalSWhappSentSize;

		// The short "sent" label is used when no countable files exist. Otherwise the label shows
		// the summed size, which can read "0 KB" for very small files.
		if (finalSWhappSentCount == 0) {
			chk_WhatsAppSent.setText(mActivity.getResources().getString(
					R.string.lit_init_whapp_sent));
		} else {
			chk_WhatsAppSent.setText(mActivity.getResources().getString(
					R.string.lit_init_whapp_sent1)
					+ finalSWhappSentMB);
		}

		File whappDirectGIF = new File(WhappGIFDir);
		if (whappDirectGIF.exists()) {
			chk_WhatsAppGIF.setText(mActivity.getResources().getString(
					R.string.lit_init_whapp_gif1)
					+ storageGB(findSize(whappDirectGIF)));
			finalLWhappSize += findSize(whappDirectGIF);
		} else {
			chk_WhatsAppGIF.setText(mActivity.getResources().getString(
					R.string.lit_init_whapp_gif1) + "NA");
		}

		// The "all" label falls back to its plain text when the combined total is 0 KB.
		if (finalLWhappSize > 0) {

			chk_WhatsAppAll.setText(mActivity.getResources().getString(
					R.string.lit_all)
					+ storageGB(finalLWhappSize));
		} else {
			chk_WhatsAppAll.setText(mActivity.getResources().getString(
					R.string.lit_init_all));
		}

	}

	/**
	 * Counts only regular files directly inside the directory, skipping "msgstore.db.crypt12" and
	 * ".nomedia". Subfolders are not entered. Returns 0 when the argument is not a directory or
	 * cannot be listed.
	 */
	public int findNum(File directory) {
		int countExternal = 0;
		if (directory.isDirectory()) {
			String[] children = directory.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					File fileInDirectory = new File(directory, children[i]);
					if (!fileInDirectory.getName().equals("msgstore.db.crypt12")
							&& !fileInDirectory.getName().equals(".nomedia")) {

						if (fileInDirectory.isFile()) {
							countExternal += 1;
						}
					}

				}
			}
		}

		return countExternal;
	}

	/**
	 * The input is in KB. Values above 999999 are divided by 1024 times 1024, and values above 999
	 * by 1024. For example, 1500 gives "1.46 MB", 2,000,000 gives "1.907 GB", and 800 gives "800
	 * KB".
	 */
	public String storageGB(long kb) {
		if (kb > 999999) {
			return String.format("%.3f",
					(Double.parseDouble("" + kb) / (1024 * 1024))) + " GB";
		} else if (kb > 999) {
			return String.format("%.2f",
					(Double.parseDouble("" + kb) / 1024)) + " MB";
		} else {
			return Long.toString(kb) + " KB";
		}
	}

	/**
	 * Walks the tree breadth-first, using the list as a queue through remove(0). It adds up the
	 * byte lengths of regular files, leaving out the two excluded names, and divides by 1024 once
	 * at the end, so 1500 bytes become 1. A directory with an excluded name is still walked,
	 * because the directory check comes after the name check. A null or missing argument gives 0.
	 */
	public static long findSize(File file) {
		/*
		 * Returns size of folder, or of a plain file, in Kilobytes
		 */
		long size = 0;
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				List<File> stack = new LinkedList<File>();
				stack.add(file);

				while (!stack.isEmpty()) {
					File nextFile = stack.remove(0);
					File[] subFiles = nextFile.exists() ? nextFile
							.listFiles() : null;

					if (subFiles != null && subFiles.length != 0) {
						for (File file1 : subFiles) {

							if (!file1.getName().equals(
									"msgstore.db.crypt12")
									&& !file1.getName().equals(
											".nomedia")) {
								if (file1.isFile()) {
									size += file1.length();
								}
							}

							if (file1.isDirectory()) {
								stack.add(file1);
							}
						}
					}
				}
			} else {
				return file.length() / 1024;
			}
		}

		return size / 1024;
	}

	/**
	 * Deletes only regular files directly inside the folder, with the same exclusions as findNum,
	 * so the count shown beforehand matches what can go. Each deleted file is passed to the media
	 * scanner so media listings drop it. The toasts are posted to the UI thread, since this runs
	 * on the worker thread.
	 */
	public boolean deleteWhatsApp(File directory, String typeOfContent) {
		int countExternal = 0;
		if (directory.isDirectory()) {
			String[] children = directory.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean isDeleted = false;
					File fileInDirectory = new File(directory, children[i]);
					if (!fileInDirectory.getName().equals("msgstore.db.crypt12")
							&& !fileInDirectory.getName().equals(".nomedia")) {
						if (fileInDirectory.isFile()) {

							// If delete fails, isDeleted stays false, so that file is neither
							// counted nor rescanned.
							isDeleted = fileInDirectory.delete();
						}
					}
					if (isDeleted) {
						countExternal++;
						// The completion callback does nothing. The scan is started and not waited
						// for.
						MediaScannerConnection.scanFile(mActivity,
								new String[] { fileInDirectory
										.getAbsolutePath() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path,
											Uri uri) {

									}

								});
					}
				}

				// When the folder can be listed but nothing is deleted, no toast is shown.
				if (countExternal > 0) {
					final int countDeleted = countExternal;
					mActivity.runOnUiThread(new Thread() {
						public void run() {
							Toast.makeText(
									mActivity,
									mActivity.getResources()
											.getString(R.string.lit_num_of)
											+ typeOfContent
											+ mActivity.getResources()
													.getString(R.string.lit_deleted)
											+ countDeleted, Toast.LENGTH_LONG)
									.show();
						}
					});
				}

			} else {
				// Reached only when list() returns null for a directory.
				mActivity.runOnUiThread(new Thread() {
					public void run() {
						Toast.makeText(
								mActivity,
								mActivity.getResources().getString(R.string.lit_no)
										+ typeOfContent
										+ mActivity.getResources().getString(
												R.string.lit_found), Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}

		// Returns true whatever happened. No caller in this class uses the result.
		return true;
	}

	public String getAnyDataDir(Context context, String packageName)
			throws Exception {
		// Throws PackageManager.NameNotFoundException when the package is not installed. Otherwise
		// it returns that package's private data directory path.
		return context.getPackageManager()
				.getPackageInfo(packageName, 0).applicationInfo.dataDir;
	}

	/**
	 * Deletes the whole tree below dir, leaving dir itself, and returns the number of direct
	 * entries of dir. Nested entries are deleted but not added to the count. Returns 0 when dir is
	 * not a directory or cannot be listed.
	 */
	public Integer deleteDir(File dir) {
		Integer countInternal = 0;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					// Empties a child directory first, because File.delete fails on a directory
					// that still has entries.
					deleteDir(new File(dir, children[i]));
					new File(dir, children[i]).delete();
					// Each listed entry is counted whether or not its delete succeeded.
					countInternal += 1;
				}
			}
		}

		return countInternal;
	}

}
