/*
 * Shows a full-screen introduction to the weather app. A tap anywhere on the root view logs
 * tracking events and opens the app's store listing, and entering the screen is logged as well.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;

public class MainActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in MainActivity, the window flags and no-title feature are applied before
        // setContentView, which requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_main2);

        EventLogger.logEvent("进入天气介绍界面");
        EventLogger.logCategoryEvent("引导", "引导比例", "进入天气介绍界面");

        findViewById(R.id.view_root).setOnClickListener(this::openGooglePlay);

    }

    void openGooglePlay(View v) {
        EventLogger.logCategoryEvent("引导", "引导比例", "1点击天气介绍界面google play");
        EventLogger.logEvent("跳到googleplay");
        // Unlike MainActivity, this call is not wrapped in a try, so an exception from opening the
        // link propagates.
        NetworkUtils.openLink(this, "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DCedro");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exit transition animation.
        overridePendingTransition(R.anim.hold, R.anim.anim);
    }
}
