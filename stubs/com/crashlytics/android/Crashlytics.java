/*
 * Stand-in for the Crashlytics kit. Crash reporting is a service that is not rebuilt here.
 */
package com.crashlytics.android;

/**
 * Has no members, unlike Crashlytics, which offers static calls such as logException.
 */
public class Crashlytics {
}
