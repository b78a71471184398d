/*
 * Robolectric tests of App: its startup as the test application, the default config chosen from
 * the default locale, and a saved config read back by a newly attached App. The default locale is
 * global, so it is captured when the test object is built and restored after each test.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.util.PreferenceHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void startsInTheMainProcessAndClearsTheFirstLaunchFlag() {
        assertSame(Host.app(), App.getInstance());
        assertFalse(PreferenceHelper.getBoolean(Host.app(), App.KEY_FIRST_LAUCHER, true));
    }

    @Test
    public void theDefaultConfigFollowsTheLocale() {
        // Unit and language for each locale: US expects 1 and 1, Russia 0 and 2, Germany 0 and 0.
        int[][] expected = {{1, 1}, {0, 2}, {0, 0}};
        Locale[] locales = {Locale.US, new Locale("ru", "RU"), Locale.GERMANY};
        for (int i = 0; i < locales.length; i++) {
            Locale.setDefault(locales[i]);
            WeatherConfig config = Host.app().defaultConfig();
            assertEquals(locales[i].toString(), expected[i][0], config.getTemperatureUnit());
            assertEquals(locales[i].toString(), expected[i][1],
                    new Gson().toJsonTree(config).getAsJsonObject().get("language").getAsInt());
            assertNull(config.getCity());
        }
    }

    @Test
    public void aSavedConfigSurvivesARestart() {
        Host.app().saveConfig(new WeatherConfig(0, 2, "Moscow"));
        App restarted = new App();
        // attach is hidden, so reflection gives the new App the same base context and therefore
        // the same preferences file.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, Host.app().getBaseContext()));
        restarted.onCreate();
        assertSame(restarted, App.getInstance());
        assertEquals("Moscow", restarted.getConfig().getCity());
        assertEquals(0, restarted.getConfig().getTemperatureUnit());
    }
}
