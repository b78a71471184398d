/*
 * Wraps the weather API's two GET calls in Observables that do nothing until subscribed, and
 * shares one instance per process that holds the application context. getWidgets parses the
 * catalogue. fetchWeather builds the query, parses the reply and saves the raw JSON in preferences
 * under one key; getWeatherSetModel parses that saved text again later. Both calls go through get,
 * which blocks, so subscribers must move the work off the main thread, as WeatherClientService
 * does with RxSchedulers.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import rx.Observable;

/**
 * Fetches the widget catalogue and the weather from the weather API (base URL: the string
 * resource weather_api_url) and keeps the last weather it fetched.
 */
public class WeatherDataSource {

    /**
     * Holds the raw JSON text rather than a parsed model, so each read gives a fresh object.
     */
    private static final String KEY_WEATHER_DATA = "KEY_WEATHER_DATA";

    /**
     * Created on first use and never cleared by the app, so every caller shares one Gson and one
     * context.
     */
    private static WeatherDataSource instance;

    private final Context context;
    private final Gson gson = new Gson();

    private WeatherDataSource(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot each build an instance; keeping the application context
     * means a passed activity is not held past its life.
     */
    public static synchronized WeatherDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public Observable<List<WidgetsBean>> getWidgets() {
        // fromCallable delays the request until subscription; the anonymous TypeToken subclass
        // keeps the generic list type that erasure would otherwise hide from Gson.
        return Observable.fromCallable(() -> gson.<List<WidgetsBean>>fromJson(get("widgets"),
                new TypeToken<List<WidgetsBean>>() {}.getType()));
    }

    /** Fetches the weather of the config's city, stores it and emits it. */
    public Observable<WeatherSetModel> fetchWeather(WeatherConfig config) {
        return Observable.fromCallable(() -> {
            String path = "weather";
            // A null or empty city sends the bare path "weather", while a city such as "New York"
            // gives "weather?city=New%20York".
            if (!TextUtils.isEmpty(config.getCity())) {
                path += "?city=" + Uri.encode(config.getCity());
            }
            String json = get(path);
            // Parsing comes before saving, so a reply that is not valid JSON throws out of the
            // callable and never replaces the stored weather.
            WeatherSetModel model = gson.fromJson(json, WeatherSetModel.class);
            PreferenceHelper.putString(context, KEY_WEATHER_DATA, json);
            return model;
        });
    }

    /** The last stored weather, or null. */
    public WeatherSetModel getWeatherSetModel() {
        String json = PreferenceHelper.getString(context, KEY_WEATHER_DATA, null);
        // Null until a fetch has succeeded once, so callers must handle a first run.
        return json == null ? null : gson.fromJson(json, WeatherSetModel.class);
    }

    private String get(String path) throws IOException {
        // The path is appended as is, so the resource URL must already end where the path begins.
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.weather_api_url) + path).openConnection();
        try {
            // Any status other than 200 becomes an IOException that reaches the subscriber's error
            // callback.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read signals the end of the stream with -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Always decodes as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // Runs both on success and after the status error.
            connection.disconnect();
        }
    }
}
