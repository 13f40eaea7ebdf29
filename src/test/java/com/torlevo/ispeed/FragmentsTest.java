/*
 * Hosts CoreActivity and MainFragment fragments in android.R.id.content of a started MainActivity
 * and drives them. CoreActivity's list is filled after a delay, so coreList advances the clock
 * before reading rows. CallLogProvider is registered under the call log authority and keeps only a
 * row count, so deleting calls is observed as that count dropping. WhatsApp folders are set
 * through CoreActivity's static fields, which resetStatics clears after each test.
 */
package com.torlevo.ispeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The earlier version's fragments, hosted by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest extends AppTestBase {

    /** Stands in for the system's call log provider: rows held in memory. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Starts at three calls; query reports this many rows, and delete lowers it.
         */
        int rows = 3;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the _ID column is provided, one row per call, with ids 0 to rows − 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID});
            for (int i = 0; i < rows; i++) {
                cursor.addRow(new Object[]{i});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A null selection deletes every row and any other selection deletes none. The erase
            // test passes only if the whole log is deleted without a selection.
            int deleted = selection == null ? rows : 0;
            rows -= deleted;
            return deleted;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity host;

    @After
    public void resetStatics() {
        // Static fields outlive a test, so a folder set in one test would otherwise leak into the
        // next.
        CoreActivity.WhappFound = false;
        CoreActivity.WhappDir = null;
    }

    private <T extends Fragment> T host(T fragment) {
        host = startMain();
        // commitNow attaches the fragment synchronously, so its views exist when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private ListView coreList() {
        host(new CoreActivity());
        // The spinner shows at once, before the delayed list fill has run.
        assertEquals(View.VISIBLE, host.findViewById(R.id.appprogress).getVisibility());
        // 900 ms lets the posted list fill run and the spinner hide.
        idleFor(900);
        return (ListView) host.findViewById(R.id.listView);
    }

    private static void row(ListView list, int position) {
        // The view may be null; the id passed is the position.
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void coreListsFiguresAndActions() {
        ListView list = coreList();

        assertEquals(10, list.getCount());
        // These are AppTestBase's figures: 1953 of 3906 MB storage and 1536 of 3072 MB RAM.
        // Expected text goes through CoreActivity's own formatters, so the test does not hard-code
        // the number format.
        assertEquals("Available Memory: " + CoreActivity.memoryGB(1953) + "/" + CoreActivity.memoryGB(3906), list.getItemAtPosition(0));
        assertEquals("Available RAM: " + CoreActivity.ramGB(1536) + "/" + CoreActivity.ramGB(3072), list.getItemAtPosition(1));
        assertEquals("=> Clear Memory", list.getItemAtPosition(2));
        assertEquals("=> Clear RAM", list.getItemAtPosition(3));
        assertEquals("=> Clear Call History", list.getItemAtPosition(4));
    }

    @Test
    public void coreErasesCallHistoryAfterConfirmation() throws Exception {
        // Registering under CallLog.AUTHORITY sends the app's call log queries and deletes to this
        // provider.
        CallLogProvider calls = Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY).get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG);
        ListView list = coreList();

        row(list, 4);
        AlertDialog confirm = latestAlert();
        // Opening the confirmation must delete nothing.
        assertEquals(3, calls.rows);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        runShownTask();

        assertEquals(0, calls.rows);
        // Afterwards the count label reads 0, and the toast reports the three rows deleted.
        assertEquals(app.getString(R.string.txt_ClearCalls_sub) + " 0", ((TextView) host.findViewById(R.id.txt_clearCalls_sub)).getText().toString());
        assertTrue(ShadowToast.showedToast("3" + app.getString(R.string.lit_calls_deleted)));
    }

    @Test
    public void coreAsksForCallLogPermission() {
        // With the permission denied, tapping row 4 starts PermissionsActivity instead of asking
        // for confirmation.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
        ListView list = coreList();

        row(list, 4);

        assertEquals(PermissionsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coreDeletesWhatsAppBackupsAndSentItems() throws Exception {
        File wa = tmp.newFolder("WhatsApp");
        // The current database must survive, while the dated backup beside it is what counts as a
        // backup.
        File current = file(wa, "databases/msgstore.db.crypt12");
        File backup = file(wa, "databases/msgstore-2020-01-01.1.db.crypt12");
        File image = file(wa, "media/whatsapp images/sent/a.jpg");
        File doc = file(wa, "media/whatsapp documents/sent/b.pdf");
        // A GIF outside any sent folder, which the sent-items clean must leave alone.
        File gif = file(wa, "media/whatsapp animated gifs/g.gif");
        CoreActivity.WhappFound = true;
        // The trailing slash matters because the folder is used as a path prefix.
        CoreActivity.WhappDir = wa.getPath() + "/";
        ListView list = coreList();
        // One backup file of 2048 bytes gives "1 ... 2 KB".
        assertEquals("=> Clear 1 WhatsApp Backups- 2 KB", list.getItemAtPosition(5));

        row(list, 5);
        // Checked straight after the press with no runTasks, so this delete happens without a
        // background task.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(backup.exists());
        assertTrue(current.exists());

        row(list, 6);
        AlertDialog sent = latestAlert();
        ((CheckBox) sent.findViewById(R.id.chkbox_dialog01)).setChecked(true);
        press(sent, DialogInterface.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertFalse(doc.exists());
        // Only files in sent folders are removed; the GIF one level up stays.
        assertTrue(gif.exists());

        // leaving the screen before the posted list refreshes run
        Fragment core = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The test passes only if the refreshes still posted for the list run without throwing
        // once the fragment is gone.
        host.getSupportFragmentManager().beginTransaction().remove(core).commitNow();
        idleFor(1100);
    }

    @Test
    public void coreClearMemoryAndRamRowsRunTheirTasks() throws Exception {
        File data = tmp.newFolder("other");
        installApp("com.example.other", data);
        ListView list = coreList();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // Rows 2 and 3 are Clear Memory and Clear RAM. The cache file is written again each pass
        // because the first pass empties the folder.
        for (int position : new int[]{2, 3}) {
            file(data, "cache/a.bin");
            row(list, position);
            runShownTask();
            assertEquals(0, new File(data, "cache").list().length);
            // Robolectric records the last package passed to killBackgroundProcesses.
            assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        }
    }

    @Test
    public void mainFragmentShowsFiguresAndRunsItsTasks() throws Exception {
        File data = tmp.newFolder("other");
        File cached = file(data, "cache/a.bin");
        installApp("com.example.other", data);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network while Wi-Fi is on. button3 then turns Wi-Fi off, and button2 reports
        // that there is no internet.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        MainFragment fragment = host(new MainFragment());
        View view = fragment.getView();
        // 1100 ms lets the posted figure refresh run.
        idleFor(1100);

        // 1536 MB available RAM shows as 1.500, and the 1953 MB free storage as 1953 / 1024.
        assertEquals(String.format("%.3f", 1.5), ((TextView) view.findViewById(R.id.textView10)).getText().toString());
        assertEquals("GB RAM", ((TextView) view.findViewById(R.id.textView5)).getText().toString());
        assertEquals(String.format("%.3f", 1953 / 1024.0), ((TextView) view.findViewById(R.id.textView11)).getText().toString());
        // The hosting activity's spinner is hidden once the figures are in.
        assertEquals(View.GONE, host.findViewById(R.id.appprogress).getVisibility());

        click(view.findViewById(R.id.button3));
        runTasks();
        assertFalse(wifi.isWifiEnabled());

        click(view.findViewById(R.id.button2));
        runTasks();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.lit_no_int)));

        click(view.findViewById(R.id.button));
        runTasks();
        // The main button empties other apps' cache folders.
        assertFalse(cached.exists());
    }
}
