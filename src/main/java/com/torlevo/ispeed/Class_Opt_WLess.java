package com.torlevo.ispeed;

import android.app.Activity;

/**
 * Cycles Wi-Fi alone behind a progress dialog, with the step that Class_Opt runs as part of a full
 * optimization.
 */
public class Class_Opt_WLess extends Class_Opt_Net {

    public Class_Opt_WLess(Activity activity) {
        super(activity);
    }

    @Override
    int stepMessage() {
        return R.string.lit_wifi_opt;
    }

    @Override
    void runStep() {
        mOpt.opt_Wifi();
    }
}
