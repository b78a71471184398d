/*
 * Shows one of two fragments in a container, swapped by the two tabs, and closes itself when a
 * fragment reports through BackgroundCallback that the user is done.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.fragment.AddImageFragment;
import com.brinedor.weather.widget.fragment.DefaultFragment;
import com.brinedor.weather.widget.util.BackgroundCallback;

/**
 * The background screen: the default background tab and the custom image tab.
 */
public class HomeScreenActivity extends Activity implements BackgroundCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Each click builds a new fragment, so switching tabs drops the earlier tab's state.
        findViewById(R.id.tab_default).setOnClickListener(v -> showFragment(new DefaultFragment()));
        findViewById(R.id.tab_custom).setOnClickListener(v -> showFragment(new AddImageFragment()));
        // After recreation the fragment manager restores the fragment that was shown, and
        // replacing it here would lose its state.
        if (savedInstanceState == null) {
            showFragment(new DefaultFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackgroundFinished() {
        // Closing the activity ends the background flow for whichever tab reported.
        finish();
    }
}
