/*
 * Tests the placed widget from end to end. It covers drawing weather from ACTION_UPDATE_WEATHER
 * broadcasts in either unit, the refresh button, click routing, scheduling at placement and
 * disabling the last widget. Each test starts Host with one placed widget. Weather comes either
 * from JSON sent as a broadcast or from fetches run with Host.runServices(). The fetches give
 * London by default and Moscow when configured, and fail for Atlantis. Every view is read anew
 * through widget(), after each update.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.activity.MainActivity2;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Seven daily entries: day 0 is 10/0, day 1 is 20/5 and the last five are empty objects.
     */
    private static final String SEVEN_DAYS = "{\"weatherModel\":{\"city\":\"Oslo\",\"weatherDesc\":\"Clear\","
            + "\"currentTemp\":21.9},\"dailyModel\":{\"weathers\":[{\"dt\":1797422400,\"tempMax\":10,\"tempMin\":0},"
            + "{\"dt\":1797508800,\"tempMax\":20,\"tempMin\":5},{},{},{},{},{}]}}";

    /**
     * Set in setUp; it is the widget all view lookups go through.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        Host.start();
        widgetId = Host.placeWidget();
    }

    private View widget() {
        return Host.widgetView(widgetId);
    }

    private void sendWeather(String json) {
        // Gson turns the JSON into a WeatherSetModel, which travels as the "INTENT_KEY_DATA"
        // extra.
        Host.app().sendBroadcast(new Intent(IntentActions.ACTION_UPDATE_WEATHER)
                .putExtra("INTENT_KEY_DATA", new Gson().fromJson(json, WeatherSetModel.class)));
        Host.idle();
    }

    private Intent click(int viewId) {
        widget().findViewById(viewId).performClick();
        // Widget clicks go through the service, so services are run before the started activity is
        // read; the result is null if none was started.
        Host.runServices();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void showsWeatherInTheConfiguredUnitWithDayZeroAndFourRows() {
        Host.app().saveConfig(new WeatherConfig(0, 0, null));
        sendWeather(SEVEN_DAYS);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.relativeLayout).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.loading_error).getVisibility());
        assertEquals("Oslo", Host.text(widget(), R.id.city));
        assertEquals("Clear", Host.text(widget(), R.id.weather_des));
        assertNotNull(((ImageView) widget().findViewById(R.id.temp)).getDrawable());
        // The header shows day 0, 10°/0°.
        assertEquals("10°/0°", Host.text(widget(), R.id.max_min));
        ViewGroup rows = widget().findViewById(R.id.linearLayout);
        // Four rows are shown out of seven days, and the first row is day 1 (20°/5°).
        assertEquals(4, rows.getChildCount());
        assertEquals("20°/5°", Host.text(rows.getChildAt(0), R.id.item_temp));
        // The weekday label is checked only for being non-empty, not for a fixed name.
        assertFalse(Host.text(rows.getChildAt(0), R.id.item_week).isEmpty());

        // With 1 as the first config argument, values are shown in Fahrenheit: 10°C becomes 50°, 0
        // becomes 32, 20 becomes 68 and 5 becomes 41.
        Host.app().saveConfig(new WeatherConfig(1, 0, null));
        sendWeather(SEVEN_DAYS);
        assertEquals("50°/32°", Host.text(widget(), R.id.max_min));
        rows = widget().findViewById(R.id.linearLayout);
        assertEquals("68°/41°", Host.text(rows.getChildAt(0), R.id.item_temp));
    }

    @Test
    public void unknownIconIdsFallBackToClear() {
        WidgetProvider provider = new WidgetProvider();
        // Ids 0 and 20 fall back to clear, while 11 maps to rain.
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(0));
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(20));
        assertEquals(R.mipmap.rain, provider.getWeatherIcon(11));
    }

    @Test
    public void placingSchedulesRefreshAndShowsStoredWeather() {
        // peek leaves the service intent queued. Placing the widget in setUp already asked for
        // weather.
        Intent started = shadowOf(Host.app()).peekNextStartedService();
        assertEquals(WeatherClientService.ACTION_REQUEST_WEATHER, started.getAction());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(Host.app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The refresh alarm repeats every 1800000 ms (30 minutes) and fires a broadcast.
        assertEquals(1800000L, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isBroadcast());

        Host.runServices();
        int second = Host.placeWidget();
        // A widget placed after a fetch shows the stored London weather at once.
        assertEquals("London", Host.text(Host.widgetView(second), R.id.city));
    }

    @Test
    public void refreshFetchesAndTheButtonComesBackAfterFiveSeconds() throws Exception {
        Host.runServices();
        assertEquals("London", Host.text(widget(), R.id.city));
        // The default fetch gives London at 48°/39°.
        assertEquals("48°/39°", Host.text(widget(), R.id.max_min));

        Host.app().saveConfig(new WeatherConfig(0, 0, "Moscow"));
        // The refresh click fetches for the configured city, Moscow.
        click(R.id.iv_refresh);
        assertEquals("Moscow", Host.text(widget(), R.id.city));
        assertEquals("-5°/-11°", Host.text(widget(), R.id.max_min));

        // With no new data the spinner shows over the weather until the button comes back.
        Host.app().saveConfig(new WeatherConfig(0, 0, "Atlantis"));
        click(R.id.iv_refresh);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, widget().findViewById(R.id.iv_refresh).getVisibility());
        assertEquals("Moscow", Host.text(widget(), R.id.city));
        // Waits 5.5 s, half a second past the five seconds the test name gives for the button's
        // return, so this test runs for more than five seconds.
        Thread.sleep(5500);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.progress).getVisibility());
        assertEquals("Moscow", Host.text(widget(), R.id.city));
    }

    @Test
    public void aFailedFetchChangesNothing() {
        Host.app().saveConfig(new WeatherConfig(0, 0, "Atlantis"));
        Host.runServices();
        // A failed fetch shows the loading error and stores no weather model.
        assertEquals(View.VISIBLE, widget().findViewById(R.id.loading_error).getVisibility());
        assertNull(com.brinedor.weather.WeatherDataSource.getInstance(Host.app()).getWeatherSetModel());
    }

    @Test
    public void clicksGoThroughTheServiceToTheIntroTheMainAppOrTheBackgroundScreen() throws Exception {
        Host.runServices();
        // Without the main app, the weather area and settings open the intro screen and the skin
        // button opens HomeScreenActivity.
        assertEquals(MainActivity2.class.getName(), click(R.id.relativeLayout).getComponent().getClassName());
        assertEquals(MainActivity2.class.getName(), click(R.id.iv_setting).getComponent().getClassName());
        assertEquals(HomeScreenActivity.class.getName(), click(R.id.iv_skin).getComponent().getClassName());

        ComponentName mainApp = Host.installMainApp();
        // Weather is sent again after the install, so the widget is redrawn before its clicks are
        // checked.
        sendWeather(SEVEN_DAYS);
        assertEquals(mainApp, click(R.id.iv_setting).getComponent());
        assertEquals(mainApp, click(R.id.relativeLayout).getComponent());
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceAndCancelsTheAlarm() {
        // The disable broadcast is delivered straight to the provider.
        new WidgetProvider().onReceive(Host.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WeatherClientService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        // No alarm is left scheduled after the disable.
        assertTrue(shadowOf(Host.app().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
