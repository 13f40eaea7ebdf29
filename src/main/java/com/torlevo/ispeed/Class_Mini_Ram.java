/*
 * Frees memory behind a progress dialog, then refreshes the storage and RAM readouts on the
 * calling activity. onPreExecute shows the dialog, and doInBackground posts status messages to it
 * through runOnUiThread. Between timed pauses, doInBackground empties four candidate cache folders
 * and kills the processes of every installed package other than this app's own. onPostExecute
 * dismisses the dialog and, one second later, mUpdateUITimerTask fills views the activity must
 * contain. mActivity and pDialog link these steps, so the task has to be started on the main
 * thread of an activity that stays alive until the refresh runs.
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
import java.util.List;

public class Class_Mini_Ram extends AsyncTask <Void, Integer, Long> {
    Activity mActivity;
    /**
     * Exists from onPreExecute until onPostExecute dismisses it; the background thread reaches it
     * only through posted runnables.
     */
    ProgressDialog pDialog;
    Handler mHandler;

    public Class_Mini_Ram(Activity activity) {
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
        // runOnUiThread just calls run() of this Thread object on the main thread; no new thread
        // is started.
        mActivity.runOnUiThread(new Thread() {
            @Override
            public void run() {
                pDialog.setMessage(mActivity.getResources().getString(R.string.lit_analyzing));
            }
        });
        try {
            Thread.sleep (1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //for deleting All apps Cache Data
        PackageManager mPackageManager = mActivity.getApplicationContext().getPackageManager();
        // A single snapshot of installed packages; each entry drives one round of cache deletion
        // and process killing.
        List<ApplicationInfo> packages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            ActivityManager am = (ActivityManager) mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if(packageInfo.packageName.equals("com.torlevo.ispeed"))
                continue;
            // On a lookup failure the exception is printed and s keeps this starting value; the
            // exists() test then decides.
            String s = "";
            try {
                        s = getAnyDataDir(mActivity.getApplicationContext(), packageInfo.packageName) + "/cache";
            }
            catch(Exception e){
                e.printStackTrace();
            }
            // The four paths are handled independently, and a path that does not exist is simply
            // passed over.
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
            if (f.exists()) {
                deleteDir(f);
            }
            am.killBackgroundProcesses(packageInfo.packageName);
            // pid keeps the last running process named exactly like the package; it stays 0 when
            // none matches, and then nothing is killed.
            int pid = 0;
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
                if (process.processName.equals(packageInfo.packageName)) pid = process.pid;
            if (pid != 0) android.os.Process.killProcess(pid);
        }
        // Asks for collection in this process only; the pauses that follow just pace the two
        // remaining messages.
        System.gc();
        try {
            Thread.sleep (3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mActivity.runOnUiThread(new Thread() {
            @Override
            public void run() {
                pDialog.setMessage(mActivity.getResources().getString(R.string.lit_opt_ram));
            }
        });
        try {
            Thread.sleep (1000);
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
        // The value is ignored by onPostExecute.
        return 0L;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        try {
            // Because this runs on the main thread, the finished dialog stays up one extra second.
            Thread.sleep (1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pDialog.dismiss();
        //Update Main UI
        mHandler = new Handler();
        // The Handler is created on the main thread, so the runnable later runs on the thread that
        // owns the views.
        mHandler.postDelayed(mUpdateUITimerTask, 1000);
    }


    private final Runnable mUpdateUITimerTask = new Runnable() {
        public void run() {
            // All five ids must be in the activity's current layout; a null from findViewById
            // would throw at the first setText.
            TextView txtTotalMemory = (TextView)mActivity.findViewById(R.id.txt_TotalMemory);
            TextView txtTotalRam = (TextView)mActivity.findViewById(R.id.txt_TotalRAM);
            TextView txtLiveRam = (TextView)mActivity.findViewById(R.id.txt_live_ram);
            TextView txtLiveRamPerct = (TextView)mActivity.findViewById(R.id.txt_live_ram_perct);
            ProgressBar progBarHeader = (ProgressBar)mActivity.findViewById(R.id.prg_circle01);
            //get Memory
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            statFs.restat(Environment.getDataDirectory().getPath());
            // Widening before the multiply keeps the product in long. For example, 600,000 blocks
            // of 4096 bytes is 2,457,600,000, which is past Integer.MAX_VALUE, and that becomes
            // 2343 MB.
            Long availMemory = (long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1048576;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                Long totalMemory = statFs.getBlockCountLong() * statFs.getBlockSize() / 1048576;
                txtTotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(availMemory) + "/" + getMBGBTb(totalMemory));
            }else {
                txtTotalMemory.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(availMemory) + "/" + "NA");
            }
            //get total Ram
            Long totalRam = -1L;
            // totalRam stays -1 when MemoryInfo.totalMem is unavailable below Jelly Bean; the
            // percentage below divides by it.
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
            // availMem is in bytes; integer division by 1048576 truncates to whole MB.
            Long liveRam = mi.availMem / 1048576;
            txtLiveRam.setText(getMBGBTb(liveRam));
            // For example, 900 MB free of 3600 MB gives 25.0, which is formatted as 25 and then
            // parsed to an int for the bar.
            String perct = String.format("%.0f",(LongtoDouble(liveRam) / LongtoDouble(totalRam) * 100));
            ProgressBarAnimation anim = new ProgressBarAnimation(progBarHeader, 25, Integer.parseInt(perct));
            anim.setDuration(1500);
            progBarHeader.startAnimation(anim);
            txtLiveRamPerct.setText(perct + "%");
        }
    };

    /**
     * Input is in MB. Above 999 it is shown in GB with three decimals after dividing by 1024: 2048
     * gives 2000 thousandths, printed as 2.000 GB, while 999 stays 999 MB.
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
    private Double LongtoDouble(long value){
        return Double.parseDouble("" + value);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which the
     * caller catches.
     */
    public String getAnyDataDir(Context context, String packageName) throws Exception
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(packageName, 0);
        return pi.applicationInfo.dataDir;
    }

    /**
     * Deletes the whole tree below dir, leaving dir itself. A file, or a folder whose listing is
     * null, returns 0. Otherwise it returns the number of direct entries.
     */
    public Integer deleteDir(File dir) {
        Integer filesDeleted = 0;

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null)
            {
                for(int i = 0; i < children.length; i++)
                {
                    // Recursion empties a subfolder before it is deleted, since File.delete fails
                    // on a non-empty directory.
                    deleteDir(new File(dir, children[i]));
                    new File(dir, children[i]).delete();
                    // Incremented even when delete() fails.
                    filesDeleted++;
                }
            }
        }
        return filesDeleted;
    }
}
