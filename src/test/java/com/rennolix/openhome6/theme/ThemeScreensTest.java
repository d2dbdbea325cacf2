/*
 * Drives the skin list, the icon-pack list, the theme-apply activity and the drawable gallery
 * under Robolectric, against a sample skin package that setUp installs before each test.
 * Background tasks run inline and the main looper is idled by hand, so every assertion after
 * idle() sees the finished load or apply. A row is clicked to open its actions dialog and an
 * action is then picked through clickRowThenAction. Results are read back from started intents,
 * shadow dialogs, toasts and settings read through AlmostNexusSettingsHelper. Applying from either
 * list is expected to stop at a full-version prompt, so the storing path is reached by calling
 * ThemeList.applyTheme directly or by starting ThemeApplication with extras.
 */
package com.rennolix.openhome6.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.TestPackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The skin and icon-pack screens, theme apply and the icon gallery, on the sample skin.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {
    /**
     * Shared application context for installing packages and reading preferences; activities in a
     * test run on this same application, so settings they write can be read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The skin must be installed before any activity starts, because the lists, the apply
        // dialogs and the gallery all look up its package.
        TestPackages.installSampleSkin(context);
        // Running AsyncTasks on the calling thread makes list loading and theme applying finish
        // synchronously; idle() then runs whatever callbacks they posted before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Drains every message queued on the paused main looper, such as dialog callbacks; without it
     * their effects are not yet visible to the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh row view for the position and returns the text of one of its TextViews;
     * passing null as convertView means no recycled row can show a stale value.
     */
    private static String rowText(ListView list, int position, int id) {
        final View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row, picks item action in the actions dialog it opens, drains the looper and
     * returns whatever dialog is now latest. That is a new dialog when the action opens one, such
     * as the purchase prompt, or still the actions dialog when the action only starts an activity,
     * in which case callers ignore it.
     */
    private static AlertDialog clickRowThenAction(ListView list, int position, int action) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        final AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(actions).clickOnItem(action);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void skinsAreListedWithSearchApplyRemoveAndPreview() {
        final ThemeList themes = Robolectric.setupActivity(ThemeList.class);
        idle();
        final ListView list = themes.getListView();
        // Five rows: a search entry at 0, the launcher's own default at 1, and rows 2 to 4 with
        // the format names OpenHome, ADW and GO in app_size.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Search for more skins (themes)...", rowText(list, 0, R.id.app_name));
        assertEquals("OpenHome", rowText(list, 1, R.id.app_name));
        assertEquals("Sample skin", rowText(list, 2, R.id.app_name));
        assertEquals("OpenHome", rowText(list, 2, R.id.app_size));
        assertEquals("ADW", rowText(list, 3, R.id.app_size));
        assertEquals("GO", rowText(list, 4, R.id.app_size));

        // The search row opens a dialog of sources, and item i must start an intent whose data is
        // sources[i]; the latest dialog is read on each pass, so this relies on picking a source
        // not opening another dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final String[] sources = { "market://search?q=pub:\"Better Android Addon\"", "market://search?q=pub:\"Better Android\"",
                "market://search?q=adwtheme", "market://search?q=Go Launcher EX Theme", "market://search?q=open home skin",
                "http://www.android-faqs.com/themes.asp" };
        for (int i = 0; i < sources.length; i++) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            assertEquals(sources[i], shadowOf(themes).getNextStartedActivity().getDataString());
        }

        // Action 0 on the sample skin is apply; it must end at the full-version prompt, whose
        // positive button opens the unlock page in the market.
        final AlertDialog buy = clickRowThenAction(list, 2, 0);
        assertEquals("Applying skins and icon packs needs the full version.", shadowOf(buy).getMessage().toString());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.rennolix.openhome6.unlock", shadowOf(themes).getNextStartedActivity().getDataString());
        // The stored theme package must still fall back to the given default, showing that the
        // prompt stored nothing.
        assertEquals(context.getPackageName(), AlmostNexusSettingsHelper.getThemePackageName(themes, context.getPackageName()));

        // Action 1 opens the system app-details screen for the skin package.
        clickRowThenAction(list, 2, 1);
        final Intent details = shadowOf(themes).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + TestPackages.SKIN, details.getDataString());

        // Action 2 opens the skin's own market page.
        clickRowThenAction(list, 2, 2);
        assertEquals("market://details?id=" + TestPackages.SKIN, shadowOf(themes).getNextStartedActivity().getDataString());
    }

    @Test
    public void applyingASkinOffersItsChangesAndStoresThem() {
        // The controller is kept so the activity can be paused at the end, which is when the
        // process is expected to be killed.
        final ActivityController<ThemeList> controller = Robolectric.buildActivity(ThemeList.class).setup();
        final ThemeList themes = controller.get();
        idle();
        // Calling applyTheme directly skips the purchase check that the list rows go through.
        themes.applyTheme(TestPackages.SKIN, "OpenHome", "Sample skin");
        final AlertDialog suggestions = ShadowAlertDialog.getLatestAlertDialog();
        final ListView items = suggestions.getListView();
        // One suggestion per change the sample skin offers, in this order; each adapter item's
        // toString is its visible label.
        final String[] expected = { "Use wallpaper from theme", "Use icons from theme",
                "Change drawer text color and/or background color", "Hide desktop indicator", "Change main dock style" };
        assertEquals(expected.length, items.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], items.getAdapter().getItem(i).toString());
        }

        // With no item touched, OK is expected to apply all five changes, which are then checked
        // one by one against the stored settings and the wallpaper.
        suggestions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TestPackages.SKIN, AlmostNexusSettingsHelper.getThemePackageName(themes, null));
        assertEquals("OpenHome", AlmostNexusSettingsHelper.getThemeType(themes));
        assertEquals(TestPackages.SKIN, AlmostNexusSettingsHelper.getIconThemePackageName(themes, null));
        // Drawer text colour is read straight from the preferences file with a default of 0, so a
        // missing key fails the check.
        assertEquals(0xffff8800, context.getSharedPreferences("openhome.preferences", 0).getInt("txt_drawer_fcolor", 0));
        assertFalse(AlmostNexusSettingsHelper.getDesktopIndicator(themes));
        assertEquals(2, AlmostNexusSettingsHelper.getmainDockStyle(themes));
        assertNotNull(shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Pausing after an apply is expected to kill the app's own process, as recorded by
        // ShadowProcess.
        controller.pause();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void applyingASkinThatIsGoneShowsWhyAndCloses() {
        final ThemeList themes = Robolectric.setupActivity(ThemeList.class);
        // An uninstalled package must give a toast naming it, finish the list and open no
        // suggestions dialog.
        themes.applyTheme("org.example.gone", "OpenHome", "Gone");
        assertEquals("org.example.gone", ShadowToast.getTextOfLatestToast());
        assertTrue(themes.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void iconPacksAreListedAndApplyIsBehindThePurchaseCheck() {
        final IconList icons = Robolectric.setupActivity(IconList.class);
        idle();
        final ListView list = icons.getListView();
        // The icon-pack list has the same five-row shape with its own search label.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Search for more icons pack...", rowText(list, 0, R.id.app_name));
        assertEquals("Sample skin", rowText(list, 2, R.id.app_name));
        // Action 0 is apply here too, ending at the same prompt and leaving the icon package at
        // its default.
        final AlertDialog buy = clickRowThenAction(list, 2, 0);
        assertEquals("Applying skins and icon packs needs the full version.", shadowOf(buy).getMessage().toString());
        assertEquals(context.getPackageName(), AlmostNexusSettingsHelper.getIconThemePackageName(icons, context.getPackageName()));
    }

    @Test
    public void themeSentByAThemeAppIsStoredOnOk() {
        // ThemeApplication reads the package and type from these extras, as another app would send
        // them.
        final Intent intent = new Intent(context, ThemeApplication.class)
                .putExtra(ThemeApplication.KEY_PNAME, TestPackages.SKIN).putExtra(ThemeApplication.KEY_TYPE, "OpenHome");
        final ThemeApplication apply = Robolectric.buildActivity(ThemeApplication.class, intent).setup().get();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers two items; after row 1 is clicked and OK pressed, the skin package,
        // the type and the icon package are all expected to be stored.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(1, null, dialog.getListView()), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TestPackages.SKIN, AlmostNexusSettingsHelper.getThemePackageName(apply, null));
        assertEquals("OpenHome", AlmostNexusSettingsHelper.getThemeType(apply));
        assertEquals(TestPackages.SKIN, AlmostNexusSettingsHelper.getIconThemePackageName(apply, null));

        // A missing package gives the same toast-and-finish outcome as ThemeList does.
        final Intent gone = new Intent(context, ThemeApplication.class)
                .putExtra(ThemeApplication.KEY_PNAME, "org.example.gone").putExtra(ThemeApplication.KEY_TYPE, "OpenHome");
        final ThemeApplication without = Robolectric.buildActivity(ThemeApplication.class, gone).setup().get();
        assertEquals("org.example.gone", ShadowToast.getTextOfLatestToast());
        assertTrue(without.isFinishing());
    }

    @Test
    public void galleryReturnsTheChosenDrawable() throws Exception {
        // The gallery takes the package in the pname extra and lists its drawables in a grid.
        final Intent intent = new Intent(context, Gallery.class).putExtra("pname", TestPackages.SKIN);
        final Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is clock_hour; clicking it must return RESULT_OK with pname and that
        // drawable's resource id, then finish.
        assertEquals("clock_hour", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.name)).getText().toString());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        final Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(TestPackages.SKIN, result.getStringExtra("pname"));
        // The expected id is resolved by name from the skin's own Resources; requiring it to be
        // non-zero stops a missing drawable from matching getIntExtra's default of 0.
        final int id = context.getPackageManager().getResourcesForApplication(TestPackages.SKIN)
                .getIdentifier("clock_hour", "drawable", TestPackages.SKIN);
        assertTrue(id != 0);
        assertEquals(id, result.getIntExtra("id", 0));
        assertTrue(gallery.isFinishing());

        // Without a pname extra the gallery finishes straight away.
        assertTrue(Robolectric.buildActivity(Gallery.class).setup().get().isFinishing());
    }
}
