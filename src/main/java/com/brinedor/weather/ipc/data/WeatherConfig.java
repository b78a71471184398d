/*
 * Holds the three settings the data source reads when fetching; only the unit and the city have
 * getters.
 */
package com.brinedor.weather.ipc.data;

/**
 * The user's weather settings: temperature unit (0 Celsius, 1 Fahrenheit), language and city
 * (null for the server's default city).
 */
public class WeatherConfig {

    private int temperatureUnit;
    private int language;
    /**
     * fetchWeather treats null and empty alike and then sends no city parameter.
     */
    private String city;

    public WeatherConfig(int temperatureUnit, int language, String city) {
        this.temperatureUnit = temperatureUnit;
        this.language = language;
        this.city = city;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public String getCity() {
        return city;
    }
}
