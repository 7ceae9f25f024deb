/*
 * Robolectric tests that build a fresh MainActivity before each test and check the dashboard's
 * snackbar, drawer navigation to each fragment, saving the web login, the intents fired by the
 * about icons, the other apps list, feedback, privacy policy and share, the double-back exit and
 * the rewarded-video toast. The helpers read the fragment shown in fragmentContainer and unwrap
 * chooser intents, so the assertions see the intent that was actually meant.
 */
package com.ellarex.jiofimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellarex.jiofimanager.fragments.AboutFragment;
import com.ellarex.jiofimanager.fragments.DevicesFragment;
import com.ellarex.jiofimanager.fragments.HomeFragment;
import com.ellarex.jiofimanager.fragments.OtherAppsFragment;
import com.ellarex.jiofimanager.fragments.WebPasswordFragment;
import com.ellarex.jiofimanager.fragments.WiFiPasswordFragment;
import com.ellarex.jiofimanager.helper.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens and actions that need no router, through MainActivity with Wi-Fi off. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start, post-create, resume and visible, so the home fragment and its
        // views exist before each test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void select(int itemId) {
        AppRun.select(activity, itemId);
    }

    private String started(Intent chooserOrView, String extra) {
        // A chooser wraps the real intent in EXTRA_INTENT, so share and plain view intents are
        // checked the same way. With extra null the data URI is returned; otherwise the named
        // string extra is returned.
        Intent intent = chooserOrView.getAction().equals(Intent.ACTION_CHOOSER)
                ? (Intent) chooserOrView.getParcelableExtra(Intent.EXTRA_INTENT) : chooserOrView;
        return extra == null ? intent.getDataString() : intent.getStringExtra(extra);
    }

    private Intent nextStarted() {
        // Consumes the intent, so each call returns the next one the activity started, or null
        // when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsDashboardLoginAndNoConnection() {
        assertTrue(screen() instanceof HomeFragment);
        assertEquals("administrator", AppData.getUsername());
        assertEquals("administrator", AppData.getPassword());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No Connection", snackbar.getText().toString());
    }

    @Test
    public void drawerOpensAndEachItemShowsItsScreen() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ((ViewGroup) drawer.getChildAt(0)).getChildAt(0).performClick(); // the drawer button
        // the host draws no frames: computeScroll moves the drawer as a drawn frame would
        assertTrue(AppRun.runUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); }, 2000));
        // items and screens are parallel arrays: entry i of items is a menu item, and entry i of
        // screens is the fragment class it must show. menuHome comes last, to return to the start
        // screen.
        int[] items = {R.id.wifiPassword, R.id.webPassword, R.id.connectedDevices, R.id.otherApps, R.id.about, R.id.menuHome};
        Class<?>[] screens = {WiFiPasswordFragment.class, WebPasswordFragment.class, DevicesFragment.class,
                OtherAppsFragment.class, AboutFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertEquals(screens[i], screen().getClass());
        }
        // The test expects the item selections to have closed the drawer, so once the slide is
        // advanced it must be fully hidden.
        assertTrue(AppRun.runUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(GravityCompat.START); }, 2000));
    }

    @Test
    public void webLoginIsSavedKeptAcrossRestartsAndEmptyInputIgnored() {
        select(R.id.webPassword);
        EditText username = activity.findViewById(R.id.web_username_edit);
        EditText password = activity.findViewById(R.id.web_password_edit);
        TextView shown = activity.findViewById(R.id.web_username_text_view);
        assertEquals("administrator", shown.getText().toString());

        username.setText("admin2");
        // With only the username filled, saving must leave the stored login unchanged.
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("administrator", AppData.getUsername());

        password.setText("secret2");
        // With both fields filled, the save goes through and the shown username updates on the
        // same screen.
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("admin2", shown.getText().toString());

        // A new activity instance must read the saved login back, proving it outlived the first
        // instance.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("admin2", AppData.getUsername());
        assertEquals("secret2", AppData.getPassword());
        select(R.id.webPassword);
        assertEquals("secret2", AppRun.text(activity.findViewById(R.id.fragmentContainer), R.id.web_password_text_view));
    }

    @Test
    public void aboutIconsOpenTheirProfiles() {
        select(R.id.about);
        int[] icons = {R.id.insta, R.id.twitter, R.id.github};
        String[] urls = {"https://www.instagram.com/example_user/", "https://twitter.com/example_user", "https://github.com/example-user"};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            assertEquals(urls[i], started(nextStarted(), null));
        }
    }

    @Test
    public void otherAppsListsAppsAndOpensTheStorePage() {
        select(R.id.otherApps);
        RecyclerView list = activity.findViewById(R.id.otherAppRecycler);
        // The rows appear only after layout, so the looper runs until at least one row exists.
        AppRun.runUntil(() -> list.getChildCount() > 0, 2000);
        assertEquals("Resumify", AppRun.text(list.getChildAt(0), R.id.appName));
        list.getChildAt(0).performClick();
        // The row tap fires the adapter's ACTION_VIEW with the store URL built from the app's
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.resumify", started(nextStarted(), null));
    }

    @Test
    public void feedbackPrivacyPolicyAndShareStartTheirIntents() {
        select(R.id.feedback);
        // Feedback starts one intent, possibly inside a chooser, carrying a mailto URI and a
        // subject extra.
        Intent feedback = nextStarted();
        assertEquals("mailto:feedback@example.com", started(feedback, null));
        assertEquals("Feedback for JioFi Manager App", started(feedback, Intent.EXTRA_SUBJECT));
        select(R.id.privacy_policy);
        assertEquals("https://app-site.example/privacy_policy.html", started(nextStarted(), null));
        select(R.id.share);
        assertTrue(started(nextStarted(), Intent.EXTRA_TEXT).startsWith("Manage your JioFi Device"));
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first press only shows a toast; the second press follows within two seconds, so it
        // finishes the activity.
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedVideoThanksTheUser() {
        activity.findViewById(R.id.adLayout).performClick();
        assertEquals("Thank You!", ShadowToast.getTextOfLatestToast());
        // Clears the last toast, so the next assertion can pass only if the second tap shows a new
        // one.
        ShadowToast.reset();
        activity.findViewById(R.id.adLayout).performClick();
        assertEquals("Thank You!", ShadowToast.getTextOfLatestToast());
    }
}
