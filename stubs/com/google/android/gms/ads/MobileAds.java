// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): initialization reports at
// once, a rewarded ad always loads, and showing it grants the reward, so the app's ad paths run.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
