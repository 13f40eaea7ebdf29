/*
 * Puts the fake device in a known state before each test: fixed RAM and storage figures, storage
 * permission, English as the saved language. It also routes AsyncTask background work to a cached
 * thread pool. A counter tracks runnables that have been submitted and not yet finished, and
 * runTasks and awaitBackgroundWork poll it, the first while also running the main looper. The
 * remaining helpers start MainActivity, register fake installed packages, write 2 KB files, and
 * click views or dialog buttons, idling the looper after each.
 */
package com.torlevo.ispeed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's part for every test: RAM and storage figures, storage permission, a chosen
 * language, and AsyncTasks run on real threads that the tests can wait for.
 */
public abstract class AppTestBase {
    /**
     * Bytes in a mebibyte (1024 × 1024), so the memory figures below read as MB.
     */
    static final long MB = 1048576L;

    /**
     * Each test gets a fresh directory, removed afterwards, for the app folders it creates.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared between the main thread and the pool threads, hence atomic.
     */
    private final AtomicInteger running = new AtomicInteger();
    private ExecutorService pool;

    @Before
    public void setUpDevice() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3072 MB total and 1536 MB available: exactly half free, which the tests expect as 1.5 GB
        // and "50%".
        mi.totalMem = 3072 * MB;
        mi.availMem = 1536 * MB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // 4096-byte blocks: 3906 MB in all, 1953 MB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        // Only write access is granted here. Call log access is granted or denied per test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without pref_language, MainActivity starts LanguageActivity, as LanguageTest shows. Both
        // values are committed before any activity is built.
        prefs().edit().putString("pref_language", "en").putBoolean("pref_first_time", false).commit();

        pool = Executors.newCachedThreadPool();
        // Each AsyncTask's background runnable passes through this lambda instead of the default
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The count rises on the submitting thread before the pool takes the task, so a poll
            // can never see 0 between submission and start.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopTasks() {
        // Interrupts any task still running so it does not outlive the test.
        pool.shutdownNow();
    }

    android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    MainActivity startMain() {
        // setup() drives create, start and resume; idle() then runs what those steps posted to the
        // main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        // Runs only what is due now on the paused main looper. The clock does not advance, so
        // delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the delayed figures refresh run. */
    static void idleFor(int millis) {
        // Advances the looper clock by millis and runs everything that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits, running the main looper as a device would, until every AsyncTask and the tasks that
     * their onPostExecute starts have ended, then runs the delayed refreshes.
     */
    void runTasks() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A two-minute cap, so a task that never ends fails the test's asserts instead of hanging.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            main.idle();
            // A zero count after one idle is checked once more. Idling may run an onPostExecute
            // that starts a new task, and the second check sees it.
            if (running.get() == 0) {
                main.idle();
                if (running.get() == 0) {
                    break;
                }
            }
            Thread.sleep(10);
        }
        // 3000 ms covers the delayed refreshes the screens post after a task.
        idleFor(3000);
    }

    /** Waits for the AsyncTasks' background work alone, leaving the main looper paused. */
    void awaitBackgroundWork() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // The looper is not idled, so onPostExecute stays queued. A test can then check the
        // background's effects before the UI reacts.
        while (running.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Checks that the task just started shows its progress dialog, waits for the tasks, and checks
     * that the dialog was dismissed.
     */
    Dialog runShownTask() throws InterruptedException {
        // It must be the ProgressDialog the task opened in onPreExecute, which is why this is
        // called right after the click that starts it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        runTasks();
        assertFalse(progress.isShowing());
        return progress;
    }

    void installApp(String packageName, File dataDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A null dataDir suits packages that a test only needs to be installed.
        info.applicationInfo.dataDir = dataDir == null ? null : dataDir.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static File file(File dir, String path) throws IOException {
        File f = new File(dir, path);
        // Creates any missing parent folders. Every file is 2048 zero bytes, so each counts as 2
        // KB in the size labels the tests check.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is another kind, such as a ProgressDialog.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    static void press(AlertDialog dialog, int which) {
        // getButton needs a dialog that has been shown; the idle runs what the click posted.
        dialog.getButton(which).performClick();
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }
}
