/*
 * Wraps one bitmap as a drawable whose intrinsic size is the bitmap's pixel size, so views that
 * size drawables intrinsically show it at exactly that size; alpha and colour filter go to its
 * single Paint.
 */
package com.rennolix.openhome6;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws its bitmap at the bitmap's own size, from the top-left corner of its bounds, without
 * density scaling.
 */
public class FastBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when the canvas itself is scaled.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FastBitmapDrawable(Bitmap b) {
        mBitmap = b;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the bounds' top-left corner is used; larger or smaller bounds never stretch the
        // bitmap.
        canvas.drawBitmap(mBitmap, getBounds().left, getBounds().top, mPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
