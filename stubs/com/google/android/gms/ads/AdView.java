// Stand-in for the ads SDK, which is not served: a plain View in the banner's place.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the SDK's AdView, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
