/*
 * Hosts the app's main screen: a navigation drawer whose menu swaps fragments into one container,
 * plus a banner ad and a tap-to-play rewarded video. onCreate copies the stored web login into
 * AppData, shows the home fragment, warns when Wi-Fi is down and starts the ads. Drawer entries
 * either replace the fragment or launch email, share or browser intents, then close the drawer.
 * Back must be pressed twice within two seconds to finish. DevicesFragment calls the static
 * checkConnectivity before it starts polling.
 */
package com.ellarex.jiofimanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ellarex.jiofimanager.fragments.AboutFragment;
import com.ellarex.jiofimanager.fragments.DevicesFragment;
import com.ellarex.jiofimanager.fragments.HomeFragment;
import com.ellarex.jiofimanager.fragments.OtherAppsFragment;
import com.ellarex.jiofimanager.fragments.WebPasswordFragment;
import com.ellarex.jiofimanager.fragments.WiFiPasswordFragment;
import com.ellarex.jiofimanager.helper.AppData;

import java.util.Calendar;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, RewardedVideoAdListener {
    /**
     * Root drawer, also used as the anchor view for the startup snackbar.
     */
    private DrawerLayout mDrawerLayout;
    private SharedPreferences pref;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Clickable ad layout that plays the rewarded video; assigned in initAds.
     */
    View adView;
    /**
     * Epoch milliseconds of the last back press that showed the exit toast; it starts at 0, so the
     * first press always shows the toast.
     */
    long lastBackPress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init drawer layout
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navView = findViewById(R.id.nav_view);

        // Both credentials fall back to "administrator" when nothing is stored, and they are set
        // in AppData before the home fragment is added.
        pref = getSharedPreferences("JioFiData", Context.MODE_PRIVATE);

        //set username and password
        AppData.setUsername(pref.getString("WebUsername", "administrator"));
        AppData.setPassword(pref.getString("WebPassword", "administrator"));

        //initialize fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new HomeFragment()).commit();

        //set listener for the drawer menu's items
        navView.setNavigationItemSelectedListener(this);

        //check connection
        if (!checkConnectivity(this)) {
            // Only the Wi-Fi state is checked, and the warning does not stop startup.
            Snackbar.make(mDrawerLayout, "No Connection", Snackbar.LENGTH_LONG).show();
        }

        initAds();
    }

    //open drawer menu when drawer button is clicked
    public void onDrawerButtonPressed(View view) {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        //exit app if user presses back button again within 2000 milliseconds
        long currentTime = Calendar.getInstance().getTime().getTime();

        // Example: with lastBackPress at 0, a press at 10000 ms gives 10000 > 2000, so the toast
        // shows and 10000 is stored; a press at 11500 ms gives 1500 and finishes.
        if (currentTime - lastBackPress <= 2000) {
            finish();
        } else {
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            lastBackPress = currentTime;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        FragmentManager manager = getSupportFragmentManager();
        // Stays null for feedback, privacy policy and share, which only start another activity, so
        // the current fragment stays in place.
        Fragment fragment = null;

        switch (item.getItemId()) {
            case R.id.menuHome:
                fragment = new HomeFragment();
                break;
            case R.id.wifiPassword:
                fragment = new WiFiPasswordFragment();
                break;
            case R.id.webPassword:
                fragment = new WebPasswordFragment();
                break;
            case R.id.about:
                fragment = new AboutFragment();
                break;
            case R.id.connectedDevices:
                fragment = new DevicesFragment();
                break;
            case R.id.feedback:
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@example.com"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for JioFi Manager App" );
                intent.putExtra(Intent.EXTRA_TEXT, "" );
                startActivity(Intent.createChooser(intent, "Send Email"));
                break;
            case R.id.privacy_policy:
                openUrl("https://app-site.example/privacy_policy.html");
                break;
            case R.id.otherApps:
                fragment = new OtherAppsFragment();
                break;
            case R.id.share:
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "Manage your JioFi Device with JioFi Manager. Download now http://bit.ly/2AR9oxI");
                startActivity(Intent.createChooser(intentShare, "Share"));
                break;
        }

        //initialize the fragment
        if (fragment != null) {
            manager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }

        // The tapped entry is marked checked even when it only launched an intent.
        item.setChecked(true);
        mDrawerLayout.closeDrawers();
        return true;
    }

    /**
     * Returns true only when the Wi-Fi network is connected; mobile data does not count.
     * requireNonNull throws NullPointerException if the system returns no connectivity service.
     */
    public static boolean checkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(context.getSystemService(CONNECTIVITY_SERVICE));
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Initializes the ads SDK with the app id from resources and loads the banner. It also
     * preloads one rewarded video, so a tap on the ad layout can play it at once.
     */
    private void initAds() {
        MobileAds.initialize(this,
                getString(R.string.appId));
        AdView mAdView = findViewById(R.id.mainAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(getString(R.string.rewardVideoAdUnit),
                new AdRequest.Builder().build());

        adView = findViewById(R.id.adLayout);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the video has loaded are ignored.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });
    }

    /**
     * This callback and the other empty ones below exist only to satisfy RewardedVideoAdListener;
     * only close and reward are acted on.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next video after one is closed, so a later tap on the ad layout can play
        // again.
        mRewardedVideoAd.loadAd(getString(R.string.rewardVideoAdUnit),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Shows only a thank-you toast; the reward item is not read or stored.
        Toast.makeText(this, "Thank You!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    private void openUrl(String url) {
        // Nothing checks that an app can view the URL; with none installed, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
