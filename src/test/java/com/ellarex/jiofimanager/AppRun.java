/*
 * Test helpers that drive the Robolectric host. wifi rewrites the shadow ConnectivityManager's
 * Wi-Fi entry, select and text reach into MainActivity's views, and runUntil alternates
 * main-looper idling with real sleeps, so work finished on background threads can post its results
 * back.
 */
package com.ellarex.jiofimanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The host's part, for the tests and the start: Wi-Fi state and the main looper. */
public class AppRun {
    public static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument is isConnected, and the detailed state follows the same flag, so the
        // app sees one consistent Wi-Fi state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Picks a drawer item as a tap would, and waits for its screen. */
    public static void select(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // Commits the fragment transaction that the handler queued, so findFragmentById returns
        // the new screen straight away.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the app's tasks run on their own threads). */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each round advances 20 ms of looper time, checks the condition, then sleeps 20 ms of
            // real time. With millis 2000 that is about 50 rounds, and even with millis 0 the
            // condition is checked once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            LockSupport.parkNanos(20_000_000);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
