/*
 * Checks the hidden-apps flow against Robolectric's package manager and the app's content
 * provider. setUp installs three launcher apps before each test. The first test unchecks two rows
 * in AppToggles and presses done, then reads the persisted keys back through storedKeys and
 * accepts the restart dialog. It then starts a fresh Launcher and AppToggles to confirm the drawer
 * skips the hidden apps and the toggle list puts them first, unchecked. The second test seeds one
 * hidden key directly and confirms that reset empties the table and finishes the screen. Each test
 * sets up a Launcher before opening AppToggles.
 */
package com.rennolix.openhome6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashSet;
import java.util.Set;

/**
 * The hidden-apps job: Hide apps stores the unchecked apps, and the drawer leaves them out after
 * the restart.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {

    @Before
    public void setUp() {
        // Together with one entry already present, these three apps make the four rows and drawer
        // items the tests count later.
        TestPackages.installApp(RuntimeEnvironment.getApplication(), "com.example.alpha", "com.example.alpha.Main", "Alpha");
        TestPackages.installApp(RuntimeEnvironment.getApplication(), "com.example.beta", "com.example.beta.Main", "Beta");
        TestPackages.installApp(RuntimeEnvironment.getApplication(), "com.example.gamma", "com.example.gamma.Main", "Gamma");
    }

    /**
     * Reads the pname column of every row in the hidden table through the content resolver, so
     * assertions see exactly what was persisted. The HashSet ignores row order and drops
     * duplicates. The cursor is drained and then closed.
     */
    private static Set<String> storedKeys() {
        final Set<String> keys = new HashSet<String>();
        final Cursor cur = RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherSettings.Hidden.CONTENT_URI, new String[] { "pname" }, null, null, null);
        while (cur.moveToNext()) {
            keys.add(cur.getString(0));
        }
        cur.close();
        return keys;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so it works
     * without a layout pass. The cast holds only while the adapter renders CheckedTextView rows.
     */
    private static CheckedTextView row(ListView list, int position) {
        return (CheckedTextView) list.getAdapter().getView(position, null, list);
    }

    @Test
    public void uncheckedAppsAreStoredAndLeftOutOfTheDrawerAfterTheRestart() {
        // This Launcher is started first and then discarded; only its effect on shared state
        // matters before AppToggles opens.
        Robolectric.setupActivity(Launcher.class);
        final AppToggles toggles = Robolectric.setupActivity(AppToggles.class);
        final ListView list = toggles.getListView();
        // A fresh list shows row 0, Alpha, checked.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Alpha", row(list, 0).getText().toString());
        assertTrue(list.isItemChecked(0));

        // Clicking rows 0 and 2 unchecks them. In the sorted list row 2 is Gamma, as the expected
        // keys show. Done then writes the unchecked apps to the table.
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 2), 2, 2);
        toggles.findViewById(R.id.done).performClick();
        final Set<String> expected = new HashSet<String>();
        // Keys join package and class name with a plus sign.
        expected.add("com.example.alpha+com.example.alpha.Main");
        expected.add("com.example.gamma+com.example.gamma.Main");
        assertEquals(expected, storedKeys());

        // Done leaves a restart dialog behind. Accepting it and draining the main looper lets the
        // posted work run until the process is recorded as killed.
        final AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A new Launcher stands for the restarted process and reads the hidden table again. Of
        // four entries only two remain in the drawer, with Beta first.
        final Launcher launcher = Robolectric.setupActivity(Launcher.class);
        final GridView drawer = (GridView) launcher.findViewById(R.id.all_apps_view);
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals("Beta", ((ApplicationInfo) drawer.getAdapter().getItem(0)).title.toString());

        // On reopening, the two hidden apps come first and unchecked, in either order. Row 2, the
        // first visible app, is checked again.
        final ListView again = Robolectric.setupActivity(AppToggles.class).getListView();
        assertEquals(4, again.getAdapter().getCount());
        final Set<String> firstTwo = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            firstTwo.add(row(again, i).getText().toString());
            assertFalse(again.isItemChecked(i));
        }
        assertEquals(2, firstTwo.size());
        assertTrue(firstTwo.contains("Alpha") && firstTwo.contains("Gamma"));
        assertTrue(again.isItemChecked(2));
    }

    @Test
    public void resetEmptiesTheTableAndClosesTheScreen() {
        // Seeds the table directly with Beta's key, in the same package+class form, so reset has a
        // row to remove.
        AppToggles.addHiddenItemsToDatabase(RuntimeEnvironment.getApplication(),
                java.util.Collections.singleton("com.example.beta+com.example.beta.Main"));
        Robolectric.setupActivity(Launcher.class);
        final AppToggles toggles = Robolectric.setupActivity(AppToggles.class);
        toggles.findViewById(R.id.reset).performClick();
        // Reset asks for confirmation. Only after the positive button and a looper drain is the
        // table empty and the activity finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedKeys().isEmpty());
        assertTrue(toggles.isFinishing());
    }
}
