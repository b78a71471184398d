/*
 * Holds one catalogue entry as Gson fills it; the JSON key "package" maps to packageX because
 * package is a Java keyword.
 */
package com.brinedor.weather.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One widget app of the catalogue.
 */
public class WidgetsBean {

    private String name;
    @SerializedName("package")
    private String packageX;

    public String getName() {
        return name;
    }

    public String getPackageX() {
        return packageX;
    }
}
