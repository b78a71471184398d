/*
 * Pairs the current weather with the daily forecast and makes the pair Parcelable by writing
 * itself as one JSON string, so the nested models need no parcel code of their own. writeToParcel
 * and CREATOR must keep the same format, because each one reads what the other writes.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.google.gson.Gson;

/**
 * The current weather and the forecast of one city. It travels in intents as its JSON form.
 */
public class WeatherSetModel implements Parcelable {

    private static final Gson GSON = new Gson();

    private WeatherModel weatherModel;
    private WeatherDailyModel dailyModel;

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson walks the fields, so a field added later is carried without changes here.
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel source) {
            // A null string read from the parcel makes fromJson return null rather than a model.
            return GSON.fromJson(source.readString(), WeatherSetModel.class);
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
