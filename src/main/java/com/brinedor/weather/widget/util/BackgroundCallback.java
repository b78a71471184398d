/*
 * Lets a fragment end its host screen without knowing the activity class.
 */
package com.brinedor.weather.widget.util;

/**
 * Told by the background fragments when the user is done with the background screen.
 */
public interface BackgroundCallback {
    void onBackgroundFinished();
}
