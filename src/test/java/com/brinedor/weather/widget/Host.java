/*
 * Static test helpers that play the device around the app: an HTTP server for the weather API on
 * the port of the configured URL, the widget manager's shadow for placing and reading widgets, an
 * installed main app, and a loop that delivers the service intents the app started. Tests call
 * start first. The server and the service sit in static fields and are reused by later tests in
 * the same JVM, while the data source singleton is cleared on every start. idle and runServices
 * let posted work finish so that assertions see the final state.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataSource;
import com.brinedor.weather.apistub.WeatherApiServer;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * The host's part, as a device does it: the weather API stand-in, placed widgets and the service
 * that the app starts.
 */
public final class Host {

    /**
     * The same package name that NetworkUtils checks for.
     */
    public static final String MAIN_APP = "com.brinedor.temperature.weather";

    private static HttpServer server;
    private static WeatherClientService service;

    /**
     * Starts the weather API stand-in on the configured port with the sample data. The app's io
     * work runs on the calling thread, so that each step is done when the call returns.
     */
    public static synchronized void start() throws IOException {
        // Replaces the io scheduler with immediate, so subscribeOn(io) runs the work inline on the
        // caller's thread.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // As on a device, a full update replaces the views that a widget shows.
        shadowOf(widgets()).setAlwaysRecreateViewsDuringUpdate(true);
        // Each test has a new application: the data source of the last one goes with it.
        ReflectionHelpers.setStaticField(WeatherDataSource.class, "instance", null);
        // Started only once and never stopped, because its port stays bound for the rest of the
        // JVM.
        if (server == null) {
            // The port comes from the URL resource so that the app and the server agree; a URL
            // without a port gives -1.
            int port = android.net.Uri.parse(app().getString(R.string.weather_api_url)).getPort();
            server = WeatherApiServer.start(port, "stubs/weather-data.json");
        }
    }

    /** Installs the main weather app, with a launcher activity, in the package manager. */
    public static ComponentName installMainApp() throws Exception {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        ComponentName launcher = new ComponentName(MAIN_APP, MAIN_APP + ".MainActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = MAIN_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAIN_APP;
        packageManager.installPackage(info);
        // The activity and its MAIN/LAUNCHER filter let a launcher query for the package find it.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    public static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(app());
    }

    public static int placeWidget() {
        return shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.weather_widget);
    }

    public static View widgetView(int id) {
        return shadowOf(widgets()).getViewFor(id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the service intents that the app started, on one service, until none is left. */
    public static void runServices() {
        Intent intent;
        // Each call removes one intent, so the loop also handles intents started while an earlier
        // one was handled.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // A new service is set up when none exists or the kept one belongs to an earlier
            // test's application.
            if (service == null || service.getApplication() != app()) {
                service = Robolectric.setupService(WeatherClientService.class);
            }
            // onStartCommand is called directly, so onCreate runs only through setupService; the
            // start id is fixed because the service never reads it.
            service.onStartCommand(intent, 0, 1);
            // Idling after each intent lets its broadcasts and posted work finish before the next
            // intent.
            idle();
        }
    }

    /** Lets the main thread handle what is due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
