/*
 * Stand-in for the ad SDK's view. Ads are a service that is not rebuilt here: it never shows an ad.
 */
package com.brinedor.adcommon.view;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public interface AdListener {
    }

    public AdView(Context context) {
        super(context);
    }

    public void requestAd(boolean preload, String position, boolean show, AdListener listener) {
    }
}
