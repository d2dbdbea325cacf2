/*
 * Exercises the launcher's settings and music widgets, the brightness dialog and the memory
 * cleaner under Robolectric. Each widget test starts a full Launcher and finds the widget as a
 * child of the workspace's parent, index 0 for music and 1 for settings. It then checks which
 * drawable resource each ImageView was built from. System state such as wifi, sync, bluetooth,
 * brightness and location providers is set through shadows or the settings providers, and
 * refresh() sends a wifi-state broadcast so the settings widget redraws. Each widget has an old
 * and an updated form, and calling setAndroidSystemDefaultTheme before startup selects the updated
 * one.
 */
package com.rennolix.openhome6.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.RotateDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.Launcher;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.TestPackages;
import com.rennolix.openhome6.memory.Memup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * The settings widget, the brightness dialog, the music widget and the memory cleaner.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Typed as Application so shadowOf yields the application shadow, which records started
     * activities and sent broadcasts.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Drains queued main-looper work, including broadcast delivery to the widgets.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The widgets sit beside the workspace in its parent, so the index selects a widget, not a
     * workspace child.
     */
    private static View widget(Launcher launcher, int index) {
        return ((ViewGroup) launcher.findViewById(R.id.workspace).getParent()).getChildAt(index);
    }

    /**
     * Returns the resource id the view's drawable was created from, which tells on, off and gray
     * images apart without comparing bitmaps.
     */
    private static int image(View form, int id) {
        return shadowOf(((ImageView) form.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Any wifi-state broadcast makes the settings widget re-read every state, so later sync,
     * bluetooth, brightness and gps changes also show after this call.
     */
    private void refresh() {
        context.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED"));
        idle();
    }

    @Test
    public void settingsWidgetShowsEachStateAndToggles() {
        // Everything starts off: wifi disabled, sync off, brightness 100 and only the network
        // provider allowed, so every button must show its off image.
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        ContentResolver.setMasterSyncAutomatically(false);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
        final Launcher launcher = Robolectric.setupActivity(Launcher.class);
        final View old = widget(launcher, 1).findViewById(R.id.old);
        assertEquals(View.VISIBLE, old.getVisibility());
        assertEquals(R.drawable.widget_btn_wifi_off, image(old, R.id.btn_wifi));
        assertEquals(R.drawable.widget_btn_bluetooth_off, image(old, R.id.btn_bluetooth));
        assertEquals(R.drawable.widget_btn_sync_off, image(old, R.id.btn_sync));
        assertEquals(R.drawable.widget_btn_gps_off, image(old, R.id.btn_gps));
        assertEquals(R.drawable.widget_btn_brightness_off, image(old, R.id.btn_brightness));

        // Clicks change the real system state; the images are checked only after refresh() below.
        old.findViewById(R.id.btn_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        old.findViewById(R.id.btn_sync).performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        old.findViewById(R.id.btn_bluetooth).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Brightness 100 showed the off image and 101 must show the on image, so the widget's
        // threshold lies between these two values.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 101);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");
        refresh();
        assertEquals(R.drawable.widget_btn_wifi, image(old, R.id.btn_wifi));
        assertEquals(R.drawable.widget_btn_bluetooth, image(old, R.id.btn_bluetooth));
        assertEquals(R.drawable.widget_btn_sync, image(old, R.id.btn_sync));
        assertEquals(R.drawable.widget_btn_gps, image(old, R.id.btn_gps));
        assertEquals(R.drawable.widget_btn_brightness, image(old, R.id.btn_brightness));
        // Bluetooth turned off outside the widget is only reflected after the next refresh.
        BluetoothAdapter.getDefaultAdapter().disable();
        refresh();
        assertEquals(R.drawable.widget_btn_bluetooth_off, image(old, R.id.btn_bluetooth));

        // While wifi is enabling the button turns gray, and a click must leave the state at
        // enabling.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        refresh();
        assertEquals(R.drawable.widget_btn_wifi_gray, image(old, R.id.btn_wifi));
        old.findViewById(R.id.btn_wifi).performClick();
        assertEquals(WifiManager.WIFI_STATE_ENABLING, wifi.getWifiState());

        // Brightness opens BrightnessSettings instead of toggling a value.
        old.findViewById(R.id.btn_brightness).performClick();
        assertEquals(BrightnessSettings.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatedFormShowsIconsAndIndicators() {
        // Must be set before the launcher starts so the widget builds its updated form.
        AlmostNexusSettingsHelper.setAndroidSystemDefaultTheme(context, true);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        final View updated = widget(Robolectric.setupActivity(Launcher.class), 1).findViewById(R.id.updated);
        assertEquals(View.VISIBLE, updated.getVisibility());
        // In the updated form each setting has an icon and a separate indicator image, both
        // switched by its state.
        assertEquals(R.drawable.ic_appwidget_settings_wifi_on, image(updated, R.id.img_wifi));
        assertEquals(R.drawable.appwidget_settings_ind_on_l, image(updated, R.id.ind_wifi));
        assertEquals(R.drawable.ic_appwidget_settings_bluetooth_off, image(updated, R.id.img_bluetooth));
        assertEquals(R.drawable.appwidget_settings_ind_off_c, image(updated, R.id.ind_bluetooth));
        assertEquals(R.drawable.setting_appwidget_bg_new, shadowOf(updated.getBackground()).getCreatedFromResId());
    }

    @Test
    public void gpsOpensLocationSettingsAndStartsTheRefreshChain() {
        final Launcher launcher = Robolectric.setupActivity(Launcher.class);
        // Tapping gps opens location settings and schedules alarms carrying two refresh actions.
        widget(launcher, 1).findViewById(R.id.old).findViewById(R.id.btn_gps).performClick();
        idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(context).getNextStartedActivity().getAction());
        // Actions of all scheduled alarms are collected into a set, so the check does not depend
        // on alarm order or count.
        final Set<String> actions = new HashSet<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(actions.contains("com.rennolix.openhome6.widget.gps.refresh1"));
        assertTrue(actions.contains("com.rennolix.openhome6.widget.gps.refresh2"));
    }

    @Test
    public void locationProviderListMatchesWholeEntries() {
        final ContentResolver cr = context.getContentResolver();
        // Entries must match whole within the comma-separated list: gps counts at any position,
        // but gpsx does not, so a plain substring test would fail that case.
        final String[][] cases = { { "gps", "true" }, { "network,gps", "true" }, { "gps,network", "true" },
                { "a,gps,b", "true" }, { "gpsx", "false" }, { "network", "false" } };
        for (String[] c : cases) {
            Settings.Secure.putString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, c[0]);
            // The provider string is the assertion message, naming the case that failed.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), SettingWidget.isLocationProviderEnabled(cr, "gps"));
        }
    }

    @Test
    public void brightnessPresetsAndSliderSetTheWindowAndCloseStoresIt() {
        final ActivityController<BrightnessSettings> controller = Robolectric.buildActivity(BrightnessSettings.class).setup();
        final BrightnessSettings dialog = controller.get();
        final int[] presets = { R.id.q1, R.id.q2, R.id.q3, R.id.q4, R.id.q5, R.id.q6 };
        // Presets q1 to q6 map to these levels out of 255, and the window's screenBrightness is
        // level / 255, e.g. 114 gives about 0.447.
        final int[] levels = { 25, 63, 114, 153, 204, 255 };
        for (int i = 0; i < presets.length; i++) {
            dialog.findViewById(presets[i]).performClick();
            assertEquals(levels[i] / 255f, dialog.getWindow().getAttributes().screenBrightness, 1e-4f);
        }
        final android.widget.SeekBar slider = (android.widget.SeekBar) dialog.findViewById(R.id.brightness);
        // Progress 200 gives 200 / 255 ≈ 0.784, which the title shows as 78 percent.
        slider.setProgress(200);
        assertEquals(200 / 255f, dialog.getWindow().getAttributes().screenBrightness, 1e-4f);
        assertEquals("Brightness: 78 %", dialog.getTitle().toString());
        // Progress 12 leaves the window at 200 / 255, so the dialog is expected to ignore slider
        // values that low.
        slider.setProgress(12);
        assertEquals(200 / 255f, dialog.getWindow().getAttributes().screenBrightness, 1e-4f);

        // OK only finishes; by the time the activity pauses, the chosen 200 must be in
        // screen_brightness and an R_BRIGHTNESS broadcast must have been sent.
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(dialog.isFinishing());
        controller.pause();
        assertEquals(200, Settings.System.getInt(context.getContentResolver(), "screen_brightness", 0));
        boolean refreshed = false;
        // Any broadcast with that action counts, whatever else was sent.
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            refreshed |= SettingWidget.R_BRIGHTNESS.equals(sent.getAction());
        }
        assertTrue(refreshed);
    }

    @Test
    public void musicWidgetShowsTheTrackAndDrivesThePlayer() {
        // Installing a music app gives the widget a player package to open and to send commands
        // to.
        TestPackages.installApp(context, "com.android.music", "com.android.music.MusicBrowserActivity", "Music");
        final Launcher launcher = Robolectric.setupActivity(Launcher.class);
        final View old = widget(launcher, 0).findViewById(R.id.old);
        // With no track yet the artist line carries the prompt, the title is hidden, play shows
        // its play image and a long click on play is not consumed.
        assertEquals("Touch to select music.", ((TextView) old.findViewById(R.id.artist)).getText().toString());
        assertEquals(View.GONE, old.findViewById(R.id.title).getVisibility());
        assertEquals(R.drawable.appwidget_play, image(old, R.id.control_play));
        assertFalse(old.findViewById(R.id.control_play).performLongClick());

        // Touching the album area opens the player's browser activity.
        old.findViewById(R.id.album_appwidget).performClick();
        assertEquals(new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"),
                shadowOf(context).getNextStartedActivity().getComponent());

        // A metachanged broadcast fills title and artist, and with playing true the button
        // switches to the pause image.
        context.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("track", "Song").putExtra("artist", "Band").putExtra("playing", true));
        idle();
        assertEquals("Song", ((TextView) old.findViewById(R.id.title)).getText().toString());
        assertEquals("Band", ((TextView) old.findViewById(R.id.artist)).getText().toString());
        assertEquals(R.drawable.appwidget_pause, image(old, R.id.control_play));

        // Touching the title opens the playback screen instead.
        old.findViewById(R.id.title).performClick();
        assertEquals(new ComponentName("com.android.music", "com.android.music.MediaPlaybackActivity"),
                shadowOf(context).getNextStartedActivity().getComponent());

        // Each control broadcasts the player's musicservicecommand action with a command extra of
        // the same name; broadcasts are cleared first so get(0) is this click's intent.
        final int[] buttons = { R.id.control_next, R.id.control_play, R.id.control_previous };
        final String[] commands = { "next", "togglepause", "previous" };
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(context).clearBroadcastIntents();
            old.findViewById(buttons[i]).performClick();
            final Intent sent = shadowOf(context).getBroadcastIntents().get(0);
            assertEquals("com.android.music.musicservicecommand." + commands[i], sent.getAction());
            assertEquals(commands[i], sent.getStringExtra("command"));
        }

        // After a second player package is installed, commands use its action prefix instead,
        // without restarting the launcher.
        TestPackages.installApp(context, "com.htc.music", "com.htc.music.HtcMusic", "HTC Music");
        shadowOf(context).clearBroadcastIntents();
        old.findViewById(R.id.control_next).performClick();
        assertEquals("com.htc.music.musicservicecommand.next", shadowOf(context).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void updatedMusicFormTurnsNextIntoPrevious() {
        AlmostNexusSettingsHelper.setAndroidSystemDefaultTheme(context, true);
        final View updated = widget(Robolectric.setupActivity(Launcher.class), 0).findViewById(R.id.updated);
        assertEquals(View.VISIBLE, updated.getVisibility());
        assertEquals(R.drawable.ic_appwidget_music_next, image(updated, R.id.control_next));
        // In the updated form the previous button shows a RotateDrawable rather than an image of
        // its own.
        assertTrue(((ImageView) updated.findViewById(R.id.control_previous)).getDrawable() instanceof RotateDrawable);
        assertEquals(R.drawable.appwidget_bg_new, shadowOf(updated.getBackground()).getCreatedFromResId());
    }

    @Test
    public void memoryCleanerShowsItsSpinnerThenFinishes() {
        // AsyncTasks run inline, so the cleaning finishes during setup and the activity shows its
        // Done. toast and finishes itself.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final Memup memup = Robolectric.setupActivity(Memup.class);
        idle();
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertTrue(memup.isFinishing());
    }
}
