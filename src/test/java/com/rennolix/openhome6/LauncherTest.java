/*
 * Drives the real Launcher activity under Robolectric. It covers the app drawer, launching and
 * long-press actions, the options menu, and adding app widgets with and without a configure step.
 * It also covers quick-contact popup placement and the themed widget host view. setUp installs two
 * launcher apps, starts a Launcher before every test and keeps its drawer grid; cell renders
 * drawer items straight from the adapter. The widget tests share clockProvider, which describes a
 * provider, and pickWidget, which registers it, opens the pick screen from menu item 5 and binds
 * the allocated id so that receiveResult can replay the pick.
 */
package com.rennolix.openhome6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennolix.openhome6.memory.Memup;
import com.rennolix.openhome6.theme.IconList;
import com.rennolix.openhome6.theme.ThemeList;
import com.rennolix.openhome6.theme.TxtTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * The home screen job, through the real Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Rebuilt for every test in setUp, so no state carries over between tests.
     */
    private Launcher launcher;
    private GridView drawer;

    @Before
    public void setUp() {
        TestPackages.installApp(RuntimeEnvironment.getApplication(), "com.example.zebra", "com.example.zebra.Main", "Zebra");
        TestPackages.installApp(RuntimeEnvironment.getApplication(), "com.example.browser", "com.example.browser.Main", "Browser");
        launcher = Robolectric.setupActivity(Launcher.class);
        drawer = (GridView) launcher.findViewById(R.id.all_apps_view);
    }

    private TextView cell(int position) {
        return (TextView) drawer.getAdapter().getView(position, null, drawer);
    }

    @Test
    public void drawerShowsAppsSortedWithIconsAndDrawerColours() {
        // The two installed apps plus an entry labelled OpenHome, sorted by label.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals("Browser", cell(0).getText().toString());
        assertEquals("OpenHome", cell(1).getText().toString());
        assertEquals("Zebra", cell(2).getText().toString());
        // Icons sit on top, at compound drawable index 1, and are scaled to the platform app icon
        // size. Text and background colours come from the drawer text theme, whose foreground
        // equals bright_text_dark_focused here.
        final int size = (int) launcher.getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(size, cell(0).getCompoundDrawables()[1].getIntrinsicWidth());
        assertEquals(TxtTheme.DRAWER_TXT.fcolor, cell(0).getCurrentTextColor());
        assertEquals(launcher.getResources().getColor(R.color.bright_text_dark_focused), cell(0).getCurrentTextColor());
        assertEquals(TxtTheme.DRAWER_TXT.bcolor, ((ColorDrawable) cell(0).getBackground()).getColor());
    }

    @Test
    public void tapStartsTheAppWithTheChosenEffect() {
        // Stores transition effect 3 in the launcher's preference file. The test expects that
        // value to select the zoom enter and exit animations.
        launcher.getSharedPreferences("launcher.preferences.almostnexus", 0).edit()
                .putInt("pref_key_transition_effect", 3).commit();
        // Cell 2 is Zebra in sorted order. The start must carry FLAG_ACTIVITY_NEW_TASK as well as
        // the pending transition.
        drawer.performItemClick(cell(2), 2, 2);
        final ShadowActivity shadow = shadowOf(launcher);
        final Intent started = shadow.getNextStartedActivity();
        assertEquals(new ComponentName("com.example.zebra", "com.example.zebra.Main"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(R.anim.zoom_enter, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.zoom_exit, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void longPressOffersDetailsAndUninstall() {
        // Uses the laid-out child at position 0, Browser, and passes the same position. The
        // listener returns true to consume the press.
        final View cell = drawer.getChildAt(0);
        assertTrue(drawer.getOnItemLongClickListener().onItemLongClick(drawer, cell, 0, 0));
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup track holds three children. The first is App info with a top icon and the
        // second opens uninstall.
        final ViewGroup track = (ViewGroup) popup.getContentView().findViewById(R.id.quickcontact);
        assertEquals(3, track.getChildCount());
        assertEquals("App info", ((TextView) track.getChildAt(0)).getText().toString());
        assertNotNull(((TextView) track.getChildAt(0)).getCompoundDrawables()[1]);

        // Each action starts an activity whose data is a package: URI built from the pressed app's
        // package name, here com.example.browser.
        track.getChildAt(0).performClick();
        Intent sent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent.getAction());
        assertEquals("package:com.example.browser", sent.getDataString());

        track.getChildAt(1).performClick();
        sent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, sent.getAction());
        assertEquals("package:com.example.browser", sent.getDataString());
    }

    @Test
    public void menuOpensEachScreen() {
        // The loop relies on menu ids 1 to 4 mapping, in this order, to these four screens.
        final Class<?>[] screens = { ThemeList.class, IconList.class, AppToggles.class, Memup.class };
        for (int i = 0; i < screens.length; i++) {
            assertTrue(shadowOf(launcher).clickMenuItem(i + 1));
            assertEquals(screens[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Describes an analog clock provider, with providerInfo mirroring the provider's package and
     * class. A non-null configure component makes the launcher run a configure step before it
     * places the widget.
     */
    private AppWidgetProviderInfo clockProvider(ComponentName configure) {
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.android.alarmclock", "com.android.alarmclock.AnalogAppWidgetProvider");
        info.providerInfo = new android.content.pm.ActivityInfo();
        info.providerInfo.packageName = info.provider.getPackageName();
        info.providerInfo.name = info.provider.getClassName();
        info.configure = configure;
        return info;
    }

    /**
     * Registers the provider, triggers menu item 5 and reads the pick intent the launcher started
     * for a result. The allocated widget id travels in EXTRA_APPWIDGET_ID, read with -1 as the
     * default. Binding that id to the provider in the shadow manager mimics the system picker, so
     * the pick intent can be replayed as a successful result.
     */
    private Intent pickWidget(AppWidgetProviderInfo info) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(launcher);
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(launcher).clickMenuItem(5);
        final Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        final int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(manager).bindAppWidgetId(id, info.provider);
        return pick;
    }

    @Test
    public void addedWidgetIsDrawnThroughTheThemedHostViewAndComesBack() {
        final Intent pick = pickWidget(clockProvider(null));
        // Replaying the pick intent, extras included, as an OK result places the widget at once
        // because no configure component is set.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent(pick));
        final ViewGroup area = (ViewGroup) launcher.findViewById(R.id.workspace);
        assertEquals(1, area.getChildCount());
        assertTrue(area.getChildAt(0) instanceof LauncherAppWidgetHostView);

        // A second Launcher rebuilds the workspace from stored state, so the widget reappearing
        // shows it was persisted.
        final Launcher again = Robolectric.setupActivity(Launcher.class);
        final ViewGroup areaAgain = (ViewGroup) again.findViewById(R.id.workspace);
        assertEquals(1, areaAgain.getChildCount());
        assertTrue(areaAgain.getChildAt(0) instanceof LauncherAppWidgetHostView);
    }

    @Test
    public void widgetWithConfigureActivityIsAddedAfterConfiguringAndCancelAddsNothing() {
        final ComponentName configure = new ComponentName("com.android.alarmclock", "com.android.alarmclock.Configure");
        final Intent pick = pickWidget(clockProvider(configure));
        // With a configure component, the pick result only launches ACTION_APPWIDGET_CONFIGURE at
        // that component. Nothing is placed until the configure result comes back.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent(pick));
        final Intent configureIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configureIntent.getAction());
        assertEquals(configure, configureIntent.getComponent());
        final ViewGroup area = (ViewGroup) launcher.findViewById(R.id.workspace);
        assertEquals(0, area.getChildCount());

        // A cancelled configure result adds nothing. The same intent returned as OK then adds
        // exactly one widget.
        shadowOf(launcher).receiveResult(configureIntent, Activity.RESULT_CANCELED, new Intent(configureIntent));
        assertEquals(0, area.getChildCount());
        shadowOf(launcher).receiveResult(configureIntent, Activity.RESULT_OK, new Intent(configureIntent));
        assertEquals(1, area.getChildCount());
    }
    @Test
    public void popupGoesAboveTheAnchorWhenThereIsRoomElseBelow() {
        // With the anchor at top 2000 the popup shows above it, with the down arrow and the above
        // animation. With the anchor at top 0 it flips below, with the up arrow and the below
        // animation.
        final QuickContactWindow popup = new QuickContactWindow(launcher);
        popup.addItem(android.R.drawable.ic_menu_delete, "Uninstall", null);
        popup.show(drawer, new Rect(10, 2000, 60, 2050));
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.arrow_down).getVisibility());
        assertEquals(View.INVISIBLE, popup.getContentView().findViewById(R.id.arrow_up).getVisibility());
        assertEquals(R.style.QuickContactAboveAnimation, popup.getAnimationStyle());
        popup.dismiss();
        popup.show(drawer, new Rect(10, 0, 60, 50));
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.arrow_up).getVisibility());
        assertEquals(R.style.QuickContactBelowAnimation, popup.getAnimationStyle());
        // Releasing the back key dismisses the popup and reports the key as handled, even with a
        // null event.
        assertTrue(popup.onKeyUp(KeyEvent.KEYCODE_BACK, null));
        assertFalse(popup.isShowing());
    }

    @Test
    public void hostViewThemesAnalogClocksAndShowsItsErrorView() throws Exception {
        // Installs and selects the sample skin before a new Launcher starts, so that Launcher
        // loads the skin.
        TestPackages.installSampleSkin(launcher);
        AlmostNexusSettingsHelper.setThemePackageName(launcher, TestPackages.SKIN);
        final Launcher themed = Robolectric.setupActivity(Launcher.class);
        final LauncherAppWidgetHostView host = new LauncherAppWidgetHostView(themed, clockProvider(null), themed);
        final AnalogClock clock = new AnalogClock(themed);
        // prepareView replaces the clock's hour hand with the skin's clock_hour drawable. The
        // private mHourHand field is read by reflection to compare resource ids. The host's error
        // view shows gadget_error_text.
        host.prepareView(clock);
        final Field hour = AnalogClock.class.getDeclaredField("mHourHand");
        hour.setAccessible(true);
        final int skinHour = themed.getPackageManager().getResourcesForApplication(TestPackages.SKIN)
                .getIdentifier("clock_hour", "drawable", TestPackages.SKIN);
        assertEquals(skinHour, shadowOf((Drawable) hour.get(clock)).getCreatedFromResId());
        assertEquals(themed.getString(R.string.gadget_error_text), ((TextView) host.getErrorView()).getText().toString());
    }
}
