/*
 * Shows the landing screen of the widget app. It is a full-screen layout whose header shows either
 * an installed message or a download button, depending on whether the main weather app is present,
 * above a two-column grid of other widgets fetched from WeatherDataSource. The install state is
 * read once in onCreate, and a broadcast receiver for the main app's install and removal actions
 * then keeps the header in step. The widget request and the receiver are both released in
 * onDestroy.
 */
package com.brinedor.weather.widget.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brinedor.adcommon.view.AdView;
import com.brinedor.weather.WeatherDataSource;
import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.IntentActions;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.views.WidgetAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends FragmentActivity {

    TextView tvDown;
    TextView tvSuccess;
    Button button;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private WidgetAdapter adapter;
    private boolean installed;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventLogger.logEvent("进入widget主app");
        super.onCreate(savedInstanceState);

        // Window flags and the no-title feature are set before setContentView, because Android
        // rejects a window feature request after content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_main);

        // Read only once. The adapter and the span lookup keep this value, while the receiver
        // below changes only the header views.
        installed = NetworkUtils.isMainAppInstalled(getApplication());

        NestedScrollView scrollView = findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0, 0);

        tvDown = findViewById(R.id.tv_down);
        tvSuccess = findViewById(R.id.tv_sucess);

        // Created before loadWidgetList so the result callback always has an adapter to fill.
        adapter = new WidgetAdapter(this, installed);
        loadWidgetList();

        // tvDown, tvSuccess and button must all be found before showInstalled or showNotInstalled
        // runs, since both set their visibility.
        button = findViewById(R.id.bt);

        // 根据是否安装主app显示不同的状态
        if (installed) {
            showInstalled();
        } else {
            showNotInstalled();
        }

        // 注册广播
        registerInstallReceiver();

        findViewById(R.id.tv_add).setOnClickListener(this::openWidgetActivity);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                // When the main app is missing, position 0 spans both columns and every other item
                // takes one. With five items, row one holds item 0, row two items 1 and 2, and row
                // three items 3 and 4. When the app is installed, every item takes one column.
                return installed ? 1 : position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The grid sits inside a NestedScrollView, so its own nested scrolling is turned off and
        // the outer view does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);


        AdView mAdView = new AdView(this);
        mAdView.requestAd(false, getString(R.string.ad_position_a_chajian_widget_download), false, null);

    }

    private void openWidgetActivity(View view) {
        startActivity(new Intent(this, HomeScreenActivity.class));
        // 过渡动画
        overridePendingTransition(R.anim.anim, R.anim.hold);
    }

    public void showInstalled() {
        tvSuccess.setVisibility(View.VISIBLE);
        tvDown.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        tvSuccess.setText(Html.fromHtml(getString(R.string.tip_actived_widget)));
    }

    public void showNotInstalled() {
        tvSuccess.setVisibility(View.GONE);
        tvDown.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        // Each call replaces the previous click listener rather than adding another.
        button.setOnClickListener(this::openGooglePlay);
    }

    private void openGooglePlay(View v) {
        try {
            EventLogger.logEvent("点击下载按钮下载天气app");
            EventLogger.logEvent("跳到googleplay");
            // Any exception from opening the store link is caught and ignored, after both events
            // have already been logged.
            NetworkUtils.openLink(MainActivity.this, "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DCedro");
        } catch (Exception e1) {
        }
    }

    private void registerInstallReceiver() {
        // The null check stops repeated calls from registering a second receiver. onDestroy
        // unregisters it and resets the field.
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(IntentActions.INSTALLED_MAINAPP);
            intentFilter.addAction(IntentActions.REMOVE_MAINAPP);
            // Receives the main app install and removal broadcasts.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Null intents, empty actions and any other action are ignored.
                    if (intent != null) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                case IntentActions.INSTALLED_MAINAPP:
                                    showInstalled();
                                    break;
                                case IntentActions.REMOVE_MAINAPP:
                                    showNotInstalled();
                                    break;
                            }
                        }
                    }
                }
            };
            registerReceiver(receiver, intentFilter);
        }
    }

    public void loadWidgetList() {
        // The subscription is kept in the composite so onDestroy can cancel it. A result is
        // filtered and then passed to the adapter. Errors go to handleError, which does nothing,
        // so the list stays as it was.
        addSubscription(WeatherDataSource.getInstance(this).getWidgets()
                .compose(RxSchedulers.applySchedulers())
                .map(MainActivity::filterWidgets)
                .subscribe(this::showWidgets, MainActivity::handleError));
    }

    // Drops this widget app itself from the list.
    static List<WidgetsBean> filterWidgets(List<WidgetsBean> list) {
        // Builds a new list in the original order, keeping every entry whose package differs from
        // this app's. An empty input gives an empty list.
        List<WidgetsBean> result = new ArrayList<>();
        for (WidgetsBean bean : list) {
            if (!"com.weather.widget.cedro".equals(bean.getPackageX())) {
                result.add(bean);
            }
        }
        return result;
    }

    private void showWidgets(List<WidgetsBean> list) {
        adapter.setListData(list);
    }

    private static void handleError(Throwable e) {

    }

    protected void addSubscription(Subscription s) {
        subscriptions.add(s);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Exit transition animation.
        overridePendingTransition(R.anim.hold, R.anim.anim);
        // Cancelling here keeps a late widget result from reaching the adapter of a destroyed
        // activity.
        subscriptions.unsubscribe();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
