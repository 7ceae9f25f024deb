/*
 * Runs as a JUnit test only to print what MainActivity shows. It optionally starts a router
 * server, sets Wi-Fi, and opens a drawer item. After two seconds of looper time, it prints the
 * visible text of the window, then of any dialog on screen, then the latest toast.
 */
package com.ellarex.jiofimanager;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/**
 * The README's start, not a test: opens the real MainActivity under Robolectric, the host here,
 * and prints what its screen shows. -Dmodel=M2S|JMR540|JMR1140|other starts the router stand-in as
 * that model and points the app at it; -Dwifi=off leaves Wi-Fi off; -Dscreen=ID opens the drawer's
 * item ID (menuHome, wifiPassword, webPassword, connectedDevices, otherApps, about).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String model = System.getProperty("model");
        if (model != null) {
            new RouterStandIn(model, 0, "administrator", "administrator").useAsProxy();
        }
        // Wi-Fi is on unless the property is exactly off; an absent property also gives on.
        AppRun.wifi(!"off".equals(System.getProperty("wifi")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = System.getProperty("screen");
        if (screen != null) {
            // Turns the item's resource name into its ID; an unknown name gives 0, which matches
            // no menu item.
            AppRun.select(activity, activity.getResources().getIdentifier(screen, "id", activity.getPackageName()));
        }
        // The condition is always false, so this gives polls and background tasks the full two
        // seconds.
        AppRun.runUntil(() -> false, 2000);
        System.out.println("---- screen ----");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("---- toast ----\n" + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree; the walk is depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
