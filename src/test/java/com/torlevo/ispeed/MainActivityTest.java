/*
 * Drives MainActivity against the fake device from AppTestBase. It checks the figures and progress
 * ring after resume, which app buttons are enabled for the installed packages, and how warnings
 * with their "don't show again" box decide whether a clean starts at once. The clean-up tests
 * build throwaway app folders in the temporary directory, register their paths in preferences or
 * fields, run the tasks, and check which files survive. A file that must be kept sits next to
 * every file that must go, so that over-deleting fails the test.
 */
package com.torlevo.ispeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** The main screen's figures, warnings and cleaning tasks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Resolves the expected text in the test's current locale rather than hard-coding English.
     */
    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void figuresShowAfterResume() {
        MainActivity activity = startMain();
        // 90 is the ring's value before any figures arrive.
        assertEquals(90, activity.prg_circle01.getProgress());
        idleFor(1100);

        // 1953 and 3906 MB of storage are shown as GB with three decimals, for example 1953 / 1024
        // ≈ 1.907.
        assertEquals(string(R.string.lit_mem_temp) + String.format("%.3f", 1953 / 1024.0) + " GB/"
                + String.format("%.3f", 3906 / 1024.0) + " GB", activity.txt_TotalMemory.getText().toString());
        assertEquals(string(R.string.lit_ram_temp) + String.format("%.3f", 3.0) + " GB", activity.txt_TotalRAM.getText().toString());
        assertEquals(String.format("%.3f", 1.5) + " GB", activity.txt_live_ram.getText().toString());
        // 1536 of 3072 MB available is 50%.
        assertEquals("50%", activity.txt_live_ram_perct.getText().toString());

        // ProgressBarAnimation has moved the bar from its placeholder to the free share
        idleFor(2000);
        // The animation runs from 90 to the free share, 50, and ends within the 2000 ms advanced.
        assertEquals(50, activity.prg_circle01.getProgress());
    }

    @Test
    public void appButtonsFollowInstalledPackages() {
        installApp("com.whatsapp", null);
        installApp("com.facebook.orca", null);
        MainActivity activity = startMain();

        // Installing WhatsApp and Messenger enables their buttons; Facebook stays disabled because
        // its package is absent.
        assertTrue(activity.btn_WhatsApp.isEnabled());
        assertFalse(activity.btn_FB.isEnabled());
        assertTrue(activity.btn_Messenger.isEnabled());
        // Installed packages have "NA" stored for their folders, and no key at all is written for
        // the missing Facebook app.
        assertEquals("NA", prefs().getString("WhappDir", ""));
        assertEquals("NA", prefs().getString("MessengerDir", ""));
        assertFalse(prefs().contains("FBDir"));
        // Shown because no WhatsApp folder was registered for this run.
        assertTrue(ShadowToast.showedToast(string(R.string.lit_whapp_notfnd)));
    }

    @Test
    public void warningCancelRunsNothingAndDontShowAgainSkipsIt() throws Exception {
        MainActivity activity = startMain();

        click(activity.btn_clear_ram);
        android.support.v7.app.AlertDialog warning = latestAlert();
        assertTrue(warning.isShowing());
        // Cancel closes the warning, and the latest dialog is still the warning, so no
        // ProgressDialog was opened.
        press(warning, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(warning.isShowing());
        assertSame(warning, ShadowDialog.getLatestDialog());

        click(activity.btn_clear_ram);
        warning = latestAlert();
        ((CheckBox) warning.findViewById(R.id.checkbox22)).setChecked(true);
        // The toast appears as soon as the box is ticked, before any button is pressed.
        assertTrue(ShadowToast.showedToast(string(R.string.txt_dontshow)));
        press(warning, DialogInterface.BUTTON_POSITIVE);
        Dialog progress = runShownTask();
        // Confirming with the box ticked stores the flag, and the next click skips the warning.
        assertTrue(prefs().getBoolean("pref_warn_miniram", false));

        click(activity.btn_clear_ram);
        // The third click opens a new ProgressDialog straight away with no warning.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        runTasks();
    }

    private ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** The other app's main process is running with this pid. */
    private void runningProcess(String packageName, int pid) {
        // The process name and its package list both use the package name, so the app can map the
        // pid back to the package.
        shadowOf(activityManager()).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName})));
    }

    private static String dir(File folder) {
        // Folders are stored with a trailing slash because the app appends file names to them.
        return folder.getPath() + "/";
    }

    @Test
    public void clearMemoryEmptiesOtherAppsCacheAndKillsIt() throws Exception {
        File data = tmp.newFolder("other");
        file(data, "cache/images/a.bin");
        file(data, "files/keep.bin");
        installApp("com.example.other", data);
        runningProcess("com.example.other", 4321);
        // A true flag skips the confirmation, so a single click starts the task.
        prefs().edit().putBoolean("pref_warn_minimem", true).commit();
        MainActivity activity = startMain();

        click(activity.btn_clear_memory);
        runTasks();

        // The other app's process is killed by pid.
        assertTrue(ShadowProcess.wasKilled(4321));
        assertEquals(0, new File(data, "cache").list().length);
        // Only the cache folder is emptied; files elsewhere in the app's data stay.
        assertTrue(new File(data, "files/keep.bin").exists());
        // killBackgroundProcesses was also called for the package.
        assertEquals("com.example.other", shadowOf(activityManager()).getBackgroundPackage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clearRamEmptiesOtherAppsCacheAndKillsIt() throws Exception {
        File data = tmp.newFolder("other");
        file(data, "cache/a.bin");
        installApp("com.example.other", data);
        runningProcess("com.example.other", 4321);
        prefs().edit().putBoolean("pref_warn_miniram", true).commit();
        MainActivity activity = startMain();

        click(activity.btn_clear_ram);
        runTasks();

        assertTrue(ShadowProcess.wasKilled(4321));
        assertEquals(0, new File(data, "cache").list().length);
        assertEquals("com.example.other", shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void optimizeRunsToItsEndThenCleansTickedPanels() throws Exception {
        File data = tmp.newFolder("other");
        file(data, "cache/a.bin");
        installApp("com.example.other", data);
        runningProcess("com.example.other", 4321);
        File wa = tmp.newFolder("WhatsApp");
        File current = file(wa, "databases/msgstore.db.crypt12");
        File backup = file(wa, "databases/msgstore-2020-01-01.1.db.crypt12");
        File sent = file(wa, "media/whatsapp images/sent/a.jpg");
        File noMedia = file(wa, "media/whatsapp animated gifs/.nomedia");
        File waCache = file(wa, "cache/w/c.bin");
        File fb = tmp.newFolder("fb_temp");
        File fbCache = file(fb, "cache/c.bin");
        // Stored before startMain so that MainActivity reads these folders when it starts.
        prefs().edit().putString("WhappDir", dir(wa)).putString("FBDir", dir(fb)).commit();
        MainActivity activity = startMain();

        // Ticking WhatsApp All makes the optimize run clean that panel. Facebook is left unticked,
        // so its cache must survive.
        click(activity.chk_WhatsAppAll);
        click(activity.btn_optimize);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        runShownTask();

        assertTrue(ShadowProcess.wasKilled(4321));
        // storageGB divides by 1048576 and adds " GB"; 2000000 / 1048576 ≈ 1.907.
        assertEquals(String.format("%.3f", 2000000 / 1048576.0) + " GB", new Class_Opt(activity).storageGB(2000000));
        assertEquals(0, new File(data, "cache").list().length);
        assertFalse(backup.exists());
        assertFalse(sent.exists());
        assertFalse(waCache.exists());
        // The current database and the .nomedia marker must survive a full WhatsApp clean.
        assertTrue(current.exists());
        assertTrue(noMedia.exists());
        assertTrue(fbCache.exists());
        // The toast confirms that the WhatsApp cache was deleted.
        assertTrue(ShadowToast.showedToast(string(R.string.lit_wa_cache_del)));
    }

    @Test
    public void panelsOpenAndCloseAndAllExcludesSingleBoxes() {
        MainActivity activity = startMain();
        View[] panels = {activity.draw_WhatsApp, activity.draw_FB, activity.draw_Messenger};
        View[] buttons = {activity.btn_WhatsApp, activity.btn_FB, activity.btn_Messenger};
        // Column 0 of each row is the panel's All box, and the rest are its single boxes.
        CheckedTextView[][] boxes = {
                {activity.chk_WhatsAppAll, activity.chk_WhatsAppBkups, activity.chk_WhatsAppSent, activity.chk_WhatsAppGIF, activity.chk_WhatsAppCache},
                {activity.chk_FBAll, activity.chk_FBTemp, activity.chk_FBCache},
                {activity.chk_MessengerAll, activity.chk_MessengerTemp, activity.chk_MessengerCache}};
        for (int p = 0; p < panels.length; p++) {
            click(buttons[p]);
            assertEquals(View.VISIBLE, panels[p].getVisibility());

            CheckedTextView all = boxes[p][0];
            // Every single box is ticked first, so that ticking All can be seen to clear them.
            for (int i = 1; i < boxes[p].length; i++) {
                click(boxes[p][i]);
            }
            click(all);
            assertTrue(all.isChecked());
            for (int i = 1; i < boxes[p].length; i++) {
                assertFalse(boxes[p][i].isChecked());
            }
            // Ticking any single box unticks All and leaves the singles ticked before it.
            for (int i = 1; i < boxes[p].length; i++) {
                click(boxes[p][i]);
                assertFalse(all.isChecked());
                assertTrue(boxes[p][i].isChecked());
            }
            // Unticking one single box leaves the others as they were.
            click(boxes[p][1]);
            assertFalse(boxes[p][1].isChecked());
            assertTrue(boxes[p][2].isChecked());

            click(buttons[p]);
            // Closing is animated; after 300 ms the panel is GONE.
            idleFor(300);
            assertEquals(View.GONE, panels[p].getVisibility());
        }
    }

    @Test
    public void panelWithNothingTickedOnlyAsks() {
        MainActivity activity = startMain();
        for (View clear : new View[]{activity.btn_WhatsApp_sub, activity.btn_FB_sub, activity.btn_Messenger_sub}) {
            // Resetting makes the latest toast the one this click produced.
            ShadowToast.reset();
            click(clear);
            assertEquals(string(R.string.lit_sel_opt), ShadowToast.getTextOfLatestToast());
            // With nothing ticked, only a toast appears and no dialog opens.
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void whatsAppPanelDeletesTickedItemsOnly() throws Exception {
        installApp("com.whatsapp", null);
        File wa = tmp.newFolder("WhatsApp");
        File current = file(wa, "databases/msgstore.db.crypt12");
        File backup = file(wa, "databases/msgstore-2020-01-01.1.db.crypt12");
        File[] sent = {file(wa, "media/whatsapp images/sent/a.jpg"), file(wa, "media/whatsapp video/sent/b.mp4"),
                file(wa, "media/whatsapp animated gifs/sent/c.gif"), file(wa, "media/whatsapp audio/sent/d.mp3"),
                file(wa, "media/whatsapp voice/sent/e.opus"), file(wa, "media/whatsapp documents/sent/f.pdf")};
        File gif = file(wa, "media/whatsapp animated gifs/g.gif");
        File noMedia = file(wa, "media/whatsapp animated gifs/.nomedia");
        File cache = file(wa, "cache/h.bin");
        MainActivity activity = startMain();
        // Set after startMain, both in the pref and in the activity's field, which is the value
        // the panel reads here.
        prefs().edit().putString("WhappDir", dir(wa)).commit();
        activity.WhappDir = dir(wa);

        click(activity.btn_WhatsApp);
        // The backup label shows one 2 KB file. The GIF label shows 4 KB, which equals the two
        // files sitting directly in the animated gifs folder (g.gif and .nomedia), with c.gif one
        // level down in sent.
        assertEquals(string(R.string.lit_init_whapp_bkp1) + "2 KB", activity.chk_WhatsAppBkups.getText().toString());
        assertEquals(string(R.string.lit_init_whapp_gif1) + "4 KB", activity.chk_WhatsAppGIF.getText().toString());
        click(activity.chk_WhatsAppBkups);
        click(activity.chk_WhatsAppSent);
        click(activity.btn_WhatsApp_sub);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        awaitBackgroundWork();
        // The backup is already gone once the background work ends, before onPostExecute has run.
        assertFalse(backup.exists());
        runTasks();

        assertFalse(backup.exists());
        for (File f : sent) {
            assertFalse(f.getPath(), f.exists());
        }
        assertTrue(current.exists());
        assertTrue(gif.exists());
        assertTrue(noMedia.exists());
        // The GIF and cache boxes were not ticked, so their files stay.
        assertTrue(cache.exists());
        // After the clean, the Sent label goes back to its initial text.
        assertEquals(string(R.string.lit_init_whapp_sent), activity.chk_WhatsAppSent.getText().toString());
    }

    @Test
    public void facebookPanelDeletesTickedCacheOnly() throws Exception {
        File fb = tmp.newFolder("fb_temp");
        File temp = file(fb, "t.tmp");
        File cache = file(fb, "cache/c.bin");
        installApp("com.facebook.katana", null);
        // Skips the Facebook warning so a single click starts the clean.
        prefs().edit().putBoolean("pref_warn_facebook", true).commit();
        MainActivity activity = startMain();
        // The folder is set after startMain, so it is read when the clean runs, not at startup.
        prefs().edit().putString("FBDir", dir(fb)).commit();
        // The app's own default preferences file, which the Facebook clean must leave in place.
        File settings = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        assertTrue(settings.exists());

        click(activity.chk_FBCache);
        click(activity.btn_FB_sub);
        awaitBackgroundWork();
        // The ticked cache file is deleted in the background step.
        assertFalse(cache.exists());
        runTasks();

        assertFalse(cache.exists());
        // Temp was not ticked, so its file stays.
        assertTrue(temp.exists());
        assertTrue(settings.exists());
        assertTrue(ShadowToast.showedToast(string(R.string.lit_fb_cache_del)));
    }

    @Test
    public void messengerPanelDeletesTickedTempFiles() throws Exception {
        File messenger = tmp.newFolder("orca_temp");
        File temp = file(messenger, "t.tmp");
        File nested = file(messenger, "voice/v.bin");
        File elsewhere = file(tmp.getRoot(), "elsewhere.bin");
        // The folder and the warning flag are stored before startMain, so one click starts the
        // clean.
        prefs().edit().putString("MessengerDir", dir(messenger)).putBoolean("pref_warn_messenger", true).commit();
        MainActivity activity = startMain();

        click(activity.chk_MessengerTemp);
        click(activity.btn_Messenger_sub);
        awaitBackgroundWork();
        assertFalse(temp.exists());
        runTasks();

        assertFalse(temp.exists());
        // The temp clean also reaches files in subfolders.
        assertFalse(nested.exists());
        assertTrue(messenger.exists());
        // The folder itself and files outside it are kept.
        assertTrue(elsewhere.exists());
        assertTrue(ShadowToast.showedToast(string(R.string.lit_del_junk)));
        // Class_Clear_Messenger formats storage the same way as Class_Opt. A null second
        // constructor argument is enough for this call.
        assertEquals(String.format("%.3f", 2000000 / 1048576.0) + " GB", new Class_Clear_Messenger(activity, null).storageGB(2000000));
    }
}
