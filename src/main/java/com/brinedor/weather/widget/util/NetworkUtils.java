/*
 * Checks whether a package is installed and whether a network is up, and opens links, all through
 * the given context.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtils {

    /** 天气主app的包名 */
    private static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so the exception
            // is the not-installed answer.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * NEW_TASK, since receivers and the service call it too.
     */
    public static void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no app handles the link.
        context.startActivity(intent);
    }
}
