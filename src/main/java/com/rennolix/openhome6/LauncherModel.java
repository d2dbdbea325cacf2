/*
 * loadApplications rebuilds the one list that getApplications hands out. It reads the hidden keys
 * from the settings provider, asks the package manager for every MAIN/LAUNCHER activity and skips
 * the hidden ones. For each remaining activity it builds an ApplicationInfo with an explicit
 * launch intent, a label and an icon sized by Utilities. The list is then sorted by label with the
 * default locale's Collator, and because the same list object is returned, callers holding it see
 * each reload's contents.
 */
package com.rennolix.openhome6;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.rennolix.openhome6.theme.IconTheme;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The drawer's apps: every launcher activity but the hidden ones, sorted by title, with icons
 * from the chosen icon pack.
 */
public class LauncherModel {
    private final List<ApplicationInfo> mApplications = new ArrayList<ApplicationInfo>();

    public List<ApplicationInfo> getApplications() {
        return mApplications;
    }

    void loadApplications(Context context) {
        final PackageManager pm = context.getPackageManager();
        final Set<String> hidden = new HashSet<String>();
        // A null cursor leaves the hidden set empty, so every app is shown.
        final Cursor cur = context.getContentResolver().query(LauncherSettings.Hidden.CONTENT_URI,
                new String[] { "pname" }, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                hidden.add(cur.getString(0));
            }
            cur.close();
        }

        // A null IconTheme means the system-default icons setting is on; the pack lookup and the
        // mask are then both skipped.
        final IconTheme iconTheme = AlmostNexusSettingsHelper.isAndroidSystemDefaultIcons(context)
                ? null : new IconTheme(context);
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Cleared first, so a second load replaces the list rather than appending to it.
        mApplications.clear();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            final String packageName = ri.activityInfo.packageName;
            final String className = ri.activityInfo.name;
            // Keys join package and class with "+", the same form the hidden table stores.
            if (hidden.contains(packageName + "+" + className)) {
                continue;
            }
            final ApplicationInfo info = new ApplicationInfo();
            info.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(packageName, className));
            info.title = ri.loadLabel(pm);
            Drawable icon = iconTheme == null ? null : iconTheme.getIconByPName(className, packageName);
            // Apps the pack has no icon for fall back to their own icon, which is still masked
            // below when a pack is active.
            if (icon == null) {
                icon = ri.activityInfo.loadIcon(pm);
            }
            if (iconTheme != null) {
                icon = iconTheme.getMaskedIcon(icon);
            }
            info.icon = Utilities.createIconThumbnail(icon, context);
            info.filtered = true;
            mApplications.add(info);
        }

        final Collator collator = Collator.getInstance();
        Collections.sort(mApplications, new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                return collator.compare(a.title.toString(), b.title.toString());
            }
        });
    }
}
