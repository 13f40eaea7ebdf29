/*
 * Runs a staged device cleanup as an AsyncTask behind a progress dialog. onPreExecute copies
 * eleven checked views and the chkWless box into fields on the UI thread. doInBackground asks the
 * package manager to free cache storage, may restart Wi-Fi and toggle mobile data, then walks
 * every other installed package, deleting the files in its cache folders and killing its
 * processes. onPostExecute closes the dialog, starts up to three clearing tasks chosen from the
 * saved flags, and a second later refreshes the storage, RAM and folder-size labels. chk_Checkbox
 * and isWless carry state across these phases, so onPreExecute must fill them before the later
 * steps read them.
 */
package com.torlevo.ispeed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class Class_Opt extends AsyncTask<Void, Integer, Long>
{
    /**
     * Every view lookup, string resource, system service and UI post goes through this activity,
     * so it must hold all the view ids looked up here, or the casts and isChecked calls fail with
     * a null.
     */
    Activity                			mActivity;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; doInBackground only changes its
     * message, and always through runOnUiThread, because the dialog belongs to the UI thread.
     */
    ProgressDialog              		pDialog;
    /**
     * Set from chkWless in onPreExecute, before doInBackground starts. Both the Wi-Fi step and the
     * mobile data step depend on it.
     */
    boolean                     		isWless = true;
    SharedPreferences           		appPreferences;
    /**
     * Base folder read from preferences. Paths are built by plain string concatenation, so the
     * stored value needs a trailing separator.
     */
    String                          	WhappDir = null;
    /**
     * Copy of the eleven checked views in a fixed order. Indices 0–4, 5–7 and 8–10 form three
     * groups, and onPostExecute splits the array along exactly these bounds.
     */
    final Boolean[]               		chk_Checkbox= new Boolean[]{false,false,false,false,false,false,false,false,false,false,false};
    /**
     * Created in onPostExecute, which runs on the UI thread, so the delayed refresh it posts runs
     * on the main looper.
     */
    Handler                         	mHandler;

    public Class_Opt(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        WhappDir = appPreferences.getString("WhappDir","");
        pDialog = ProgressDialog.show(mActivity, mActivity.getResources().getString(R.string.lit_ispeed_opt),mActivity.getResources().getString(R.string.lit_in_progress), false);
        // onPreExecute already runs on the UI thread, so runOnUiThread runs this at once instead
        // of queueing it, and the copy is finished before doInBackground starts. The Thread
        // objects here and below serve only as Runnables; none is started.
        mActivity.runOnUiThread(new Thread() {
            public void run() {
                CheckedTextView chk_WhatsAppAll = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppAll);
                CheckedTextView chk_WhatsAppBkups = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppBkups);
                CheckedTextView chk_WhatsAppSent = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppSent);
                CheckedTextView chk_WhatsAppGIF = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppGIF);
                CheckedTextView chk_WhatsAppCache = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppCache);
                CheckedTextView chk_FBAll = (CheckedTextView) mActivity.findViewById(R.id.chk_FBAll);
                CheckedTextView chk_FBTemp = (CheckedTextView) mActivity.findViewById(R.id.chk_FBTemp);
                CheckedTextView chk_FBCache = (CheckedTextView) mActivity.findViewById(R.id.chk_FBCache);
                CheckedTextView chk_MessengerAll = (CheckedTextView) mActivity.findViewById(R.id.chk_MessengerAll);
                CheckedTextView chk_MessengerTemp = (CheckedTextView) mActivity.findViewById(R.id.chk_MessengerTemp);
                CheckedTextView chk_MessengerCache = (CheckedTextView) mActivity.findViewById(R.id.chk_MessengerCache);
                chk_Checkbox[0] = chk_WhatsAppAll.isChecked();
                chk_Checkbox[1] = chk_WhatsAppBkups.isChecked();
                chk_Checkbox[2] = chk_WhatsAppSent.isChecked();
                chk_Checkbox[3] = chk_WhatsAppGIF.isChecked();
                chk_Checkbox[4] = chk_WhatsAppCache.isChecked();
                chk_Checkbox[5] = chk_FBAll.isChecked();
                chk_Checkbox[6] = chk_FBTemp.isChecked();
                chk_Checkbox[7] = chk_FBCache.isChecked();
                chk_Checkbox[8] = chk_MessengerAll.isChecked();
                chk_Checkbox[9] = chk_MessengerTemp.isChecked();
                chk_Checkbox[10] = chk_MessengerCache.isChecked();
                isWless = ((CheckBox) mActivity.findViewById(R.id.chkWless)).isChecked();
            }});
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Each message change is posted to the UI thread. The fixed sleeps that follow keep each
        // message on screen and add up to 20 seconds, plus 4 more when mobile data is toggled.
        mActivity.runOnUiThread(new Thread() {public void run() { pDialog.setMessage(mActivity.getResources().getString(R.string.lit_analyzing)); }});
        try { Thread.sleep(1000);  } catch (Exception e) { e.printStackTrace(); }
        PackageManager pm = mActivity.getApplicationContext().getPackageManager();
        // Ask the package manager, through its hidden API, to free as much cache storage as possible
        Method[] methods = pm.getClass().getDeclaredMethods();
        // Only the first declared method with this name is invoked, with Long.MAX_VALUE as the
        // requested size and no observer. The loop stops after that call whether or not it threw,
        // and if no such method exists nothing happens.
        for (Method m : methods)
            if (m.getName().equals("freeStorageAndNotify")) {
                try { m.invoke(pm, Long.MAX_VALUE,  null); } catch (Exception e) { e.printStackTrace(); }
                break; }

        mActivity.runOnUiThread(new Thread() {public void run() { pDialog.setMessage(mActivity.getResources().getString(R.string.lit_optimizing)); }});
        try { Thread.sleep(2000); } catch (Exception e) { e.printStackTrace(); }
        // isWless already holds chkWless as read in onPreExecute; this posted check repeats it
        // and shows the Wi-Fi message when the box is ticked.
        mActivity.runOnUiThread(new Thread() {public void run()
        {
            CheckBox mWless = (CheckBox) mActivity.findViewById(R.id.chkWless);
            if(!mWless.isChecked()) { isWless = false; }
            else{ pDialog.setMessage(mActivity.getResources().getString(R.string.lit_wifi_opt)); }
        }});
        // Gives the check posted above time to run on the UI thread before isWless is read on the
        // next line.
        try { Thread.sleep(1000); } catch (Exception e) { e.printStackTrace(); }
        if(isWless) { opt_Wifi(); }
        try { Thread.sleep(1000); } catch (Exception e) { e.printStackTrace(); }
        if(isWless)
        {
            mActivity.runOnUiThread(new Thread() {public void run() { pDialog.setMessage(mActivity.getResources().getString(R.string.lit_nw_opt)); }});
            opt_Mobile(); }

        mActivity.runOnUiThread(new Thread() {public void run() { pDialog.setMessage(mActivity.getResources().getString(R.string.lit_opt_cache)); }});
        try { Thread.sleep(3000); } catch (Exception e) { e.printStackTrace(); }
        mActivity.runOnUiThread(new Thread() {public void run() { pDialog.setMessage(mActivity.getResources().getString(R.string.lit_opt_mem));}});
        // Each package except this app's own gets up to four cache folders emptied and then has
        // its processes ended.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            ActivityManager am = (ActivityManager) mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Skipping this package keeps the loop from killing the process that runs this task.
            if (packageInfo.packageName.equals("com.torlevo.ispeed")) { continue; }
            String dir = "";
            // The data directory reported by the package manager is the first candidate. If the
            // lookup throws, the exception is printed and the three fixed paths below are still
            // tried.
            try { dir = getAnyDataDir(mActivity.getApplicationContext(), packageInfo.packageName) + "/cache"; }
            catch (Exception e) { e.printStackTrace(); }
            File cache = new File(dir);
            // Each folder is touched only if it exists. deleteDir empties it but leaves the folder
            // itself in place.
            if (cache.exists()) { deleteDir(cache); }
            dir = "/data/user/0/" + packageInfo.packageName + "/cache";
            cache = new File(dir);
            if (cache.exists()) { deleteDir(cache); }
            dir = "/sdcard/" + packageInfo.packageName + "/cache";
            cache = new File(dir);
            if (cache.exists()) { deleteDir(cache); }
            dir = "/sdcard/Android/data/" + packageInfo.packageName + "/cache";
            cache = new File(dir);
            if (cache.exists()) { deleteDir(cache); }
            // After the background kill, the scan looks for a process still named exactly after
            // the package. The last match wins, and only a nonzero pid is passed to killProcess.
            am.killBackgroundProcesses(packageInfo.packageName);
            int pid = 0;
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
                if (process.processName.equals(packageInfo.packageName)) pid = process.pid;
            if (pid != 0) android.os.Process.killProcess(pid); }
        System.gc();
        try { Thread.sleep(8000); }  catch (Exception e) { e.printStackTrace(); }

        mActivity.runOnUiThread(new Thread() {public void run() { pDialog.setMessage(mActivity.getResources().getString(R.string.lit_opt_ram)); }});
        try { Thread.sleep(1000);  }catch (Exception e) { e.printStackTrace(); }
        mActivity.runOnUiThread(new Thread() { public void run() { pDialog.setMessage(mActivity.getResources().getString(R.string.lit_finalizing)); }});
        try { Thread.sleep(3000); } catch (Exception e) { e.printStackTrace(); }
        return 0L;
    }

    @Override
    protected void onPostExecute(Long result)  {
        pDialog.dismiss();
        // A clearing task starts only if at least one flag in its group is set. It gets its own
        // slice: indices 5–7, for example, become positions 0–2 of mFBParam_Array.
        if(chk_Checkbox[0]|| chk_Checkbox[1]|| chk_Checkbox[2]|| chk_Checkbox[3]|| chk_Checkbox[4])  {
            Boolean[] mWParam_Array = new Boolean[] {chk_Checkbox[0],chk_Checkbox[1],chk_Checkbox[2],chk_Checkbox[3],chk_Checkbox[4] };
            new Class_Clear_WhatsApp(mActivity,mWParam_Array).execute();
        }
        if(chk_Checkbox[5]|| chk_Checkbox[6]|| chk_Checkbox[7]) {
            Boolean[] mFBParam_Array = new Boolean[] {chk_Checkbox[5],chk_Checkbox[6],chk_Checkbox[7] };
            new Class_Clear_Facebook(mActivity,mFBParam_Array).execute(); }
        if(chk_Checkbox[8]|| chk_Checkbox[9]|| chk_Checkbox[10]) {
            Boolean[] mMesParam_Array = new Boolean[] {chk_Checkbox[8],chk_Checkbox[9],chk_Checkbox[10] };
            new Class_Clear_Messenger(mActivity,mMesParam_Array).execute(); }
        mHandler = new Handler();
        // The clearing tasks run on their own, so they may still be working when this one-second
        // refresh fires.
        mHandler.postDelayed(mUpdateUITimerTask, 1000);
    }

    /**
     * Fills the storage, RAM and folder-size labels from live readings. It runs once per
     * onPostExecute, on the UI thread.
     */
    private final Runnable mUpdateUITimerTask = new Runnable()
    {
        public void run()
        {
            TextView mStorageUsed_Txt = (TextView) mActivity.findViewById(R.id.txt_TotalMemory);
            TextView mRAMTotal_Txt = (TextView) mActivity.findViewById(R.id.txt_TotalRAM);
            TextView mLiveRAM_Txt = (TextView) mActivity.findViewById(R.id.txt_live_ram);
            TextView mLiveRAMPerct_Text = (TextView) mActivity.findViewById(R.id.txt_live_ram_perct);
            ProgressBar mLiveRAMPerct_Bar = (ProgressBar) mActivity.findViewById(R.id.prg_circle01);
            long mAvailableMemory = 0;
            long mTotalMemory = 0;

            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            // Both factors are cast to long before multiplying. 2,000,000 available blocks of 4096
            // bytes make about 8.2e9 bytes, which would overflow int. Dividing by 1024*1024 gives
            // MB.
            mAvailableMemory = ((long)stat.getAvailableBlocks() * (long) stat.getBlockSize()) /(1024*1024) ;
            // getBlockCountLong exists only from API 18, so older devices show the total as NA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mTotalMemory = (stat.getBlockCountLong() * stat.getBlockSize()) /(1024*1024);
                mStorageUsed_Txt.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(mAvailableMemory) + "/" + getMBGBTb(mTotalMemory)); }
            else { mStorageUsed_Txt.setText(mActivity.getResources().getString(R.string.lit_mem_temp) + getMBGBTb(mAvailableMemory) + "/NA");  }

            ActivityManager.MemoryInfo mi = null;
            long mAvailableRAM = 0;
            long mTotalRAM = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                // totalMem is read only from API 16. 0x100000L is 1,048,576 bytes, so the result
                // is in MB. On older devices mTotalRAM keeps its initial value.
                mTotalRAM = mi.totalMem / 0x100000L;
                mRAMTotal_Txt.setText(mActivity.getResources().getString(R.string.lit_ram_temp)  + getMBGBTb(mTotalRAM)); }
            else{ mRAMTotal_Txt.setText(mActivity.getResources().getString(R.string.lit_ram_temp) + "NA"); }

            // Available RAM is read on every API level with a fresh MemoryInfo, because mi is null
            // when the block above was skipped.
            mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            mAvailableRAM = mi.availMem / 0x100000L;
            mLiveRAM_Txt.setText(getMBGBTb(mAvailableRAM));
            // Free RAM as a whole-number percentage of total: 1536 MB free of 3072 MB gives 50.0,
            // formatted as "50". That string feeds both the progress animation and the text.
            String  value=String.format("%.0f",((LongtoDouble(mAvailableRAM)/LongtoDouble(mTotalRAM))*100));
            // The bar animates from 25 to the computed percentage over 1500 ms.
            ProgressBarAnimation anim = new ProgressBarAnimation(mLiveRAMPerct_Bar, 25, Integer.parseInt(value));
            anim.setDuration(1500);
            mLiveRAMPerct_Bar.startAnimation(anim);
            mLiveRAMPerct_Text.setText(value+"%");
            getWhatsApp_Stats();
        }
    };

    /**
     * Takes MB. Values above 999 are divided by 1024 and shown with three decimals: 2048 gives
     * "2.000 GB" and 1000 gives "0.977 GB". Smaller values stay whole, as in "512 MB".
     */
    private String getMBGBTb(long mMemory) {
        String mTempValue = "";
        if (mMemory > 999)
        { mTempValue = String.format("%.3f",Double.parseDouble(mMemory + "") / 1024) + " GB"; }
            else
        { mTempValue = Long.toString(mMemory) + " MB";
        }
        return mTempValue;
    }

    /**
     * Converts by formatting the long as text and parsing it back, which gives the nearest double.
     */
    private Double LongtoDouble(long mMemory){
        return Double.parseDouble(mMemory + "");
    }

    /**
     * Builds the per-folder size labels under WhappDir and a running total. All sizes are in KB
     * from findSize and are formatted by storageGB.
     */
    public void getWhatsApp_Stats()
    {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Read again here because this method is public and may be called outside the task
        // lifecycle, when onPreExecute has not set WhappDir.
        WhappDir = appPreferences.getString("WhappDir","");
        CheckedTextView mWhatsApp = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppAll);
        CheckedTextView mWhatsApp_backups = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppBkups);
        CheckedTextView mWhatsApp_GIFs = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppGIF);
        CheckedTextView mWhatsApp_SentSize = (CheckedTextView) mActivity.findViewById(R.id.chk_WhatsAppSent);

        File dataBases = new File(WhappDir + "databases");
        findNum(dataBases); long size1 = 0;
        // A missing databases folder shows NA and adds nothing to the total.
        if(dataBases.exists()) {
            mWhatsApp_backups.setText(mActivity.getResources().getString(R.string.lit_init_whapp_bkp1) + storageGB(findSize(dataBases)));
            size1 += findSize(dataBases); }
        else
        {
            mWhatsApp_backups.setText(mActivity.getResources().getString(R.string.lit_init_whapp_bkp1)+"NA"); }

        // num counts files directly inside the six sent folders, while size adds the sizes of
        // their whole subtrees. Folders that do not exist are skipped.
        int num = 0; long size = 0;
        File image = new File(WhappDir + "media/whatsapp images/sent");
        if (image.exists()) {num += findNum(image);size += findSize(image);}

        File video = new File(WhappDir + "media/whatsapp video/sent");
        if (video.exists()) {num += findNum(video); size += findSize(video);}

        File gif = new File(WhappDir + "media/whatsapp animated gifs/sent");
        if (gif.exists()) {num += findNum(gif); size += findSize(gif);}

        File audio = new File(WhappDir + "media/whatsapp audio/sent");
        if (audio.exists()) {num += findNum(audio); size += findSize(audio);}

        File voice = new File(WhappDir + "media/whatsapp voice/sent");
        if (voice.exists()) {num += findNum(voice); size += findSize(voice);}

        File doc = new File(WhappDir + "media/whatsapp documents/sent");
        if (doc.exists()) {num += findNum(doc); size += findSize(doc);}
        String s = storageGB(size);
        long finalSize = size1+size;
        // With no countable files, the label without a size is used, even if subfolders hold data.
        if (num == 0) {
            mWhatsApp_SentSize.setText(mActivity.getResources().getString(R.string.lit_init_whapp_sent)); }
        else
        { mWhatsApp_SentSize.setText(mActivity.getResources().getString(R.string.lit_init_whapp_sent1)+s);}

        File gifs = new File(WhappDir+"media/whatsapp animated gifs");
        // The whole animated gifs folder is measured here and added to finalSize, which already
        // holds the databases and sent sizes.
        if(gifs.exists()) {mWhatsApp_GIFs.setText(mActivity.getResources().getString(R.string.lit_init_whapp_gif1) + storageGB(findSize(gifs)));
            finalSize += findSize(gifs);}
        else
        {mWhatsApp_GIFs.setText(mActivity.getResources().getString(R.string.lit_init_whapp_gif1)+"NA");}

        // The total is databases, plus the six sent folders, plus the animated gifs folder.
        mWhatsApp.setText(mActivity.getResources().getString(R.string.lit_all1) + storageGB(finalSize));
    }

    /**
     * Counts only regular files directly inside dir, not subfolders or their contents, and skips
     * the two named files. It returns 0 when dir is not a directory or cannot be listed.
     */
    public int findNum(File dir) {
        int count = 0;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File f = new File(dir, children[i]);
                    if ((f.getName().equals("msgstore.db.crypt12") || f.getName().equals(".nomedia")) || !f.isFile())
                        continue;
                    count++;
                } // for end
            } // inner if end
        } // outer if end
        return count;
    } // method end

    /**
     * Takes a value in KB. From 1000 to 999999 it shows MB with two decimals: 2048 gives "2.00
     * MB". Above that it shows GB with three decimals, and 999 or less shows as plain KB.
     */
    public String storageGB(long storageKB){
        String s = "";
        if (storageKB > 999999)
            s =  String.format("%.3f",Double.parseDouble(storageKB + "")/(1024*1024))+ " GB";
        else if (storageKB > 999)
            s = String.format("%.2f",Double.parseDouble(storageKB + "")/1024) + " MB";
        else
            s =  Long.toString(storageKB)+" KB";
        return s;
    }

    /**
     * Walks the whole tree breadth-first with a queue instead of recursion. The two named files
     * are left out. Returns KB, and 0 for null or a missing path.
     */
    public static long findSize(File  path) {
        if (path == null || !path.exists()) {
            return 0;
        }
        if (!path.isDirectory()) {
            // A single file is measured without the name check, and anything under 1024 bytes
            // gives 0.
            return path.length() / 1024;
        }
        long size = 0;

        List<File> dirs = new LinkedList<>();
        dirs.add(path);

        // Folders that vanish or cannot be listed (listFiles returns null) are skipped without
        // stopping the walk.
        while (!dirs.isEmpty()) {
            File dir = dirs.remove(0);
            if (!dir.exists()) {
                continue;
            }
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                continue;
            }
            for (File child : listFiles) {

                if (!(child.getName().equals("msgstore.db.crypt12") || child.getName().equals(".nomedia")) && child.isFile())
                    size += child.length();

                if (child.isDirectory())
                    dirs.add(child);
            }
        }
        // Bytes are summed first and divided once, so small files still count: three 600-byte
        // files make 1800 bytes, which gives 1 KB rather than 0.
        return size/1024;
    }

    /**
     * Throws when the package is not installed. The caller catches this and goes on with its fixed
     * paths.
     */
    public String getAnyDataDir(Context context,String packageName) throws Exception{
        return context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir;
    }

    protected void opt_Wifi() {
        try {
            WifiManager mWifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // When connected, Wi-Fi is cycled off and on and told to reconnect. Otherwise the
            // sequence ends with disconnect and setWifiEnabled(false). Any exception, including a
            // null networkInfo, is printed and the step is dropped.
            if (networkInfo.isConnected()) {
                mWifiManager.disconnect();
                mWifiManager.setWifiEnabled(false);
                mWifiManager.setWifiEnabled(true);
                mWifiManager.reconnect(); }
            else {
                mWifiManager.disconnect();
                mWifiManager.setWifiEnabled(false);
                mWifiManager.setWifiEnabled(true);
                mWifiManager.disconnect();
                mWifiManager.setWifiEnabled(false); }}
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Switches mobile data off and on when a mobile network is available. Class_Opt_Net runs this
     * step on its own.
     */
    void opt_Mobile() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mMobileDataEnabled;
        // A device without a mobile network returns null here. The resulting exception is caught,
        // a toast is shown on the UI thread, and the toggle is skipped.
        try { mMobileDataEnabled = mNetworkInfo.isAvailable(); }
        catch (Exception e) {
            mActivity.runOnUiThread(new Thread() {public void run() {Toast.makeText(mActivity, mActivity.getResources().getString(R.string.lit_no_int), Toast.LENGTH_LONG).show(); }});
            mMobileDataEnabled = false;
        }
        // Off is requested before on. The 4-second sleep follows both and runs on the worker
        // thread, adding to the task's total time.
        if (mMobileDataEnabled) {
            try { setMobileDataEnabled(mActivity.getApplicationContext(), false); } catch (Exception e) { e.printStackTrace(); }
            try { setMobileDataEnabled(mActivity.getApplicationContext(), true); } catch (Exception e) { e.printStackTrace(); }
            try { Thread.sleep(4000); }catch(Exception e){e.printStackTrace();} }
    }

    /**
     * Finds the private mService field on the runtime ConnectivityManager class, reads its value,
     * then looks up setMobileDataEnabled(boolean) declared on that object's own class and invokes
     * it. If the field or method is missing, the exception is printed and nothing changes.
     */
    private void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            final ConnectivityManager conman = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Class conmanClass = Class.forName(conman.getClass().getName());
            Field iConnectivityManagerField = conmanClass
                    .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField
                    .get(conman);
            Class iConnectivityManagerClass = Class
                    .forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties dir depth-first: each child is emptied before its own delete, because a folder that
     * still has entries cannot be deleted. dir itself is kept. The return value counts the direct
     * children tried, whether or not deletion succeeded, and a plain file gives 0.
     */
    public Integer deleteDir(File dir) {
        Integer return_val = 0;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File temp = new File(dir, children[i]);
                    deleteDir(temp);
                    temp.delete();
                    return_val++;
                }
            }
        }
        return return_val;
    }

    /**
     * Shows mLabel followed by mCheck as a long toast. It posts to the given activity's UI thread,
     * so it can be called from the worker thread.
     */
    public void dispToast(final Activity mActivity, final String mLabel, final String mCheck) {
        mActivity.runOnUiThread(new Thread() {
            public void run() {
                Toast.makeText(mActivity.getApplicationContext(),mLabel + mCheck,Toast.LENGTH_LONG).show();
            }
        });
    }
}
