/*
 * Checks the list screen (MainActivity) with and without the main app, and the intro screen
 * (MainActivity2). Each test builds a fresh activity after Host.start(). It reads views, item
 * counts and span sizes, then clicks views and reads the data URI of the activity each click
 * starts. One test also sends the install and remove broadcasts while the screen is open and
 * checks that the screen switches in place.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.activity.MainActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The store link expected from the download button, the first list cell and the intro screen.
     */
    private static final String STORE = "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DCedro";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private MainActivity listScreen() {
        // setup() takes the activity through create, start and resume; the idle call after it
        // comes before any view is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        return activity;
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String clickedLink(View view) {
        // Throws a NullPointerException if the click starts no activity, because
        // getNextStartedActivity then returns null.
        view.performClick();
        return shadowOf(Host.app()).getNextStartedActivity().getDataString();
    }

    @Test
    public void withoutTheMainAppTheListLeadsToTheStoreAndSwitchesOnInstall() {
        MainActivity activity = listScreen();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Without the main app there are three items: a store cell at position 0 spanning 2
        // columns, then the two widget cells.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertEquals("Clock Weather Widget", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Forecast Widget", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_down));
        assertEquals(View.GONE, visibility(activity, R.id.tv_sucess));
        assertEquals(STORE, clickedLink(activity.findViewById(R.id.bt)));
        assertEquals(STORE, clickedLink(list.getChildAt(0)));
        // The clock widget cell opens that widget's own store page, not STORE.
        assertEquals("market://details?id=com.weather.widget.clock", clickedLink(list.getChildAt(1)));

        activity.findViewById(R.id.tv_add).performClick();
        // The add button opens HomeScreenActivity.
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        // The open screen reacts to INSTALLED_MAINAPP by showing the success tip and hiding the
        // download button; REMOVE_MAINAPP below brings both back.
        Host.app().sendBroadcast(new Intent(IntentActions.INSTALLED_MAINAPP));
        Host.idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_sucess));
        assertEquals(View.GONE, visibility(activity, R.id.bt));
        Host.app().sendBroadcast(new Intent(IntentActions.REMOVE_MAINAPP));
        Host.idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_down));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bt));
    }

    @Test
    public void withTheMainAppTheListShowsTheActivatedTipAndNoStoreCell() throws Exception {
        Host.installMainApp();
        MainActivity activity = listScreen();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // With the main app there are two items and position 0 spans one column, so no store cell
        // is present and the clock widget comes first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertEquals("Clock Weather Widget", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.tv_down));
        assertEquals(View.GONE, visibility(activity, R.id.bt));
        TextView tip = activity.findViewById(R.id.tv_sucess);
        assertTrue(tip.getText().toString().contains("activated"));
        // The tip text holds no literal "<b>" tag.
        assertTrue(!tip.getText().toString().contains("<b>"));
    }

    @Test
    public void aTapOnTheIntroScreenOpensTheStore() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // A tap anywhere on the intro root opens the store.
        assertEquals(STORE, clickedLink(activity.findViewById(R.id.view_root)));
    }
}
