// Stand-in for the ad service, which no registry here serves: only the members that the app
// calls. A load makes the ad ready at once and tells its listener; show() plays the listener's
// callbacks in order.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
