/*
 * Defines the broadcast action strings used for weather updates, widget clicks and the install or
 * removal of the main app. Each one is prefixed with the package name so it stays distinct from
 * other apps' actions.
 */
package com.brinedor.weather.widget;

public class IntentActions {

    private static final String PACKAGE_NAME = "com.weather.widget.cedro";
    /**
     * Receivers compare the full string, so changing PACKAGE_NAME changes every action, and a
     * sender still using the old value will no longer match.
     */
    public static final String ACTION_UPDATE_WEATHER = PACKAGE_NAME + ".ACTION_UPDATE_WEATHER";

    /** 点击 widget 刷新 */
    public static final String CLICK_REFRESH = PACKAGE_NAME + ".CLICK_REFRESH";
    /** 点击 widget 换肤 */
    public static final String CLICK_SKIN = PACKAGE_NAME + ".CLICK_SKIN";
    /** 点击 widget  */
    public static final String CLICK_WIDGET = PACKAGE_NAME + ".CLICK_WIDGET";
    /** 点击 widget 设置 按钮*/
    public static final String CLICK_SETTING = PACKAGE_NAME + ".CLICK_SETTING";
    /** 主app安装广播 */
    public static final String INSTALLED_MAINAPP = PACKAGE_NAME + ".INSTALLED_MAINAPP";
    /** 主app移除广播 */
    public static final String REMOVE_MAINAPP = PACKAGE_NAME + ".REMOVE_MAINAPP";

    public static final String UPTIME = PACKAGE_NAME + ".UPTIME";

    public static final String CLOCK_WIDGET_BACKGROUND = PACKAGE_NAME + ".CLOCK_WIDGET_BACKGROUD";
}
