// Stand-in for the ads SDK, which is not served: its initializer, which does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
