/*
 * Stand-in for the weather API server that the app fetches from. It serves, from a JSON data file
 * given at start ({"widgets": [...], "weather": [WeatherSetModel, ...]}):
 *   GET /widgets           the widget apps
 *   GET /weather?city=NAME the weather of that city; the first city without city; 404 for an unknown one
 * Run on its own: java -cp target/classes:GSON_JAR com.brinedor.weather.apistub.WeatherApiServer 8787 stubs/weather-data.json
 */
package com.brinedor.weather.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WeatherApiServer {

    public static HttpServer start(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/widgets", exchange -> send(exchange, data.get("widgets")));
        server.createContext("/weather", exchange -> send(exchange, findCity(data.getAsJsonArray("weather"),
                cityParameter(exchange.getRequestURI().getRawQuery()))));
        server.start();
        return server;
    }

    private static String cityParameter(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("city=")) {
                    return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static JsonElement findCity(JsonArray cities, String city) {
        if (city == null) {
            return cities.get(0);
        }
        for (JsonElement entry : cities) {
            String name = entry.getAsJsonObject().getAsJsonObject("weatherModel").get("city").getAsString();
            if (name.equalsIgnoreCase(city)) {
                return entry;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, JsonElement body) throws IOException {
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Weather API stand-in on http://localhost:" + args[0] + "/");
    }
}
