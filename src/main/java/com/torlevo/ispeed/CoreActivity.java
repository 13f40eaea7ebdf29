/*
 * Builds a fragment that shows free storage and RAM followed by a fixed list of clean-up actions,
 * and carries out an action when its row is tapped. onCreate looks for a non-system package named
 * com.whatsapp and records a base folder in two static fields, and every later path is built from
 * that folder. A single Runnable, always posted through mHandler, rebuilds the whole list. It
 * reads storage and memory figures, counts and sizes files under the WhatsApp folders with findNum
 * and findSize, and installs a click listener that dispatches on row position. Deletions confirmed
 * in dialogs go through deleteWhatsApp or deleteDir, which call refreshScreens to queue the same
 * Runnable again one second later.
 */
package com.torlevo.ispeed;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The two static fields below outlive any one instance, so a later fragment sees the folder found
 * by an earlier one. The Handler and Runnable belong to each instance.
 */
public class CoreActivity extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set to true in onCreate when the package is installed and never set back to false in this
     * class. The click listener copies it into a local before use.
     */
    static boolean WhappFound=false;
    /**
     * Base folder with a trailing slash, onto which subpaths such as databases or media/... are
     * appended directly. It stays null if onCreate finds neither candidate folder, and string
     * concatenation then puts the literal text null at the start of each path.
     */
    static String WhappDir=null;

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment. The
     * Runnable touches views, so that must be the main thread.
     */
    Handler mHandler = new Handler();
    /**
     * Full rebuild of the list, run first from onCreateView and then after each deletion. All of
     * its work, including the recursive folder walks, runs on the handler's thread, and each run
     * replaces the adapter and the click listener.
     */
    private final Runnable mUpdateUITimerTask = new Runnable() {

        public void run() {


            long free = -1, avail = -1;
            // Measures the partition that holds the data directory, and restat on the next line
            // reloads figures for the same path.
            StatFs stat = new StatFs (Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            // The cast applies to the block count before the multiply, so the product is computed
            // in long and cannot overflow int. Example: 500000 free blocks of 4096 bytes give
            // 2048000000 bytes, which two divisions by 1024 turn into 1953 MB, and memoryGB shows
            // that as 1.907 GB.
            free = (long) stat.getAvailableBlocks()*stat.getBlockSize()/1024/1024;  //unused     memory      (MB)
            String availSpace_s = memoryGB(free);


            List<String> appInstalledList = new ArrayList<String>();
            appInstalledList.clear();

            // getBlockCountLong exists only from API 18, so older devices show the free figure
            // without a total.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                // Despite its name, this holds the partition's total size in MB: all blocks times
                // the block size.
                avail = (stat.getBlockCountLong())*stat.getBlockSize()/1024/1024; //Minimum SDK_INT=18

                String totSpace_s = memoryGB(avail);

                appInstalledList.add("Available Memory: " + availSpace_s + "/" + totSpace_s);
            } else {
                appInstalledList.add("Available Memory: " + availSpace_s);
            }


            // Fills mi with system-wide memory figures in bytes. availMem is divided by 1048576 to
            // give MB before ramGB formats it.
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            String availMegs_s = ramGB(mi.availMem/1048576L);

            // totalMem is read only on API 16 and up, matching this check. Older devices get the
            // available figure alone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                String totalMegs_s = ramGB(mi.totalMem/1048576L);
                appInstalledList.add("Available RAM: " + availMegs_s + "/" + totalMegs_s);
            } else {
                appInstalledList.add("Available RAM: " + availMegs_s);
            }

            // Row order is the contract with the click switch below: 0 storage, 1 RAM, 2 Clear
            // Memory, 3 Clear RAM, 4 call history, 5 backups, 6 sent items, 7 GIFs, 8 cache, 9 a
            // blank row. Adding or moving a row shifts every case number.
            appInstalledList.add("=> Clear Memory");
            appInstalledList.add("=> Clear RAM");
            appInstalledList.add("=> Clear Call History");



            // These paths rely on WhappDir ending in a slash, as both values assigned in onCreate
            // do.
            File cacheDir1 = new File(WhappDir+"databases");
            File cacheDir2 = new File(WhappDir+"media/whatsapp animated gifs");

            // findNum counts only plain files directly inside the folder, while findSize also
            // walks subfolders. The number and the size shown can therefore cover different sets
            // of files.
            if(cacheDir1.exists()) {
                // findSize returns KB, which is the unit storageGB expects. For example, 1536 KB
                // is shown as 1.50 MB.
                appInstalledList.add("=> Clear " + findNum(cacheDir1) + " WhatsApp Backups- " + storageGB(findSize(cacheDir1)));
            } else {
                appInstalledList.add("=> Clear WhatsApp Backups");
            }

            // Running totals over the six sent folders, where a missing folder adds nothing. The
            // same six paths are summed again in case 6 and in the All checkbox of showDelSents,
            // so a new folder has to be added in all three places.
            int sWhappSentCount1x=0;
            long sWhappSize1x=0L;

            File cacheDir3 = new File(WhappDir+"media/whatsapp images/sent");
            if(cacheDir3.exists()) {
                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir3);
                sWhappSize1x=sWhappSize1x+findSize(cacheDir3);
            }

            File cacheDir31 = new File(WhappDir+"media/whatsapp video/sent");
            if(cacheDir31.exists()) {
                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir31);
                sWhappSize1x=sWhappSize1x+findSize(cacheDir31);
            }

            File cacheDir32 = new File(WhappDir+"media/whatsapp animated gifs/sent");
            if(cacheDir32.exists()) {
                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir32);
                sWhappSize1x=sWhappSize1x+findSize(cacheDir32);
            }

            File cacheDir33 = new File(WhappDir+"media/whatsapp audio/sent");
            if(cacheDir33.exists()) {
                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir33);
                sWhappSize1x=sWhappSize1x+findSize(cacheDir33);
            }

            File cacheDir34 = new File(WhappDir+"media/whatsapp voice/sent");
            if(cacheDir34.exists()) {
                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir34);
                sWhappSize1x=sWhappSize1x+findSize(cacheDir34);
            }

            File cacheDir35 = new File(WhappDir+"media/whatsapp documents/sent");
            if(cacheDir35.exists()) {
                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir35);
                sWhappSize1x=sWhappSize1x+findSize(cacheDir35);
            }


            String sWhappSentMB = storageGB(sWhappSize1x);

            // A zero total shows the plain label, whether the folders are empty or absent.
            if(sWhappSentCount1x==0) {
                appInstalledList.add("=> Clear WhatsApp Sent Items");
            } else {

                appInstalledList.add("=> Clear " + sWhappSentCount1x + " WhatsApp Sent Items- " + sWhappSentMB);
            }


            // cacheDir2 is the parent of the sent GIF folder summed above. findSize here includes
            // the bytes of that sent subfolder, while findNum counts only the parent's own files.
            if(cacheDir2.exists()) {
                appInstalledList.add("=> Clear " + findNum(cacheDir2) + " WhatsApp GIFs- " + storageGB(findSize(cacheDir2)));
            } else {
                appInstalledList.add("=> Clear WhatsApp GIFs");
            }


            // The cache row shows no size, and case 8 deletes those folders without counting them
            // first.
            appInstalledList.add("=> Clear WhatsApp Cache");

            // Blank trailing row at position 9, which the switch ignores through its default case.
            appInstalledList.add("");


            // The ListView is looked up in the activity's view hierarchy on every run rather than
            // kept in a field.
            ListView lv = (ListView) getActivity().findViewById(R.id.listView);

            // This is the array adapter, it takes the context of the activity as a
            // first parameter, the type of list view as a second parameter and // your array as a third parameter.

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    getActivity().getApplicationContext(),
                    R.layout.list_lines2,
                    appInstalledList );

            // The adapter is attached only while the fragment is added. The listener below is set
            // either way.
            if(CoreActivity.this.isAdded()) {

                lv.setAdapter(dataAdapter);
            }

            // Local final copy so the anonymous listener can read it. It holds the value from the
            // time of this run, not from the time of the click.
            final boolean finalWhatsappFound = WhappFound;


            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    // The cases must match the row order built above. Positions 0, 1 and 9 fall to
                    // default and do nothing.
                    switch(position) {
                        case 2:
                            Toast.makeText(getActivity().getApplicationContext(), "Optimizing Memory...",Toast.LENGTH_SHORT).show();
                            // No refresh is posted after the memory or RAM task, so rows 0 and 1
                            // keep their old figures until another run rebuilds the list.
                            memTask();
                            break;
                        case 3:
                            Toast.makeText(getActivity().getApplicationContext(), "Optimizing RAM...",Toast.LENGTH_SHORT).show();
                            ramTask();
                            break;
                        case 4:

                            // From API 23 the call log permission is checked at run time. Older
                            // versions skip both this check and the empty-log test below.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                if (checkPermissions(getActivity(),Manifest.permission.WRITE_CALL_LOG)) {

                                    ContentResolver cr = getActivity().getContentResolver();

                                    // Counts every row of the call log with no filter, and the
                                    // cursor is closed as soon as the count is read.
                                    final Cursor mCursor = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null);

                                    final int mTotal = mCursor.getCount();
                                    mCursor.close();

                                    // An empty log stops here with a toast. The break leaves the
                                    // whole switch, so no dialog opens.
                                    if(mTotal<=0) {
                                        Toast.makeText(getActivity(), "Call History is Empty", Toast.LENGTH_SHORT).show();
                                        break;
                                    }

                                    // An exception while building or showing the dialog is
                                    // printed, and the tap then ends with no message to the user.
                                    try {
                                        eraseDialog(view, mTotal);
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }

                                } else {
                                    // Without the permission, the user is sent to
                                    // PermissionsActivity. Nothing here retries the erase
                                    // afterwards, so the row has to be tapped again.
                                    Toast.makeText(getActivity(), "To Clear Call History: Permission is required", Toast.LENGTH_SHORT).show();

                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent(getActivity(), PermissionsActivity.class);
                                        getActivity().startActivity(intent);
                                    }

                                    break;

                                }
                            } else {

                                // Path for versions before API 23. It has no zero test, so an
                                // empty log reaches eraseDialog with 0, which then shows its
                                // no-entries message.
                                ContentResolver cr = getActivity().getContentResolver();

                                final Cursor mCursor = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null);

                                final int mTotal = mCursor.getCount();
                                mCursor.close();

                                try {
                                    eraseDialog(view, mTotal);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            }

                            break;
                        case 5:

                            // Built again here from the current WhappDir rather than reused from
                            // the outer run.
                            File cacheDir1 = new File(WhappDir+"databases");

                            if(finalWhatsappFound) {
                                // Only an existing folder with no countable files is refused. A
                                // missing folder still opens the dialog, and its Proceed then does
                                // nothing because it checks the folder's existence again.
                                if(cacheDir1.exists() && findNum(cacheDir1)==0 ) {
                                    Toast.makeText(getActivity().getApplicationContext(), "No Files found to be deleted!", Toast.LENGTH_SHORT).show();
                                    break;

                                } else {
                                    try {

                                        showDelBkps();


                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Reached after the dialog is shown or when WhatsApp is absent. The
                            // absent case leaves the switch before the refresh.
                            if(!finalWhatsappFound) {
                                Toast.makeText(getActivity().getApplicationContext(), "WhatsApp Not Installed!", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            // This refresh runs one second after the dialog opens, whatever the
                            // user chooses. A confirmed deletion queues its own refreshes through
                            // refreshScreens.
                            mHandler.postDelayed(mUpdateUITimerTask, 1000);
                            break;

                        case 6:

                            // Recomputes the sent-item totals at click time, so the zero test
                            // reflects any files deleted since the list was built.
                            int sWhappSentCount1x=0;
                            long sWhappSize1x=0L;

                            File cacheDir3 = new File(WhappDir+"media/whatsapp images/sent");
                            if(cacheDir3.exists()) {
                                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir3);
                                sWhappSize1x=sWhappSize1x+findSize(cacheDir3);
                            }

                            File cacheDir36 = new File(WhappDir+"media/whatsapp video/sent");
                            if(cacheDir36.exists()) {
                                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir36);
                                sWhappSize1x=sWhappSize1x+findSize(cacheDir36);
                            }

                            File cacheDir37 = new File(WhappDir+"media/whatsapp animated gifs/sent");
                            if(cacheDir37.exists()) {
                                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir37);
                                sWhappSize1x=sWhappSize1x+findSize(cacheDir37);
                            }

                            File cacheDir38 = new File(WhappDir+"media/whatsapp audio/sent");
                            if(cacheDir38.exists()) {
                                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir38);
                                sWhappSize1x=sWhappSize1x+findSize(cacheDir38);
                            }

                            File cacheDir39 = new File(WhappDir+"media/whatsapp voice/sent");
                            if(cacheDir39.exists()) {
                                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir39);
                                sWhappSize1x=sWhappSize1x+findSize(cacheDir39);
                            }

                            File cacheDir310 = new File(WhappDir+"media/whatsapp documents/sent");
                            if(cacheDir310.exists()) {
                                sWhappSentCount1x=sWhappSentCount1x+findNum(cacheDir310);
                                sWhappSize1x=sWhappSize1x+findSize(cacheDir310);
                            }


                            final String sWhappSentMB = storageGB(sWhappSize1x);

                            if(finalWhatsappFound) {
                                // Unlike cases 5 and 7, missing folders also give a total of zero
                                // here, so the dialog never opens when none of the six sent
                                // folders exists.
                                if(sWhappSentCount1x==0 ) {
                                    Toast.makeText(getActivity().getApplicationContext(), "No Files found to be deleted!", Toast.LENGTH_SHORT).show();
                                    break;

                                } else {
                                    try {

                                        showDelSents();

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }

                            if(!finalWhatsappFound) {
                                Toast.makeText(getActivity().getApplicationContext(), "WhatsApp Not Installed!", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            mHandler.postDelayed(mUpdateUITimerTask, 1000);
                            break;


                        case 7:

                            // Same test as case 5, applied to the GIF folder. Its count leaves out
                            // the sent subfolder because findNum does not descend into folders.
                            File cacheDir2 = new File(WhappDir+"media/whatsapp animated gifs");


                            if(finalWhatsappFound) {
                                if(cacheDir2.exists() && findNum(cacheDir2)==0 ) {
                                    Toast.makeText(getActivity().getApplicationContext(), "No Files found to be deleted!", Toast.LENGTH_SHORT).show();
                                    break;

                                } else {
                                    try {

                                        showDelGifs();


                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }

                            if(!finalWhatsappFound) {
                                Toast.makeText(getActivity().getApplicationContext(), "WhatsApp Not Installed!", Toast.LENGTH_SHORT).show();
                                break;


                            }

                            mHandler.postDelayed(mUpdateUITimerTask, 1000);


                            break;

                        case 8:




                            // Deletes whole cache folders recursively, with no dialog and no count
                            // first.
                            if(finalWhatsappFound) {

                                boolean deleteCheck=false;

                                String cacheDirStringR = WhappDir+"cache";
                                File cacheDirR1= new File(cacheDirStringR);

                                // This second folder is a fixed path under /sdcard/Android/Data
                                // and does not depend on WhappDir.
                                cacheDirStringR = "/sdcard/Android/Data/com.whatsapp"+"/cache";
                                File cacheDirR2 = new File(cacheDirStringR);

                                // deleteCheck records only that a folder existed, not that
                                // deleteDir succeeded. The Deleted toast therefore appears even
                                // when some entry could not be removed.
                                if(cacheDirR1.exists()) {
                                    deleteCheck=true;
                                    // deleteDir calls refreshScreens for every file and folder it
                                    // reaches. A cache folder holding 50 files therefore queues up
                                    // to 51 list rebuilds, all due one second later.
                                    deleteDir(cacheDirR1);
                                }
                                if(cacheDirR2.exists()) {
                                    deleteCheck=true;
                                    deleteDir(cacheDirR2);
                                }

                                if(deleteCheck) {
                                    Toast.makeText(getActivity().getApplicationContext(),"WhatsApp Cache Deleted", Toast.LENGTH_SHORT).show();
                                } else{
                                    Toast.makeText(getActivity().getApplicationContext(),"WhatsApp Cache Not Found", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "WhatsApp Not Installed!", Toast.LENGTH_SHORT).show();
                                break;

                            }

                            // Queues one more rebuild on top of those already queued by deleteDir.
                            mHandler.postDelayed(mUpdateUITimerTask, 1000);

                            break;

                        default:
                            break;

                    }
                }


            });

            // Nested scrolling exists only from API 21.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lv.setNestedScrollingEnabled(true);
            }
            lv.setScrollbarFadingEnabled(true);



        }
    };

    /**
     * Empty public constructor, which the framework uses to recreate the fragment. Arguments go
     * through newInstance instead.
     */
    public CoreActivity() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CoreActivity newInstance(int sectionNumber) {
        // The section number travels in the arguments Bundle, which is kept when the framework
        // recreates the fragment through the empty constructor.
        CoreActivity fragment = new CoreActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String Whapp_Str = "com.whatsapp";
        // Lists every installed application. GET_META_DATA also loads each app's meta-data, which
        // this loop does not read.
        List<ApplicationInfo> packages =getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            // System apps are skipped, so only a user-installed package with exactly this name
            // counts.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            if(packageInfo.packageName.equals(Whapp_Str)) {

                WhappFound=true;


                File sdcard = new File("/sdcard/whatsapp/");
                File data = new File("/data/user/0/whatsapp/");

                // The external-storage folder wins when both folders exist. showDelGifs checks the
                // same two paths in the same order.
                if(sdcard.exists()) {

                    WhappDir="/sdcard/whatsapp/";
                    // continue only moves on to the next package, and the rest of the list is
                    // still scanned.
                    continue;

                } else if(data.exists()) {

                    WhappDir="/data/user/0/whatsapp/";
                    continue;
                } else {

                    // WhappFound stays true here while WhappDir keeps its earlier value. That
                    // value is null on a first run, so later paths start with whatever it holds.
                    Toast.makeText(getActivity().getApplicationContext(), "WhatsApp Folders Not Found!", Toast.LENGTH_SHORT).show();


                }
            }
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false, because the framework adds the returned view to the container
        // itself.
        View FragView =inflater.inflate(R.layout.fragment_core, container, false);

        // The progress bar is part of the activity's layout and is made visible here. Nothing in
        // this class hides it again.
        ProgressBar appProgressBar = (ProgressBar) getActivity().findViewById(R.id.appprogress);
        if(CoreActivity.this.isAdded()) {
            appProgressBar.setVisibility(View.VISIBLE);
        }


        // The first list build is delayed by 800 ms, so it runs after this method returns. By then
        // the view it looks up through the activity can already be attached.
        mHandler.postDelayed(mUpdateUITimerTask, 800);


        return FragView;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every refresh, including those of the click handler and refreshScreens, is posted
        // through mHandler, so none runs after the fragment is gone.
        mHandler.removeCallbacks(mUpdateUITimerTask);
    }

    private void memTask() {


        // Each tap creates a new instance with the hosting activity and starts it with execute.
        // This method neither waits for it nor refreshes the list.
        new Class_Mini_Mem(getActivity()).execute();

    }

    private void ramTask() {


        // Same pattern as memTask, with its own task class.
        new Class_Mini_Ram(getActivity()).execute();

    }

    /**
     * Deletes depth-first, children before their folder, because File.delete removes only empty
     * folders. A failed child returns false at once and leaves that folder and its remaining
     * siblings in place. A plain file skips the loop and is deleted directly.
     */
    public boolean deleteDir(File dir) {

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if( children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // Runs for every file and folder reached, just before its own delete, and each call queues
        // one more rebuild.
        refreshScreens();

        return dir.delete();
    }


    /**
     * Deletes the plain files directly in dir, not those in subfolders, and keeps the two names
     * tested below. It always returns true, so results are reported only through toasts.
     */
    public boolean deleteWhatsApp(File dir,String whatitem) {

        if (dir.isDirectory()) {
            // A path that is not a folder does nothing at all, with no toast and no refresh. Once
            // dir is known to be a folder, a null list means the listing failed, and only that
            // case gives the No ... Found toast. An empty folder gives neither toast but still
            // queues a refresh.
            String[] children = dir.list();
            if( children != null) {

                int j=0;
                for (int i = 0; i < children.length; i++) {

                    boolean success=false;

                    File delFile=new File(dir, children[i]);

                    // These two names are kept, and findNum and findSize leave out the same names,
                    // so the counts shown beforehand exclude them as well.
                    if(!delFile.getName().equals("msgstore.db.crypt12") && !delFile.getName().equals(".nomedia")) {

                        if(delFile.isFile()) {
                            success = delFile.delete();
                        }
                    }

                    if (success) {
                        j++;
                        // Asks the media scanner to rescan the removed path so the media store can
                        // drop its entry. The completion callback is empty.
                        MediaScannerConnection.scanFile(getActivity(), new String[] { delFile.getAbsolutePath() }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });

                    }
                }

                // j counts only successful deletions. A folder that holds only kept names or
                // subfolders produces no count toast.
                if(j>0) {
                    Toast.makeText(getActivity().getApplicationContext(), "Number of "+whatitem+" Deleted: "+j, Toast.LENGTH_LONG).show();
                }
                // One refresh per call, however many files were deleted.
                refreshScreens();


            } else {
                Toast.makeText(getActivity().getApplicationContext(), "No " + whatitem + " Found!", Toast.LENGTH_LONG).show();
            }
        }

        return true;


    }

    // Counts the files directly in dir, skipping the current message store and .nomedia
    public int findNum(File dir) {

        int j=0;

        // A path that is not a folder returns 0 without listing, and so does a failed listing.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if( children != null) {

                for (int i = 0; i < children.length; i++) {


                    File file=new File(dir, children[i]);

                    if(!file.getName().equals("msgstore.db.crypt12") && !file.getName().equals(".nomedia")) {

                        // Subfolders are neither counted nor entered, so files nested below dir
                        // are ignored.
                        if(file.isFile()) {
                            j++;
                        }
                    }
                }
            }
        }
        return j;
    }

    // Size in KB for a directory tree or a single file
    public static long findSize(File inputFile)
    {
        long size = 0;

        // Null or missing input returns 0. A single file is measured without the name filter,
        // which applies only inside folders.
        if (inputFile != null)
        {
            if (inputFile.exists())
            {
                if (!inputFile.isDirectory())
                {
                    size = inputFile.length() / 1024;
                }
                else
                {
                    // Breadth-first walk that uses the list as a queue: each folder found is
                    // appended at the end and expanded later, so deep trees need no recursion.
                    List<File> dirs = new LinkedList<File>();
                    dirs.add(inputFile);
                    while (!dirs.isEmpty())
                    {
                        File dir = dirs.remove(0);
                        if (dir.exists())
                        {
                            File[] files = dir.listFiles();
                            if (files != null && files.length != 0)
                            {
                                for (File file : files)
                                {

                                    // Excluded names add no bytes. The folder test below sits
                                    // outside this filter, so a folder that has either name is
                                    // still entered.
                                    if(!file.getName().equals("msgstore.db.crypt12") && !file.getName().equals(".nomedia")) {

                                        if (file.isFile()) {
                                            // Bytes are summed in a long and divided once at the
                                            // end. Dividing each file would drop its remainder, so
                                            // three 700-byte files would count as 0 KB instead of
                                            // 2 KB.
                                            size = size + file.length();

                                        }
                                    }

                                    if (file.isDirectory())
                                    {
                                        dirs.add(file);
                                    }
                                }

                            }


                        }

                    }
                    // Integer division truncates the total. For example, files of 1500 and 600
                    // bytes give 2100 bytes, which is 2 KB.
                    size=size/1024;

                }
            }
        }

        return size;
    }



    /**
     * Shows the call log confirmation. row_nums is used only to build the message text.
     */
    public void eraseDialog(View view, final Integer row_nums) throws Exception {


        AlertDialog.Builder cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.myDialog));

        cbuilder1.setTitle("Warning: Erase All Call Entries");

        cbuilder1.setIcon(R.mipmap.ic_launcher);

        // Zero is reachable only from the click handler's path for versions before API 23, which
        // skips the empty-log test.
        if(row_nums==0) {

            cbuilder1.setMessage("No Calls Entries found!");

        } else {
            cbuilder1.setMessage("Erase all "+row_nums+" Entries from Call Log?");
        }

        cbuilder1.setPositiveButton("Proceed",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Proceed starts the erase task with the hosting activity and the mode string
                // erase, even when the count shown was 0. No list refresh is queued from here.
                new Class_Erase_Calls(getActivity(),"erase").execute();



            }

        });

        cbuilder1.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog dialog = cbuilder1.create();
        dialog.show();

    }

    /**
     * Confirms deletion of the plain files directly under WhappDir/databases.
     */
    public void showDelBkps() throws Exception {

        AlertDialog.Builder cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.myDialog));

        cbuilder1.setTitle("Warning: Delete WhatsApp Local Backup Files");
        cbuilder1.setMessage("Proceeding will delete WhatsApp Local Backup Files, if any. Current WhatsApp messages won't be impacted.");

        cbuilder1.setIcon(R.mipmap.ic_launcher);

        cbuilder1.setPositiveButton("Proceed",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // WhappDir is read when Proceed is tapped, not when the dialog was built.
                File cacheDir1 = new File(WhappDir+"databases");

                if(cacheDir1.exists() ) {
                    Toast.makeText(getActivity().getApplicationContext(), "Deleting WhatsApp Backups...", Toast.LENGTH_LONG).show();

                    // deleteWhatsApp keeps the two excluded names in this folder and does not
                    // enter its subfolders.
                    deleteWhatsApp(cacheDir1,"Backups");
                }


            }

        });

        cbuilder1.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog dialog = cbuilder1.create();
        dialog.show();

    }

    /**
     * Offers six mutually exclusive choices in a custom view. Each checkbox listener recounts the
     * files and size of its folders, and Proceed deletes the folders of whichever box is checked.
     */
    public void showDelSents() throws Exception {

        // Inflated with a null parent and handed to the builder later through setView.
        View checkBoxDialog = View.inflate(getActivity(), R.layout.checkbox_dialog, null);

        // Final so that the checkbox listeners can set its message or title.
        final AlertDialog.Builder cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.myDialog));

        cbuilder1.setTitle("Warning: Delete WhatsApp Sent Items!");
        cbuilder1.setMessage("Select WhatsApp Sent Items to be deleted...");


        final CheckBox checkBox_Images = (CheckBox) checkBoxDialog.findViewById(R.id.chkbox_dialog01);
        final CheckBox checkBox_Im_Ga = (CheckBox) checkBoxDialog.findViewById(R.id.chkbox_dialog02);
        final CheckBox checkBox_Im_Vid = (CheckBox) checkBoxDialog.findViewById(R.id.chkbox_dialog03);
        final CheckBox checkBox_Video = (CheckBox) checkBoxDialog.findViewById(R.id.chkbox_dialog04);
        final CheckBox checkBox_Audio = (CheckBox) checkBoxDialog.findViewById(R.id.chkbox_dialog05);
        final CheckBox checkBox_Docs = (CheckBox) checkBoxDialog.findViewById(R.id.chkbox_dialog06);


        checkBox_Images.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int sWhappSentCount01=0;
                long sWhappSize01=0;

                // Checking a box unchecks the other five. setChecked notifies a listener only when
                // the state really changes, so only the box that was checked before runs its else
                // branch, and that happens before the totals below are computed.
                if (isChecked) {
                    checkBox_Im_Ga.setChecked(false);
                    checkBox_Im_Vid.setChecked(false);
                    checkBox_Video.setChecked(false);
                    checkBox_Audio.setChecked(false);
                    checkBox_Docs.setChecked(false);

                    // All covers the same six sent folders as the list row and case 6.
                    File cacheDir1 = new File(WhappDir+"media/whatsapp images/sent");
                    if(cacheDir1.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir1);
                        sWhappSize01=sWhappSize01+findSize(cacheDir1);
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp video/sent");
                    if(cacheDir11.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir11);
                        sWhappSize01=sWhappSize01+findSize(cacheDir11);
                    }

                    File cacheDir12 = new File(WhappDir+"media/whatsapp animated gifs/sent");
                    if(cacheDir12.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir12);
                        sWhappSize01=sWhappSize01+findSize(cacheDir12);
                    }

                    File cacheDir13 = new File(WhappDir+"media/whatsapp audio/sent");
                    if(cacheDir13.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir13);
                        sWhappSize01=sWhappSize01+findSize(cacheDir13);
                    }

                    File cacheDir14 = new File(WhappDir+"media/whatsapp voice/sent");
                    if(cacheDir14.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir14);
                        sWhappSize01=sWhappSize01+findSize(cacheDir14);
                    }
                    File cacheDir15 = new File(WhappDir+"media/whatsapp documents/sent");
                    if(cacheDir15.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir15);
                        sWhappSize01=sWhappSize01+findSize(cacheDir15);
                    }

                    String sWhappSentMB = storageGB(sWhappSize01);

                    cbuilder1.setMessage("Warning: Delete "+sWhappSentCount01+" WhatsApp Sent Items-"+sWhappSentMB);

                    Toast.makeText(getActivity().getApplicationContext(), sWhappSentCount01+" Items - "+sWhappSentMB+" Size", Toast.LENGTH_SHORT).show();


                } else {
                    // Unchecking writes a fixed zero message without recounting.
                    cbuilder1.setMessage("Warning: Delete 0 WhatsApp Sent Items - 0.00 MB");
                }

            }

        });
        // The label is set in code and replaces any text from the layout. All is the box whose
        // deletion covers all six folders.
        checkBox_Images.setText("All");


        checkBox_Im_Ga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int sWhappSentCount01=0;
                long sWhappSize01=0;

                if (isChecked) {
                    checkBox_Images.setChecked(false);
                    checkBox_Im_Vid.setChecked(false);
                    checkBox_Video.setChecked(false);
                    checkBox_Audio.setChecked(false);
                    checkBox_Docs.setChecked(false);

                    File cacheDir1 = new File(WhappDir+"media/whatsapp images/sent");
                    if(cacheDir1.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir1);
                        sWhappSize01=sWhappSize01+findSize(cacheDir1);
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp animated gifs/sent");
                    if(cacheDir11.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir11);
                        sWhappSize01=sWhappSize01+findSize(cacheDir11);
                    }


                    String sWhappSentMB = storageGB(sWhappSize01);

                    // This listener sets the builder's title with the totals, where the other five
                    // listeners set its message.
                    cbuilder1.setTitle("Warning: Delete "+sWhappSentCount01+" WhatsApp Sent Items-"+sWhappSentMB);
                    Toast.makeText(getActivity().getApplicationContext(), sWhappSentCount01+" Items - "+sWhappSentMB+" Size", Toast.LENGTH_SHORT).show();


                } else {
                    cbuilder1.setMessage("Warning: Delete 0 WhatsApp Sent Items - 0.00 MB");
                }

            }

        });
        checkBox_Im_Ga.setText("Images & GIFs");



        checkBox_Im_Vid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int sWhappSentCount01=0;
                long sWhappSize01=0;

                // Images & Videos sums the images and video sent folders, the same two that
                // Proceed deletes for this box.
                if (isChecked) {
                    checkBox_Images.setChecked(false);
                    checkBox_Im_Ga.setChecked(false);
                    checkBox_Video.setChecked(false);
                    checkBox_Audio.setChecked(false);
                    checkBox_Docs.setChecked(false);

                    File cacheDir1 = new File(WhappDir+"media/whatsapp images/sent");
                    if(cacheDir1.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir1);
                        sWhappSize01=sWhappSize01+findSize(cacheDir1);
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp video/sent");
                    if(cacheDir11.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir11);
                        sWhappSize01=sWhappSize01+findSize(cacheDir11);
                    }

                    String sWhappSentMB = storageGB(sWhappSize01);

                    cbuilder1.setMessage("Warning: Delete "+sWhappSentCount01+" WhatsApp Sent Items-"+sWhappSentMB);

                    Toast.makeText(getActivity().getApplicationContext(), sWhappSentCount01+" Items - "+sWhappSentMB+" Size", Toast.LENGTH_SHORT).show();


                } else {
                    cbuilder1.setMessage("Warning: Delete 0 WhatsApp Sent Items - 0.00 MB");
                }

            }

        });
        checkBox_Im_Vid.setText("Images & Videos");




        checkBox_Video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int sWhappSentCount01=0;
                long sWhappSize01=0;

                if (isChecked) {
                    checkBox_Images.setChecked(false);
                    checkBox_Im_Ga.setChecked(false);
                    checkBox_Im_Vid.setChecked(false);
                    checkBox_Audio.setChecked(false);
                    checkBox_Docs.setChecked(false);

                    File cacheDir1 = new File(WhappDir+"media/whatsapp video/sent");
                    if(cacheDir1.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir1);
                        sWhappSize01=sWhappSize01+findSize(cacheDir1);
                    }

                    String sWhappSentMB = storageGB(sWhappSize01);

                    cbuilder1.setMessage("Warning: Delete "+sWhappSentCount01+" WhatsApp Sent Items-"+sWhappSentMB);

                    Toast.makeText(getActivity().getApplicationContext(), sWhappSentCount01+" Items - "+sWhappSentMB+" Size", Toast.LENGTH_SHORT).show();


                } else {
                    cbuilder1.setMessage("Warning: Delete 0 WhatsApp Sent Items - 0.00 MB");
                }

            }

        });
        checkBox_Video.setText("Videos");


        checkBox_Audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int sWhappSentCount01=0;
                long sWhappSize01=0;

                // Audio covers both the audio and the voice sent folders.
                if (isChecked) {
                    checkBox_Images.setChecked(false);
                    checkBox_Im_Ga.setChecked(false);
                    checkBox_Im_Vid.setChecked(false);
                    checkBox_Video.setChecked(false);
                    checkBox_Docs.setChecked(false);

                    File cacheDir1 = new File(WhappDir+"media/whatsapp audio/sent");
                    if(cacheDir1.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir1);
                        sWhappSize01=sWhappSize01+findSize(cacheDir1);
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp voice/sent");
                    if(cacheDir11.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir11);
                        sWhappSize01=sWhappSize01+findSize(cacheDir11);
                    }

                    String sWhappSentMB = storageGB(sWhappSize01);

                    cbuilder1.setMessage("Warning: Delete "+sWhappSentCount01+" WhatsApp Sent Items-"+sWhappSentMB);

                    Toast.makeText(getActivity().getApplicationContext(), sWhappSentCount01+" Items - "+sWhappSentMB+" Size", Toast.LENGTH_SHORT).show();

                } else {
                    cbuilder1.setMessage("Warning: Delete 0 WhatsApp Sent Items - 0.00 MB");
                }

            }

        });
        checkBox_Audio.setText("Audio");



        checkBox_Docs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int sWhappSentCount01=0;
                long sWhappSize01=0;

                if (isChecked) {
                    checkBox_Images.setChecked(false);
                    checkBox_Im_Ga.setChecked(false);
                    checkBox_Im_Vid.setChecked(false);
                    checkBox_Video.setChecked(false);
                    checkBox_Audio.setChecked(false);

                    File cacheDir1 = new File(WhappDir+"media/whatsapp documents/sent");
                    if(cacheDir1.exists()) {
                        sWhappSentCount01=sWhappSentCount01+findNum(cacheDir1);
                        sWhappSize01=sWhappSize01+findSize(cacheDir1);
                    }

                    String sWhappSentMB = storageGB(sWhappSize01);

                    cbuilder1.setMessage("Warning: Delete "+sWhappSentCount01+" WhatsApp Sent Items-"+sWhappSentMB);

                    Toast.makeText(getActivity().getApplicationContext(), sWhappSentCount01+" Items - "+sWhappSentMB+" Size", Toast.LENGTH_SHORT).show();


                } else {
                    cbuilder1.setMessage("Warning: Delete 0 WhatsApp Sent Items - 0.00 MB");
                }

            }

        });
        checkBox_Docs.setText("Documents");




        cbuilder1.setView(checkBoxDialog);

        cbuilder1.setIcon(R.mipmap.ic_launcher);

        // Proceed reads the boxes at click time. Since the boxes exclude each other, normally only
        // one branch runs, and with no box checked nothing is deleted. Each existing folder gets
        // its own deleteWhatsApp call, its own toast and its own queued refresh.
        cbuilder1.setPositiveButton("Proceed",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                // All makes up to six deleteWhatsApp calls, each with its own label for the
                // toasts.
                if (checkBox_Images.isChecked()) {

                    File cacheDir1 = new File(WhappDir+"media/whatsapp images/sent");
                    if(cacheDir1.exists()) {
                        deleteWhatsApp(cacheDir1,"Sent Images");
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp video/sent");
                    if(cacheDir11.exists()) {
                        deleteWhatsApp(cacheDir11,"Sent Videos");
                    }

                    File cacheDir12 = new File(WhappDir+"media/whatsapp animated gifs/sent");
                    if(cacheDir12.exists()) {
                        deleteWhatsApp(cacheDir12,"Sent GIFs");
                    }

                    File cacheDir13 = new File(WhappDir+"media/whatsapp audio/sent");
                    if(cacheDir13.exists()) {
                        deleteWhatsApp(cacheDir13,"Sent Audio");
                    }

                    File cacheDir14 = new File(WhappDir+"media/whatsapp voice/sent");
                    if(cacheDir14.exists()) {
                        deleteWhatsApp(cacheDir14,"Sent Voice");
                    }
                    File cacheDir15 = new File(WhappDir+"media/whatsapp documents/sent");
                    if(cacheDir15.exists()) {
                        deleteWhatsApp(cacheDir15,"Sent Documents");
                    }


                }

                if (checkBox_Im_Ga.isChecked()) {

                    File cacheDir1 = new File(WhappDir+"media/whatsapp images/sent");
                    if(cacheDir1.exists()) {
                        deleteWhatsApp(cacheDir1,"Sent Images");
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp animated gifs/sent");
                    if(cacheDir11.exists()) {
                        deleteWhatsApp(cacheDir11,"Sent GIFs");
                    }

                }

                if (checkBox_Im_Vid.isChecked()) {

                    File cacheDir1 = new File(WhappDir+"media/whatsapp images/sent");
                    if(cacheDir1.exists()) {
                        deleteWhatsApp(cacheDir1,"Sent Images");
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp video/sent");
                    if(cacheDir11.exists()) {
                        deleteWhatsApp(cacheDir11,"Sent Videos");
                    }

                }


                if (checkBox_Video.isChecked()) {

                    File cacheDir1 = new File(WhappDir+"media/whatsapp video/sent");
                    if(cacheDir1.exists()) {
                        deleteWhatsApp(cacheDir1,"Sent Videos");
                    }
                }


                if (checkBox_Audio.isChecked()) {

                    File cacheDir1 = new File(WhappDir+"media/whatsapp audio/sent");
                    if(cacheDir1.exists()) {
                        deleteWhatsApp(cacheDir1,"Sent Audio");
                    }

                    File cacheDir11 = new File(WhappDir+"media/whatsapp voice/sent");
                    if(cacheDir11.exists()) {
                        deleteWhatsApp(cacheDir11,"Sent Voice");
                    }

                }

                if (checkBox_Docs.isChecked()) {

                    File cacheDir1 = new File(WhappDir+"media/whatsapp documents/sent");
                    if(cacheDir1.exists()) {
                        deleteWhatsApp(cacheDir1,"Sent Documents");
                    }

                }



            }

        });

        cbuilder1.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog dialog = cbuilder1.create();
        dialog.show();

    }

    /**
     * Confirms deletion of the files in the animated GIF folder itself, not only those in its sent
     * subfolder.
     */
    public void showDelGifs() throws Exception {

        AlertDialog.Builder cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.myDialog));

        cbuilder1.setTitle("Warning: Delete WhatsApp GIFs");
        cbuilder1.setMessage("Proceeding will delete all WhatsApp GIF Images, if any.");

        cbuilder1.setIcon(R.mipmap.ic_launcher);

        cbuilder1.setPositiveButton("Proceed",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This path ignores WhappDir and tries the external folder first, then the data
                // folder, in the same order onCreate uses. With neither folder present, Proceed
                // does nothing.
                String cacheDirString1 = "/sdcard/whatsapp"+"/media/whatsapp animated gifs";
                File cacheDir1 = new File(cacheDirString1);

                if(cacheDir1.exists() ) {
                    Toast.makeText(getActivity().getApplicationContext(), "Deleting WhatsApp GIFs...", Toast.LENGTH_LONG).show();

                    // deleteWhatsApp does not enter subfolders, so the sent GIF folder below this
                    // one is left in place.
                    deleteWhatsApp(cacheDir1,"GIFs");
                } else {
                    cacheDirString1 = "/data/user/0/whatsapp"+"/media/whatsapp animated gifs";
                    File cacheDir11 = new File(cacheDirString1);

                    if(cacheDir11.exists()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Deleting WhatsApp GIFs...", Toast.LENGTH_LONG).show();

                        deleteWhatsApp(cacheDir11,"GIFs");
                    }
                }



            }

        });

        cbuilder1.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog dialog = cbuilder1.create();
        dialog.show();

    }

    public void refreshScreens() {

        // Posted through mHandler, so onDestroy cancels it. Every call queues one more full
        // rebuild of the list one second later.
        mHandler.postDelayed(mUpdateUITimerTask, 1000);
    }

    // Formats a size given in KB
    public String storageGB(long kb) {

        String sizeText="";


        // The thresholds are decimal but the divisors are 1024, so 1000 KB shows as 0.98 MB and
        // 1000000 KB as 0.954 GB. String.format uses the default locale, so the decimal mark can
        // be a comma.
        if(kb>999999L) {
            sizeText=String.format("%.3f", Double.parseDouble(kb+"")/1024/1024)+" GB";

        } else if(kb>999L) {
            sizeText=String.format("%.2f", Double.parseDouble(kb+"")/1024)+" MB";

        } else {
            sizeText= Long.toString(kb)+" KB";

        }

        return sizeText;

    }

    public static boolean checkPermissions(Context context, String checkpermission) {
        // Below API 23, or with a null context or permission, this returns true without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context == null || checkpermission == null || ActivityCompat.checkSelfPermission(context, checkpermission) == PackageManager.PERMISSION_GRANTED);
    }

    // Formats a size given in MB
    public static String memoryGB(long mb) {

        String sizeText="";


        // Same threshold pattern as storageGB: 999 MB stays 999 MB, while 1000 MB becomes 0.977
        // GB.
        if(mb>999L) {
            sizeText=String.format("%.3f", Double.parseDouble(mb+"")/1024)+" GB";


        } else {
            sizeText= Long.toString(mb)+" MB";

        }

        return sizeText;

    }

    // Formats a size given in MB
    public static String ramGB(long mb) {

        String sizeText="";


        // Same rule as memoryGB, used for the RAM row. For example, 3800 MB is shown as 3.711 GB.
        if(mb>999L) {
            sizeText=String.format("%.3f", Double.parseDouble(mb+"")/1024)+" GB";


        } else {
            sizeText= Long.toString(mb)+" MB";

        }

        return sizeText;


    }

}
