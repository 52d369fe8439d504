/*
 * Runs one test per job, driving MainActivity and dashboard under Robolectric through the Device
 * helpers against a local ApiServer on HTTPS. One server is held in a static field, started before
 * the class and stopped after it. The server keeps the devices whose dashboard page was fetched in
 * the DEVICES file, and this decides whether a device counts as known. Some tests swap in a
 * PausedExecutorService so that background answers arrive only when the test releases them.
 */
package com.obratec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.ApiServer;

/** One test a job of ../shared/JOBS.md, through the app against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JobsTest {

    /**
     * Every ApiServer made here, including the one that job3 restarts, reads and writes this same
     * file, so known devices survive a restart.
     */
    private static final File DEVICES = new File("target/test-devices.properties");
    private static ApiServer api;

    @BeforeClass
    public static void startApi() throws Exception {
        // Clears devices recorded by an earlier run, because a device that is already known would
        // open the dashboard and break job1's check that nothing starts.
        DEVICES.delete();
        api = new ApiServer(DEVICES);
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Reads the title of the most recent AlertDialog. job3 polls this until the send-error dialog
     * follows the phone-error one.
     */
    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** An unknown device, past its check, asks the code for phone. */
    private static MainActivity askCode(String device, String phone) throws Exception {
        MainActivity activity = Device.start(device);
        Device.awaitCheck(activity);
        Device.enter(activity, R.id.txt_TP_Number, phone, R.id.button);
        // Returns only once received_tp is set, which these tests take as the code request's
        // answer having arrived.
        Device.waitFor(() -> activity.received_tp != null);
        return activity;
    }

    private static dashboard openDashboard(String phone, String mac) {
        // The auth value is the same one job2 expects MainActivity to pass on for a known device.
        Intent intent = new Intent().putExtra("hexa_auth_TP", "dfdgw34yf3hrgfda54jfjnfe")
                .putExtra("Hexadata_tp", phone).putExtra("Hexadata_MAC", mac);
        // setup runs onCreate through onResume, so loadUrl has already been called when this
        // returns.
        return Robolectric.buildActivity(dashboard.class, intent).setup().get();
    }

    private static String loadedUrl(dashboard activity) {
        // The shadow only records the URL and does not load it, so tests call Device.fetch when
        // the server must see the request.
        return shadowOf((WebView) activity.findViewById(R.id.Webviwe_main)).getLastLoadedUrl();
    }

    @Test
    public void job1_startShowsWaitBoxThenPhoneEntryForUnknownDevice() throws Exception {
        MainActivity activity = Device.start("device-new");
        assertEquals(View.VISIBLE, visibility(activity, R.id.txt_wait));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.txt_TP_Number));
        View main = activity.findViewById(R.id.main);
        // The insets are left 1, top 2, right 3, bottom 4, so padding of 2 at the top and 4 at the
        // bottom shows the main view is padded by the system bars.
        ViewCompat.dispatchApplyWindowInsets(main, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals(2, main.getPaddingTop());
        assertEquals(4, main.getPaddingBottom());

        Device.awaitCheck(activity);
        // Matches the exact request the check sends for this device, with Hexadata_tp=10.
        assertTrue(api.log.contains("GET /app-v2/mac_serch.php?Hexadata_MAC=device-new&Hexadata_tp=10"));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.txt_wait));
        assertEquals(View.VISIBLE, visibility(activity, R.id.txt_TP_Number));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button));
        // A null here means no activity started, so an unknown device stays on phone entry.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void job2_deviceThatOpenedItsDashboardGoesStraightIn() throws Exception {
        // Fetching the dashboard URL makes the server record device-known with phone 0771111111,
        // so the device check that follows finds it.
        Device.fetch(loadedUrl(openDashboard("0771111111", "device-known")));

        MainActivity activity = Device.start("device-known");
        Device.awaitCheck(activity);
        assertEquals("device-known", ((TextView) activity.findViewById(R.id.txt_mac)).getText().toString());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(dashboard.class.getName(), opened.getComponent().getClassName());
        assertEquals("dfdgw34yf3hrgfda54jfjnfe", opened.getStringExtra("hexa_auth_TP"));
        assertEquals("0771111111", opened.getStringExtra("Hexadata_tp"));
        assertEquals("device-known", opened.getStringExtra("Hexadata_MAC"));

        // the server answers after the 5 seconds
        PausedExecutorService slow = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(slow);
        MainActivity late = Device.start("device-known");
        // Five seconds pass with the check's answer still held back, and phone entry must stay
        // hidden while it waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, visibility(late, R.id.txt_TP_Number));
        // Releasing the late answer must still open the dashboard.
        slow.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dashboard.class.getName(), shadowOf(late).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job3_phoneNumberOfTenAsksForCodeShorterGetsErrorDialog() throws Exception {
        MainActivity activity = Device.start("device-3");
        Device.awaitCheck(activity);
        // Nine digits are refused on the device, before any request is made.
        Device.enter(activity, R.id.txt_TP_Number, "077222222", R.id.button);
        assertEquals("Phone number Error", latestDialogTitle());
        // The trailing "&" keeps the valid number "0772222222" from matching, since it also begins
        // with "077222222".
        assertFalse(api.log.stream().anyMatch(line -> line.contains("TP=077222222&")));
        assertEquals(View.VISIBLE, visibility(activity, R.id.txt_TP_Number));

        // With the server stopped the request fails, which must give the "OTP Send Error" dialog
        // and leave phone entry showing.
        api.stop();
        try {
            Device.enter(activity, R.id.txt_TP_Number, "0772222222", R.id.button);
            Device.waitFor(() -> latestDialogTitle().equals("OTP Send Error"));
            assertEquals(View.VISIBLE, visibility(activity, R.id.txt_TP_Number));
            assertEquals(View.INVISIBLE, visibility(activity, R.id.txt_OPT));
        } finally {
            // Restarted in finally so the rest of this test, the later tests and stopApi all have
            // a running server.
            api = new ApiServer(DEVICES);
        }

        Device.enter(activity, R.id.txt_TP_Number, "0772222222", R.id.button);
        Device.waitFor(() -> activity.received_tp != null);
        // After a successful send, phone entry hides and all five code-entry views are shown.
        assertTrue(api.log.contains("GET /app-v2/otp.php?TP=0772222222&Hexadata_tp=1"));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.txt_TP_Number));
        for (int id : new int[] {R.id.textView_otp, R.id.txt_OPT, R.id.OTP, R.id.txt_back_banner, R.id.txt_back_click}) {
            assertEquals(View.VISIBLE, visibility(activity, id));
        }
    }

    @Test
    public void job4_backShowsPhoneEntryAgain() throws Exception {
        MainActivity activity = askCode("device-4", "0774444444");
        activity.findViewById(R.id.txt_back_click).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.txt_TP_Number));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.txt_OPT));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.txt_back_click));
    }

    @Test
    public void job5_codeFromSmsOpensDashboardWrongOrEmptyGetsMissMatch() throws Exception {
        MainActivity activity = Device.start("device-5");
        Device.awaitCheck(activity);
        PausedExecutorService sending = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sending);
        Device.enter(activity, R.id.txt_TP_Number, "0775555555", R.id.button);
        // The send is still held back, so any code entered now must be refused and no dashboard
        // may open.
        Device.enter(activity, R.id.txt_OPT, "0", R.id.OTP);
        assertEquals("OTP Miss Match", latestDialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        sending.runAll();
        Device.waitFor(() -> activity.received_tp != null);
        int code = api.lastCode("0775555555");
        // Server codes run from 100000 to 999999, so code + 1, for example 123456 giving 123457,
        // always differs from the real code; the empty string is also tried.
        for (String wrong : new String[] {String.valueOf(code + 1), ""}) {
            Device.enter(activity, R.id.txt_OPT, wrong, R.id.OTP);
            assertEquals("OTP Miss Match", latestDialogTitle());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // The code the server sent opens the dashboard, carrying the typed phone and the device's
        // ANDROID_ID.
        Device.enter(activity, R.id.txt_OPT, String.valueOf(code), R.id.OTP);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(dashboard.class.getName(), opened.getComponent().getClassName());
        assertEquals("0775555555", opened.getStringExtra("Hexadata_tp"));
        assertEquals("device-5", opened.getStringExtra("Hexadata_MAC"));
    }

    @Test
    public void job6_dashboardLoadsWebDashboardForItsExtras() {
        // The expected URL keeps the extras in order and escapes the plus sign and the space in
        // the phone.
        assertEquals("https://api.teabook.example/app-v2/dashboard.php?hexa_auth_TP=dfdgw34yf3hrgfda54jfjnfe"
                        + "&Hexadata_tp=%2B94%20771&Hexadata_MAC=device-6",
                loadedUrl(openDashboard("+94 771", "device-6")));
    }

    @Test
    public void job7_mainPageThatFailsOpensOfflineScreen() {
        dashboard activity = openDashboard("0777777777", "device-7");
        WebView web = activity.findViewById(R.id.Webviwe_main);
        for (boolean mainFrame : new boolean[] {false, true}) {
            // The proxy answers every WebResourceRequest method with mainFrame, so isForMainFrame
            // returns false on the first pass and true on the second.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
            shadowOf(web).getWebViewClient().onReceivedError(web, request, null);
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(offline.class.getName(), opened.getComponent().getClassName());
        // Only the main-frame error started an activity, so no second intent is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());

        offline screen = Robolectric.buildActivity(offline.class, opened).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The offline screen's first content child must be a text view saying the page can't be
        // reached.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("can't be reached"));
    }
}
