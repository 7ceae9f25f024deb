// Stand-in for the ad service, which no registry here serves: only the members that the app
// calls. A load makes the ad ready at once and tells its listener; show() plays the listener's
// callbacks in order.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The banner: shows a plain "Ad" once loaded. */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the text "Ad"; the real AdView requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
