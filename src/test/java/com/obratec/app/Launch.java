/*
 * Walks the app through its flow once from the command line, printing each screen as it goes. It
 * runs a local ApiServer whose devices file is not cleared, so a device whose dashboard was
 * fetched in an earlier run is found known. Steps run in order: the device check, then the phone
 * if one is given, then the code. The run stops early once another activity opens or no more input
 * remains.
 */
package com.obratec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import api.ApiServer;

/**
 * The start: runs the app as Android would, with Robolectric as its host, against the API stand-in.
 * mvn -q test -Dtest=Launch [-Ddevice=ANDROID_ID] [-Dphone=NUMBER [-Dotp=CODE]]
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Launch {

    @Test
    public void start() throws Exception {
        // Unlike JobsTest, this file is kept between runs.
        ApiServer api = new ApiServer(new File("target/devices.properties"));
        try {
            MainActivity activity = Device.start(System.getProperty("device", "device-0001"));
            show(activity, "start");
            Device.awaitCheck(activity);
            if (show(activity, "after the device check")) {
                return;
            }
            String phone = System.getProperty("phone");
            if (phone == null) {
                return;
            }
            Device.enter(activity, R.id.txt_TP_Number, phone, R.id.button);
            // A refused number leaves the code field hidden and sends no request, so waiting would
            // only time out.
            boolean asked = activity.findViewById(R.id.txt_OPT).getVisibility() == View.VISIBLE;
            if (asked) {
                Device.waitFor(() -> activity.received_tp != null);
            }
            if (show(activity, "after typing " + phone + " and pressing Send code") || !asked) {
                return;
            }
            // Without -Dotp the last code the server sent is typed; if none was sent,
            // String.valueOf gives "null".
            String otp = System.getProperty("otp", String.valueOf(api.lastCode(phone)));
            Device.enter(activity, R.id.txt_OPT, otp, R.id.OTP);
            show(activity, "after typing the code " + otp + " and pressing Verify");
        } finally {
            // Stopping in finally frees port 443 for the next run, even when a step throws.
            api.stop();
        }
    }

    /** Prints the screen; when another activity opened, prints it instead and says true. */
    private static boolean show(MainActivity activity, String when) throws Exception {
        System.out.println("\n== Screen " + when);
        // getNextStartedActivity removes the intent it returns, so each opened activity is
        // reported only once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
            System.out.println("Opened " + opened.getComponent().getShortClassName() + " with extras " + opened.getExtras());
            // Builds a dashboard from the opened intent and fetches its URL, so the server prints
            // the page and records the device.
            dashboard next = Robolectric.buildActivity(dashboard.class, opened).setup().get();
            String url = shadowOf((WebView) next.findViewById(R.id.Webviwe_main)).getLastLoadedUrl();
            System.out.println("WebView Webviwe_main loads " + url + "\n" + Device.fetch(url));
            return true;
        }
        ViewGroup main = activity.findViewById(R.id.main);
        for (int i = 0; i < main.getChildCount(); i++) {
            View view = main.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                TextView text = (TextView) view;
                System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": "
                        + (text.getText().length() > 0 || text.getHint() == null ? "\"" + text.getText() + "\"" : "hint " + text.getHint()));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
            // Dismissed so that a later call does not print the same dialog again.
            dialog.dismiss();
        }
        return false;
    }
}
