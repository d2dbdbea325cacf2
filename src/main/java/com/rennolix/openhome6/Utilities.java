/*
 * Static helpers used across the launcher. The image helpers render into new ARGB_8888 bitmaps
 * wrapped in FastBitmapDrawable, so their results report pixel size as intrinsic size; the icon
 * size comes from the platform's app_icon_size dimension. The class also holds a reflection lookup
 * that returns null instead of throwing, a recursive font setter, the app-details intent, and the
 * unlock check with its purchase dialog.
 */
package com.rennolix.openhome6;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennolix.openhome6.theme.TxtTheme;

import java.lang.reflect.Method;

/**
 * Icon sizing and turning, reflection and platform helpers, and the purchase check.
 */
public final class Utilities {

    /**
     * The paid unlock: a separate package that must be installed and signed with this app's key.
     */
    static final String UNLOCK_PACKAGE = "com.rennolix.openhome6.unlock";

    private Utilities() {
    }

    private static int getIconSize(Context context) {
        // getDimension returns pixels as a float, and the cast truncates, so 48.75 becomes 48.
        return (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
    }

    /**
     * Returns the icon drawn into a square of the launcher's icon size.
     */
    public static Drawable createIconThumbnail(Drawable icon, Context context) {
        final int size = getIconSize(context);
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Bounds are set on the caller's drawable itself, and both axes fill the square, so a
        // 96×48 icon is stretched to size×size rather than letterboxed.
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return new FastBitmapDrawable(bitmap);
    }

    /**
     * Returns the bitmap stretched to the launcher's icon size, keeping the source density.
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context) {
        // BitmapUtils does the scaling; copying the density afterwards keeps the thumbnail tagged
        // like its source, for example 120 in HelpersTest.
        final Bitmap ret = BitmapUtils.getIcon(bitmap, getIconSize(context));
        BitmapUtils.setDensity(ret, bitmap);
        return ret;
    }

    /**
     * Returns the image turned a quarter turn clockwise, so its width and height swap.
     */
    public static Drawable rotateImage(Drawable image) {
        final int width = image.getIntrinsicWidth();
        final int height = image.getIntrinsicHeight();
        // The output is height wide and width tall, so 80×20 gives 20×80.
        final Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.rotate(90);
        // After the quarter turn alone, the image would lie left of the bitmap. Translating by
        // -height first, in canvas order, maps a source point (x, y) to (height - y, x), so corner
        // (0, height) lands at (0, 0).
        canvas.translate(0, -height);
        image.setBounds(0, 0, width, height);
        image.draw(canvas);
        return new FastBitmapDrawable(bitmap);
    }

    /**
     * Returns the image turned half a turn, so a "next" image serves as "previous".
     */
    public static Drawable getRotateDrawable(Drawable image) {
        final RotateDrawable ret = new RotateDrawable();
        // A new drawable from the constant state, so the rotated copy has its own bounds and level
        // instead of the caller's.
        ret.setDrawable(image.getConstantState().newDrawable());
        // From and to are both 180, so the angle stays at half a turn whatever level is set.
        ret.setFromDegrees(180);
        ret.setToDegrees(180);
        return ret;
    }

    /**
     * Returns the public method, or null where the class has none.
     */
    public static Method tryGetMethode(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds public methods, inherited ones included; any exception from the
            // lookup yields null.
            return clazz.getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getSDKint() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Sets the widget font on every TextView in the view's tree.
     */
    public static void setWidgetFont(View view) {
        // Any TextView subclass, such as a Button, gets the font; other views are searched only if
        // they are ViewGroups, depth first.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(TxtTheme.getWidgetFont());
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setWidgetFont(group.getChildAt(i));
            }
        }
    }

    /**
     * The intent of the app's details screen in the system settings.
     */
    public static Intent getInfoIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    /**
     * True only when the unlock package is installed and signed with this app's key.
     */
    public static boolean isUnlocked(Context context) {
        // checkSignatures gives SIGNATURE_MATCH only if both packages are installed and their
        // signatures agree, so a missing or differently signed unlock reads as locked.
        return context.getPackageManager().checkSignatures(context.getPackageName(), UNLOCK_PACKAGE)
                == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * The dialog is returned unshown, for the caller to show. "Get it" opens the store page of the
     * unlock package, and Cancel just dismisses.
     */
    public static Dialog createBuyDialogBox(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("Full version")
                .setMessage("Applying skins and icon packs needs the full version.")
                .setPositiveButton("Get it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + UNLOCK_PACKAGE)));
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
