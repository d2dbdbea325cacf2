/*
 * Tests the skin engine Theme, the icon engine IconTheme, TxtTheme and the GoLauncherTheme file
 * parsers against the sample skin installed in setUp. useSkin stores the sample package and one
 * type string for both skins and icons through AlmostNexusSettingsHelper. A Theme or IconTheme
 * reads that choice when it is built, so tests that change a setting build a new instance to see
 * the change. createdFrom compares drawables by the resource id they were loaded from.
 */
package com.rennolix.openhome6.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.FastBitmapDrawable;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.TestPackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/**
 * The skin engine and the icon engine: names resolved through the chosen package, their
 * fallbacks, and the return to this app's own resources when the package is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class EnginesTest {
    /**
     * The shared application context; settings written through it persist in Robolectric's shared
     * preferences for the rest of the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Resources skin;

    @Before
    public void setUp() throws Exception {
        TestPackages.installSampleSkin(context);
        // The skin's resources as the shadow package manager returns them, used to look up
        // resource ids inside the skin package.
        skin = context.getPackageManager().getResourcesForApplication(TestPackages.SKIN);
    }

    private static int createdFrom(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private void useSkin(String type) {
        AlmostNexusSettingsHelper.setThemePackageName(context, TestPackages.SKIN);
        AlmostNexusSettingsHelper.setThemeType(context, type);
        AlmostNexusSettingsHelper.setIconThemePackageName(context, TestPackages.SKIN);
        AlmostNexusSettingsHelper.setIconThemeType(context, type);
    }

    @Test
    public void skinNamesResolveThroughTheSkinThenThisAppThenFailsafe() {
        useSkin("OpenHome");
        final Theme theme = new Theme(context);
        assertFalse(theme.isDefault());
        assertEquals(Theme.TYPE_OH, theme.getType());
        // A name is looked up first in the skin, then in this app (appwidget_play), and otherwise
        // falls back to the failsafe drawable.
        assertEquals(skin.getIdentifier("clock_hour", "drawable", TestPackages.SKIN), createdFrom(theme.getDrawableByName("clock_hour")));
        assertEquals(R.drawable.appwidget_play, createdFrom(theme.getDrawableByName("appwidget_play")));
        assertEquals(R.drawable.failsafe, createdFrom(theme.getDrawableByName("no_such_drawable")));
        assertEquals(48, theme.getFolderBg().getWidth());
        // Only ADW skins supply colours.
        assertEquals(7, theme.getColorByName("drawer_text_color", 7));
        // Changing only the stored type and building a new Theme makes the same name resolve to
        // the skin's colour instead of the default 7.
        AlmostNexusSettingsHelper.setThemeType(context, "ADW");
        assertEquals(0xffff8800, new Theme(context).getColorByName("drawer_text_color", 7));
    }

    @Test
    public void goSkinReadsItsDeskFile() {
        useSkin("GO");
        final Theme theme = new Theme(context);
        assertEquals(Theme.TYPE_GO, theme.getType());
        assertEquals("wallpaper", theme.getGoDesk().wallpaper);
    }

    @Test
    public void skinOfAnUnknownTypeWithoutAProviderStillLoads() {
        useSkin("Unknown");
        // An unrecognised type string resolves to TYPE_OH_NEW2 for both engines instead of
        // failing.
        assertEquals(Theme.TYPE_OH_NEW2, new Theme(context).getType());
        assertEquals(Theme.TYPE_OH_NEW2, new IconTheme(context).getType());
    }

    @Test
    public void goneSkinFallsBackToThisAppAndLeadsBackToTheList() {
        // Pointing at an uninstalled package makes Theme fall back to defaults and rewrites the
        // stored choice to this app's package. It also posts a notification, under id
        // R.layout.widget_clock, whose content intent opens ThemeList.
        AlmostNexusSettingsHelper.setThemePackageName(context, "org.example.gone");
        final Theme theme = new Theme(context);
        assertTrue(theme.isDefault());
        assertEquals(context.getPackageName(), AlmostNexusSettingsHelper.getThemePackageName(context, null));
        assertEquals(R.drawable.appwidget_play, createdFrom(theme.getDrawableByName("appwidget_play")));
        final Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.widget_clock);
        assertEquals(ThemeList.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void iconsResolveInTheOpenHomeAdwAndGoForms() {
        useSkin("OpenHome");
        // The expected widths 40, 36 and 30 come from the skin's icons for each type. Under the
        // ADW type an unmapped component yields null, not a default icon.
        assertEquals(40, new IconTheme(context).getIconByPName("com.example.browser.Main", "com.example.browser").getIntrinsicWidth());
        AlmostNexusSettingsHelper.setIconThemeType(context, "ADW");
        final IconTheme adw = new IconTheme(context);
        assertEquals(36, adw.getIconByPName("com.example.browser.Main", "com.example.browser").getIntrinsicWidth());
        assertNull(adw.getIconByPName("com.example.other.Main", "com.example.other"));
        AlmostNexusSettingsHelper.setIconThemeType(context, "GO");
        final IconTheme go = new IconTheme(context);
        assertEquals(30, go.getIconByPName("com.example.browser.Main", "com.example.browser").getIntrinsicWidth());
        // GO icon backs wrap bitmap icons: the result takes the back's size.
        final int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        // A 30 by 30 bitmap icon masked through the GO icon back comes back as a
        // FastBitmapDrawable sized to the platform app icon size.
        final Drawable masked = go.getMaskedIcon(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(masked instanceof FastBitmapDrawable);
        assertEquals(size, masked.getIntrinsicWidth());
    }

    @Test
    public void goneIconPackFallsBackAndLeadsBackToTheList() {
        // A missing icon pack falls back the same way, reporting default and TYPE_OH. Its
        // notification, under id R.layout.widget_music, opens IconList.
        AlmostNexusSettingsHelper.setIconThemePackageName(context, "org.example.gone");
        final IconTheme icons = new IconTheme(context);
        assertTrue(icons.isDefault());
        assertEquals(Theme.TYPE_OH, icons.getType());
        final Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.widget_music);
        assertEquals(IconList.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void textThemeReadsStoredColoursAndCustomFonts() {
        // Writes straight into openhome.preferences: a custom drawer font named android_mono, and
        // a custom widget font from a package that is not installed.
        context.getSharedPreferences("openhome.preferences", 0).edit()
                .putInt(TxtTheme.TXT_DRAWER_FCOLOR, 0xff00ff00)
                .putBoolean(TxtTheme.TXT_DRAWER_CUSTOM, true)
                .putString(TxtTheme.TXT_DRAWER_FONT_NAME, "android_mono")
                .putBoolean(TxtTheme.TXT_WIDGET_CUSTOM, true)
                .putString(TxtTheme.TXT_WIDGET_FONT_PNAME, "org.example.gone").commit();
        // setupTxtTheme fills the static DRAWER_TXT and the fonts from these preferences.
        // android_mono maps to MONOSPACE, and the missing font package falls back to DEFAULT.
        // Shortcuts, given no custom setting, get null.
        TxtTheme.setupTxtTheme(context);
        assertEquals(0xff00ff00, TxtTheme.DRAWER_TXT.fcolor);
        assertEquals(Typeface.MONOSPACE, TxtTheme.getDrawerFont());
        assertEquals(Typeface.DEFAULT, TxtTheme.getWidgetFont());
        assertNull(TxtTheme.getShortcutFont());
    }

    private static ByteArrayInputStream xml(String body) {
        // Wraps a fragment in an XML declaration and a resources root so the parsers get a
        // complete document; the bytes use the platform default charset.
        return new ByteArrayInputStream(("<?xml version=\"1.0\"?><resources>" + body + "</resources>").getBytes());
    }

    @Test
    public void goFilesParse() throws Exception {
        // A scale factor that cannot be parsed leaves 0.75. With no items, the parse still yields
        // the built-in camera mapping under its flattened key.
        final GoLauncherTheme.AppFilter none = GoLauncherTheme.AppFilter.parse(xml("<scale factor=\"x\"/>"));
        assertEquals(0.75f, none.scaleFactor, 0f);
        assertEquals("d_camera", none.componentsToIconName.get("com_android_camera_camera"));
        // ComponentInfo{a.b/a.b.Cam} is keyed as a_b_cam, the same flattened form as the built-in
        // camera key. An item without a component is skipped.
        final GoLauncherTheme.AppFilter one = GoLauncherTheme.AppFilter.parse(
                xml("<item component=\"ComponentInfo{a.b/a.b.Cam}\" drawable=\"cam\"/><item drawable=\"bad\"/>"));
        assertEquals(1, one.componentsToIconName.size());
        assertEquals("cam", one.componentsToIconName.get("a_b_cam"));
        // lineParse counts one icon per item even when items are split across lines.
        assertEquals(2, GoLauncherTheme.ThemeIcons.lineParse(xml("\n<item drawable=\"a\"/>\n<item drawable=\"b\"/>\n")).icons.size());
        // An empty Desk element leaves wallpaper null.
        assertNull(GoLauncherTheme.Desk.parse(xml("<Desk/>")).wallpaper);
    }
}
