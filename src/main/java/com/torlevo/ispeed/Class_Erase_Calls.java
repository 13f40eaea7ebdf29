/*
 * Deletes entries from the device call log on a background thread while a progress dialog that
 * cannot be cancelled stays on screen, then reports the results. The constructor shows the dialog
 * at once, doInBackground picks a delete filter from the check tag, deletes through the content
 * resolver and posts a count toast to the UI thread, and onPostExecute closes the dialog and
 * refreshes the on-screen total. The filter fields are package-visible and read only for tags
 * other than "erase" and "today", so callers must set them before execute.
 */
package com.torlevo.ispeed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CallLog;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Class_Erase_Calls extends AsyncTask<Void, Integer, Long> {
    Activity mActivity;
    String mCheckTag;
    private Context context;
    private ProgressDialog dialog;
    int iDuration = 0;
    Long iDate = 0L;
    Boolean chkDate_boolean = false;
    String iName = null;

    /**
     * The dialog appears as soon as the task is built, before execute is called, so construction
     * belongs on the UI thread.
     */
    public Class_Erase_Calls(Activity activity, String checkTag) {
        this.mActivity = activity;
        this.context = activity;
        this.dialog = new ProgressDialog(activity);
        this.dialog.setTitle(this.mActivity.getResources().getString(R.string.app_name));
        this.dialog.setIcon(R.drawable.cblogosmall);
        this.dialog.setMessage(this.mActivity.getResources().getString(R.string.lit_calls_deleting));
        this.dialog.setIndeterminate(true);
        this.dialog.setCancelable(false);
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
        this.mCheckTag = checkTag;
    }

    protected void onPreExecute(Void... params) {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(Void... params) {
        int deleted;
        ContentResolver contentResolver = this.mActivity.getContentResolver();
        // With no selection, every call log row is removed.
        if (this.mCheckTag.equals("erase")) {
            deleted = contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);
        } else if (this.mCheckTag.equals("today")) {
            // Re-setting year, month and date keeps today's date while the time fields are zeroed,
            // so the cutoff is local midnight; at 15:20 only calls after 00:00:00.000 today are
            // deleted.
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.YEAR, instance.get(Calendar.YEAR));
            instance.set(Calendar.MONTH, instance.get(Calendar.MONTH));
            instance.set(Calendar.DATE, instance.get(Calendar.DAY_OF_MONTH));
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            deleted = contentResolver.delete(CallLog.Calls.CONTENT_URI, "date>" + String.valueOf(instance.getTimeInMillis()), null);
        } else {
            // With the default of 0 this matches every duration, and the clauses below narrow it
            // with AND.
            String selection = "duration >= " + this.iDuration;
            String[] selectionArgs = null;
            String nameClause = " AND name = ?";
            // iName must be non-null here; an empty name adds no name filter, otherwise it is
            // bound as a selection argument.
            if (!this.iName.equals("")) {
                selection = selection + nameClause;
                selectionArgs = new String[]{this.iName};
            }
            int typeIndex;
            // Tags delete1 to delete3 map to call types 1, 2 and 3 (incoming, outgoing, missed);
            // any other tag adds no type clause, so "delete2" with iDuration 30 gives "duration >=
            // 30 AND type = 2".
            switch (this.mCheckTag) {
                case "delete1":
                    typeIndex = 0;
                    break;
                case "delete2":
                    typeIndex = 1;
                    break;
                case "delete3":
                    typeIndex = 2;
                    break;
                default:
                    typeIndex = -1;
                    break;
            }
            switch (typeIndex) {
                case 0:
                    selection = selection + " AND type = 1";
                    break;
                case 1:
                    selection = selection + " AND type = 2";
                    break;
                case 2:
                    selection = selection + " AND type = 3";
                    break;
                default:
                    break;
            }
            // iDate is in epoch milliseconds, such as a value from createDate, and acts as an
            // upper bound on call time.
            if (this.chkDate_boolean) {
                selection = selection + " AND date <= " + this.iDate;
            }
            deleted = contentResolver.delete(CallLog.Calls.CONTENT_URI, selection, selectionArgs);
        }
        // Toasts must be shown on the UI thread; the Thread is only used as a Runnable and
        // captures the count assigned in exactly one branch above.
        this.mActivity.runOnUiThread(new Thread() {
            public void run() {
                // One or more deletions share the count message; zero shows the "no calls" text
                // instead.
                if (deleted < 2) {
                    if (deleted == 1) {
                        Toast.makeText(Class_Erase_Calls.this.mActivity, deleted + Class_Erase_Calls.this.mActivity.getResources().getString(R.string.lit_calls_deleted), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Class_Erase_Calls.this.mActivity, Class_Erase_Calls.this.mActivity.getResources().getString(R.string.lit_no_calls_deleted), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Class_Erase_Calls.this.mActivity, deleted + Class_Erase_Calls.this.mActivity.getResources().getString(R.string.lit_calls_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Keep the progress dialog visible for a moment before finishing
        try {
            Thread.sleep(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is a constant and is not used for the counts.
        return 3L;
    }

    /**
     * Runs on the UI thread after the sleep, so dismissing the dialog and touching views here is
     * allowed.
     */
    protected void onPostExecute(Long result) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        refreshData();
        super.onPostExecute(result);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void refreshData() {
        TextView textView = (TextView) this.mActivity.findViewById(R.id.txt_clearCalls_sub);
        // A null projection and selection count every remaining call log row; the cursor is closed
        // after the count is used.
        Cursor cursor = this.mActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            Toast.makeText(this.mActivity.getApplicationContext(), this.mActivity.getResources().getString(R.string.txt_ClearCalls_sub) + count, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.mActivity.getApplicationContext(), this.mActivity.getResources().getString(R.string.lit_mty_call), Toast.LENGTH_SHORT).show();
        }
        textView.setText(this.mActivity.getResources().getString(R.string.txt_ClearCalls_sub) + " " + count);
        cursor.close();
    }

    /**
     * The month is 0-based as in Calendar, and the time of day stays at the current clock time.
     */
    public static Long createDate(int year, int month, int day) {
        // Returns epoch milliseconds for use as iDate, so month 0 is January.
        Calendar instance = Calendar.getInstance();
        instance.set(year, month, day);
        return instance.getTimeInMillis();
    }
}
