/*
 * Scales bitmaps into square icons and copies pixel density from one bitmap to another, reaching
 * the density methods by reflection so the class still loads where Bitmap lacks them. The static
 * initializer looks the methods up once; setDensity uses them only when both were found and
 * otherwise does nothing.
 */
package com.rennolix.openhome6;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.reflect.Method;

public class BitmapUtils {

    private static Method getDensity = null;
    private static Method setDensity = null;

    private BitmapUtils() {

    }

    static {

        // Methods are matched by name, so where a name has several overloads the last one listed
        // is kept; any failure is logged and leaves unfound fields null.
        try {

            final Class<?> clazz = Class.forName("android.graphics.Bitmap");

            for (Method method : clazz
                    .getDeclaredMethods()) {

                if ("getDensity".equals(method.getName())) {
                    getDensity = method;
                } else if ("setDensity".equals(method.getName())) {
                    setDensity = method;
                } else if ("setTargetDensity".equals(method.getName())) {
                    setTargetDensity = method;
                }
            }

            final Class<?> clazz2 = Class
                    .forName("android.graphics.drawable.BitmapDrawable");

            // BitmapDrawable's setTargetDensity, when present, replaces the one taken from Bitmap.
            for (Method method : clazz2
                    .getDeclaredMethods()) {
                if ("setTargetDensity".equals(method.getName())) {
                    setTargetDensity = method;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setDensity(Bitmap target, Bitmap source) {

        if (setDensity != null && getDensity != null) {
            try {
                // Reads the source density and writes it onto target through reflection; on an
                // error target keeps its own density.
                setDensity.invoke(target, getDensity.invoke(source));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getIcon(Bitmap bm, int size) {

        Bitmap ret = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ret);
        Paint photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);

        // The whole source is stretched to fill size by size without keeping its aspect ratio,
        // e.g. a 96×48 bitmap at size 48 is halved in width only; filtering and dither smooth the
        // scaling.
        Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        Rect dst = new Rect(0, 0, size, size);

        canvas.drawBitmap(bm, src, dst, photoPaint);

        return ret;
    }

    private static Method setTargetDensity;

}
