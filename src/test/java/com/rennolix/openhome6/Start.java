/*
 * Prints, rather than asserts, what the home screen shows once four common apps are installed. It
 * reaches the screen through the workspace's parent and takes its first two children as the music
 * and settings widgets. visibleForm and name pick and label whichever of each widget's old or
 * updated layouts is showing. It ends by listing every drawer cell with its label, icon size and
 * colours.
 */
package com.rennolix.openhome6;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: stands a few apps up in Robolectric's package manager (the device's apps), starts the
 * real home screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        final Context context = RuntimeEnvironment.getApplication();
        TestPackages.installApp(context, "com.android.browser", "com.android.browser.BrowserActivity", "Browser");
        TestPackages.installApp(context, "com.android.camera", "com.android.camera.Camera", "Camera");
        TestPackages.installApp(context, "com.android.music", "com.android.music.MusicBrowserActivity", "Music");
        TestPackages.installApp(context, "com.android.settings", "com.android.settings.Settings", "Settings");

        final Launcher launcher = Robolectric.setupActivity(Launcher.class);
        // Children 0 and 1 of the workspace's parent are read as the music and settings widgets.
        // If that layout order changes, the lookups below would hit the wrong views.
        final ViewGroup screen = (ViewGroup) launcher.findViewById(R.id.workspace).getParent();
        final View music = screen.getChildAt(0);
        final View settings = screen.getChildAt(1);
        final View musicForm = visibleForm(music);
        System.out.println("Music widget (" + name(musicForm) + " form): "
                + ((TextView) musicForm.findViewById(R.id.title)).getText() + " | "
                + ((TextView) musicForm.findViewById(R.id.artist)).getText());
        System.out.println("Settings widget (" + name(visibleForm(settings)) + " form)");
        System.out.println("App widgets: " + ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildCount());

        final GridView drawer = (GridView) launcher.findViewById(R.id.all_apps_view);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            final TextView cell = (TextView) drawer.getAdapter().getView(i, null, drawer);
            // The label is left-aligned in 12 columns. Colours print as eight hex digits with
            // alpha, text colour first and then background.
            System.out.printf("  %-12s icon %dx%d, text #%08x on #%08x%n", cell.getText(),
                    cell.getCompoundDrawables()[1].getIntrinsicWidth(),
                    cell.getCompoundDrawables()[1].getIntrinsicHeight(),
                    cell.getCurrentTextColor(), ((ColorDrawable) cell.getBackground()).getColor());
        }
    }

    /**
     * Returns the old form when it is visible and otherwise the updated one; the updated form's
     * own visibility is not checked.
     */
    private static View visibleForm(View widget) {
        final View old = widget.findViewById(R.id.old);
        return old.getVisibility() == View.VISIBLE ? old : widget.findViewById(R.id.updated);
    }

    /**
     * Labels the form by its id alone: old, or updated for anything else.
     */
    private static String name(View form) {
        return form.getId() == R.id.old ? "old" : "updated";
    }
}
