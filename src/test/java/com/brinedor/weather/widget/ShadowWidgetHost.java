/*
 * A Robolectric shadow of AppWidgetManager. It extends the library's own widget shadow and
 * replaces only the provider-wide update and the partial update.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host glue: Robolectric's widget host ignores updates addressed by provider, which the widget
 * uses for full updates; this hands them on to each placed widget of that provider. As on a device,
 * a partial update is laid over the views that a widget shows.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Turns the provider into the ids of its placed widgets and goes through the per-id
        // update; with no widget placed the id array is empty and nothing is drawn.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            // reapply applies the actions to the widget's current view instead of inflating a new
            // one, so views the update leaves alone keep their state.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
