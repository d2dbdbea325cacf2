package android.app.wallpaper;

/**
 * Empty stand-in for an SDK 36 class that Robolectric's wallpaper shadow names; without it any
 * WallpaperManager use fails on SDK 35.
 */
public class WallpaperDescription {
}
