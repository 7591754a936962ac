// Stand-in for com.google.android.gms.ads.AdView, the banner the layout XML holds (see
// MobileAds.java). It shows nothing; a load fails as an InterstitialAd's does (code 3, no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final InterstitialAd ad;

    public AdView(Context context) {
        super(context);
        ad = new InterstitialAd(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new InterstitialAd(context);
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
