/*
 * Plain holder, filled field by field by LauncherModel and read by the drawer adapter in Launcher.
 */
package com.rennolix.openhome6;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One app of the drawer: the intent that starts it (with its component), its icon and label.
 * filtered is true once the icon has been scaled to the launcher's icon size.
 */
class ApplicationInfo {
    Intent intent;
    Drawable icon;
    CharSequence title;
    boolean filtered;
}
