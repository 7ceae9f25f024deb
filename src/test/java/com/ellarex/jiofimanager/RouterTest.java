/*
 * Robolectric tests that start a RouterStandIn HTTP server playing one router model and point the
 * JVM's HTTP proxy at it. They then turn Wi-Fi on, build MainActivity, and check what the
 * dashboard, devices list and Wi-Fi form show or send. open tears down the previous server and
 * pauses the previous activity before building a new one. stop clears the proxy properties after
 * each test, so later tests reach no old server. nextPoll advances the looper clock 10 seconds to
 * bring on the app's next poll.
 */
package com.ellarex.jiofimanager;

import static com.ellarex.jiofimanager.AppRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import router.RouterStandIn;

/** The dashboard, its errors, the devices screen and the Wi-Fi change, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * The order matters: dashboardShowsEachModelsData expects its rows in this same order.
     */
    private static final String[] MODELS = {"M2S", "JMR540", "JMR1140"};
    private static final String LOGIN_FAILED = "Something happened while we were logging in.";
    private RouterStandIn router;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /** Starts the stand-in as the model (none for null), Wi-Fi on, then the app. */
    private void open(String model) throws Exception {
        // Stopping first lets loops call open repeatedly, each call replacing the server from the
        // last one.
        stop();
        if (model != null) {
            // Port 0 lets the OS pick a free port, which useAsProxy then publishes in the proxy
            // properties.
            router = new RouterStandIn(model, 0, "administrator", "administrator");
            router.useAsProxy();
        }
        AppRun.wifi(true);
        if (controller != null) controller.pause(); // the last run stops polling, as on leaving it
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        if (router != null) router.stop();
        router = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String text(int id) {
        return AppRun.text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the dialog on screen, once one shows. */
    private String dialogMessage(int id) {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return AppRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    private void nextPoll() {
        // Advances only the main looper's clock, so delayed posts such as the poll timer fire
        // without waiting 10 real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void dashboardShowsEachModelsData() throws Exception {
        // Each row lines up with MODELS by index: bandwidth, gateway IP, DNS address and device
        // name.
        String[][] expected = {
                {"5 MHz", "192.168.1.1", "http://jiofi.local.html/", "M2S-Router"},
                {"20 MHz", "192.168.225.1", "http://jiofi.local.html", "JMR540-Router"},
                {"5 MHz", "192.168.225.1", "http://jiofi.local.html", "JMR1140-Router"}};
        for (int i = 0; i < MODELS.length; i++) {
            String model = MODELS[i];
            open(model);
            assertTrue(model, runUntil(() -> text(R.id.productId).equals(model), 5000));
            CircularProgressBar ring = activity.findViewById(R.id.circularProgressBar);
            assertTrue(runUntil(() -> ring.getProgress() == 85f, 3000));
            assertEquals("85%", text(R.id.batteryView));
            assertEquals("Discharging", text(R.id.batteryStatus));
            // These are the server's byte counters divided by 1048576: 734003200 gives 700.00 and
            // 3221225472 gives 3072.00.
            assertEquals("700.00 MB", text(R.id.uploadedView));
            assertEquals("3072.00 MB", text(R.id.downloadedView));
            // The count is 2 because only connected devices count; the server's third device is
            // disconnected.
            assertEquals("2", text(R.id.devicesView));
            assertEquals("Connected", text(R.id.connectionStatus));
            // The value depends on how long the server has run, so only the hh:mm:ss shape is
            // checked.
            assertTrue(text(R.id.connectionTime).matches("\\d\\d:\\d\\d:\\d\\d"));
            assertEquals(expected[i][0], text(R.id.bandwidth));
            assertEquals(expected[i][1], text(R.id.gatewayIp));
            assertEquals(expected[i][2], text(R.id.dnsAddress));
            assertEquals(expected[i][3], text(R.id.deviceName));
        }
    }

    @Test
    public void dashboardErrorsShowOneDialogAtATime() throws Exception {
        open("MR999");
        assertEquals("Your device MR999 is not supported.", dialogMessage(R.id.fail_message));
        // After another poll and a second of running, exactly one dialog has still been shown, so
        // repeated failures must not stack dialogs.
        nextPoll();
        runUntil(() -> false, 1000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // With no server and the proxy cleared, the app's requests reach no router, and it reports
        // that no JioFi is connected.
        open(null);
        assertEquals("It looks like you are not connected to a JioFi Device.", dialogMessage(R.id.fail_message));

        // The app shows one failure dialog at a time, so this one is dismissed to let the next
        // failure show its own.
        ShadowDialog.getLatestDialog().dismiss();
        open("M2S");
        router.stop(); // nothing answers at the proxy's port any more
        nextPoll();
        assertEquals("Something went terribly wrong.", dialogMessage(R.id.fail_message));
    }

    @Test
    public void dnsAddressOpensTheRoutersPage() {
        // Built without open, so no server runs; the tap alone must start a view intent for the
        // router's page.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.dnsAddress).performClick();
        assertEquals("http://jiofi.local.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void devicesScreenListsEachModelsConnectedDevices() throws Exception {
        for (String model : MODELS) {
            open(model);
            AppRun.select(activity, R.id.connectedDevices);
            RecyclerView list = activity.findViewById(R.id.deviceListRecycler);
            // Two rows for every model: JMR1140's device list also carries the disconnected
            // device, which the app must leave out.
            assertTrue(model, runUntil(() -> list.getChildCount() == 2, 5000));
            assertEquals("2 Active Devices", text(R.id.totalDevices));
            View laptop = list.getChildAt(0), phone = list.getChildAt(1);
            assertEquals("Linux-PC", AppRun.text(laptop, R.id.deviceName));
            assertEquals("192.168.1.2", AppRun.text(laptop, R.id.deviceIp));
            assertEquals("3C:A9:F4:10:22:01", AppRun.text(laptop, R.id.deviceMac));
            // The icon is checked by the drawable resource it was created from: laptop for the PC
            // entry, phone for the handset.
            assertEquals(R.drawable.laptop, shadowOf(((ImageView) laptop.findViewById(R.id.deviceImage)).getDrawable()).getCreatedFromResId());
            assertEquals("Redmi-Note", AppRun.text(phone, R.id.deviceName));
            assertEquals(R.drawable.phone, shadowOf(((ImageView) phone.findViewById(R.id.deviceImage)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void devicesCountIsWorded() throws Exception {
        open("JMR1140");
        AppRun.select(activity, R.id.connectedDevices);
        assertTrue(runUntil(() -> text(R.id.totalDevices).equals("2 Active Devices"), 5000));
        router.devices.remove(0);
        nextPoll();
        // The poll's rows reach the shown list only on the main thread, with its result.
        RecyclerView list = activity.findViewById(R.id.deviceListRecycler);
        long end = System.currentTimeMillis() + 1000;
        while (list.getAdapter().getItemCount() == 2 && System.currentTimeMillis() < end) Thread.sleep(10);
        // The busy-wait runs in real time without the looper, so the fetch may finish but its
        // result cannot yet be applied, and the adapter still holds 2 items.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(runUntil(() -> text(R.id.totalDevices).equals("1 Active Device"), 5000));
        router.devices.remove(0);
        nextPoll();
        // With both connected devices gone, the wording is plural again: 0 takes "Devices" and
        // only 1 takes the singular.
        assertTrue(runUntil(() -> text(R.id.totalDevices).equals("0 Active Devices"), 5000));
    }

    /** Runs the app until the stand-in has had no request for 300 ms. */
    private void settle() {
        int seen;
        do {
            seen = router.requests;
            // A pass that sees any new request forces another pass, so settle ends on the first
            // 300 ms pass that adds none.
            runUntil(() -> false, 300);
        } while (seen != router.requests);
    }

    @Test
    public void pauseAndResumeKeepOnePollingLoop() throws Exception {
        for (int screen : new int[]{R.id.menuHome, R.id.connectedDevices}) {
            open("JMR1140");
            AppRun.select(activity, screen);
            nextPoll(); // the replaced screen's last run, if any
            settle();
            int before = router.requests;
            nextPoll();
            settle();
            // perPoll is the request count of one poll cycle on this screen, measured between two
            // quiet periods.
            int perPoll = router.requests - before;
            // If pausing and resuming inside one interval started a second loop, the next poll
            // would cost twice perPoll, for example 6 requests instead of 3.
            controller.pause().resume(); // within the 10 s
            settle();
            before = router.requests;
            nextPoll();
            settle();
            assertEquals(perPoll, router.requests - before);
        }
    }

    private void changeWifi(String ssid, String password) {
        AppRun.select(activity, R.id.wifiPassword);
        ((EditText) activity.findViewById(R.id.wifi_ssid)).setText(ssid);
        ((EditText) activity.findViewById(R.id.wifi_password)).setText(password);
        activity.findViewById(R.id.save_button).performClick();
    }

    @Test
    public void wifiChangeReachesEachModel() throws Exception {
        for (String model : MODELS) {
            open(model);
            changeWifi("Office-" + model, "office-key-1");
            assertEquals(model, "Restart your JioFi to apply changes.", dialogMessage(R.id.success_message));
            // The success dialog must follow the server actually storing the new name and key.
            assertEquals("Office-" + model, router.ssid);
            assertEquals("office-key-1", router.key);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.success_button).performClick();
            assertTrue(!dialog.isShowing());
        }
    }

    @Test
    public void wrongWebLoginIsRefusedWithTheLoginDialog() throws Exception {
        // Stores a wrong web password before any activity starts, so every login attempt that
        // follows fails.
        RuntimeEnvironment.getApplication().getSharedPreferences("JioFiData", 0).edit().putString("WebPassword", "wrong").commit();
        for (String model : MODELS) {
            open(model);
            changeWifi("Office", "office-key-1");
            assertEquals(model, LOGIN_FAILED, dialogMessage(R.id.fail_message));
            // The Wi-Fi name keeps its initial value, so the refused login sent no change.
            assertEquals("JioFi_Home", router.ssid);
            ShadowDialog.getLatestDialog().dismiss();
        }
        open("JMR540");
        // JMR540's devices page also requires a login, so opening the devices screen shows the
        // same failure.
        AppRun.select(activity, R.id.connectedDevices);
        assertEquals(LOGIN_FAILED, dialogMessage(R.id.fail_message));
    }

    @Test
    public void wifiInputIsCheckedBeforeSending() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // Wi-Fi off: no poll
        changeWifi("Office", "");
        assertEquals("Fields can't be empty", ShadowToast.getTextOfLatestToast());
        // A 5-character password is below the 8-character minimum and gets its own toast.
        changeWifi("Office", "short");
        assertEquals("Password can't be less than 8 digits", ShadowToast.getTextOfLatestToast());
        runUntil(() -> false, 500);
        // Half a second later there is still no dialog, so neither bad input led to a request.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
