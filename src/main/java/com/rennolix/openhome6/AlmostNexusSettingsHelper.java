/*
 * Reads and writes the launcher's options as typed values in one private SharedPreferences file,
 * with each getter paired to a setter on the same key. Every call opens the file by name through
 * getPrefs, and every setter commits at once, so the next read anywhere returns what one screen
 * wrote. Getters fall back to a default the caller passes, to a fixed constant, or to a value from
 * the app's resources, which is how a fresh install gets its defaults.
 */
package com.rennolix.openhome6;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennolix.openhome6.effect.TransitionEffect;

/**
 * The launcher's settings, all in one SharedPreferences file, so that what one screen stores the
 * others read.
 */
public final class AlmostNexusSettingsHelper {
    /**
     * HelpersTest writes to this file name directly, so the two must stay the same for its preset
     * effects to be read here.
     */
    private static final String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";

    private static final String THEME_PACKAGE_NAME = "themePackageName";
    private static final String THEME_TYPE = "themeType";
    private static final String ICON_THEME_PACKAGE_NAME = "themeIcons";
    private static final String ICON_THEME_TYPE = "themeIconsType";
    private static final String SYSTEM_DEFAULT_THEME = "androidSystemDefaultTheme";
    private static final String SYSTEM_DEFAULT_ICONS = "androidSystemDefaultIcons";
    private static final String MAIN_DOCK_STYLE = "main_dock_style";
    private static final String UI_AB_BG = "uiABBg";
    private static final String DESKTOP_INDICATOR = "uiDesktopIndicator";
    private static final String HIGHLIGHTS_COLOR = "highlights_color";
    private static final String TRANSITION_EFFECT = "pref_key_transition_effect";

    /** Skins and icon packs without a stored type are read as OpenHome skins. */
    private static final String DEFAULT_THEME_TYPE = "OpenHome";

    private AlmostNexusSettingsHelper() {
    }

    /**
     * Fetched anew on each call rather than cached; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The caller chooses the fallback, so an unset skin reads back as whatever default is passed
     * in.
     */
    public static String getThemePackageName(Context context, String defaultValue) {
        return getPrefs(context).getString(THEME_PACKAGE_NAME, defaultValue);
    }

    public static void setThemePackageName(Context context, String packageName) {
        // commit() writes synchronously and returns a boolean that is not used here; every setter
        // below follows this pattern.
        getPrefs(context).edit().putString(THEME_PACKAGE_NAME, packageName).commit();
    }

    public static String getThemeType(Context context) {
        return getPrefs(context).getString(THEME_TYPE, DEFAULT_THEME_TYPE);
    }

    public static void setThemeType(Context context, String type) {
        getPrefs(context).edit().putString(THEME_TYPE, type).commit();
    }

    public static String getIconThemePackageName(Context context, String defaultValue) {
        return getPrefs(context).getString(ICON_THEME_PACKAGE_NAME, defaultValue);
    }

    public static void setIconThemePackageName(Context context, String packageName) {
        getPrefs(context).edit().putString(ICON_THEME_PACKAGE_NAME, packageName).commit();
    }

    public static String getIconThemeType(Context context) {
        return getPrefs(context).getString(ICON_THEME_TYPE, DEFAULT_THEME_TYPE);
    }

    public static void setIconThemeType(Context context, String type) {
        getPrefs(context).edit().putString(ICON_THEME_TYPE, type).commit();
    }

    /**
     * Both system-default flags read false until a setter stores them; when the icons flag is
     * true, LauncherModel skips the icon pack entirely.
     */
    public static boolean isAndroidSystemDefaultTheme(Context context) {
        return getPrefs(context).getBoolean(SYSTEM_DEFAULT_THEME, false);
    }

    public static void setAndroidSystemDefaultTheme(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(SYSTEM_DEFAULT_THEME, value).commit();
    }

    public static boolean isAndroidSystemDefaultIcons(Context context) {
        return getPrefs(context).getBoolean(SYSTEM_DEFAULT_ICONS, false);
    }

    public static void setAndroidSystemDefaultIcons(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(SYSTEM_DEFAULT_ICONS, value).commit();
    }

    /**
     * Stored as a string, the form of its default, config_main_dock_style.
     */
    public static int getmainDockStyle(Context context) {
        // A stored value such as "2" parses to 2; a stored or resource string that is not a whole
        // number makes parseInt throw NumberFormatException.
        return Integer.parseInt(getPrefs(context).getString(MAIN_DOCK_STYLE,
                context.getResources().getString(R.string.config_main_dock_style)));
    }

    public static void setmainDockStyle(Context context, int style) {
        // Written with String.valueOf so the getter's parseInt reads it back unchanged.
        getPrefs(context).edit().putString(MAIN_DOCK_STYLE, String.valueOf(style)).commit();
    }

    public static boolean getUIABBg(Context context) {
        // Unset, this follows the boolean resource config_uiABBg, so the default can differ per
        // resource configuration.
        return getPrefs(context).getBoolean(UI_AB_BG, context.getResources().getBoolean(R.bool.config_uiABBg));
    }

    public static void setUIABbg(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(UI_AB_BG, value).commit();
    }

    public static boolean getDesktopIndicator(Context context) {
        return getPrefs(context).getBoolean(DESKTOP_INDICATOR,
                context.getResources().getBoolean(R.bool.config_desktop_indicator));
    }

    public static void setDesktopIndicator(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(DESKTOP_INDICATOR, value).commit();
    }

    /**
     * Stored as an int under highlights_color; this class has no getter for it.
     */
    public static void setHighlightsColor(Context context, int color) {
        getPrefs(context).edit().putInt(HIGHLIGHTS_COLOR, color).commit();
    }

    public static int getTransitionEffect(Context context) {
        // An int key, unlike the dock style; HelpersTest selects an effect by writing it with
        // putInt directly.
        return getPrefs(context).getInt(TRANSITION_EFFECT, TransitionEffect.TRANSITION_DEFAULT);
    }
}
