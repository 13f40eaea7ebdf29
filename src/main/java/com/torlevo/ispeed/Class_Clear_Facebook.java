/*
 * Shows a progress dialog, deletes cache folders picked by a Boolean flag array on the worker
 * thread, then dismisses the dialog and refreshes storage and RAM figures in the calling
 * activity's views. onPreExecute reads the "FBDir" preference and opens the dialog. doInBackground
 * sleeps, changes the dialog message, runs clear_Facebook and sleeps again. onPostExecute
 * schedules mUpdateUITimerTask one second later. The clearing helpers share FBDir and mActivity,
 * report results through toasts posted with runOnUiThread, and rely on deleteDir for recursive
 * deletion.
 */
package com.torlevo.ispeed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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

/**
 * The progress type Integer is never published, and the Long result is always 0.
 */
public class Class_Clear_Facebook extends AsyncTask<Void, Integer, Long> {
    Activity mActivity;
    /**
     * Index 0 runs both clearing steps, index 1 runs only clear_FBTemp and index 2 runs only
     * clear_cache; when index 0 is false the array needs at least three elements, and a null
     * element fails on unboxing.
     */
    Boolean[] clear_Identifier = null;
    SharedPreferences appPreferences;
    /**
     * Set only in onPreExecute, so the clearing methods assume the task was started with execute;
     * clear_cache appends "cache" with no separator added.
     */
    String FBDir = null;
    ProgressDialog pDialog_F;
    /**
     * Created in onPostExecute on the main thread, so the posted Runnable runs on the UI thread's
     * looper.
     */
    Handler mHandler;

    public Class_Clear_Facebook(Activity activity, Boolean[] argumentList) {
        mActivity = activity;
        clear_Identifier = argumentList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Read on the UI thread before doInBackground starts, so the worker sees the value already
        // set.
        FBDir = appPreferences.getString("FBDir", "");

        /*Show a progress dialog here*/
        pDialog_F = ProgressDialog
                .show(mActivity,
                        mActivity.getResources().getString(R.string.lit_fb_opt),
                        mActivity.getResources().getString(R.string.lit_in_progress), false);
    }

