/*
 * Holds the current weather as Gson fills it and converts its Celsius value to Fahrenheit on
 * demand.
 */
package com.brinedor.weather.ipc.data.api;

/**
 * The current weather of one city; temperatures in Celsius.
 */
public class WeatherModel {

    private String city;
    private String weatherDesc;
    private double currentTemp;
    private int weatherIconID;

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return toFahrenheit(currentTemp);
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    static double toFahrenheit(double celsius) {
        // celsius is a double, so 9 / 5 is never integer division: 20 gives 180, then 36, then 68.
        return celsius * 9 / 5 + 32;
    }
}
