/*
 * Builds the home screen in onCreate. The themed text settings and the skin are set up first, then
 * the layout, then the drawer grid fed from the shared LauncherModel, and last the app widgets
 * whose ids were saved earlier. Tapping a drawer cell launches its app with the chosen transition,
 * and a long press opens a popup with app info and uninstall. The options menu opens the skin,
 * icon-pack, hide-apps and memory screens, or starts the add-widget flow, which runs through
 * onActivityResult and ends in completeAddAppWidget, which saves the id and shows the widget.
 */
package com.rennolix.openhome6;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennolix.openhome6.effect.TransitionEffect;
import com.rennolix.openhome6.memory.Memup;
import com.rennolix.openhome6.theme.IconList;
import com.rennolix.openhome6.theme.Theme;
import com.rennolix.openhome6.theme.ThemeList;
import com.rennolix.openhome6.theme.TxtTheme;

/**
 * The home screen: the music and settings widgets, the app widgets the user added, and the drawer
 * of installed apps.
 */
public class Launcher extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Widget ids are allocated under this host id, so the ids saved in APPWIDGETS belong to it.
     */
    private static final int APPWIDGET_HOST_ID = 1024;
    /**
     * The two request codes tell onActivityResult whether a result comes from the widget picker or
     * from a widget's configure screen.
     */
    private static final int REQUEST_PICK_APPWIDGET = 1;
    private static final int REQUEST_CREATE_APPWIDGET = 2;

    private static final int MENU_SKINS = 1;
    private static final int MENU_ICON_PACKS = 2;
    private static final int MENU_HIDE_APPS = 3;
    private static final int MENU_MEMORY = 4;
    private static final int MENU_ADD_WIDGET = 5;

    /** Comma-separated ids of the app widgets the user added, in the order they were added. */
    private static final String APPWIDGETS = "appwidgets";

    /**
     * Static, so every Launcher instance shares one list; each onCreate reloads it in place.
     */
    private static final LauncherModel sModel = new LauncherModel();

    Theme theme;

    private AppWidgetManager mAppWidgetManager;
    private LauncherAppWidgetHost mAppWidgetHost;
    private ViewGroup mWidgetArea;

    static LauncherModel getModel() {
        return sModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the adapter is made because getView reads TxtTheme's drawer colours, size
        // and font for every cell.
        TxtTheme.setupTxtTheme(this);
        theme = new Theme(this);
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);

        setContentView(R.layout.launcher);
        mWidgetArea = (ViewGroup) findViewById(R.id.workspace);

        // Loaded before the adapter is built, since the adapter wraps the model's own list object
        // rather than a copy.
        sModel.loadApplications(this);
        final GridView drawer = (GridView) findViewById(R.id.all_apps_view);
        drawer.setAdapter(new ArrayAdapter<ApplicationInfo>(this, R.layout.application, sModel.getApplications()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps the text, icon and colours of the app it showed before, so
                // each of these is set again on every call.
                final TextView cell = (TextView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.application, parent, false));
                final ApplicationInfo info = getItem(position);
                cell.setText(info.title);
                cell.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
                cell.setTextColor(TxtTheme.DRAWER_TXT.fcolor);
                cell.setTextSize(TxtTheme.DRAWER_TXT.size);
                cell.setBackgroundColor(TxtTheme.DRAWER_TXT.bcolor);
                if (TxtTheme.getDrawerFont() != null) {
                    cell.setTypeface(TxtTheme.getDrawerFont());
                }
                return cell;
            }
        });
        drawer.setOnItemClickListener(this);
        drawer.setOnItemLongClickListener(this);

        // The saved value looks like "7,12,". split drops the trailing empty piece and gives "7"
        // and "12", while an unset value "" splits to one empty string, which the length check
        // skips.
        for (String id : getPreferences(MODE_PRIVATE).getString(APPWIDGETS, "").split(",")) {
            if (id.length() > 0) {
                addAppWidgetView(Integer.parseInt(id));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Widgets receive updates only between onStart and onStop, while the screen is visible.
        mAppWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAppWidgetHost.stopListening();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ApplicationInfo info = (ApplicationInfo) parent.getItemAtPosition(position);
        try {
            // The stored intent is copied before FLAG_ACTIVITY_NEW_TASK is added, so the model's
            // ApplicationInfo is left unchanged.
            startActivity(new Intent(info.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // setEffect sets the pending transition, which applies to the startActivity just made,
            // so it has to come after it.
            if (TransitionEffect.usePendingIntentEffect(this)) {
                TransitionEffect.setEffect(this);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the quick actions of the app: its details screen and uninstall.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Every ApplicationInfo from LauncherModel carries an explicit component, which is where
        // the package comes from.
        final String packageName = ((ApplicationInfo) parent.getItemAtPosition(position))
                .intent.getComponent().getPackageName();
        final QuickContactWindow actions = new QuickContactWindow(this);
        actions.addItem(android.R.drawable.ic_menu_info_details, "App info", new View.OnClickListener() {
            public void onClick(View v) {
                actions.dismiss();
                startActivity(Utilities.getInfoIntent(packageName));
            }
        });
        actions.addItem(android.R.drawable.ic_menu_delete, "Uninstall", new View.OnClickListener() {
            public void onClick(View v) {
                actions.dismiss();
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
            }
        });
        // The popup is anchored to the cell's rectangle in window coordinates, built from its
        // top-left corner and its size.
        final int[] xy = new int[2];
        view.getLocationInWindow(xy);
        actions.show(view, new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight()));
        // Returning true consumes the long press, so the tap listener does not also launch the
        // app.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_SKINS, 0, R.string.pref_title_theme_package);
        menu.add(0, MENU_ICON_PACKS, 0, R.string.pref_title_theme_icons);
        menu.add(0, MENU_HIDE_APPS, 0, "Hide apps");
        menu.add(0, MENU_MEMORY, 0, "Memory");
        menu.add(0, MENU_ADD_WIDGET, 0, R.string.menu_add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_SKINS:
            startActivity(new Intent(this, ThemeList.class));
            return true;
        case MENU_ICON_PACKS:
            startActivity(new Intent(this, IconList.class));
            return true;
        case MENU_HIDE_APPS:
            startActivity(new Intent(this, AppToggles.class));
            return true;
        case MENU_MEMORY:
            startActivity(new Intent(this, Memup.class));
            return true;
        case MENU_ADD_WIDGET:
            final Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            // The id is allocated before the picker opens and travels back in its result; if the
            // user backs out, onActivityResult frees it.
            pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetHost.allocateAppWidgetId());
            startActivityForResult(pick, REQUEST_PICK_APPWIDGET);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing result intent gives -1, which the cancel branch treats as nothing to free.
        final int appWidgetId = data == null ? -1 : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_APPWIDGET) {
            final AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            // Providers that declare a configure activity are sent there first and are added only
            // when it returns RESULT_OK; the others are added at once.
            if (info.configure != null) {
                final Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                configure.setComponent(info.configure);
                configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                startActivityForResult(configure, REQUEST_CREATE_APPWIDGET);
            } else {
                completeAddAppWidget(appWidgetId);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_APPWIDGET) {
            completeAddAppWidget(appWidgetId);
        } else if (resultCode == RESULT_CANCELED && appWidgetId != -1) {
            // Any cancellation, from the picker or from the configure screen, deletes the
            // allocated id so it is not left bound to this host.
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
        }
    }

    private void completeAddAppWidget(int appWidgetId) {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The id is appended with a trailing comma, so "" becomes "7," and then "7,12,", the form
        // that onCreate splits.
        prefs.edit().putString(APPWIDGETS, prefs.getString(APPWIDGETS, "") + appWidgetId + ",").commit();
        addAppWidgetView(appWidgetId);
    }

    private void addAppWidgetView(int appWidgetId) {
        final AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        // createView goes through LauncherAppWidgetHost.onCreateView, so each widget is a
        // LauncherAppWidgetHostView; widgets stack in the workspace in call order.
        mWidgetArea.addView(mAppWidgetHost.createView(this, appWidgetId, info));
    }
}
