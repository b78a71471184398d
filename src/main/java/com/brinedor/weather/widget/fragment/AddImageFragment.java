/*
 * Lets the user pick a gallery image, crop it to a 2:1 JPEG in a temp file, preview it, and on
 * confirm save its path as the widget background. Clicking the add view starts the gallery picker
 * with request code 111. Its result URI goes to the system crop activity with request code 20,
 * which writes into tempFile. That second result is decoded into the add view and its file path is
 * kept in selectedImagePath. Apply stores the path in preferences, broadcasts the skin-change
 * action and tells the host activity through the callback set in onAttach.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BackgroundCallback;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.PreferenceHelper;
import com.brinedor.weather.widget.activity.HomeScreenActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用户自已添加壁纸
 */
public class AddImageFragment extends Fragment {

    /**
     * Fixed temp.jpg under the external storage root. cropImage tells the cropper to write here,
     * and onActivityResult falls back to this file when the crop result carries no URI.
     */
    private File tempFile;

    private ImageView previewView;
    private Button cancelButton;
    private ImageView addIconView;
    private ImageView addImageView;

    private TextView addTextView;
    private Button applyButton;

    /**
     * Path of the last cropped image. It stays null until a crop result decodes, and
     * applyBackground does nothing while it is null.
     */
    private String selectedImagePath = null;
    /**
     * The host activity, cast in onAttach. It receives onBackgroundFinished after cancel or after
     * a successful apply.
     */
    private BackgroundCallback callback = null;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment, container, false);

        previewView = v.findViewById(R.id.preView);
        addImageView = v.findViewById(R.id.addView);
        cancelButton = v.findViewById(R.id.cancle);
        addIconView = v.findViewById(R.id.iv_add);
        addTextView = v.findViewById(R.id.tv_add);
        applyButton = v.findViewById(R.id.apply);

        // The preview starts from the bundled mode1 image, and nothing in this class changes it
        // later.
        previewView.setImageResource(R.mipmap.mode1);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The path is the same on every call, so each new crop overwrites the previous temp.jpg.
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        addImageView.setOnClickListener(v -> onPickClicked(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        applyButton.setOnClickListener(v -> onConfirmClicked(v));
    }


    final void onPickClicked(View view) {
        pickImage();
    }

    final void onCancelClicked(View view) {
        callback.onBackgroundFinished();

        EventLogger.logEvent("取消更换背景");
    }


    private void onConfirmClicked(View view) {
        applyBackground();
        EventLogger.logEvent("确认更换背景");

    }


    private void pickImage() {
        EventLogger.logEvent("点击更换背景");

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        Uri dataUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        intent.setDataAndType(dataUri, "image/*");
        startActivityForResult(intent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The user backed out of the picker or the cropper.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;  //取消选择图片
        }

        // The cropper may write only to the EXTRA_OUTPUT file and return no intent or URI.
        if (requestCode == 20 && (data == null || data.getData() == null)) {
            // Wraps the temp file URI in a fresh intent, so the code below reads a crop result the
            // same way as a picker result.
            data = new Intent().setData(Uri.fromFile(tempFile));
        }
        Log.e("TAG", requestCode + "    " + data.getData());

        // A picker result with no URI is dropped here, so neither the crop nor the decode runs.
        if (data.getData() == null) {
            return;
        }

        // 111 is the picker result and 20 is the crop result; any other request code falls through
        // the switch unhandled.
        switch (requestCode) {
            case 111:
                cropImage(data.getData());
                break;
            case 20:
                // try-with-resources closes the stream. An IOException only prints its stack trace
                // and leaves the preview and the path unchanged.
                try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);

                    // decodeStream returns null for data it cannot decode, and in that case the
                    // previous preview and path are kept.
                    if (bitmap != null) {
                        bitmap = BitmapUtils.scaleBitmap(bitmap, 2);
                        addImageView.setImageBitmap(bitmap);
                        // For the temp-file fallback the URI has the file scheme, so
                        // getPathFromUri returns its path part directly.
                        selectedImagePath = getPathFromUri(App.getInstance(), data.getData());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }


                break;
        }
    }

    /**
     * Asks the system crop activity for a 2:1 selection scaled to 500x250 pixels and written as
     * JPEG to tempFile. The result comes back with request code 20.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 250);

        intent.putExtra("scale", true);

        // With return-data false the bitmap is not placed in the result intent, which is why
        // onActivityResult may need the tempFile URI.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        Uri uriFile = Uri.fromFile(tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);

        startActivityForResult(intent, 20);
    }


    /**
     * 从uri获取图片的path
     */
    private String getPathFromUri(Context context, Uri uri) {
        // Returns null for a null URI, an unknown scheme, an empty cursor or a missing DATA
        // column. A file URI or one with no scheme gives its path part, and a content URI gives
        // the first row's DATA column.
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                // Uri scheme is null or "file"
                filePath = uri.getPath();

            } else if ("content".equals(scheme)) {
                // Uri scheme is "content"
                String[] column = {MediaStore.Images.Media.DATA};
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(uri, column, null, null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(column[0]);
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }

            }

        }
        return filePath;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to HomeScreenActivity; attaching it to any other activity
        // throws ClassCastException.
        callback = (HomeScreenActivity) activity;
    }


    /**
     * 监听确认按钮事件,若选择了图片则设置其为背景
     */
    private void applyBackground() {
        // Without a cropped image, confirming does nothing here and the screen stays open.
        if (selectedImagePath != null) {
            // The same key is read by DefaultFragment to show the saved background.
            PreferenceHelper.putString(getActivity().getApplicationContext(), "KEY_LASTEST_WIDGET_BACKGROUND", selectedImagePath);
            // 点击换肤
            getActivity().sendBroadcast(new Intent("com.weather.widget.cedro.CLICK_SKIN"));
            // The screen closes only after the path is stored and the broadcast is sent.
            callback.onBackgroundFinished();

        }
    }


}
