/*
 * Displays free RAM and free storage on the data partition, and wires three buttons to start
 * `Class_Opt`, `Class_Opt_Net` and `Class_Opt_WLess`. `onCreateView` inflates the layout and posts
 * `mUpdateUITimerTask` once, one second later. That task reads both figures, converts any value
 * above 999 MB to gigabytes, writes them into the host activity's views and hides the progress
 * bar. The optimize button first checks storage permission on Android M and later.
 */
package com.torlevo.ispeed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Fragment showing available RAM and storage, with buttons to run the optimization tasks.
 */
public class MainFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MainFragment newInstance(int sectionNumber) {
        MainFragment fragment = new MainFragment();
        // The section number is kept in the arguments Bundle so it survives when the system
        // re-creates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system re-creates fragments through this public no-argument constructor, so it has to
     * exist.
     */
    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // The Handler is created on the thread running `onCreateView`, so the task runs there too.
        // It is posted only once per view creation and does not repost itself.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(mUpdateUITimerTask, 1000);

        Button button = (Button) rootView.findViewById(R.id.button);
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // do something when the button is clicked
                optTask();
            }

        });

        Button button2 = (Button) rootView.findViewById(R.id.button2);
        button2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // do something when the button is clicked
                networkTask();
            }

        });

        Button button3 = (Button) rootView.findViewById(R.id.button3);
        button3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // do something when the button is clicked
                wlessTask();
            }

        });


        return rootView;
    }

    private final Runnable mUpdateUITimerTask = new Runnable() {
        public void run() {
            // After a second the fragment may be detached, and then `getActivity()` would be null.
            // This check skips the whole update in that case.
            if (isAdded()){

            // ram info
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            // available memory
            long availableMegs = mi.availMem / 1048576L; // available memory
            String availMegs_s;
            // For example, 2,147,483,648 bytes of `availMem` gives 2048 MB. That is above 999, so
            // it is divided by 1024 and formatted as "2.000". Values from 1000 to 1023 MB show
            // below 1, such as "0.977". `String.format` uses the default locale, so the decimal
            // separator can be a comma.
            if (availableMegs > 999) {
                Double gb = Double.parseDouble(availableMegs + "");
                gb = gb / 1024;
                availMegs_s = String.format("%.3f",gb);
                TextView mram = (TextView) getActivity().findViewById(R.id.textView5);
                // The unit label changes only in the gigabyte branch. In the megabyte branch it
                // keeps its text from the layout.
                mram.setText("GB RAM");
            }
            else {
                availMegs_s = Long.toString(availableMegs);
            }

            // available storage space
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());


            // Both factors are cast to long before multiplying, so large partitions do not
            // overflow int. For example, 500,000 blocks of 4096 bytes is 2,048,000,000 bytes,
            // which is 1953 MB. That later shows as "1.907".
            long availableSz = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / 1048576L; // available storage in MB
            String availSz_s;
            if (availableSz > 999) {
                Double gb = Double.parseDouble(availableSz + "");
                gb = gb / 1024;
                availSz_s = String.format("%.3f",gb);

                TextView mmemory = (TextView) getActivity().findViewById(R.id.textView6);
                mmemory.setText("GB Memory");
            }
            else {
                availSz_s = Long.toString(availableSz);
            }

            ProgressBar appProgressBar = (ProgressBar) getActivity().findViewById(R.id.appprogress);
            // The progress bar is hidden once the first figures are ready.
            appProgressBar.setVisibility(View.GONE);

                final TextView ramnum1 = (TextView) getActivity().findViewById(R.id.textView10);
                ramnum1.setText(availMegs_s);

                final TextView memnum1 = (TextView) getActivity().findViewById(R.id.textView11);
                memnum1.setText(availSz_s);


            }

        }
    };


    private void optTask() {



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If permission is missing, a toast explains why and `PermissionsActivity` is started.
            // `Class_Opt` does not run in that case. Below M, the task starts with no check.
            if (!checkPermissions(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //When permission is not granted by user, show them message why this permission is needed.
                Toast.makeText(getActivity(), "To Optimize: Storage Permission is required", Toast.LENGTH_SHORT).show();

                //Give user option to still opt-in the permissions
                Intent intent = new Intent(getActivity(), PermissionsActivity.class);
                getActivity().startActivity(intent);
            } else {

                new Class_Opt(getActivity()).execute();
            }
        } else {
            new Class_Opt(getActivity()).execute();
        }
    }

    private void networkTask() {
        new Class_Opt_Net(getActivity()).execute();

    }

    private void wlessTask() {
        new Class_Opt_WLess(getActivity()).execute();

    }


    /**
     * Returns false only on Android M or later, when both arguments are non-null and the
     * permission is not granted. Below M, or with a null context or permission name, it returns
     * true.
     */
    public static boolean checkPermissions(Context context, String checkpermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && checkpermission != null) {
            int result = ActivityCompat.checkSelfPermission(context, checkpermission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

}
