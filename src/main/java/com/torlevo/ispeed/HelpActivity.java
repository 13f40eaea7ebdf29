package com.torlevo.ispeed;

/**
 * Shows the help text the same way TipsActivity shows the tips.
 */
public class HelpActivity extends TipsActivity {

    @Override
    protected int textId() {
        return R.string.txt_help;
    }
}
