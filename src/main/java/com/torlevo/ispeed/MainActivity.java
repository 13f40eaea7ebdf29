/*
 * Runs the main screen of a storage and memory cleaner. onCreate binds the views and click
 * listeners, and isAppFound scans installed non-system packages to enable one panel per target app
 * and record that app's data folder in shared preferences. onResume routes to the language,
 * permission and first-run screens, then loads preferences and posts a one-shot refresh of the
 * storage, RAM and folder-size labels. Every cleanup action (the per-app ones first require a
 * ticked option) follows one pattern: if its pref_warn_* flag is set the matching Class_* task
 * runs at once, otherwise showWarning asks first. Folder sizes come from findSize in kilobytes and
 * are printed by storageGB, while memory figures are in megabytes and printed by getMBGBTb.
 */
package com.torlevo.ispeed;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
    /**
     * Data folders of the three target apps, set by isAppFound to a path ending in a slash, or to
     * "NA" when the app is installed but neither candidate folder exists. They stay null when the
     * package is absent. getWhatsApp_Stats appends relative subpaths directly to WhappDir, so the
     * trailing slash matters.
     */
    String  WhappDir = null, FBDir = null, MessengerDir = null;
    /**
     * Boxed flags that stay null until isAppFound resets them to false. onCreate unboxes them with
     * the ! operator, so isAppFound must run before those checks or they would throw a
     * NullPointerException.
     */
    Boolean WhappFound, FBFound, MessengerFound;
    /******************************************************************************/
    /* USER PREFERENCES */

    Boolean pref_first_time, pref_df_optimize, pref_df_optimize_wa, pref_df_optimize_fbm, pref_df_optimize_fb;

    /**
     * Reassigned in several methods, always to the default shared preferences of this context, so
     * every read and write in this class goes to the same store.
     */
    SharedPreferences appPreferences;

    /**
     * A true flag means the user ticked the "don't show again" box for that action, so the task
     * starts without the warning dialog. checkPrefs reloads them from preferences keyed by the
     * same names, with false as the default, so a fresh install always shows the warning first.
     */
    boolean pref_warn_full = false, pref_warn_minimem = false, pref_warn_miniram = false,
            pref_warn_net = false, pref_warn_wifi = false, pref_warn_whatsapp = false, pref_warn_facebook = false,
            pref_warn_messenger = false;

    /******************************************************************************/
    //UI REFS

    CheckedTextView chk_WhatsAppAll, chk_WhatsAppCache, chk_WhatsAppSent, chk_WhatsAppGIF, chk_WhatsAppBkups;

    /**
     * CheckedTextView does not toggle itself on click, so each box below gets a listener in
     * onCreate that flips its state by hand and keeps "All" and the individual options from being
     * checked together.
     */
    CheckedTextView chk_FBAll, chk_FBCache, chk_FBTemp, chk_MessengerAll, chk_MessengerCache, chk_MessengerTemp;

    /**
     * Collapsible panels that toggle_contents shows and hides under the matching app button.
     */
    View draw_WhatsApp, draw_FB, draw_Messenger;

    Button btn_WhatsApp, btn_FB, btn_Messenger, btn_WhatsApp_sub, btn_FB_sub, btn_Messenger_sub,
            btn_optimize, btn_clear_ram, btn_clear_memory, btn_FixNetwork, btn_FixWifi;

    ImageButton img_btn_tips;

    ProgressBar prg_circle01;
    TextView txt_TotalMemory, txt_TotalRAM, txt_live_ram, txt_live_ram_perct;

    /**
     * Created in onCreate with no looper argument, so it binds to the main thread's looper; both
     * the panel-hiding runnables and the stats refresh run on the UI thread and may touch views.
     */
    Handler mHandler;

    /**
     * Startup order matters: the locale is applied before the layout is inflated, views are looked
     * up after setContentView, and isAppFound runs before the found flags are read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String languageToLoad = appPreferences.getString("pref_language", "");
        // Called before setContentView so the layout is inflated after the chosen language has
        // been applied. An empty preference is passed through unchanged; onResume is what sends
        // the user to the language picker in that case.
        LanguageHelper.setAppLocale(languageToLoad, this);

        super.setContentView(R.layout.activity_main);

        // keep screen on for long process
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // finish when started with the EXIT extra
        if (this.getIntent().getBooleanExtra("EXIT", false))
        {
            // finish() only schedules the close, so the rest of onCreate still runs and binds the
            // views. This branch is reached when the exit menu item restarts the activity with the
            // EXIT extra.
            finish();
        }

        // init objects
        chk_MessengerAll = (CheckedTextView) this.findViewById(R.id.chk_MessengerAll);
        chk_MessengerCache = (CheckedTextView) this.findViewById(R.id.chk_MessengerCache);
        chk_MessengerTemp = (CheckedTextView) this.findViewById(R.id.chk_MessengerTemp);
        
        chk_FBAll = (CheckedTextView) this.findViewById(R.id.chk_FBAll);
        chk_FBCache = (CheckedTextView) this.findViewById(R.id.chk_FBCache);
        chk_FBTemp = (CheckedTextView) this.findViewById(R.id.chk_FBTemp);
        
        chk_WhatsAppAll = (CheckedTextView) this.findViewById(R.id.chk_WhatsAppAll);
        chk_WhatsAppBkups = (CheckedTextView) this.findViewById(R.id.chk_WhatsAppBkups);
        chk_WhatsAppCache = (CheckedTextView) this.findViewById(R.id.chk_WhatsAppCache);
        chk_WhatsAppGIF = (CheckedTextView) this.findViewById(R.id.chk_WhatsAppGIF);
        chk_WhatsAppSent = (CheckedTextView) this.findViewById(R.id.chk_WhatsAppSent);

        draw_WhatsApp = this.findViewById(R.id.draw_WhatsApp);
        draw_FB = this.findViewById(R.id.draw_FB);
        draw_Messenger = this.findViewById(R.id.draw_Messenger);

        btn_WhatsApp_sub = (Button) this.findViewById(R.id.btn_WhatsApp_sub);
        btn_FB_sub = (Button) this.findViewById(R.id.btn_FB_sub);
        btn_Messenger_sub = (Button) this.findViewById(R.id.btn_Messenger_sub);

        btn_optimize = (Button) this.findViewById(R.id.btn_optimize);
        btn_clear_ram = (Button) this.findViewById(R.id.btn_clear_ram);
        btn_clear_memory = (Button) this.findViewById(R.id.btn_clear_memory);
        btn_WhatsApp = (Button) this.findViewById(R.id.btn_WhatsApp);
        btn_FB = (Button) this.findViewById(R.id.btn_FB);
        btn_Messenger = (Button) this.findViewById(R.id.btn_Messenger);
        img_btn_tips = (ImageButton) this.findViewById(R.id.img_btn_tips);

        prg_circle01 = (ProgressBar) this.findViewById(R.id.prg_circle01);
        txt_live_ram = (TextView) this.findViewById(R.id.txt_live_ram);
        txt_live_ram_perct = (TextView) this.findViewById(R.id.txt_live_ram_perct);

        txt_TotalMemory = (TextView) this.findViewById(R.id.txt_TotalMemory);
        txt_TotalRAM = (TextView) this.findViewById(R.id.txt_TotalRAM);

        btn_FixWifi = (Button) this.findViewById(R.id.btn_FixWifi);
        btn_FixNetwork = (Button) this.findViewById(R.id.btn_FixNetwork);

        mHandler = new Handler();

        // Placeholder value of 90 of 100 that shows until the first refresh in mUpdateUITimerTask
        // replaces it about a second after onResume.
        prg_circle01.setIndeterminate(false);
        prg_circle01.setMax(100);
        prg_circle01.setProgress(90);

        btn_optimize.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // scroll back to the top while optimization runs in background
                final ScrollView viw_Scroll = (ScrollView) MainActivity.this.findViewById(R.id.viw_Scroll);
                // Posted rather than called directly so the scroll runs after the current layout
                // pass, when the ScrollView knows its content height.
                viw_Scroll.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        viw_Scroll.fullScroll(ScrollView.FOCUS_UP);
                    }
                });

                // optTask may start the optimization, open the warning dialog, or send the user to
                // the permissions screen; the Snackbar below is shown in all three cases.
                optTask();

                // LENGTH_INDEFINITE keeps the bar visible until it is dismissed or replaced by
                // another Snackbar. The action is given a null listener, so tapping "DUMMY" only
                // dismisses the bar.
                Snackbar.make(view, MainActivity.this.getResources().getString(R.string.lit_in_progress_opt),
                        Snackbar.LENGTH_INDEFINITE).setAction("DUMMY", null).show();

            }
        });

        // Fills WhappFound, FBFound and MessengerFound (and the folder fields) that the three
        // checks below rely on; a disabled button also stops its panel from being opened.
        isAppFound();

        if (!WhappFound)
        {
            btn_WhatsApp.setEnabled(false);
        }

        if (!FBFound)
        {
            btn_FB.setEnabled(false);
        }

        if (!MessengerFound)
        {
            btn_Messenger.setEnabled(false);
        }

        btn_FixWifi.setOnClickListener(wlessTaskListener);

        btn_FixNetwork.setOnClickListener(networkTaskListener);

        btn_clear_memory.setOnClickListener(minimemListener);

        btn_clear_ram.setOnClickListener(miniramListener);

        btn_WhatsApp.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sizes are recomputed each time the panel is toggled, so the labels reflect files
                // removed since the last refresh. The FB and Messenger buttons below only toggle
                // their panels.
                getWhatsApp_Stats();
                toggle_contents(draw_WhatsApp);
            }
        });

        btn_WhatsApp_sub.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearWhatsApp();
            }
        });

        btn_FB.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggle_contents(draw_FB);
            }
        });

        btn_FB_sub.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearFacebook();
            }
        });

        btn_Messenger.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggle_contents(draw_Messenger);
            }
        });

        btn_Messenger_sub.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearMessenger();
            }
        });

        chk_WhatsAppAll.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // "All" is exclusive. Ticking it clears every individual option, and unticking it
                // leaves the individual options cleared, so after this listener at most "All" is
                // checked.
                if (chk_WhatsAppAll.isChecked())
                {
                    chk_WhatsAppAll.setChecked(false);
                }
                else
                {
                    chk_WhatsAppAll.setChecked(true);
                    chk_WhatsAppCache.setChecked(false);
                    chk_WhatsAppSent.setChecked(false);
                    chk_WhatsAppBkups.setChecked(false);
                    chk_WhatsAppGIF.setChecked(false);
                }
            }
        });

        chk_WhatsAppCache.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Ticking an individual option clears "All". Unticking it does not restore "All",
                // so every box can end up unchecked, which clearWhatsApp reports with a toast.
                if (chk_WhatsAppCache.isChecked())
                {
                    chk_WhatsAppCache.setChecked(false);
                }
                else
                {
                    chk_WhatsAppAll.setChecked(false);
                    chk_WhatsAppCache.setChecked(true);
                }
            }
        });

        chk_WhatsAppSent.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_WhatsAppSent.isChecked())
                {
                    chk_WhatsAppSent.setChecked(false);
                }
                else
                {
                    chk_WhatsAppAll.setChecked(false);
                    chk_WhatsAppSent.setChecked(true);
                }
            }
        });

        chk_WhatsAppGIF.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_WhatsAppGIF.isChecked())
                {
                    chk_WhatsAppGIF.setChecked(false);
                }
                else
                {
                    chk_WhatsAppAll.setChecked(false);
                    chk_WhatsAppGIF.setChecked(true);
                }
            }
        });

        chk_WhatsAppBkups.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_WhatsAppBkups.isChecked())
                {
                    chk_WhatsAppBkups.setChecked(false);
                }
                else
                {
                    chk_WhatsAppAll.setChecked(false);
                    chk_WhatsAppBkups.setChecked(true);
                }
            }
        });

        // Same exclusive rule as the WhatsApp group: ticking "All" clears Cache and Temp.
        chk_FBAll.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_FBAll.isChecked())
                {
                    chk_FBAll.setChecked(false);
                }
                else
                {
                    chk_FBAll.setChecked(true);
                    chk_FBCache.setChecked(false);
                    chk_FBTemp.setChecked(false);
                }
            }
        });

        // Ticking Cache or Temp clears "All" but leaves the other individual option as it was.
        chk_FBCache.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_FBCache.isChecked())
                {
                    chk_FBCache.setChecked(false);
                }
                else
                {
                    chk_FBAll.setChecked(false);
                    chk_FBCache.setChecked(true);
                }
            }
        });

        chk_FBTemp.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_FBTemp.isChecked())
                {
                    chk_FBTemp.setChecked(false);
                }
                else
                {
                    chk_FBAll.setChecked(false);
                    chk_FBTemp.setChecked(true);
                }
            }
        });

        // Messenger group follows the same pattern: "All" clears the individual boxes, and an
        // individual box clears "All".
        chk_MessengerAll.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_MessengerAll.isChecked())
                {
                    chk_MessengerAll.setChecked(false);
                }
                else
                {
                    chk_MessengerAll.setChecked(true);
                    chk_MessengerCache.setChecked(false);
                    chk_MessengerTemp.setChecked(false);
                }
            }
        });

        chk_MessengerCache.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_MessengerCache.isChecked())
                {
                    chk_MessengerCache.setChecked(false);
                }
                else
                {
                    chk_MessengerAll.setChecked(false);
                    chk_MessengerCache.setChecked(true);
                }
            }
        });

        chk_MessengerTemp.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (chk_MessengerTemp.isChecked())
                {
                    chk_MessengerTemp.setChecked(false);
                }
                else
                {
                    chk_MessengerAll.setChecked(false);
                    chk_MessengerTemp.setChecked(true);
                }
            }
        });

        img_btn_tips.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(MainActivity.this, TipsActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Fields rather than inline lambdas because they are attached in onCreate. Each one forwards
     * to the task method that decides between running at once and showing the warning.
     */
    private View.OnClickListener wlessTaskListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            wlessTask();
        }
    };

    private View.OnClickListener networkTaskListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            networkTask();
        }
    };

    private View.OnClickListener minimemListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            minimem();
        }
    };

    private View.OnClickListener miniramListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            miniram();
        }
    };

    /**
     * Packs the five boxes into a Boolean array for Class_Clear_WhatsApp. The index order is 0
     * All, 1 Backups, 2 Sent, 3 GIF, 4 Cache, and the "whatsapp" case in showWarning rebuilds the
     * array in the same order, so both must change together.
     */
    private void clearWhatsApp()
    {
        Boolean[] WhappOpt = new Boolean[]{false, false, false, false, false};

        WhappOpt[0] = chk_WhatsAppAll.isChecked();
        WhappOpt[1] = chk_WhatsAppBkups.isChecked();
        WhappOpt[2] = chk_WhatsAppSent.isChecked();
        WhappOpt[3] = chk_WhatsAppGIF.isChecked();
        WhappOpt[4] = chk_WhatsAppCache.isChecked();

        // With nothing ticked no task is created and only a toast asks for a selection, so the
        // cleanup task never receives an all-false array from this method.
        if (WhappOpt[0] || WhappOpt[1] || WhappOpt[2] || WhappOpt[3] || WhappOpt[4])
        {
            if (pref_warn_whatsapp)
            {
                new Class_Clear_WhatsApp(MainActivity.this, WhappOpt).execute();
            }
            else
            {
                try
                {
                    final String txt_whapp = this.getResources().getString(R.string.txt_whappwarning);
                    // The tag must equal a case label in showWarning's switch. An unknown tag
                    // would let the dialog close on Proceed without starting anything.
                    showWarning(txt_whapp, "whatsapp");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.lit_sel_opt),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Index order here is 0 All, 1 Temp, 2 Cache, which differs from the order the boxes are
     * declared in. The "facebook" case in showWarning uses the same order.
     */
    private void clearFacebook()
    {
        Boolean[] FbOpt = new Boolean[]{false, false, false};
        FbOpt[0] = chk_FBAll.isChecked();
        FbOpt[1] = chk_FBTemp.isChecked();
        FbOpt[2] = chk_FBCache.isChecked();

        if (FbOpt[0] || FbOpt[1] || FbOpt[2])
        {
            if (pref_warn_facebook)
            {
                new Class_Clear_Facebook(MainActivity.this, FbOpt).execute();
            }
            else
            {
                try
                {
                    final String txt_fb = this.getResources().getString(R.string.txt_fbwarning);
                    showWarning(txt_fb, "facebook");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.lit_sel_opt),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Index order here is 0 All, 1 Temp, 2 Cache, matching the "messenger" case in showWarning.
     */
    private void clearMessenger()
    {
        Boolean[] FbMOpt = new Boolean[]{false, false, false};
        FbMOpt[0] = chk_MessengerAll.isChecked();
        FbMOpt[1] = chk_MessengerTemp.isChecked();
        FbMOpt[2] = chk_MessengerCache.isChecked();

        if (FbMOpt[0] || FbMOpt[1] || FbMOpt[2])
        {
            if (pref_warn_messenger)
            {
                new Class_Clear_Messenger(MainActivity.this, FbMOpt).execute();
            }
            else
            {
                try
                {
                    final String txt_fbm = this.getResources().getString(R.string.txt_messengerwarning);
                    showWarning(txt_fbm, "messenger");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.lit_sel_opt),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static, so any context can animate any view. clearAnimation cancels a slide that is still
     * running, so a quick second tap restarts the animation instead of stacking two.
     */
    public static void slide_down(Context ctx, View v)
    {
        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.cst_slide_down);
        if (a != null)
        {
            a.reset();
            if (v != null)
            {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    public static void slide_up(Context ctx, View v)
    {
        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.cst_slide_up);
        if (a != null)
        {
            a.reset();
            if (v != null)
            {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * isShown is true only when the view and all its ancestors are visible. When the panel is
     * visible it slides up and is set to GONE 200 ms later so the animation can play before the
     * panel leaves the layout. Otherwise it is made VISIBLE first, because an animation on a GONE
     * view would not be drawn.
     */
    public void toggle_contents(View v)
    {
        if (v.isShown())
        {
            slide_up(this, v);
            Runnable runnable = new HidePanel(v);
            // The delayed runnable is not cancelled if the user taps again within 200 ms, so a
            // show that follows quickly can still be hidden by the earlier pending HidePanel.
            mHandler.postDelayed(runnable, 200);
        }
        else
        {
            v.setVisibility(View.VISIBLE);
            slide_down(this, v);
        }
    }

    /**
     * Holds the panel so the delayed hide in toggle_contents acts on the view that was visible
     * when the tap happened, not on whatever view the next tap passes.
     */
    public class HidePanel implements Runnable
    {
        private View panel;

        public HidePanel(View panel)
        {
            this.panel = panel;
        }

        @Override
        public void run()
        {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the labels of the four WhatsApp options. Backups come from the databases folder, Sent
     * sums six media "sent" subfolders, and GIF comes from the whole animated-gifs folder. The
     * "All" total adds the three, all in kilobytes from findSize and formatted by storageGB. A
     * missing folder shows "NA" and contributes zero.
     */
    public void getWhatsApp_Stats()
    {
        long sizeDb = 0, sizeGif = 0, sizeAllSent = 0, sizeAll = 0;

        // Path is built by plain concatenation, so it relies on WhappDir ending in a slash as
        // isAppFound stores it.
        File dbDir = new File(WhappDir + "databases");
        findNum(dbDir);
        if (dbDir.exists())
        {
            String sizeBackups = storageGB(findSize(dbDir));
            chk_WhatsAppBkups.setText(this.getResources().getString(R.string.lit_init_whapp_bkp1) + sizeBackups);
            sizeDb = sizeDb + findSize(dbDir);
        }
        else
        {
            chk_WhatsAppBkups.setText(this.getResources().getString(R.string.lit_init_whapp_bkp1) + "NA");
        }

        // j counts only regular files directly inside each sent folder (findNum is not recursive),
        // while sizeAllSent is recursive. With no top-level files the Sent label shows the text
        // without a size, even if subfolders hold data.
        int j = 0;
        File imagesSent = new File(WhappDir + "media/whatsapp images/sent");
        if (imagesSent.exists())
        {
            j = j + findNum(imagesSent);
            sizeAllSent = sizeAllSent + findSize(imagesSent);
        }
        
        File videoSent = new File(WhappDir + "media/whatsapp video/sent");
        if (videoSent.exists())
        {
            j = j + findNum(videoSent);
            sizeAllSent = sizeAllSent + findSize(videoSent);
        }

        File animatedGifsSent = new File(WhappDir + "media/whatsapp animated gifs/sent");
        if (animatedGifsSent.exists())
        {
            j = j + findNum(animatedGifsSent);
            sizeAllSent = sizeAllSent + findSize(animatedGifsSent);
        }

        File audiosent = new File(WhappDir + "media/whatsapp audio/sent");
        if (audiosent.exists())
        {
            j = j + findNum(audiosent);
            sizeAllSent = sizeAllSent + findSize(audiosent);
        }

        File voicesent = new File(WhappDir + "media/whatsapp voice/sent");
        if (voicesent.exists())
        {
            j = j + findNum(voicesent);
            sizeAllSent = sizeAllSent + findSize(voicesent);
        }

        File documentssent = new File(WhappDir + "media/whatsapp documents/sent");
        if (documentssent.exists())
        {
            j = j + findNum(documentssent);
            sizeAllSent = sizeAllSent + findSize(documentssent);
        }
        
        String sizeGBsent = storageGB(sizeAllSent);
        // Running total in KB before the GIF folder is added below; the GIF folder size includes
        // its own "sent" subfolder, which the Sent total above also measured.
        sizeAll = sizeDb + sizeAllSent;

        if (j == 0)
        {
            chk_WhatsAppSent.setText(this.getResources().getString(R.string.lit_init_whapp_sent));
        }
        else
        {
            chk_WhatsAppSent.setText(this.getResources().getString(R.string.lit_init_whapp_sent1) + sizeGBsent);
        }

        File gifs = new File(WhappDir + "media/whatsapp animated gifs");
        if (gifs.exists())
        {
            String sizeGif1 = storageGB(findSize(gifs));
            chk_WhatsAppGIF.setText(this.getResources().getString(R.string.lit_init_whapp_gif1) + sizeGif1);
            sizeGif = sizeGif + findSize(gifs);
            sizeAll = sizeAll + sizeGif;
        }
        else
        {
            chk_WhatsAppGIF.setText(this.getResources().getString(R.string.lit_init_whapp_gif1) + "NA");
        }
        
        // Example: backups of 3000 KB plus sent files of 1200 KB give 4200 KB, which storageGB
        // prints as "4.10 MB". When the total is zero the fixed text "0 KB" is used instead of
        // calling storageGB.
        if (sizeAll > 0)
        {
            chk_WhatsAppAll.setText(getResources().getString(R.string.lit_all1) + storageGB(sizeAll));
        }
        else
        {
            chk_WhatsAppAll.setText(getResources().getString(R.string.lit_all1) + "0 KB");
        }
    }

    /**
     * Counts regular files directly inside a directory, ignoring names "msgstore.db.crypt12" and
     * ".nomedia" and not descending into subfolders. It returns 0 for a non-directory, a missing
     * path, or when list() returns null because the folder can't be read.
     */
    public int findNum(File file)
    {
        int ret = 0;
        if (file.isDirectory())
        {
            String[] dirs = file.list();
            if (dirs != null)
            {
                int tmp = 0;
                for (int i = 0; i < dirs.length; i++)
                {
                    File file2 = new File(file, dirs[i]);
                    if (!file2.getName().equals("msgstore.db.crypt12"))
                    {
                        if (!file2.getName().equals(".nomedia"))
                        {
                            if (file2.isFile())
                            {
                                tmp++;
                            }
                        }
                    }
                }
                ret = tmp;
            }
        }
        return ret;
    }

    /**
     * Input is in kilobytes. The thresholds are decimal (above 999 and above 999999) but the
     * divisors are 1024, so 1000 KB prints "0.98 MB", 1500 KB prints "1.46 MB" and 2000000 KB
     * prints "1.907 GB". String.format uses the default locale, so the decimal separator may be a
     * comma.
     */
    public String storageGB(long size)
    {
        if (size > 999999)
        {
            return String.format("%.3f", LongtoDouble(size) / 1024 / 1024) + " GB";
        }

        else if (size > 999)
        {
            return String.format("%.2f", LongtoDouble(size) / 1024) + " MB";
        }

        return Long.toString(size) + " KB";
    }

    /**
     * Walks the tree breadth-first, using a LinkedList as a queue of directories still to visit,
     * which avoids recursion depth limits on deep trees. File lengths are summed in bytes and
     * divided by 1024 once at the end, truncating. For example, files of 1500 and 700 bytes give
     * 2200 / 1024 = 2 KB. A null or missing path gives 0.
     */
    public static long findSize(File file)
    {
        long size = 0;
        if (file == null)
        {
            return 0L;
        }
        if (file.exists())
        {
            if (file.isDirectory())
            {
                List<File> dirs = new LinkedList<File>();
                dirs.add(file);
                while (!dirs.isEmpty())
                {
                    File file2 = dirs.remove(0);
                    if (file2.exists())
                    {
                        File[] listFiles = file2.listFiles();
                        if (listFiles != null)
                        {
                            if (listFiles.length != 0)
                            {
                                for (File child : listFiles)
                                {
                                    // The two excluded names are skipped only for the size sum. A
                                    // directory with either name is still queued by the check
                                    // below, because that check sits outside these conditions.
                                    if (!child.getName().equals("msgstore.db.crypt12"))
                                    {
                                        if (!child.getName().equals(".nomedia"))
                                        {
                                            if (child.isFile())
                                            {
                                                size += child.length();
                                            }
                                        }
                                    }
                                    if (child.isDirectory())
                                    {
                                        dirs.add(child);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // a single file is returned in bytes
                return file.length();
            }
        }
        else
        {
            size = 0L;
        }
        return (size / 1024);
    }

    /**
     * Reloads the warning-skip flags and the default-optimize flags from the keys of the same
     * names. It runs from onResume so choices changed in SettingsActivity or in a warning dialog
     * take effect when the user returns.
     */
    private void checkPrefs()
    {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        pref_warn_full = appPreferences.getBoolean("pref_warn_full", false);
        pref_warn_wifi = appPreferences.getBoolean("pref_warn_wifi", false);
        pref_warn_net = appPreferences.getBoolean("pref_warn_net", false);
        pref_warn_minimem = appPreferences.getBoolean("pref_warn_minimem", false);
        pref_warn_miniram = appPreferences.getBoolean("pref_warn_miniram", false);
        pref_warn_whatsapp = appPreferences.getBoolean("pref_warn_whatsapp", false);
        pref_warn_facebook = appPreferences.getBoolean("pref_warn_facebook", false);
        pref_warn_messenger = appPreferences.getBoolean("pref_warn_messenger", false);

        pref_df_optimize = appPreferences.getBoolean("pref_df_optimize", false);
        pref_df_optimize_wa = appPreferences.getBoolean("pref_df_optimize_wa", false);
        pref_df_optimize_fb = appPreferences.getBoolean("pref_df_optimize_fb", false);
        pref_df_optimize_fbm = appPreferences.getBoolean("pref_df_optimize_fbm", false);
    }

    /**
     * Scans the package list once and sets the found flags and folder fields for up to three
     * hard-coded package names. The external-storage candidate is checked before the app-data
     * candidate. Each result is committed to preferences under WhappFound/WhappDir, FBFound/FBDir
     * and MessengerFound/MessengerDir and then read back into the fields.
     */
    private void isAppFound()
    {
        // do not enable whatsapp or facebook or messenger button if the app is not installed in this device

        final PackageManager pm = getPackageManager();

        // Reset before the loop so a package that is absent leaves its flag false rather than
        // null, which the unboxing checks in onCreate require.
        WhappFound = false;
        FBFound = false;
        MessengerFound = false;
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = appPreferences.edit();
        // GET_META_DATA only adds metadata to each entry; the loop reads nothing but flags and
        // packageName.
        for (ApplicationInfo pkg : pm.getInstalledApplications(PackageManager.GET_META_DATA))
        {
            // skip system apps
            if ((pkg.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                // check for any package that is for whatsapp present in the device
                if (pkg.packageName.equals("com.whatsapp"))
                {
                    WhappFound = true;
                    // check for whatsapp on sdcard or in app data
                    File sdcard = new File("/sdcard/whatsapp/");
                    File data = new File("/data/user/0/whatsapp/");
                    if (sdcard.exists())
                    {
                        WhappDir = "/sdcard/whatsapp/";
                    }
                    else if (data.exists())
                    {
                        WhappDir = "/data/user/0/whatsapp/";
                    }
                    else
                    {
                        // "NA" is kept as the folder value while the found flag stays true, so the
                        // app button is still enabled and path building continues from this text.
                        WhappDir = "NA";
                        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.lit_whapp_notfnd), Toast.LENGTH_SHORT).show();
                    }

                    // commit application preferences
                    editor.putBoolean("WhappFound", WhappFound);
                    editor.putString("WhappDir", WhappDir);
                    // commit() writes synchronously on the UI thread, so the read-back just below
                    // sees the new values.
                    editor.commit();

                    // retrieve application preferences
                    appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    WhappFound = appPreferences.getBoolean("WhappFound", false);
                    WhappDir = appPreferences.getString("WhappDir", "");
                }
                if (pkg.packageName.equals("com.facebook.katana"))
                {
                    FBFound = true;
                    File sdcard = new File("/sdcard/com.facebook.katana/fb_temp/");
                    File data = new File("/data/user/0/com.facebook.katana/fb_temp/");
                    if (sdcard.exists())
                    {
                        FBDir = "/sdcard/com.facebook.katana/fb_temp/";
                    }
                    else if (data.exists())
                    {
                        FBDir = "/data/user/0/com.facebook.katana/fb_temp/";
                    }
                    else
                    {
                        FBDir = "NA";
                        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.lit_fb_notfnd), Toast.LENGTH_SHORT).show();
                    }

                    // commit application preferences
                    editor.putBoolean("FBFound", FBFound);
                    editor.putString("FBDir", FBDir);
                    editor.commit();

                    // retrieve application preferences
                    appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    FBFound = appPreferences.getBoolean("FBFound", false);
                    FBDir = appPreferences.getString("FBDir", "");
                }
                if (pkg.packageName.equals("com.facebook.orca"))
                {
                    MessengerFound = true;
                    File sdcard = new File("/sdcard/com.facebook.orca/fb_temp/");
                    File data = new File("/data/user/0/com.facebook.orca/fb_temp/");
                    if (sdcard.exists())
                    {
                        MessengerDir = "/sdcard/com.facebook.orca/fb_temp/";
                    }
                    else if (data.exists())
                    {
                        MessengerDir = "/data/user/0/com.facebook.orca/fb_temp/";
                    }
                    else
                    {
                        MessengerDir = "NA";
                        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.lit_msngr_notfnd), Toast.LENGTH_SHORT).show();
                    }

                    // commit application preferences
                    editor.putBoolean("MessengerFound", MessengerFound);
                    editor.putString("MessengerDir", MessengerDir);
                    editor.commit();

                    // retrieve application preferences
                    appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    MessengerFound = appPreferences.getBoolean("MessengerFound", false);
                    MessengerDir = appPreferences.getString("MessengerDir", "");
                }
            }
        }
    }

    /**
     * Each onResume can start other activities (language picker, permissions, first-run settings)
     * but still continues below, so preferences and UI are loaded either way and refreshed again
     * when the user returns.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String LanguageSelected = appPreferences.getString("pref_language", "");
        // An empty pref_language is the default from getString, so a fresh install always lands on
        // LanguageActivity first.
        if (LanguageSelected.isEmpty())
        {
            startActivity(new Intent(MainActivity.this, LanguageActivity.class));
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            startActivity(new Intent(MainActivity.this, PermissionsActivity.class));
        }
        else
        {
            // The first-run settings screen is opened only once storage permission has been
            // granted, so the permission screen always comes before it.
            firstTime();
        }

        checkPrefs();
        initUI();

        // Posts one refresh after 1000 ms; the runnable does not re-post itself, so the labels
        // update once per onResume and again on button actions that call getWhatsApp_Stats.
        mHandler.postDelayed(mUpdateUITimerTask, 1000);
    }

    /**
     * pref_df_optimize acts as a master switch that must be true together with the per-app flag.
     * This method only ticks the "All" boxes and never unticks anything, so a box checked by hand
     * stays checked across resumes.
     */
    private void initUI()
    {
        if (pref_df_optimize && pref_df_optimize_wa)
        {
            chk_WhatsAppAll.setChecked(true);
        }

        if (pref_df_optimize && pref_df_optimize_fb)
        {
            chk_FBAll.setChecked(true);
        }

        if (pref_df_optimize && pref_df_optimize_fbm)
        {
            chk_MessengerAll.setChecked(true);
        }
    }

    /**
     * The key defaults to true, so the first call on a fresh install opens SettingsActivity and
     * stores false so later calls skip it.
     */
    private void firstTime()
    {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        pref_first_time = appPreferences.getBoolean("pref_first_time", true);
        SharedPreferences.Editor edit = appPreferences.edit();

        if (pref_first_time)
        {
            edit.putBoolean("pref_first_time", false);
            edit.commit();

            // Reads back the value just committed, which leaves the field false after the first
            // run.
            pref_first_time = appPreferences.getBoolean("pref_first_time", true);

            // show and set all settings prior to anything since this is first time
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Each handled item returns true to mark the event consumed; an unknown id falls through
        // to the superclass at the end.
        if (id == R.id.action_settings)
        {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));

            return true;
        }

        if (id == R.id.action_rate)
        {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.torlevo.ispeed"));
            MainActivity.this.startActivity(marketIntent);

            return true;
        }

        if (id == R.id.action_share)
        {
            String sharePlayStoreMsg = this.getResources().getString(R.string.lit_share_txt);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, sharePlayStoreMsg);
            share.setType("text/plain");
            startActivity(share);

            return true;
        }

        if (id == R.id.action_language)
        {
            startActivity(new Intent(MainActivity.this, LanguageActivity.class));

            return true;
        }

        if (id == R.id.action_help)
        {
            startActivity(new Intent(MainActivity.this, HelpActivity.class));

            return true;
        }

        if (id == R.id.action_contact_us)
        {
            try
            {
                showContactUs();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }

        if (id == R.id.action_exit)
        {
            // clear the activity stack; the EXIT extra makes the new instance finish
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // With the default launch mode, FLAG_ACTIVITY_CLEAR_TOP finishes this instance and any
            // activities above it and creates a new instance. That new instance sees EXIT in
            // onCreate and finishes too.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows an email address in the message, and the E-Mail button opens a mailto SENDTO intent to
     * the same address; Cancel only dismisses the dialog. The declared Exception is caught by the
     * caller in onOptionsItemSelected.
     */
    public void showContactUs() throws Exception
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.lit_contact_us));
        builder.setMessage(this.getResources().getString(R.string.pls_write) + "support@appmaker.example");
        builder.setIcon(R.drawable.cblogosmall);

        builder.setPositiveButton("E-Mail", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@appmaker.example", null));
                MainActivity.this.startActivity(i);
            }
        });
        builder.setNegativeButton(this.getResources().getString(R.string.lit_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Returns true below API 23, where permissions are granted at install time, and also when
     * context or permission is null. Only on API 23 and above with both arguments present does it
     * ask ActivityCompat for the runtime grant state.
     */
    public static boolean checkPermissions(Context context, String permission)
    {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || permission == null
                || ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On API 23 and above a missing storage permission sends the user to PermissionsActivity with
     * a toast instead of running. Below 23 the same warn-or-run choice is made without the check.
     */
    private void optTask()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkPermissions(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                if (pref_warn_full)
                {
                    new Class_Opt(MainActivity.this).execute();
                }
                else
                {
                    try
                    {
                        final String txt_full = this.getResources().getString(R.string.txt_fullwarning);
                        showWarning(txt_full, "full");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                Toast.makeText(MainActivity.this, this.getResources().getString(R.string.lit_perm_storage),
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, PermissionsActivity.class));
            }
        }
        else
        {
            if (pref_warn_full)
            {
                new Class_Opt(MainActivity.this).execute();
            }
            else
            {
                try
                {
                    final String txt_full = this.getResources().getString(R.string.txt_fullwarning);
                    showWarning(txt_full, "full");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs Class_Opt_Net at once when the user has opted out of the warning; otherwise showWarning
     * with tag "net" starts the same task after Proceed.
     */
    private void networkTask()
    {
        if (pref_warn_net)
        {
            new Class_Opt_Net(MainActivity.this).execute();
        }
        else
        {
            try
            {
                final String txt_network = this.getResources().getString(R.string.txt_networkwarning);
                showWarning(txt_network, "net");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with tag "wifi" and Class_Opt_WLess.
     */
    private void wlessTask()
    {
        if (pref_warn_wifi)
        {
            new Class_Opt_WLess(MainActivity.this).execute();
        }
        else
        {
            try
            {
                final String txt_warning = this.getResources().getString(R.string.txt_wifiwarning);
                showWarning(txt_warning, "wifi");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with tag "minimem" and Class_Mini_Mem.
     */
    private void minimem()
    {
        if (pref_warn_minimem)
        {
            new Class_Mini_Mem(MainActivity.this).execute();
        }
        else
        {
            try
            {
                final String txt_mem = this.getResources().getString(R.string.txt_memwarning);
                showWarning(txt_mem, "minimem");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with tag "miniram" and Class_Mini_Ram.
     */
    private void miniram()
    {
        if (pref_warn_miniram)
        {
            new Class_Mini_Ram(MainActivity.this).execute();
        }
        else
        {
            try
            {
                final String txt_ram = this.getResources().getString(R.string.txt_ramwarning);
                showWarning(txt_ram, "miniram");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the free/total storage of the data partition, total RAM, available RAM and its
     * percentage, and the WhatsApp size labels. It is posted on mHandler, so it runs on the UI
     * thread and may set views directly.
     */
    private final Runnable mUpdateUITimerTask = new Runnable()
    {
        public void run()
        {
            long mem_total = 0;
            long ram_total = -1;
            StatFs root_stat = new StatFs(Environment.getDataDirectory().getPath());
            // Re-reads the file system statistics for the same path so the figures are current
            // even though the StatFs object was just built.
            root_stat.restat(Environment.getDataDirectory().getPath());

            // The int-returning getters are stored in long variables, so the product below is
            // computed in long and does not overflow for partitions larger than 2 GB.
            long avail_blocks = root_stat.getAvailableBlocks();
            long block_size = root_stat.getBlockSize();

            // Bytes to whole megabytes, truncating. For example 500000 free blocks of 4096 bytes
            // are 2048000000 bytes, which gives 1953 MB and is shown as "1.907 GB".
            long mem_free = avail_blocks * block_size / 1048576;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // getBlockCountLong exists only from API 18, hence the guard; older devices show
                // "NA" for the total.
                long all_bc = root_stat.getBlockCountLong();
                long all_bs = root_stat.getBlockSize();

                mem_total = all_bc * all_bs / 1048576;
                txt_TotalMemory.setText(getResources().getString(R.string.lit_mem_temp) + getMBGBTb(mem_free) + "/" + getMBGBTb(mem_total));
            }
            else
            {
                txt_TotalMemory.setText(getResources().getString(R.string.lit_mem_temp) + getMBGBTb(mem_free) + "/NA");
            }

            // MemoryInfo.totalMem is available from API 16
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager1 = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                activityManager1.getMemoryInfo(mi);

                ram_total = mi.totalMem / 1048576;
                txt_TotalRAM.setText(getResources().getString(R.string.lit_ram_temp) + getMBGBTb(ram_total));
            }
            else
            {
                txt_TotalRAM.setText(getResources().getString(R.string.lit_ram_temp) + "NA");
            }

            // Queried again outside the version guard because availMem exists on all API levels,
            // unlike totalMem.
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager1 = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager1.getMemoryInfo(mi);
            // Available RAM in MB, which the label and the percentage describe too.
            long ram_avail = mi.availMem / 1048576;
            txt_live_ram.setText(getMBGBTb(ram_avail));

            // Ratio of available to total RAM, rounded by "%.0f". For example 1536 MB available of
            // 3840 MB total gives 0.4 * 100 = "40", which feeds both the progress animation and
            // the "%" label.
            String percent_ram = String.format("%.0f", (LongtoDouble(ram_avail) / LongtoDouble(ram_total) * 100));

            // ProgressBarAnimation is built with 25 as the start value and the parsed percentage
            // as the end, with a 1500 ms duration, on the circular bar whose maximum was set to
            // 100 in onCreate.
            ProgressBarAnimation anim_ram_avail = new ProgressBarAnimation(prg_circle01, 25, Integer.parseInt(percent_ram));
            anim_ram_avail.setDuration(1500);
            prg_circle01.startAnimation(anim_ram_avail);
            txt_live_ram_perct.setText(percent_ram + "%");

            // Also refreshes the WhatsApp option labels so they are filled even before the
            // WhatsApp panel is opened.
            getWhatsApp_Stats();
        }
    };

    /**
     * Takes megabytes. Above 999 MB the value is divided by 1024, so 1953 gives "1.907 GB" and
     * 1000 gives "0.977 GB".
     */
    private String getMBGBTb(long mb)
    {
        // The threshold is decimal but the divisor is 1024, matching storageGB's scheme one unit
        // higher.
        if (mb > 999)
        {
            // in GBs
            return String.format("%.3f", LongtoDouble(mb) / 1024) + " GB";
        }

        return Long.toString(mb) + " MB";
    }

    /**
     * Converts through the decimal string. The result equals a widening cast of value and is
     * never null.
     */
    private Double LongtoDouble(long value)
    {
        return Double.parseDouble("" + value);
    }

    /**
     * Shows a themed confirmation dialog with a "don't show again" checkbox. On Proceed, the
     * checkTag selects which pref_warn_* key to store (only when the box is ticked) and which task
     * to start; Cancel only dismisses. Callers pass string literals, which matters because a
     * switch on a null String throws.
     */
    public void showWarning(String message, final String checkTag) throws Exception
    {
        // A one-element array so the anonymous listeners, which can only capture effectively final
        // locals, can still change the ticked state.
        final Boolean[] pass_Checked = {false};
        View checkboxLayout = View.inflate(this, R.layout.cst_dialog_single_chkbox, null);
        CheckBox checkbox = (CheckBox) checkboxLayout.findViewById(R.id.checkbox22);
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton button, boolean check)
            {
                if (check)
                {
                    pass_Checked[0] = true;
                    Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.txt_dontshow),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    pass_Checked[0] = false;
                }
            }
        });

        // ContextThemeWrapper applies the myDialog style to this dialog only, without changing the
        // activity theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setTitle(this.getResources().getString(R.string.lit_warning));
        builder.setMessage(message);
        builder.setView(checkboxLayout);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        builder.setPositiveButton(this.getResources().getString(R.string.lit_proceed), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (checkTag)
                {
                    // Every case follows the same steps: when the box was ticked, commit the
                    // pref_warn_* key as true, read it back into its field so the next tap skips
                    // the dialog, then start the task. The task starts whether or not the box was
                    // ticked.
                    case "full":
                    {
                        if (pass_Checked[0])
                        {
                            // Uses appPreferences as last assigned, which is always the default
                            // shared preferences, so the key lands where checkPrefs reads it.
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_full", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_full = appPreferences.getBoolean("pref_warn_full", false);
                        }

                        new Class_Opt(MainActivity.this).execute();

                        break;
                    }

                    case "net":
                    {
                        if (pass_Checked[0])
                        {
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_net", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_net = appPreferences.getBoolean("pref_warn_net", false);
                        }

                        new Class_Opt_Net(MainActivity.this).execute();

                        break;
                    }

                    case "wifi":
                    {
                        if (pass_Checked[0])
                        {
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_wifi", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_wifi = appPreferences.getBoolean("pref_warn_wifi", false);
                        }

                        new Class_Opt_WLess(MainActivity.this).execute();

                        break;
                    }

                    case "minimem":
                    {
                        if (pass_Checked[0])
                        {
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_minimem", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_minimem = appPreferences.getBoolean("pref_warn_minimem", false);
                        }

                        new Class_Mini_Mem(MainActivity.this).execute();

                        break;
                    }

                    case "miniram":
                    {
                        if (pass_Checked[0])
                        {
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_miniram", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_miniram = appPreferences.getBoolean("pref_warn_miniram", false);
                        }

                        new Class_Mini_Ram(MainActivity.this).execute();

                        break;
                    }

                    case "whatsapp":
                    {
                        if (pass_Checked[0])
                        {
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_whatsapp", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_whatsapp = appPreferences.getBoolean("pref_warn_whatsapp", false);
                        }

                        // Rebuilt from the boxes at click time in the same index order as
                        // clearWhatsApp (0 All, 1 Backups, 2 Sent, 3 GIF, 4 Cache). The dialog is
                        // modal, so the boxes cannot change between the check in clearWhatsApp and
                        // this point.
                        Boolean[] WhappOpt = new Boolean[]{false, false, false, false, false};

                        WhappOpt[0] = chk_WhatsAppAll.isChecked();
                        WhappOpt[1] = chk_WhatsAppBkups.isChecked();
                        WhappOpt[2] = chk_WhatsAppSent.isChecked();
                        WhappOpt[3] = chk_WhatsAppGIF.isChecked();
                        WhappOpt[4] = chk_WhatsAppCache.isChecked();

                        new Class_Clear_WhatsApp(MainActivity.this, WhappOpt).execute();

                        break;
                    }

                    case "facebook":
                    {
                        if (pass_Checked[0])
                        {
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_facebook", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_facebook = appPreferences.getBoolean("pref_warn_facebook", false);
                        }

                        // Same index order as clearFacebook: 0 All, 1 Temp, 2 Cache.
                        Boolean[] FbOpt = new Boolean[]{false, false, false};
                        FbOpt[0] = chk_FBAll.isChecked();
                        FbOpt[1] = chk_FBTemp.isChecked();
                        FbOpt[2] = chk_FBCache.isChecked();

                        new Class_Clear_Facebook(MainActivity.this, FbOpt).execute();

                        break;
                    }

                    case "messenger":
                    {
                        if (pass_Checked[0])
                        {
                            SharedPreferences.Editor edit = appPreferences.edit();
                            edit.putBoolean("pref_warn_messenger", true);
                            edit.commit();

                            // retrieve application preferences
                            appPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            pref_warn_messenger = appPreferences.getBoolean("pref_warn_messenger", false);
                        }

                        // Same index order as clearMessenger: 0 All, 1 Temp, 2 Cache.
                        Boolean[] FbMOpt = new Boolean[]{false, false, false};
                        FbMOpt[0] = chk_MessengerAll.isChecked();
                        FbMOpt[1] = chk_MessengerTemp.isChecked();
                        FbMOpt[2] = chk_MessengerCache.isChecked();

                        new Class_Clear_Messenger(MainActivity.this, FbMOpt).execute();

                        break;
                    }
                }
            }
        });

        // Cancel stores nothing even if the checkbox was ticked, so the warning appears again next
        // time.
        builder.setNegativeButton(this.getResources().getString(R.string.lit_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
