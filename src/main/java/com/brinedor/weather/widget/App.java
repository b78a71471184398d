/*
 * Sets up the application only in its main process: it stores the instance for global access,
 * marks the first launch, creates a Gson instance, and starts crash reporting and the ad library.
 * It also owns the weather configuration. getConfig resolves it first from the in-memory field,
 * then from the JSON that saveConfig wrote to preferences, and last from a default built from the
 * locale. Other processes skip this setup, so getInstance returns null there and the Gson used for
 * saving and loading is never created.
 */
package com.brinedor.weather.widget;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.brinedor.adcommon.AdManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class App extends Application {

    /**
     * Preference key under which saveConfig stores the configuration as JSON and loadConfig reads
     * it back.
     */
    private static final String KEY_CONFIG_SETTING = "KEY_CONFIG_SETTING";
    // 首次启动标识
    public static final String KEY_FIRST_LAUCHER = "KEY_FIRST_LAUCHER";


    private static App instance;

    private WeatherConfig config;
    private Gson gson;

    /**
     * Created once per application object, and getBinder returns this same instance on every call.
     */
    private IBinder binder = new Binder();

    /**
     * Starts at 0 and is read and written only through getMode and setMode; nothing here
     * interprets its value.
     */
    private int mode = 0;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            instance = this;
            // Runs before Gson and Fabric are set up, since it only touches preferences and the
            // event logger.
            checkFirstLaunch();
            gson = new GsonBuilder().create();

            initFabric();
            //init ads sdk
            initAds();
        }
    }

    private void initAds() {
        //init ads sdk
        try {
            AdManager.instance(this).setUrlAddress("http://cdn.ads.example/advertising.json");
            // Maps an ad position id to the layout the ad library inflates for it, and is
            // registered before fetchAdConfigInfo is called.
            Map<Integer, Integer> layoutMap = new HashMap();
            // 81: widget download ad position
            layoutMap.put(81, R.layout.adcommon_app_widget_download);
            AdManager.instance(this).addLayout(layoutMap);

            AdManager.instance(this).fetchAdConfigInfo();
        } catch (Throwable e) {

        }
    }

    /**
     * 判断是否为主进程
     */
    private boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        int mypid = android.os.Process.myPid();
        boolean result = false;
        // Looks for a running process whose pid is this one and whose name is the main process
        // name. If getRunningAppProcesses returns null, the loop throws, the exception is caught,
        // and the result stays false.
        try {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == mypid && "com.weather.widget.cedro".equals(info.processName)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initFabric() {
        Fabric fabric = new Fabric.Builder(this).kits(new Crashlytics(), new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
    }

    private void checkFirstLaunch() {
        // The flag defaults to true when absent and is cleared before the check, so the event
        // below is logged at most once unless app data is cleared.
        boolean firstLaunch = PreferenceHelper.getBoolean(this, KEY_FIRST_LAUCHER, true);
        if (firstLaunch) {
            PreferenceHelper.putBoolean(this, KEY_FIRST_LAUCHER, false);
            if (NetworkUtils.isMainAppInstalled(this)) {
                // 已安装了主app，说明是下载widget安装的
                EventLogger.logEvent("下载widget时已安装了主app");
            }
        }
    }

    public IBinder getBinder() {
        return binder;
    }

    public void saveConfig(WeatherConfig config) {
        // A null config is ignored. A non-null one is cached at once, even if writing it to
        // preferences then fails.
        if (config != null) {
            this.config = config;
            try {
                PreferenceHelper.putString(this, KEY_CONFIG_SETTING, gson.toJson(config));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public WeatherConfig getConfig() {
        if (config == null) {
            config = loadConfig();
        }
        // Reached when nothing was saved or the saved JSON failed to parse. The default is cached
        // in the field but not written to preferences, so it is rebuilt in each new process.
        if (config == null) {
            config = defaultConfig();
        }
        return config;
    }

    private WeatherConfig loadConfig() {
        String str = PreferenceHelper.getString(this, KEY_CONFIG_SETTING, "");
        if (!TextUtils.isEmpty(str)) {
            try {
                // Malformed JSON gives null here, so getConfig falls back to defaultConfig.
                return gson.fromJson(str, WeatherConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public WeatherConfig defaultConfig() {
        int countryType = 0;
        int languageType = 0;

        // Country type is 1 only for the US region and 0 otherwise. Language type is 1 for any
        // English locale, 2 for Russian and 0 otherwise. For example, en_US gives (1, 1), en_GB
        // gives (0, 1) and ru_RU gives (0, 2).
        if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            countryType = 1;
        }
        if (Locale.getDefault().getLanguage().startsWith(Locale.ENGLISH.getLanguage())) {
            languageType = 1;
        } else if ("ru".equals(Locale.getDefault().getLanguage())) {
            languageType = 2;
        }
        return new WeatherConfig(countryType, languageType, null);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
