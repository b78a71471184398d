/*
 * Reads the auto-refresh switch through the App singleton, so it works only after App has been
 * created.
 */
package com.brinedor.weather.widget;

import com.brinedor.weather.widget.util.PreferenceHelper;

public class WidgetSettings {

    public static final String KEY_AUTO_REFRESH = "KEY_AUTO_REFRESH";

    /** On when unset. */
    public static boolean isAutoRefreshEnabled() {
        return PreferenceHelper.getBoolean(App.getInstance(), KEY_AUTO_REFRESH, true);
    }
}
