/*
 * A single test that boots the app as a device would and prints both screens as an indented view
 * tree. It asserts nothing, so it passes whenever startup throws nothing. The output is read by a
 * person.
 */
package com.brinedor.weather.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host: the weather API stand-in, one placed widget, the
 * launcher activity, the refresh the app asks for; then prints what the list screen and the widget
 * show. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.start();
        int widgetId = Host.placeWidget();
        // The launch intent comes from the package manager, so the activity started is whichever
        // one the manifest marks as the launcher.
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Host.idle();
        // Services are run after idling, so the refresh the activity asks for is done before
        // anything is printed.
        Host.runServices();

        System.out.println("== List screen (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== Widget " + widgetId);
        print(Host.widgetView(widgetId), "");
    }

    /**
     * Depth-first print. A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with
     * its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id, such as View.NO_ID (-1), get no name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A text view with id city prints as, for example, TextView #city "London", indented two
        // spaces per level.
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
