/*
 * Lets the user choose which launcher apps are hidden, using a checklist where checked rows are
 * visible and unchecked rows are hidden. onStart loads the "package+class" strings of hidden
 * components from the Hidden content provider table into the hidden set. onCreate builds the list
 * from the launcher model's applications plus entries rebuilt through the PackageManager for
 * hidden components, and each tap toggles a component's key in hidden. Done rewrites the table
 * from hidden and then restarts the launcher process, while Reset empties the table and closes the
 * screen. The hidden set is shared by the row binder, the click listener and both buttons.
 */
package com.rennolix.openhome6;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppToggles extends ListActivity {

    /**
     * Keys are "package+class" strings for components to hide; row taps toggle them, onStart
     * rebuilds them and Done saves them.
     */
    private Set<String> hidden = new HashSet<String>();
    /**
     * Copy of the table contents as loaded in onStart; reset clears it together with hidden.
     */
    private Set<String> original = new HashSet<String>();
    private LayoutInflater mInflater;

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog result;

        // 777 is the id the reset button passes to showDialog; Android builds the dialog here on
        // the first call and reuses it afterwards.
        if (id == 777) {

            AlertDialog alert = new AlertDialog.Builder(this).setTitle(
                    "Reset hidden apps").setMessage(
                    "Reset hidden apps setting so that ALL apps will be visible again. Reset now?")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    // Confirming clears both in-memory sets and deletes every row,
                                    // then finishes the screen without the restart prompt that
                                    // Done shows.
                                    hidden.clear();
                                    original.clear();
                                    removeHiddenItemsFromDatabase(AppToggles.this);
                                    finish();

                                }
                            }).setNegativeButton("No", null).create();

            result = alert;

        } else {
            result = super.onCreateDialog(id);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mInflater = getLayoutInflater();

        setContentView(R.layout.widgetlist);

        View done = findViewById(R.id.done);

        done.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Deleting all rows before inserting the current set leaves the table holding
                // exactly hidden; without the delete, apps the user unhid would stay in the table
                // and saved keys would pile up as duplicates.
                removeHiddenItemsFromDatabase(AppToggles.this);
                addHiddenItemsToDatabase(AppToggles.this, hidden);
                AlertDialog alert = new AlertDialog.Builder(AppToggles.this)
                        .setTitle("Restart Open Home?").setMessage(
                                "Open home needs to restart for the changes to take effect.").setPositiveButton(
                                "Ok", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,int which) {
                                        // Build.VERSION.SDK is the API level as a string, parsed
                                        // here; on level 7 or below a broadcast PendingIntent
                                        // aimed at Launcher is scheduled before restartPackage
                                        // ends the package, while newer levels just kill this
                                        // process.
                                        if (Integer.valueOf(Build.VERSION.SDK) <= 7) {
                                            
                                            Intent i = new Intent(getApplicationContext(), Launcher.class);
                                            PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);

                                            // The alarm fires one wall-clock second from now, e.g.
                                            // a tap at 12:00:00.500 schedules 12:00:01.500;
                                            // RTC_WAKEUP fires even while the device sleeps.
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(System.currentTimeMillis());
                                            calendar.add(Calendar.SECOND, 1);
                                            
                                            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

                                            ActivityManager am2 = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                            am2.restartPackage("com.rennolix.openhome6");
                                            
                                        } else {
                                            
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            
                                        }
                                    }
                                }).setNegativeButton("Cancel", null).create();

                alert.show();

            }
        });

        View reset = findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(777);

            }
        });

        // Multiple choice mode lets setItemChecked mark several rows, and unfocusable items keep
        // row clicks going to the item listener.
        getListView().setItemsCanFocus(false);

        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // onCreate runs before onStart, so it reads the hidden table into its own local set to
        // build rows for hidden components.
        List<ApplicationInfo> temps = Launcher.getModel().getApplications();

        Set<String> thehidden = new HashSet<String>();

        Cursor cur = null;
        
        try {
        
            cur = getContentResolver().query(
                    LauncherSettings.Hidden.CONTENT_URI,
                    new String[] { "pname" }, null, null, null);
            
            // A failed or null query throws into the catch and leaves the set empty, so the list
            // then shows only the model's apps.
            while (cur.moveToNext()) {
                thehidden.add(cur.getString(0));
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        } finally { 
            
            if (cur != null) {
                
                cur.close();
            }
        }
        
        // Sized for both sources; hidden components are added first, so they head the list.
        final List<ApplicationInfo> infos = new ArrayList<ApplicationInfo>(temps
                .size()
                + thehidden.size());

        // Create app info for hidden apps
        final PackageManager pm = getPackageManager();
        
        for (String s : thehidden) {
            
            try {
                
                // '+' is a regex metacharacter, so it sits in a character class;
                // "com.a+com.a.Main" gives package "com.a" and class "com.a.Main". A string
                // without '+' throws on p[1], which the outer catch logs, skipping that entry.
                String[] p = s.split("[+]"); 
                ComponentName cn = new ComponentName(p[0], p[1]);
                ApplicationInfo ai = new ApplicationInfo();
                ai.intent = new Intent();
                ai.intent.setComponent(cn);
                
                try {
                    
                    // A component that no longer exists leaves the icon null; the entry is still
                    // added.
                    ai.icon = pm.getActivityIcon(cn);
                    
                } catch (PackageManager.NameNotFoundException e) {
                    
                    e.printStackTrace();
                }

                // The first matching activity supplies the label; with no match the title stays
                // unset.
                List<ResolveInfo> ri = pm.queryIntentActivities(ai.intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

                if (ri != null && ri.size() > 0) {
                   
                    ResolveInfo rr = ri.get(0);
                    ai.title = rr.loadLabel(pm);
                }

                infos.add(ai);
                
            } catch (Exception e) {
                
                e.printStackTrace();
            }
        }

        for (ApplicationInfo ai : temps) {
            
            infos.add(ai);
        }

        final ArrayAdapter<ApplicationInfo> adapter = new ArrayAdapter<ApplicationInfo>(
                this, R.layout.list_item, infos) {
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = null;
                
                // Positions past the end of the list get no view.
                if (position >= infos.size()) {
                    return view;
                }
                
                try {
                    
                    ApplicationInfo info = infos.get(position);

                    AppViewHolder holder;
                    
                    // Row views are recycled: a new one gets a holder that caches its
                    // CheckedTextView in the tag, and a reused one takes the holder back, avoiding
                    // findViewById on each bind.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item, null);
                        holder = new AppViewHolder();
                        holder.appName = (CheckedTextView)convertView.findViewById(android.R.id.text1);
                        convertView.setTag(holder);
                        
                    } else {
                        holder = (AppViewHolder) convertView.getTag();
                    }

                    ComponentName cn = info.intent.getComponent();
                    
                    String pname = new StringBuilder(cn.getPackageName()).append("+").append(cn.getClassName()).toString();
                    
                    // The check state is set from hidden on every bind, inverted: a hidden
                    // component shows unchecked and a visible one checked, so the set, not the
                    // ListView's own toggle, decides what is shown.
                    boolean isHidden = hidden.contains(pname);
                    
                    if (isHidden) {
                        getListView().setItemChecked(position, false);
                    } else {
                        getListView().setItemChecked(position, true);
                    }

                    holder.appName.setText(info.title);

                    // filtered marks an icon as already shrunk, so binding the row again while
                    // scrolling does not shrink it a second time.
                    if (!info.filtered) {
                        
                        info.icon = Utilities.createIconThumbnail(info.icon, AppToggles.this);
                        info.filtered = true;
                    }

                    holder.appName.setCompoundDrawablesWithIntrinsicBounds(info.icon, null, null, null);
                    
                } catch (Exception e) {
                    
                }
                
                return convertView;
            }
        };

        setListAdapter(adapter);

        getListView()
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int position, long arg3) {
                        
                        // A tap flips the component's key in hidden, then the adapter refresh
                        // makes getView redraw the checks from the new set.
                        ComponentName cn = infos.get(position).intent.getComponent();
                        
                        String pname = new StringBuilder(cn.getPackageName()).append("+").append(cn.getClassName()).toString();
                        
                        boolean isHidden = hidden.contains(pname);

                        if (isHidden) {
                            hidden.remove(pname);
                        } else {
                            hidden.add(pname);
                        }

                        ArrayAdapter<?> adapter = (ArrayAdapter<?>) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Fresh sets each time the screen becomes visible drop unsaved taps and reload from the
        // table.
        hidden = new HashSet<String>();
        original = new HashSet<String>();

        Cursor cur = null;
        
        try {
        
            cur = getContentResolver().query(LauncherSettings.Hidden.CONTENT_URI,
                    new String[] { "pname" }, null, null, null);
            
            while (cur.moveToNext()) {
                hidden.add(cur.getString(0));
                original.add(cur.getString(0));
            }
        
        } catch (Exception e) {
                
            e.printStackTrace();
            
        } finally {
            
            if (cur != null) {
                
                cur.close();
            }
        }

        // Redraws existing rows so their checks follow the reloaded set.
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) getListAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /*
     * Saves the given component names ("package+class") to the hidden table.
     */
    static void addHiddenItemsToDatabase(Context context, Collection<String> pnames) {

        ContentResolver cr = context.getContentResolver();
        // One ContentValues per name with only the pname column; an empty collection gives an
        // empty array, so nothing is inserted.
        ContentValues[] values = new ContentValues[pnames.size()];
        
        int i = 0;
        
        for (String pname : pnames) {
            
            values[i] = new ContentValues();
            values[i].put("pname", pname);

            i++;
        }

        cr.bulkInsert(LauncherSettings.Hidden.CONTENT_URI, values);
    }

    static void removeHiddenItemsFromDatabase(Context context) {

        ContentResolver cr = context.getContentResolver();
        // "1" is passed as the selection; in SQL it holds for every row, so a provider that
        // forwards it as a WHERE clause clears the whole table.
        cr.delete(LauncherSettings.Hidden.CONTENT_URI, "1", null);

    }

    /**
     * Stored in a row view's tag; getView fills only appName.
     */
    static class AppViewHolder {
        ImageView appIcon;
        CheckedTextView appName;
    }

}
