/*
 * Robolectric tests of where MainActivity leads. They cover the intent each menu item starts, the
 * text of the tips and help screens, and how settings defaults tick the main screen's checkboxes
 * and flags. They also cover the first-launch jump to settings and the permissions screen shown
 * when storage writing is denied. Most tests start MainActivity, read the next started intent from
 * its shadow, and build the target activity from that intent to check what it does.
 */
package com.torlevo.ispeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The screens that the main screen opens, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /**
     * Clicks the item, idles so posted work runs, then takes the next started intent off the
     * shadow's queue. The result is null when the item started nothing.
     */
    private Intent menu(MainActivity activity, int item) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(item);
        idle();
        return shadow.getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // getComponent() is null for implicit intents, so this is only used on explicit ones; the
        // rate, share and mail intents are checked by action instead.
        return intent.getComponent().getClassName();
    }

    @Test
    public void menuItemsOpenTheirScreensAndIntents() {
        MainActivity activity = startMain();

        assertEquals(SettingsActivity.class.getName(), target(menu(activity, R.id.action_settings)));
        assertEquals(LanguageActivity.class.getName(), target(menu(activity, R.id.action_language)));
        assertEquals(HelpActivity.class.getName(), target(menu(activity, R.id.action_help)));

        Intent rate = menu(activity, R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent's data URI carries the app's package name as its id query parameter.
        assertEquals("com.torlevo.ispeed", rate.getData().getQueryParameter("id"));

        Intent share = menu(activity, R.id.action_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.lit_share_txt), share.getStringExtra(Intent.EXTRA_TEXT));

        // Contact-us starts nothing at first; only accepting the alert it shows starts the SENDTO
        // mailto intent.
        assertNull(menu(activity, R.id.action_contact_us));
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        Intent exit = menu(activity, R.id.action_exit);
        assertEquals(MainActivity.class.getName(), target(exit));
        // The exit intent targets MainActivity again, and a MainActivity built from it is expected
        // to be finishing right after setup.
        MainActivity last = Robolectric.buildActivity(MainActivity.class, exit).setup().get();
        assertTrue(last.isFinishing());
    }

    @Test
    public void tipsAndHelpShowTheirText() {
        MainActivity activity = startMain();
        click(activity.img_btn_tips);
        Intent tips = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), target(tips));

        // The tips screen is built from the very intent the tips button started, so any extras it
        // carries are in place.
        TipsActivity shown = Robolectric.buildActivity(TipsActivity.class, tips).setup().get();
        assertEquals(app.getString(R.string.txt_tips), text(shown));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(app.getString(R.string.txt_help), text(help));
    }

    /**
     * Reads the first child of the content view, expected to be a ViewGroup wrapping a TextView.
     * HelpActivity is passed here too, so it must be a TipsActivity subtype.
     */
    private static String text(TipsActivity activity) {
        ViewGroup scroll = (ViewGroup) shadowOf(activity).getContentView();
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void defaultsSetInSettingsTickThatPanel() {
        // CheckBoxPreference.setChecked persists to the shared preferences MainActivity reads at
        // start. Of the three ticks, only pref_df_optimize_fb and pref_warn_wifi are expected to
        // show, as chk_FBAll and pref_warn_wifi.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("pref_df_optimize")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("pref_df_optimize_fb")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("pref_warn_wifi")).setChecked(true);

        MainActivity activity = startMain();

        assertTrue(activity.chk_FBAll.isChecked());
        assertFalse(activity.chk_WhatsAppAll.isChecked());
        assertFalse(activity.chk_MessengerAll.isChecked());
        assertTrue(activity.pref_warn_wifi);
        assertFalse(activity.pref_warn_net);
    }

    @Test
    public void firstLaunchOpensSettingsOnce() {
        // Removing pref_first_time makes the next start count as a first launch.
        prefs().edit().remove("pref_first_time").commit();
        MainActivity activity = startMain();
        assertEquals(SettingsActivity.class.getName(), target(shadowOf(activity).getNextStartedActivity()));

        // A second launch, with no intent and after idling, must start no activity, so settings
        // opens only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutStoragePermissionPermissionsOpensAndAsks() {
        // With storage writing denied, a first launch must open PermissionsActivity instead of
        // settings and keep pref_first_time at true.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs().edit().remove("pref_first_time").commit();
        MainActivity activity = startMain();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), target(intent));
        assertTrue(prefs().getBoolean("pref_first_time", true));

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertArrayEquals(PermissionsActivity.PERMISSIONS, request.requestedPermissions);
        // The four results line up by position with requestedPermissions; the activity is expected
        // to finish even though two are denied.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(permissions.isFinishing());
    }
}