    @Override
    protected Long doInBackground(Void... params) {

        /*Let's pause before we proceed*/
        try {
            // Together with the later sleeps this adds six seconds to the background run on top of
            // the clearing itself.
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Change the dialog msg on the UI thread*/
        mActivity.runOnUiThread(new Thread() {
            // The Thread object is never started; runOnUiThread uses it only as a Runnable so
            // setMessage runs on the UI thread.
            @Override
            public void run() {
                pDialog_F.setMessage(mActivity.getResources().getString(R.string.lit_opt_fb));
            }
        });

        // Any exception from the clearing steps is logged and swallowed, so the task still returns
        // and the dialog is still dismissed.
        try {
            /*Let's Call our clearing function now*/
            clear_Facebook(clear_Identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Let's act like we're doing a long task here*/
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Let's act like we're doing a very long task here*/
        try {
            Thread.sleep(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onPostExecute does not read this value.
        return 0L;
    }

    /**
     * Flag 0 wins: when it is true, flags 1 and 2 are never read. For example {false, true, true}
     * runs both steps one after the other, the same as {true}.
     */
    private void clear_Facebook(Boolean[] clear_Identifier) {
        // Runs on the worker thread; the steps post only their toasts to the UI thread.
        if (clear_Identifier[0]) {
            //Run both
            clear_FBTemp();
            clear_cache();
        } else {
            // With {false, false, true} only the cache step runs, and {false, false, false} runs
            // nothing and shows no toast.
            if (clear_Identifier[1]) {
                //Run fb_temp operation only
                clear_FBTemp();
            }
            if (clear_Identifier[2]) {
                //Run cache folder operation only
                clear_cache();
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {

        /*Pause before repainting*/
        try {
            // This sleep runs on the UI thread and blocks it for one second while the dialog is
            // still visible.
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Dismiss the progress dialog*/
        pDialog_F.dismiss();

        /*Update RAM bar with new figures*/
        mHandler = new Handler();
        // The views update about one second after the dialog closes.
        mHandler.postDelayed(mUpdateUITimerTask, 1000);
    }

    /**
     * Reads the five views by ID from mActivity, so that activity's current layout must contain
     * all of them.
     */
    private final Runnable mUpdateUITimerTask = new Runnable() {
        public void run() {
            TextView _TotalMemory;
            TextView _TotalRAM;
            TextView _live_ram;
            TextView _live_ram_perct;
            ProgressBar prg_circle01;

            _TotalMemory = (TextView) mActivity.findViewById(R.id.txt_TotalMemory);
            _TotalRAM = (TextView) mActivity.findViewById(R.id.txt_TotalRAM);
            _live_ram = (TextView) mActivity.findViewById(R.id.txt_live_ram);
            _live_ram_perct = (TextView) mActivity.findViewById(R.id.txt_live_ram_perct);
            prg_circle01 = (ProgressBar) mActivity.findViewById(R.id.prg_circle01);

            final long avail_mem;

            //Available Memory
            StatFs stat_avail = new StatFs(Environment.getDataDirectory().getPath());
            // Re-reads the statistics for the same data-directory path before the figures are
            // taken.
            stat_avail.restat(Environment.getDataDirectory().getPath());
            // getBlockCountLong needs API 18. Example: 3,000,000 blocks of 4096 bytes is
            // 12,288,000,000 bytes, which divides to 11718 MB and shows as "11.443 GB".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final long total_mem = (stat_avail.getBlockCountLong() * stat_avail.getBlockSize()) / (1024 * 1024);
                // Casting the block count to long before multiplying keeps the byte product from
                // overflowing int on large volumes.
                avail_mem = (long) stat_avail.getAvailableBlocks() * stat_avail.getBlockSize() / (1024 * 1024);
                _TotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(avail_mem) + "/" + getMBGBTb(total_mem));
            } else {
                avail_mem = (long) stat_avail.getAvailableBlocks() * stat_avail.getBlockSize() / (1024 * 1024);
                _TotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(avail_mem) + "/" + "NA");
            }

            //Total RAM
            long totalRamSize = -1;
            // MemoryInfo.totalMem exists from API 16; below that totalRamSize keeps its initial
            // -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                totalRamSize = mi.totalMem / (1024 * 1024);

                _TotalRAM.setText(mActivity.getResources().getString(R.string.lit_ram_temp) + getMBGBTb(totalRamSize));
            } else {
                _TotalRAM.setText(mActivity.getResources().getString(R.string.lit_ram_temp) + "NA");
            }

            //Live RAM
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager_live = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager_live.getMemoryInfo(mi);
            //Available RAM in MB
            long liveRamSize = mi.availMem / (1024 * 1024);
            String live_ram_size = getMBGBTb(liveRamSize);
            _live_ram.setText(live_ram_size);

            //Available RAM as a percentage of total RAM
            double percentage_avail = (LongtoDouble(liveRamSize) / LongtoDouble(totalRamSize)) * 100;
            // Rounds to a whole number so that parseInt can read it back: 1500 MB free of 3700 MB
            // is 40.54, which becomes "41".
            String percent_Live_ram = String.format("%.0f", percentage_avail);
            //Update the progressbar now
            ProgressBarAnimation anim = new ProgressBarAnimation(prg_circle01, 25F, Integer.parseInt(percent_Live_ram));
            anim.setDuration(1500);
            prg_circle01.startAnimation(anim);
            _live_ram_perct.setText(percent_Live_ram + "%");
        }
    };

    /**
     * The cut-off is 999, not 1024: 999 gives "999 MB" while 1000 gives "0.977 GB" (1000 / 1024).
     * Formatting follows the default locale.
     */
    private String getMBGBTb(long figure) {
        if (figure > 999) {
            //Show in GB
            return String.format("%.3f", Double.parseDouble("" + figure) / 1024.00) + " GB";
        } else {
            return Long.toString(figure) + " MB";
        }
    }

    /**
     * Widens the long to a Double by printing it and parsing the text back.
     */
    private Double LongtoDouble(long figure) {
        //Convert figure to a Double
        return Double.parseDouble("" + figure);
    }

    /**
     * findNum counts only the direct files, so a folder that holds only subfolders takes the first
     * branch and is left in place, while a missing folder shows no toast at all.
     */
    private void clear_FBTemp() {
        File fbtemp = new File(FBDir);
        if (fbtemp.exists() && findNum(fbtemp) == 0) {
            mActivity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "No FB Junk Files Found!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // deleteDir empties the tree but keeps the folder itself, and the toast is posted only
            // after deletion has finished.
            if (fbtemp.exists() && findNum(fbtemp) > 0) {
                if (fbtemp.exists()) {
                    deleteDir(fbtemp);
                }
                mActivity.runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "Deleting FB Junk Files...", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Deletes every entry beside the cache folder's parent except "lib" and "shared_prefs",
     * including the cache folder itself.
     */
    public void clearApplicationData() {
        File cache = mActivity.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib") && !s.equals("shared_prefs")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    private void clear_cache() {
        boolean totalDeleted = false;
        // FBDir must end in a separator for this to name a child folder called "cache".
        String fbCache = FBDir + "cache";
        File fb_CacheDir = new File(fbCache);
        // These paths are fixed under /sdcard and do not depend on the FBDir preference.
        File std = new File("/sdcard/Android/data/com.facebook.katana/cache");
        File cs = new File("/sdcard/Android/data/com.facebook.katana/files/fb_temp");

        if (fb_CacheDir.exists()) {
            deleteDir(fb_CacheDir);
            totalDeleted = true;
        }

        if (std.exists()) {
            deleteDir(std);
            totalDeleted = true;
        }

        if (cs.exists()) {
            deleteDir(cs);
            totalDeleted = true;
        }

        // gc_clear always runs, even when an earlier folder was deleted; the "deleted" toast
        // appears if any of the four sources reports a removal.
        if (gc_clear()) {
            totalDeleted = true;
        }
        if (totalDeleted) {
            mActivity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.lit_fb_cache_del), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            mActivity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.lit_fb_cache_nfnd), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Scans every installed application for the one package name. It returns true only when
     * deleteDir reports at least one direct entry removed from one of four cache paths.
     */
    private boolean gc_clear() {
        Integer deleted = 0;
        PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // The service is fetched again on each pass of the loop, although only the matching
            // package uses it.
            ActivityManager activityManager = (ActivityManager) mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (packageInfo.packageName.equals("com.facebook.katana")) {
                String cacheDir = "";
                // This clears this app's own data directory (the parent of getCacheDir, keeping
                // "lib" and the app's preferences), not the matched package's.
                clearApplicationData();
                try {
                    // If the package lookup throws, the error is logged and the method goes on to
                    // the fixed paths.
                    cacheDir = getAnyDataDir(mActivity.getApplicationContext(), packageInfo.packageName) + "/cache";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File fb_otherCache = new File(cacheDir);
                if (fb_otherCache.exists()) {
                    deleted += deleteDir(fb_otherCache);
                }
                String cachePath = "/data/user/0/" + packageInfo.packageName + "/cache";
                File mycache = new File(cachePath);
                if (mycache.exists()) {
                    deleted += deleteDir(mycache);
                }
                String cacheOtherPath = "/sdcard/" + packageInfo.packageName + "/cache";
                File mycacheOther = new File(cacheOtherPath);
                if (mycacheOther.exists()) {
                    deleted += deleteDir(mycacheOther);
                }
                String myCache = "/sdcard/Android/data/" + packageInfo.packageName + "/cache";
                File mCache = new File(myCache);
                if (mCache.exists()) {
                    deleted += deleteDir(mCache);
                }
                // Asks the system to kill the package's background processes, then searches the
                // running processes for one with the package's name. The last match wins, and the
                // pid is killed only if one was found.
                activityManager.killBackgroundProcesses(packageInfo.packageName);
                int pid = 0;
                for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses())
                    if (process.processName.equals(packageInfo.packageName)) pid = process.pid;
                if (pid != 0) android.os.Process.killProcess(pid);
            }
        }
        // The count holds only direct entries of each folder, so nested files add nothing beyond
        // their top-level folder.
        return deleted > 0;
    }

    /**
     * Walks the tree breadth-first and returns the total in KB, skipping files named
     * msgstore.db.crypt12 and .nomedia. For example, 1,572,864 bytes gives 1536. A single
     * non-directory returns its length in KB as well.
     */
    public long findSize(File path) {
        long size = 0;
        if (path == null || !path.exists()) {
            return 0;
        } else {
            if (!path.isDirectory()) {
                return path.length() / 1024;
            }
        }
        List<File> dirs = new LinkedList<File>();
        dirs.add(path);
        while (!dirs.isEmpty()) {
            // Removing from the head while appending subfolders at the tail keeps the walk
            // breadth-first.
            File dir = dirs.remove(0);
            if (!dir.exists()) {
                continue;
            }
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                continue;
            }
            for (File child : listFiles) {
                // The two skipped names apply only to file sizes; a directory with either name is
                // still queued and walked.
                if (!child.getName().equals("msgstore.db.crypt12") && !child.getName().equals(".nomedia")) {
                    if (child.isFile()) {
                        size += child.length();
                    }
                }
                if (child.isDirectory()) {
                    dirs.add(child);
                }
            }
        }
        // Truncating division, so any total under 1024 bytes reports 0.
        size = size / 1024;
        return size;
    }

    /**
     * Same threshold and format as getMBGBTb: 2048 gives "2.000 GB".
     */
    public String memoryGB(long figure) {
        if (figure > 999) {
            //Show in GB
            return String.format("%.3f", Double.parseDouble("" + figure) / 1024.00) + " GB";
        } else {
            return Long.toString(figure) + " MB";
        }
    }

    /**
     * Counts only regular files directly inside dir, not recursively, skipping the same two names
     * as findSize. It returns 0 for a non-directory or an unlistable one.
     */
    public int findNum(File dir) {
        if (dir.isDirectory()) {
            int count = 0;
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File currentFile = new File(dir, children[i]);
                    if (!currentFile.getName().equals("msgstore.db.crypt12") && !currentFile.getName().equals(".nomedia")) {
                        if (currentFile.isFile()) {
                            count++;
                        }
                    }
                }

                return count;
            }
        }
        return 0;
    }

    /**
     * Throws PackageManager.NameNotFoundException when the package is not installed.
     */
    public String getAnyDataDir(Context context, String pkgName) throws Exception {
        return context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.dataDir;
    }

    /**
     * Returns the same value as getAnyDataDir, the package's data directory, not a cache
     * subfolder.
     */
    public String getCacheDataDir(Context context, String pkgName) throws Exception {
        return context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.dataDir;
    }

    /**
     * Deletes the whole tree below dir, leaving dir itself. Returns only the number of direct
     * entries of dir; counts from the recursive calls are dropped. A plain file or an unlistable
     * directory gives 0.
     */
    public Integer deleteDir(File dir) {
        Integer totDeleted = 0;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // The recursive call runs first so a child directory is already empty when its
                    // own delete is attempted.
                    deleteDir(new File(dir, children[i]));
                    new File(dir, children[i]).delete();
                    // The count goes up even when delete returns false, so it counts entries
                    // attempted rather than entries removed.
                    totDeleted++;
                }
            }
        }
        return totDeleted;
    }
}
