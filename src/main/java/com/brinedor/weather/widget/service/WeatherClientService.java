/*
 * Runs as a started, unbound service that reacts to the action of each start intent. Weather
 * requests go through the data source and come back as an update broadcast, while clicks are
 * passed to the widget provider or open an activity. The screen receiver is registered in onCreate
 * and unregistered in onDestroy, and all fetches live in one composite that onDestroy cancels, so
 * no result arrives after the service is gone.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataSource;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.IntentActions;
import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.activity.MainActivity2;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.NetworkUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * Fetches the weather for the widget and handles the widget's clicks. While it runs it listens
 * for the screen turning on.
 */
public class WeatherClientService extends Service {

    public static final String ACTION_REQUEST_WEATHER = "com.weather.widget.cedroservice.REQUEST_WEATHER_DAT";

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ScreenListenerReceiver screenReceiver;

    /**
     * Each call reaches onStartCommand of the one running instance, creating it first if needed.
     */
    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SCREEN_ON and SCREEN_OFF reach only receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenListenerReceiver();
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart passes a null intent, and a missing or unknown action falls through
        // without doing anything.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_REQUEST_WEATHER:
                    requestWeather();
                    break;
                case IntentActions.CLICK_REFRESH:
                    // The refresh click is handed back to the widget provider rather than fetched
                    // here.
                    WidgetProvider.sendAction(this, IntentActions.CLICK_REFRESH);
                    break;
                case IntentActions.CLICK_WIDGET:
                // Widget and settings clicks share one path: the main app when it is installed,
                // otherwise the local screen.
                case IntentActions.CLICK_SETTING:
                    if (NetworkUtils.isMainAppInstalled(this)) {
                        new WidgetProvider().launchMainApp(this);
                    } else {
                        // NEW_TASK is required because a service has no task of its own to start
                        // an activity into.
                        startActivity(new Intent(this, MainActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case IntentActions.CLICK_SKIN:
                    startActivity(new Intent(this, HomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
            }
        }
        return START_STICKY;
    }

    /** A failed fetch changes nothing. */
    private void requestWeather() {
        // fetchWeather saves the JSON before emitting; the empty error handler keeps RxJava from
        // raising OnErrorNotImplementedException.
        subscriptions.add(WeatherDataSource.getInstance(this).fetchWeather(App.getInstance().getConfig())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(this::sendWeather, e -> { }));
    }

    private void sendWeather(WeatherSetModel model) {
        // The model travels as a Parcelable extra, that is, as its JSON string.
        sendBroadcast(new Intent(IntentActions.ACTION_UPDATE_WEATHER).putExtra("INTENT_KEY_DATA", model));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first drops pending results before the context goes away.
        subscriptions.unsubscribe();
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
