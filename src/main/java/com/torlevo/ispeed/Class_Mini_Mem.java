/*
 * Runs a timed cleanup behind a progress dialog, then refreshes storage and RAM readouts on the
 * calling activity. onPreExecute shows the dialog. doInBackground sleeps between steps and posts
 * new dialog messages through runOnUiThread. It also calls a reflectively found PackageManager
 * method, and for every installed package other than this app's own it empties four candidate
 * cache folders and kills that package's processes. onPostExecute dismisses the dialog and
 * schedules mUpdateUITimerTask a second later, which writes StatFs and ActivityManager figures
 * into views the activity must contain. mActivity and pDialog are shared by all these steps, so
 * the task must be started from the main thread of a live activity.
 */
package com.torlevo.ispeed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class Class_Mini_Mem extends AsyncTask <Void, Integer, Long> {
    /**
     * Source of strings, system services, the package manager and the views filled at the end; it
     * has to stay usable for the whole run.
     */
    Activity mActivity;
    /**
     * Assigned in onPreExecute, so it is null until execute() has been called.
     */
    ProgressDialog pDialog;
    /**
     * Created in onPostExecute on the main thread, so the delayed runnable is delivered to the
     * thread that owns the views.
     */
    Handler mHandler;
    public Class_Mini_Mem(Activity activity) {
        mActivity = activity;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = ProgressDialog.show(mActivity, mActivity.getResources().getString(R.string.lit_ispeed_opt),
                mActivity.getResources().getString(R.string.lit_in_progress), false);
    }

    @Override
    protected Long doInBackground(Void... params) {
            try {
                // An interrupted sleep is only printed; the task goes on with its next step either
                // way.
                Thread.sleep (1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The Thread serves only as a Runnable: runOnUiThread calls its run() on the main
            // thread and the thread itself is never started, so the dialog is changed only from
            // the thread that created it.
            mActivity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    pDialog.setMessage(mActivity.getResources().getString(R.string.lit_analyzing));
                }
            });

        //for deleting All apps Cache Data
        PackageManager mPackageManager = mActivity.getApplicationContext().getPackageManager();
        // getDeclaredMethods on the runtime class lists its methods regardless of visibility,
        // which lets the loop find freeStorageAndNotify by name without a compile-time reference.
        Method[] methods = mPackageManager.getClass().getDeclaredMethods();

        for (Method method : methods) {
            // Only the first method with this name is tried; the break runs whether the call
            // succeeded or threw, so no other overload is attempted.
            if (method.getName().equals("freeStorageAndNotify")) {
                try {
                    // The call passes Long.MAX_VALUE and null; a wrong argument count or type, or
                    // a refused permission, comes back as an exception that is printed and
                    // ignored.
                    method.invoke(mPackageManager, Long.MAX_VALUE, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        mActivity.runOnUiThread(new Thread() {
            @Override
            public void run() {
                pDialog.setMessage(mActivity.getResources().getString(R.string.lit_optimizing));
            }
        });

            // The two- and three-second pauses only keep each message on screen; no work is done
            // between these messages.
            try {
            Thread.sleep (2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

            mActivity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    pDialog.setMessage(mActivity.getResources().getString(R.string.lit_opt_cache));
                }
            });

        try {
            Thread.sleep (3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

            mActivity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    pDialog.setMessage(mActivity.getResources().getString(R.string.lit_opt_mem));
                }
            });

        // The package list is read once, so packages installed while the loop runs are not
        // visited.
        List<ApplicationInfo> packages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            ActivityManager am = (ActivityManager) mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            // Skipping this app's own package keeps the task from clearing its own cache or
            // killing itself.
            if(packageInfo.packageName.equals("com.torlevo.ispeed"))
                continue;
            // If the package lookup throws, s keeps this starting value and the exists() check
            // below decides whether anything is deleted.
            String s = "";
            try{
                // Four candidate cache folders are tried in turn, each emptied only when it
                // exists; the count deleteDir returns is discarded.
                s = getAnyDataDir(mActivity.getApplicationContext(),packageInfo.packageName) + "/cache";
            }
            catch(Exception e){
                e.printStackTrace();
            }

            File f = new File(s);
            if(f.exists()){
                deleteDir(f);
            }
            s = "/data/user/0/" + packageInfo.packageName + "/cache";
            f = new File(s);
            if(f.exists()){
                deleteDir(f);
            }
            s = "/sdcard/" + packageInfo.packageName + "/cache";
            f = new File(s);
            if(f.exists()){
                deleteDir(f);
            }
            s = "/sdcard/Android/data/" + packageInfo.packageName + "/cache";
            f = new File(s);
            if(f.exists()){
                deleteDir(f);
            }

            // After the system call, running processes are scanned for one named exactly like the
            // package. pid keeps the last match, and 0 means none was found, so killProcess runs
            // at most once per package.
            am.killBackgroundProcesses(packageInfo.packageName);
            int pid = 0;
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
                if (process.processName.equals(packageInfo.packageName)) pid = process.pid;
            if (pid != 0) android.os.Process.killProcess(pid);
        }

        // Only requests a collection in this app's own process.
        System.gc();

        try {
            Thread.sleep (3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

            mActivity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    pDialog.setMessage(mActivity.getResources().getString(R.string.lit_finalizing));
                }
            });

        try {
            Thread.sleep (1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPostExecute does not read this value.
        return 0L;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        try {
            // This runs on the main thread, so the finished dialog stays up one more second before
            // it is dismissed.
            Thread.sleep (1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pDialog.dismiss();

        //Update Main UI
        mHandler = new Handler();
        // The refresh comes one second after dismissal and reads views through mActivity, so that
        // activity must still show the same layout.
        mHandler.postDelayed(mUpdateUITimerTask, 1000);

    }

    private final Runnable mUpdateUITimerTask = new Runnable() {
        public void run() {
            // findViewById gives null when the current layout lacks an id, and the setText calls
            // below would then throw; all five views must be present.
            TextView txtTotalMemory = (TextView)mActivity.findViewById(R.id.txt_TotalMemory);
            TextView txtTotalRam = (TextView)mActivity.findViewById(R.id.txt_TotalRAM);
            TextView txtLiveRam = (TextView)mActivity.findViewById(R.id.txt_live_ram);
            TextView txtLiveRamPerct = (TextView)mActivity.findViewById(R.id.txt_live_ram_perct);
            ProgressBar progBarHeader = (ProgressBar)mActivity.findViewById(R.id.prg_circle01);

            //get Memory
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            statFs.restat(Environment.getDataDirectory().getPath());
            // The cast to long comes before the multiply, so large volumes don't overflow int. For
            // example, 1,000,000 free blocks of 4096 bytes is 4,096,000,000 bytes, which is above
            // Integer.MAX_VALUE; dividing by 1048576 gives 3906 MB.
            Long availMemory = (long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1048576;
            // getBlockCountLong exists from Jelly Bean MR2 on, so older systems show NA for the
            // total.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                Long totalMemory = statFs.getBlockCountLong() * statFs.getBlockSize() / 1048576;
                txtTotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(availMemory) + "/" + getMBGBTb(totalMemory));
            }else {
                txtTotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(availMemory) + "/" + "NA");
            }

            //get total Ram
            Long totalRam = -1L;
            // MemoryInfo.totalMem exists from Jelly Bean on; older systems leave totalRam at -1
            // and show NA.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                totalRam = mi.totalMem / 1048576;
                txtTotalRam.setText(mActivity.getResources().getString(R.string.lit_ram_temp) + getMBGBTb(totalRam));
            }else
            {
                txtTotalRam.setText(mActivity.getResources().getString(R.string.lit_ram_temp) + "NA");
            }

            //get live ram
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            Long liveRam = mi.availMem / 1048576;
            txtLiveRam.setText(getMBGBTb(liveRam));
            // Percent of RAM still free, with no decimals. For example, 1500 MB free of 3000 MB
            // gives 50.0, which is formatted as 50 and parsed back to an int for the animation.
            String perct = String.format("%.0f",(LongtoDouble(liveRam) / LongtoDouble(totalRam) * 100));
            // The animation receives the bar, 25 and the percentage, and runs for 1500 ms.
            ProgressBarAnimation anim = new ProgressBarAnimation(progBarHeader, 25, Integer.parseInt(perct));
            anim.setDuration(1500);
            progBarHeader.startAnimation(anim);
            txtLiveRamPerct.setText(perct + "%");
        }
    };

    /**
     * Takes a size in MB. Values up to 999 are printed as-is with MB. Larger ones are divided by
     * 1024, rounded to thousandths and printed with three decimals in the default locale: 1500
     * becomes 1.46484375, rounds to 1465 and shows as 1.465 GB, while 1000 shows as 0.977 GB.
     */
    private String getMBGBTb(long size) {
        String unit = "MB";
        if (size > 999) {
            Double gb = Double.parseDouble("" + size);
            gb = gb / 1024;
            size = Math.round(gb * 1000);
            unit = "GB";
        }
        if (unit.equals("GB")) {
            return (String.format("%.3f", size / 1000.0) + " " + unit);
        }
        return Long.toString(size) + " " + unit;
    }
    /**
     * Goes through the decimal string of value, which yields the nearest double, the same as a
     * plain cast.
     */
    private Double LongtoDouble(long value){
        return Double.parseDouble("" + value);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed; the caller
     * catches it and keeps its default path.
     */
    public String getAnyDataDir(Context context, String packageName) throws Exception
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(packageName, 0);
        return pi.applicationInfo.dataDir;
    }

    /**
     * Deletes the whole tree below dir, leaving dir itself. A plain file, or a folder that cannot
     * be listed, gives 0.
     */
    public Integer deleteDir(File dir) {
        Integer filesDeleted = 0;

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null)
            {
                for(int i = 0; i < children.length; i++)
                {
                    // Children are emptied first, because File.delete refuses a directory that
                    // still has entries.
                    deleteDir(new File(dir, children[i]));
                    new File(dir, children[i]).delete();
                    // Counted whether or not delete() returned true, and only for direct entries.
                    filesDeleted++;
                }
            }
        }
        return filesDeleted;
    }
}
