package com.rennolix.openhome6;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * Stands up other apps in Robolectric's package manager: launcher apps, and the sample skin built
 * by aapt from src/test/theme.
 */
public final class TestPackages {
    /**
     * The package name the sample skin is installed under and later looked up by, both for its
     * resources and as the selected theme.
     */
    public static final String SKIN = "org.example.sampleskin";

    private TestPackages() {
    }

    /** Installs a package with one activity answering each filter's action and categories. */
    public static ActivityInfo install(Context context, String packageName, String className, String label,
            IntentFilter... filters) {
        // The label is set on both the application and the activity, so either lookup yields it.
        final PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        final ShadowPackageManager spm = shadowOf(context.getPackageManager());
        spm.installPackage(pi);
        // addActivityIfNotPresent returns the activity entry for this component, and each filter
        // is added to that same component.
        final ActivityInfo ai = spm.addActivityIfNotPresent(new ComponentName(packageName, className));
        ai.nonLocalizedLabel = label;
        for (IntentFilter f : filters) {
            spm.addIntentFilterForActivity(new ComponentName(packageName, className), f);
        }
        return ai;
    }

    public static IntentFilter filter(String action, String... categories) {
        final IntentFilter f = new IntentFilter(action);
        for (String c : categories) {
            f.addCategory(c);
        }
        return f;
    }

    public static void installApp(Context context, String packageName, String className, String label) {
        install(context, packageName, className, label,
                filter("android.intent.action.MAIN", "android.intent.category.LAUNCHER"));
    }

    /** Installs the sample skin under the OpenHome, ADW and GO theme intents, with its real resources. */
    public static void installSampleSkin(Context context) throws Exception {
        // The apk path is relative to the working directory, so the apk must already exist there.
        // sourceDir and publicSourceDir point at it so the package manager reports a real file.
        final String apk = new File("target/sampletheme.apk").getAbsolutePath();
        final ActivityInfo ai = install(context, SKIN, SKIN + ".Skin", "Sample skin",
                filter("com.rennolix.launcher2.skins"),
                filter("org.adw.launcher.THEMES", "android.intent.category.DEFAULT"),
                filter("com.gau.go.launcherex.theme"));
        ai.applicationInfo.sourceDir = apk;
        ai.applicationInfo.publicSourceDir = apk;
        // A separate AssetManager loads the apk, wrapped with this app's display metrics and
        // configuration. It is stored in the shadow's static resources map so that
        // getResourcesForApplication(SKIN) returns the skin's own resources.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk);
        final Resources own = context.getResources();
        ShadowPackageManager.resources.put(SKIN, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
    }
}
