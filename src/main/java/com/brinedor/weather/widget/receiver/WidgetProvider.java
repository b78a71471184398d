/*
 * Drives a home-screen weather widget by rendering a WeatherSetModel into RemoteViews and pushing
 * them to every instance of this provider through AppWidgetManager. The model comes either from a
 * broadcast or from WeatherDataSource's cached copy. super.onReceive hands the framework's widget
 * broadcasts to onUpdate, onEnabled and onDisabled, while the switch in onReceive handles this
 * app's own actions with small partial updates. updateWidget builds the complete view and ends
 * with one full update, and bindActions wires the setting, body, skin and refresh clicks as
 * PendingIntents to WeatherClientService. Periodic refresh is scheduled through
 * PeriodicRefreshReceiver on enable, update and manual refresh, and cancelled in onDisabled.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataSource;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.DateFormatUtils;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PreferenceHelper;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider  {
    /**
     * Set to true by updateWidget once a model with a non-null WeatherModel arrives; onUpdate
     * loads the cached model from WeatherDataSource only while it is still false.
     */
    private boolean hasWeatherData = false;
    /**
     * Image path last read from preferences by updateBackground, which is the only writer.
     */
    private String backgroundPath;

    /**
     * Sends an implicit broadcast carrying only the action name; any exception from sendBroadcast
     * is printed and swallowed, so callers get no failure signal.
     */
    public static void sendAction(final Context context, final String actionName) {
        try {
            Intent intent = new Intent(actionName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The superclass call routes standard widget broadcasts to the lifecycle callbacks below;
        // those actions then reach the switch and fall through to default.
        super.onReceive(context, intent);
        switch (intent.getAction()) {

            case "com.weather.widget.cedro.ACTION_UPDATE_WEATHER":
                // The extra may be absent; updateWidget then returns without touching the widget.
                final WeatherSetModel model = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, model);
                break;
            case "com.weather.widget.cedro.CLICK_REFRESH":
                EventLogger.logEvent("点击刷新按钮");
                // Only the icons change and a refresh is scheduled here; no weather data is
                // fetched in this class.
                showRefreshing(context);
                break;
            case "com.weather.widget.cedro.CLICK_SKIN":
                // A fresh RemoteViews that carries only the background bitmap, so the partial
                // update inside updateBackground leaves city, temperatures and click bindings as
                // they are.
                updateBackground(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                break;
            case "com.weather.widget.cedro.INSTALLED_MAINAPP":
                EventLogger.logEvent("激活天气主app");
                // Each call gets its own RemoteViews and pushes it itself, so the setting icon and
                // the body click reach the widget as two separate partial updates.
                showSettingButton(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                bindMainAppClick(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                break;
            case "com.weather.widget.cedro.REMOVE_MAINAPP":
                EventLogger.logEvent("移除主天气app");
                // Mirrors the installed case: the logo icon and its body click are pushed as two
                // partial updates.
                showLogoButton(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                bindGooglePlayClick(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                break;
            default:
                break;
        }
    }

    private void updateBackground(final Context context, RemoteViews remoteViews) {
        // A null or empty stored path skips the whole update, so the widget keeps whatever
        // background it already shows.
        backgroundPath = PreferenceHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (backgroundPath != null && !backgroundPath.equals("")) {
            // The bitmap is decoded from the path again on every call; nothing is cached between
            // calls.
            remoteViews.setImageViewBitmap(R.id.widget_background, BitmapUtils.scaleBitmap(BitmapUtils.decodeBitmap(backgroundPath), 2));
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            // A partial update of every widget instance of this provider: it is laid over the views
            // that they show, where a full update would replace them with ones built fresh from the
            // layout.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Rescheduling on every onUpdate keeps the periodic refresh alive after the framework's
        // own update broadcasts.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        if (!hasWeatherData) {
            // Falls back to the model WeatherDataSource already holds, so a widget added before
            // any broadcast still shows data; a null model leaves the layout as inflated.
            WeatherSetModel model = WeatherDataSource.getInstance(context).getWeatherSetModel();
            if (model != null) {
                updateWidget(context, 0, model);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventLogger.logEvent("添加桌面小部件");
        // The first instance of the widget starts the periodic refresh; onDisabled cancels it.
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger.logEvent("移除桌面小部件");
        // onDisabled runs when the last instance is removed, so stopping the service and
        // cancelling the refresh here leaves no work running for a widget that no longer exists.
        WeatherClientService.stopService(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    private void showRefreshing(final Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Hiding the refresh icon and showing the progress view acts as busy feedback until the
        // timer below reverses it.
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);

        // The actual reload is left to the scheduled refresh; this method only changes what the
        // widget shows.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Restore the refresh button after 5 seconds
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread after onReceive has returned, so it builds its
                // own RemoteViews and uses only the captured context and timer.
                RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                final ComponentName name = new ComponentName(context, WidgetProvider.class);
                updateViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                updateViews.setViewVisibility(R.id.progress, View.GONE);
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(name), updateViews);
                timer.cancel();
            }
        };
        // One-shot task after 5000 ms; the timer is cancelled inside run, so its thread ends after
        // the single execution.
        timer.schedule(timerTask, 5000);
        // The busy state is pushed after the timer is armed, which is harmless because the restore
        // cannot run before 5000 ms have passed.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void updateWidget(final Context context, int serial, WeatherSetModel model) {
        // Null model or null current WeatherModel returns before hasWeatherData is set, so
        // onUpdate will still try the cached model.
        if (model == null) {
            return;
        }
        final WeatherModel weatherModel = model.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        // The flag is set before the config check, so a null config leaves the widget unchanged
        // even though data is marked as present.
        hasWeatherData = true;

        WeatherConfig config = App.getInstance().getConfig();
        if (config != null) {
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            // Built from the layout afresh and sent with a full update at the end, so every view
            // left unset here shows its layout default.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.loading_error, View.GONE);
            remoteViews.setTextViewText(R.id.city,weatherModel.getCity());
            remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());
            // updateBackground also pushes this partly built RemoteViews as a partial update when
            // a background path exists, so city and description can appear before the full update
            // below.
            updateBackground(context, remoteViews);
            // The text size is passed in pixels to createTextBitmap because the temperature is
            // drawn into a bitmap, not set as TextView text.
            int fontsize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);

            remoteViews.setImageViewResource(R.id.icon_weather, getWeatherIcon(weatherModel.getWeatherIconID()));
            // A unit value of 0 selects getCurrentTemp; any other value selects getCurrentTempFah.
            if (config.getTemperatureUnit() == 0) {
                // The cast truncates toward zero: 23.7 gives "23°" and -0.6 gives "0°".
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                remoteViews.setImageViewBitmap(R.id.temp,BitmapUtils.createTextBitmap(context,String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()),
                        FontUtils.getTypeface(),fontsize,Color.WHITE));
            } else {
                remoteViews.setImageViewBitmap(R.id.temp,BitmapUtils.createTextBitmap(context,String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()),
                        FontUtils.getTypeface(),fontsize,Color.WHITE));
            }
            // bindActions adds the setting button and the body, skin and refresh clicks to this
            // remoteViews, which the final full push below carries.
            bindActions(context, remoteViews);

            WeatherDailyModel dailyModel = model.getDailyModel();
            // With no daily data, max_min and the row container keep their layout defaults.
            if (dailyModel != null && dailyModel.getWeathers() != null) {

            List<WeatherDailyModel.WeatherDailyInfo> datas;
            // Caps the forecast at five entries; subList is a view of the model's list, not a
            // copy. Seven days give indexes 0 to 4, three days stay three.
            if (dailyModel.getWeathers().size() > 5) {
                datas = dailyModel.getWeathers().subList(0, 5);
            } else {
                datas = dailyModel.getWeathers();
            }

                // Clearing first keeps rows from piling up, since addView appends to whatever the
                // container already holds.
                remoteViews.removeAllViews(R.id.linearLayout);
                for (int i = 0; i < datas.size(); i++) {
                    WeatherDailyModel.WeatherDailyInfo info = datas.get(i);
                    // Index 0 fills the max_min header, so at most four rows (indexes 1 to 4)
                    // reach linearLayout; a one-day list adds no rows at all.
                    if(i == 0){
                        if (config.getTemperatureUnit() == 0) {
                            remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMax(), (int) info.getTempMin()));

                        } else {
                            remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMaxFah(), (int) info.getTempMinFah()));
                        }
                    }else{
                        RemoteViews remoteViewItem = new RemoteViews(context.getPackageName(), R.layout.item);
                        if (config.getTemperatureUnit() == 0) {
                            remoteViewItem.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMax(), (int) info.getTempMin()));
                        } else {
                            remoteViewItem.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMaxFah(), (int) info.getTempMinFah()));
                        }
                        // DateFormatUtils turns the entry's dt into the weekday label.
                        remoteViewItem.setTextViewText(R.id.item_week, DateFormatUtils.formatWeekday(info.getDt()));
                        remoteViewItem.setImageViewResource(R.id.item_weather,getWeatherIcon(info.getWeatherIconID()));
                        // Rows are appended in list order, so the row order follows the order of
                        // the model's daily list.
                        remoteViews.addView(R.id.linearLayout,remoteViewItem);
                    }
                }

            }
            // Full update by ComponentName, applied to every instance of this provider and
            // replacing their previous views.
            AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
        }
    }

    public int getWeatherIcon(int weatherIconID) {
        // Any id not handled below, including 0 and negatives, keeps this default drawable.
        int weatherDrawable = R.mipmap.clear;
        switch (weatherIconID) {
            // Several ids share a drawable: 6 and 7, 8 and 9, 11 to 14 with 19, and 15, 17, 18.
            case 1:
                weatherDrawable = R.mipmap.nt_clear;
                break;
            case 2:
                weatherDrawable = R.mipmap.fewclouds;
                break;
            case 3:
                weatherDrawable = R.mipmap.nt_fewclouds;
                break;
            case 4:
                weatherDrawable = R.mipmap.scatteredclouds;
                break;
            case 5:
                weatherDrawable = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                weatherDrawable = R.mipmap.brokenclouds;
                break;
            case 7:
                weatherDrawable = R.mipmap.brokenclouds;
                break;
            case 8:
                weatherDrawable = R.mipmap.fog;
                break;
            case 9:
                weatherDrawable = R.mipmap.fog;
                break;
            case 10:
                weatherDrawable = R.mipmap.hazy;
                break;
            case 11:
                weatherDrawable = R.mipmap.rain;
                break;
            case 12:
                weatherDrawable = R.mipmap.rain;
                break;
            case 13:
                weatherDrawable = R.mipmap.rain;
                break;
            case 14:
                weatherDrawable = R.mipmap.rain;
                break;
            case 15:
                weatherDrawable = R.mipmap.snow;
                break;
            case 16:
                weatherDrawable = R.mipmap.tstorms;
                break;
            case 17:
                weatherDrawable = R.mipmap.snow;
                break;
            case 18:
                weatherDrawable = R.mipmap.snow;
                break;
            case 19:
                weatherDrawable = R.mipmap.rain;
                break;
            default:
                break;
        }
        return weatherDrawable;
    }

    public void launchMainApp(Context context) {
        try {
            // The launch target is fixed; only an installed package with a launch activity
            // produces an intent here.
            final String packName = "com.brinedor.temperature.weather";

            PackageManager packageManager = context.getPackageManager();
            // Returns null when the package has no launch intent; the addFlags call then throws,
            // and the catch prints the exception so the method returns without starting anything.
            Intent intent = packageManager.getLaunchIntentForPackage(packName);
            // NEW_TASK is needed because the context is not an Activity; CLEAR_TOP with SINGLE_TOP
            // reuses a running instance of the launch activity instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLogoButton(final Context context, RemoteViews remoteViews) {
        // Same view id as showSettingButton, so whichever of the two ran last decides both the
        // icon and its click.
        remoteViews.setImageViewResource(R.id.iv_setting,  R.mipmap.weather_logo);
        try {
            // Request code 0 is shared by all PendingIntents here; they stay distinct because
            // their actions differ, while equal CLICK_WIDGET intents resolve to the same
            // PendingIntent, updated in place by FLAG_UPDATE_CURRENT.
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.cedro.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Pushes only the icon and its click, leaving the rest of each instance's views as they
        // are.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void showSettingButton(final Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.iv_setting,  R.mipmap.icon_settings);
        // Routes the setting tap to WeatherClientService with CLICK_SETTING rather than back to
        // this receiver.
        remoteViews.setOnClickPendingIntent(R.id.iv_setting,
                PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class)
                        .setAction("com.weather.widget.cedro.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
        // The event is logged each time the setting button is shown, not when it is tapped.
        EventLogger.logEvent("点击设置按钮");
    }

    public void bindGooglePlayClick(final Context context, RemoteViews remoteViews) {
        EventLogger.logEvent("点击widget跳到googleplay");
        try {
            // Binds the whole relativeLayout body to the same CLICK_WIDGET service intent that
            // bindMainAppClick uses; the two methods differ only in the event they log.
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.cedro.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void bindMainAppClick(final Context context, RemoteViews remoteViews) {
        EventLogger.logEvent("点击widget进入主天气app");
        // Yields the same PendingIntent as bindGooglePlayClick, because the intents match in
        // component and action.
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout,
                PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class)
                        .setAction("com.weather.widget.cedro.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * Shared by updateWidget's full update; calling it on a RemoteViews that is pushed elsewhere
     * would send the setting and body bindings out as partial updates as well.
     */
    private void bindActions(final Context context, RemoteViews remoteViews) {
        // Whether the main app is installed decides both the icon on iv_setting and the target of
        // the body click. Each branch also pushes them to the widget as a partial update.
        if (!NetworkUtils.isMainAppInstalled(context)) {
            showLogoButton(context, remoteViews);
        } else {
            showSettingButton(context, remoteViews);
        }
        // The install check runs again here, so the icon and the body click could disagree if the
        // main app were installed or removed between the two calls.
        if (!NetworkUtils.isMainAppInstalled(context)) {
            bindGooglePlayClick(context, remoteViews);
        } else {
            bindMainAppClick(context, remoteViews);
        }
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.cedro.CLICK_SKIN");
        // The skin tap goes to WeatherClientService; a CLICK_SKIN broadcast that later reaches
        // onReceive redraws only the background.
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.weather.widget.cedro.CLICK_REFRESH");
        // The refresh tap also goes to the service; the spinner appears only when a CLICK_REFRESH
        // broadcast reaches onReceive.
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

}
