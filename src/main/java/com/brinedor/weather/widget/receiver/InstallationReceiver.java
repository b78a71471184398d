/*
 * Reacts to package add and remove broadcasts for the main weather app. On install it notifies
 * WidgetProvider. If NetworkUtils reports the app installed, it also launches the app in a new
 * task and starts periodic refresh. On an uninstall that is not part of an update, it notifies
 * WidgetProvider of the removal. Broadcasts about other packages change nothing.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts name the package in a package: URI; without that URI there is nothing
        // to match.
        if (intent == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();

        // For a package: URI, the scheme-specific part is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    EventLogger.logEvent("激活天气主app");
                    WidgetProvider.sendAction(context,
                            "com.weather.widget.cedro.INSTALLED_MAINAPP");

                    if (NetworkUtils.isMainAppInstalled(context)) {
                        PackageManager packageManager = context.getPackageManager();
                        // getLaunchIntentForPackage can return null, and startActivity can fail.
                        // Either exception is caught here, so the scheduling below still runs.
                        try {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            // NEW_TASK is needed to start an activity from a receiver context.
                            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance
                            // instead of stacking a new one.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            context.startActivity(launchIntent);
                        } catch (Exception e) {
                            // ignore
                        }

                        //安装或更新天气应用后开始轮询获取数据
                        PeriodicRefreshReceiver.scheduleRefresh(context);
                    }

                }
                break;

            case Intent.ACTION_PACKAGE_REMOVED:
                // The widget is told when the main app is removed so it can react, but not when the
                // removal is only part of an update.
                if ("com.brinedor.temperature.weather".equals(packageName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    EventLogger.logEvent("移除主天气app");
                    WidgetProvider.sendAction(context,
                            "com.weather.widget.cedro.REMOVE_MAINAPP");
                }
                break;
        }

    }
}
