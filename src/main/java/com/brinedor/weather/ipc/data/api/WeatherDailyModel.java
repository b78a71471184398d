/*
 * Holds the forecast list that Gson fills by field name. Each day keeps Celsius values and gives
 * Fahrenheit through WeatherModel's package-private converter, so both classes must stay in one
 * package.
 */
package com.brinedor.weather.ipc.data.api;

import java.util.List;

/**
 * The forecast, one entry a day.
 */
public class WeatherDailyModel {

    /**
     * Stays null, not empty, when the JSON has no weathers key.
     */
    private List<WeatherDailyInfo> weathers;

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /** One day: dt in seconds since the epoch, temperatures in Celsius. */
    public static class WeatherDailyInfo {
        /**
         * Seconds rather than milliseconds; DateFormatUtils.formatWeekday multiplies by 1000.
         */
        private long dt;
        private double tempMax;
        private double tempMin;
        private int weatherIconID;

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return WeatherModel.toFahrenheit(tempMin);
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
