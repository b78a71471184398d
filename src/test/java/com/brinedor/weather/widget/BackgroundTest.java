/*
 * Robolectric tests of the background screen. The default tab shows the built-in or saved
 * background, and applying it broadcasts CLICK_SKIN and finishes; the custom tab goes through pick
 * and crop results, stores the cropped file's path under the background key and leaves the widget
 * showing it. Host.start runs before each test so that io work runs at once and the weather API
 * answers, and a copy of a bundled image in a temporary folder serves as the picked picture.
 * Results are fed in by hand through the shadow activity, in the order the screen asks for them.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Must equal the key the background screen stores its path under; the string is repeated here,
     * not referenced.
     */
    private static final String KEY = "KEY_LASTEST_WIDGET_BACKGROUND";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HomeScreenActivity activity;
    private File image;

    @Before
    public void setUp() throws Exception {
        Host.start();
        image = folder.newFile("picked.png");
        // A real image file, so the drawables decoded from it have a size.
        Files.copy(Paths.get("src/main/res/mipmap/mode1.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void open() {
        // setup runs the activity through create, start and resume; idle then finishes the work
        // posted to the main thread.
        activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.idle();
    }

    private int createdFrom(int viewId) {
        // Gives the resource a drawable was built from, and 0 for one decoded from a file.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private boolean skinSent() {
        // Looks through every broadcast the application has sent, not only the last one.
        return shadowOf(Host.app()).getBroadcastIntents().stream().map(Intent::getAction)
                .collect(Collectors.toList()).contains(IntentActions.CLICK_SKIN);
    }

    private ShadowActivity.IntentForResult next() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void openCustomTab() {
        open();
        activity.findViewById(R.id.tab_custom).performClick();
        Host.idle();
        activity.findViewById(R.id.addView).performClick();
        ShadowActivity.IntentForResult pick = next();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with a media content URI that nothing has registered.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void theDefaultTabShowsTheBuiltInOrSavedBackgroundAndApplyResendsTheSkin() {
        open();
        // With no saved path, the built-in background and preview are shown.
        assertEquals(R.mipmap.widget_bg, createdFrom(R.id.addView));
        assertEquals(R.mipmap.widget_preview, createdFrom(R.id.preView));
        activity.findViewById(R.id.apply).performClick();
        assertTrue(skinSent());
        assertTrue(activity.isFinishing());

        // Once a path is saved, the default tab no longer shows the built-in background and the
        // preview comes from mode1.
        PreferenceHelper.putString(Host.app(), KEY, image.getPath());
        open();
        assertNotEquals(R.mipmap.widget_bg, createdFrom(R.id.addView));
        assertEquals(R.mipmap.mode1, createdFrom(R.id.preView));
        // cancle finishes the screen just as apply does.
        activity.findViewById(R.id.cancle).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCustomTabPicksCropsPreviewsAndAppliesAnImageThatTheWidgetShows() throws Exception {
        // The widget is placed and the services it starts are run first, so it already shows the
        // weather before the background changes.
        int widgetId = Host.placeWidget();
        Host.runServices();
        openCustomTab();
        ShadowActivity.IntentForResult crop = next();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropper writes to the output file that it is given and returns no intent.
        File output = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(image.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // A non-zero width shows that the cropped file was decoded into the view.
        assertNotEquals(0, ((ImageView) activity.findViewById(R.id.addView)).getDrawable().getIntrinsicWidth());

        activity.findViewById(R.id.apply).performClick();
        Host.idle();
        // The stored path is the crop output, not the picked image.
        assertEquals(output.getPath(), PreferenceHelper.getString(Host.app(), KEY, null));
        assertTrue(skinSent());
        assertTrue(activity.isFinishing());
        assertBackgroundOverWeather(widgetId);
        // A weather update keeps the background.
        Host.placeWidget();
        assertBackgroundOverWeather(widgetId);
    }

    private void assertBackgroundOverWeather(int widgetId) {
        ImageView background = Host.widgetView(widgetId).findViewById(R.id.widget_background);
        assertNotEquals(R.mipmap.widget_bg, shadowOf(background.getDrawable()).getCreatedFromResId());
        // London comes from the sample weather data, so this checks that the weather views remain
        // alongside the new background.
        assertEquals("London", Host.text(Host.widgetView(widgetId), R.id.city));
    }

    @Test
    public void aCancelledPickOrAnImageWithoutAPathChangesNothing() throws Exception {
        openCustomTab();
        ShadowActivity.IntentForResult crop = next();
        // A cancelled crop leads to no further activity request.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(next());

        Uri noPath = Uri.parse("content://media/external/images/media/8");
        // Registers content for a URI with no file path, so the result carries data but no path.
        shadowOf(Host.app().getContentResolver()).registerInputStream(noPath, new FileInputStream(image));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(noPath));
        activity.findViewById(R.id.apply).performClick();
        // Nothing is stored, no broadcast is sent and the screen stays open.
        assertNull(PreferenceHelper.getString(Host.app(), KEY, null));
        assertFalse(skinSent());
        assertFalse(activity.isFinishing());
    }
}
