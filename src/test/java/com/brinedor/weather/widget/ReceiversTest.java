/*
 * Drives the widget's broadcast receivers under Robolectric and checks their effects: the periodic
 * refresh alarm, screen-on broadcasts and installing or removing the main app. Each test reads
 * what the app started or broadcast from the shadow application. The helpers remove what they
 * read, so an assertion sees only what happened since the previous read. That makes the order of
 * calls inside a test matter, and some steps are drained on purpose before the step under test.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;

import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Shadow of the app; it records the services, activities and broadcasts the code starts, which
     * the helpers below read.
     */
    private ShadowApplication app;
    /**
     * Shadow of the alarm manager; it holds the scheduled alarms, which the tests fire by hand.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Must run before the shadows are taken, since both come from Host.app().
        Host.start();
        app = shadowOf(Host.app());
        alarms = shadowOf(Host.app().getSystemService(AlarmManager.class));
    }

    /** The actions of the services started since the last call, which are taken off the list. */
    private List<String> startedServices() {
        List<String> actions = new java.util.ArrayList<>();
        // Each getNextStartedService call removes one intent, so the loop ends at null with the
        // list drained; with nothing started the result is an empty list.
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private List<String> broadcasts() {
        // Keeps the order of sending and includes broadcasts the test sent itself, which is why
        // the screen-on tests expect ACTION_SCREEN_ON before any reaction.
        List<String> actions = app.getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        // Clearing makes the next call return only broadcasts sent after this one.
        app.clearBroadcastIntents();
        return actions;
    }

    /**
     * Delivers a package broadcast to InstallationReceiver as the system does; Robolectric's
     * manifest receivers match no data scheme.
     */
    private void packageBroadcast(String action, String packageName) {
        // The data URI "package:<name>" carries the package name the receiver matches against, for
        // example "package:com.other.app".
        new InstallationReceiver().onReceive(Host.app(), new Intent(action, Uri.parse("package:" + packageName)));
        Host.idle();
    }

    private void fireAlarm() {
        PeriodicRefreshReceiver.scheduleRefresh(Host.app());
        // Drops any service started so far, so the caller sees only what the alarm itself starts.
        startedServices();
        // Fires the alarm just scheduled without waiting for its interval.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idle();
    }

    @Test
    public void theAlarmStartsAFetchThroughPeriodicRefreshReceiver() {
        fireAlarm();
        assertEquals(List.of(WeatherClientService.ACTION_REQUEST_WEATHER), startedServices());
    }

    @Test
    public void theAlarmFetchesOnlyWithAutoRefreshANetworkAndAnIntent() {
        // A null intent must start nothing.
        new PeriodicRefreshReceiver().onReceive(Host.app(), null);
        assertEquals(List.of(), startedServices());

        // With no active network the alarm fires but no fetch is started.
        shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fireAlarm();
        assertEquals(List.of(), startedServices());

        PreferenceHelper.putBoolean(Host.app(), WidgetSettings.KEY_AUTO_REFRESH, false);
        // Fires the alarm that fireAlarm scheduled above instead of scheduling a new one.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idle();
        assertEquals(List.of(), startedServices());
    }

    @Test
    public void screenOnRefreshesAtMostOnceInTenMinutes() {
        WeatherClientService.startWithAction(Host.app(), IntentActions.CLICK_SKIN);
        Host.runServices();
        // Discards the broadcasts caused by the service run, so only the screen-on reaction is
        // checked.
        broadcasts();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        // The first screen-on is answered with a CLICK_REFRESH broadcast right after it.
        assertEquals(List.of(Intent.ACTION_SCREEN_ON, IntentActions.CLICK_REFRESH), broadcasts());

        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        // A second screen-on straight after falls inside the ten-minute window and triggers
        // nothing more.
        assertEquals(List.of(Intent.ACTION_SCREEN_ON), broadcasts());

        // Stores the last screen-on time 600001 ms back, one millisecond past ten minutes (600000
        // ms), so the next screen-on counts as outside the window.
        PreferenceHelper.putLong(Host.app(), "screen_on", System.currentTimeMillis() - 600001L);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        assertEquals(List.of(Intent.ACTION_SCREEN_ON, IntentActions.CLICK_REFRESH), broadcasts());
    }

    @Test
    public void screenOnWithTheMainAppTakesTheAlarmPath() throws Exception {
        Host.installMainApp();
        WeatherClientService.startWithAction(Host.app(), IntentActions.CLICK_SKIN);
        Host.runServices();
        broadcasts();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        // With the main app present, screen-on gives no CLICK_REFRESH broadcast. It starts a
        // weather request and leaves an alarm repeating every 1800000 ms, which is 30 minutes.
        assertEquals(List.of(Intent.ACTION_SCREEN_ON), broadcasts());
        assertEquals(List.of(WeatherClientService.ACTION_REQUEST_WEATHER), startedServices());
        assertEquals(1800000L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void installingAndRemovingTheMainAppSwitchesTheWidget() throws Exception {
        int widgetId = Host.placeWidget();
        Host.runServices();
        ImageView setting = Host.widgetView(widgetId).findViewById(R.id.iv_setting);
        // Without the main app the settings button shows weather_logo.
        assertEquals(R.mipmap.weather_logo, shadowOf(setting.getDrawable()).getCreatedFromResId());
        ComponentName mainApp = Host.installMainApp();
        // Discards broadcasts so far, so only those caused by packageBroadcast are checked.
        broadcasts();

        // An unrelated package sends nothing and launches nothing.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
        assertEquals(List.of(), broadcasts());
        assertNull(app.getNextStartedActivity());

        // Adding the main app broadcasts INSTALLED_MAINAPP, launches the main app's component,
        // requests weather and switches the icon to icon_settings.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, Host.MAIN_APP);
        assertEquals(List.of(IntentActions.INSTALLED_MAINAPP), broadcasts());
        assertEquals(mainApp, app.getNextStartedActivity().getComponent());
        assertEquals(List.of(WeatherClientService.ACTION_REQUEST_WEATHER), startedServices());
        // The view is looked up again after the update instead of reusing the earlier reference.
        setting = Host.widgetView(widgetId).findViewById(R.id.iv_setting);
        assertEquals(R.mipmap.icon_settings, shadowOf(setting.getDrawable()).getCreatedFromResId());

        // Removing the main app broadcasts REMOVE_MAINAPP and restores weather_logo.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, Host.MAIN_APP);
        assertEquals(List.of(IntentActions.REMOVE_MAINAPP), broadcasts());
        setting = Host.widgetView(widgetId).findViewById(R.id.iv_setting);
        assertEquals(R.mipmap.weather_logo, shadowOf(setting.getDrawable()).getCreatedFromResId());
    }
}
