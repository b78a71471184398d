/*
 * Shows the widget background last saved by AddImageFragment, or bundled default images when none
 * is stored, and lets the user re-apply it or cancel. onCreateView reads the saved path from
 * preferences and decodes it into both the large view and the preview background. onStart wires
 * the two buttons. Apply only sends the skin-change broadcast and finishes through the host
 * callback; it does not write preferences.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BackgroundCallback;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.PreferenceHelper;
import com.brinedor.weather.widget.activity.HomeScreenActivity;

/**
 * 默认的桌面小部件背景
 */
public class DefaultFragment extends Fragment {
    private ImageView previewView;
    private ImageView previewBgView;
    private ImageView addImageView;

    private Button cancelButton;
    private ImageView addIconView;
    private TextView addTextView;

    private Button applyButton;

    /**
     * Read from preferences in loadSavedBackground; null or empty means no custom background.
     */
    private String lastBackgroundPath = null;

    private BackgroundCallback callback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment, container, false);

        previewView = v.findViewById(R.id.preView);
        previewBgView = v.findViewById(R.id.preview_bg);
        addImageView = v.findViewById(R.id.addView);
        cancelButton = v.findViewById(R.id.cancle);
        applyButton = v.findViewById(R.id.apply);
        addIconView = v.findViewById(R.id.iv_add);
        addTextView = v.findViewById(R.id.tv_add);

        //隐藏不需要用到的视图
        addTextView.setVisibility(View.GONE);
        addIconView.setVisibility(View.GONE);

        // Runs during onCreateView and calls getActivity(). The fragment is already attached at
        // this point, because onAttach comes before onCreateView.
        loadSavedBackground();


        return v;
    }

    /**
     * 加载上次保存的背景
     */
    private void loadSavedBackground() {
        //获取上次保存的背景文件路径
        lastBackgroundPath = PreferenceHelper.getString(getActivity().getApplicationContext(),
                "KEY_LASTEST_WIDGET_BACKGROUND",
                null);

        // An empty string is treated like a missing key, so both fall back to the bundled
        // widget_bg and widget_preview images.
        if (lastBackgroundPath == null || lastBackgroundPath.equals("")) {
            addImageView.setImageResource(R.mipmap.widget_bg);
            previewView.setImageResource(R.mipmap.widget_preview);

        } else {
            // The same scaled bitmap goes to the large view and to the preview background. The
            // preview foreground is set to mode1, as in AddImageFragment.
            Bitmap bitmap = BitmapUtils.decodeBitmap(lastBackgroundPath);
            bitmap = BitmapUtils.scaleBitmap(bitmap, 2);
            addImageView.setImageBitmap(bitmap);
            previewBgView.setImageBitmap(bitmap);

            previewView.setImageResource(R.mipmap.mode1);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set in onStart, so they are set again on each restart; each
        // setOnClickListener call replaces the previous listener.
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        applyButton.setOnClickListener(v -> onApplyClicked(v));
    }

    final void onCancelClicked(View view) {
        callback.onBackgroundFinished();
    }

    final void onApplyClicked(View view) {
        applyBackground();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // As in AddImageFragment, the host must be HomeScreenActivity or the cast throws.
        callback = (HomeScreenActivity) activity;
    }

    /**
     * No path is written here, since the stored value is already the one being shown.
     */
    private void applyBackground() {
        // 点击换肤
        getActivity().sendBroadcast(new Intent("com.weather.widget.cedro.CLICK_SKIN"));
        callback.onBackgroundFinished();
    }

}
