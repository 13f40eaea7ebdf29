/*
 * Robolectric tests of the main screen's fix-network and fix-Wi-Fi buttons. Each test fakes the
 * Wi-Fi or mobile network state through the shadow ConnectivityManager and starts MainActivity.
 * proceed then clicks the button, confirms the alert that follows and runs the task. Last, the
 * test checks whether Wi-Fi ended up enabled or whether the no-internet toast appeared.
 */
package com.torlevo.ispeed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Fix network and fix Wi-Fi, each behind its warning. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest extends AppTestBase {

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the TYPE_WIFI entry with a NetworkInfo whose detailed and coarse states agree,
        // either both CONNECTED or both DISCONNECTED; the 0 is the subtype and true marks it
        // available.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void proceed(MainActivity activity, boolean network) throws Exception {
        click(network ? activity.btn_FixNetwork : activity.btn_FixWifi);
        // The positive button is pressed on the newest alert before runShownTask, so the task is
        // only run once the warning has been accepted.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        runShownTask();
    }

    @Test
    public void fixWifiReconnectsWhenConnected() throws Exception {
        setWifi(true);
        // Wi-Fi starts switched off while the network reports connected, so an enabled radio
        // afterwards can only come from the task.
        wifi().setWifiEnabled(false);
        MainActivity activity = startMain();

        proceed(activity, false);

        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void fixWifiLeavesItOffWhenNotConnected() throws Exception {
        // The reverse setup: the radio starts on and the network reports disconnected, and the
        // task is expected to leave it off.
        setWifi(false);
        wifi().setWifiEnabled(true);
        MainActivity activity = startMain();

        proceed(activity, false);

        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void fixNetworkRunsToItsEnd() throws Exception {
        MainActivity activity = startMain();

        proceed(activity, true);

        // With the default network setup, a full run must not show the lit_no_int toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.lit_no_int)));
    }

    @Test
    public void fixNetworkWithoutMobileNetworkSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile NetworkInfo at all, the fix-network task is expected to report lit_no_int
        // by toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MainActivity activity = startMain();

        proceed(activity, true);

        assertTrue(ShadowToast.showedToast(app.getString(R.string.lit_no_int)));
    }
}
