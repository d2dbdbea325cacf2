/*
 * Subclasses AppWidgetHost only to swap in LauncherAppWidgetHostView, handing each one the
 * Launcher given at construction.
 */
package com.rennolix.openhome6;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Makes the launcher's themed widget views.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    private final Launcher mLauncher;

    public LauncherAppWidgetHost(Launcher launcher, int hostId) {
        super(launcher, hostId);
        mLauncher = launcher;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // The base class calls this from createView for every widget the Launcher adds.
        return new LauncherAppWidgetHostView(context, appWidget, mLauncher);
    }
}
