/*
 * Stand-in for the ad SDK's manager. Ads are a service that is not rebuilt here: every call does
 * nothing.
 */
package com.brinedor.adcommon;

import android.content.Context;

import java.util.Map;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager instance(Context context) {
        return INSTANCE;
    }

    public void setUrlAddress(String url) {
    }

    public void addLayout(Map<Integer, Integer> layouts) {
    }

    public void fetchAdConfigInfo() {
    }
}
