/*
 * Application subclass whose onCreate only runs the framework default.
 */
package com.rennolix.openhome6;

import android.app.Application;

public class LauncherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
