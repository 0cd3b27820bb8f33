// Stand-in for the Google Mobile Ads banner view: ad services are not rebuilt here. A loaded
// banner shows as a plain grey block where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Synchronous here; the real AdView loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.GRAY);
    }
}
