package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the ad SDK's banner, which is not rebuilt here: it shows "Ad". */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows fixed text instead of requesting an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void destroy() {
    }
}
