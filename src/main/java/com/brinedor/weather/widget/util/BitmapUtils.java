/*
 * Loads, shrinks and draws bitmaps; each helper returns a new bitmap rather than changing the one
 * passed in.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtils {

    /** Returns null when the file is missing or is not an image. */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Shrinks width and height by n; a null bitmap stays null. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int n) {
        if (bitmap == null) {
            return null;
        }
        // Integer division rounds down and max keeps at least 1 pixel: 1080x1920 with n 4 gives
        // 270x480, and a 3-pixel side with n 4 gives 1. An n of 0 throws ArithmeticException; true
        // asks for filtered scaling.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / n),
                Math.max(1, bitmap.getHeight() / n), true);
    }

    /**
     * Draws the text into a bitmap just big enough for it, since RemoteViews cannot set a typeface.
     */
    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int sizePx, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(sizePx);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // ascent is negative, so descent minus ascent is the full line height.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        // max keeps both sides at least 1, since createBitmap throws on a zero size, which an
        // empty text would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        // A baseline at -ascent puts the tallest glyph at the top edge: ascent -30 and descent 8
        // give a 38-pixel bitmap with the baseline at 30.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
