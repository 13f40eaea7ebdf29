package com.torlevo.ispeed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Switches mobile data off and on behind a progress dialog, with the step that Class_Opt runs as
 * part of a full optimization. Class_Opt_WLess runs its Wi-Fi step the same way.
 */
public class Class_Opt_Net extends AsyncTask<Void, Integer, Long> {
    Activity mActivity;
    ProgressDialog pDialog;
    Class_Opt mOpt;

    public Class_Opt_Net(Activity activity) {
        mActivity = activity;
        mOpt = new Class_Opt(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = ProgressDialog.show(mActivity, mActivity.getResources().getString(R.string.lit_ispeed_opt),
                mActivity.getResources().getString(R.string.lit_in_progress), false);
    }

    @Override
    protected Long doInBackground(Void... params) {
        mActivity.runOnUiThread(new Thread() {
            @Override
            public void run() {
                pDialog.setMessage(mActivity.getResources().getString(stepMessage()));
            }
        });
        runStep();
        return 0L;
    }

    int stepMessage() {
        return R.string.lit_nw_opt;
    }

    void runStep() {
        mOpt.opt_Mobile();
    }

    @Override
    protected void onPostExecute(Long result) {
        pDialog.dismiss();
    }
}
