/*
 * Lists installed icon and skin packs so the user can apply, remove or preview one. onCreate first
 * sets the row click handler, then starts an AsyncTask that queries the package manager for
 * several theme intent actions. When the task finishes, it replaces the skins field and sets an
 * adapter that draws each row. Row 0 is always a placeholder that opens a dialog of market
 * searches. Applying a skin writes settings and sets shouldRestart, which onPause reads to restart
 * or kill the process.
 */
package com.rennolix.openhome6.theme;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.Launcher;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class IconList extends ListActivity {
	private PackageManager mPm;
	/**
	 * Starts empty and is replaced as a whole in onPostExecute; the click handler and the adapter
	 * both index into it, so a list index equals a skins index.
	 */
	private List<Skin> skins = Collections.emptyList();
	/**
	 * Set only by a successful Apply; read in onPause.
	 */
	private boolean shouldRestart = false;

	public static final int	EXIT					= 100;

	final static int		EXIT_DIALOG				= 100;
	/**
	 * These ids are passed to showDialog; onCreateDialog builds each dialog once, and the activity
	 * reuses it on later calls.
	 */
	final static int		SKIN_OPTION_DIALOG		= 101;
    final static int		BUY_DIALOG				= 102;

    public static final String APP_PKG_PREFIX = "com.android.settings.";
	/**
	 * Resolves to "com.android.settings.ApplicationPkgName"; the Remove action sends the package
	 * name under this key and under "pkg".
	 */
	public static final String APP_PKG_NAME = APP_PKG_PREFIX + "ApplicationPkgName";

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case SKIN_OPTION_DIALOG:
			AlertDialog alert = new AlertDialog.Builder(this)
		    .setTitle("Select the type of skins")
		    .setItems(new CharSequence[]{"Free skins from Better Android Addon","Free skins from Better Android", "AdwTheme", "Go Launcher Theme", "All icon packs on market"}, new DialogInterface.OnClickListener() {

		    	 public void onClick(DialogInterface dialog, int which) {
		    		    Intent i = new Intent("android.intent.action.VIEW");

		    		    // which is the position in the items array above, so the order of the
		    		    // strings and of these branches must match; for example, which 2 opens the
		    		    // adwtheme search.
		    		    if(which == 0)
		    		    	i.setData(Uri.parse("market://search?q=pub:\"Better Android Addon\""));
		    		    else if(which == 1)
		    		    	i.setData(Uri.parse("market://search?q=pub:\"Better Android\""));
		    		    else if(which == 2)
		    		    	i.setData(Uri.parse("market://search?q=adwtheme"));
		    		    else if(which == 3)
		    		    	i.setData(Uri.parse("market://search?q=Go Launcher EX Theme"));
		    		    else if(which == 4)
		    		    	i.setData(Uri.parse("market://search?q=Icon Pack"));

		    		    startActivity(i);
		    	   }


		     }).create();
			dialog = alert;
			break;
		case BUY_DIALOG:
			// Shown when Apply is chosen while Utilities.isUnlocked returns false.
			dialog = Utilities.createBuyDialogBox(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, and getListView sets the
		// ListActivity's content, so this call must come first.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mPm = getPackageManager();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int index, long id) {

				// Index 0 holds the placeholder Skin with null info, so it opens the market search
				// choices instead of the action menu.
				if(index == 0)
				{
					showDialog(SKIN_OPTION_DIALOG);
				}
				else
				{
					final Skin skin = skins.get(index);

					 AlertDialog alert = new AlertDialog.Builder(IconList.this)
					    .setTitle("Select an action")
					    .setNegativeButton("Cancel", null)
					    .setItems(new CharSequence[]{"Apply", "Remove", "Preview"}, new DialogInterface.OnClickListener() {

					    	 public void onClick(DialogInterface dialog, int which) {
					    		 // which follows the order {"Apply", "Remove", "Preview"}.
					    		 if(which == 0)
					    		 {
					    			  if(!Utilities.isUnlocked(IconList.this))
					    			  {
					    				  showDialog(BUY_DIALOG);
					    			  }
					    			  else
					    			  {
					    				  	// The three settings are written together: the pack's
					    				  	// package, system default icons turned off, and the
					    				  	// skin's type label, for example "ADW" or "GO".
					    				  	AlmostNexusSettingsHelper.setIconThemePackageName(IconList.this, skin.info.activityInfo.packageName);
					    				  	AlmostNexusSettingsHelper.setAndroidSystemDefaultIcons(IconList.this, false);
						    				AlmostNexusSettingsHelper.setIconThemeType(IconList.this, skin.type);
						    				// The restart is deferred to onPause, so several skins
						    				// can be applied in one visit.
						    				shouldRestart = true;

						    				Toast.makeText(IconList.this, "Skin set to " + skin.info.activityInfo.applicationInfo.loadLabel(mPm), Toast.LENGTH_SHORT).show();
					    			  }
					    		}
					    		else if(which == 1)
					    		{
						    		 try {
											Intent i = new Intent("android.intent.action.VIEW");
											// Targets the Settings app-details screen by explicit
											// component; any launch failure is caught and shown as
											// a toast instead of ending the activity.
											i.setComponent(new ComponentName("com.android.settings","com.android.settings.InstalledAppDetails"));
											i.putExtra(APP_PKG_NAME, skin.info.activityInfo.applicationInfo.packageName);
											i.putExtra("pkg", skin.info.activityInfo.applicationInfo.packageName);
											startActivity(i);
						    		 }
						    		 catch(Exception e) {
						    			 e.printStackTrace();
						    			 Toast.makeText(IconList.this, "Unable to launch app detail", Toast.LENGTH_SHORT).show();
						    		 }
					    		}
					    		else
					    		{
					    			Uri uri = Uri.parse("market://details?id=" + skin.info.activityInfo.applicationInfo.packageName);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivityForResult(it, 0);
					    		}
					    	   }
					     }).create();

					 alert.show();
				}
			}
		});

		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				setProgressBarIndeterminateVisibility(true);
			}

			// Wraps every activity that answers the action in a Skin tagged with type; only type
			// "ADW" adds the DEFAULT category to the query.
			private List<Skin> getSkin(String intent, String type){
				List<Skin> ret = new ArrayList<Skin>();

        		Intent i = new Intent(intent);

        		if("ADW".equals(type))
        		{
        			i.addCategory("android.intent.category.DEFAULT");
        		}

				for (ResolveInfo info : mPm.queryIntentActivities(i, 0)) {
	                Skin s = new Skin();
	                s.info = info;
	                s.type = type;
	                ret.add(s);
	            }

				return ret;
			}

			@Override
			protected Object doInBackground(Object... params) {
				List<Skin> ret = new ArrayList<Skin>();
				Skin empty = new Skin();

				// First entry is the "search for more" row
				ret.add(empty);

				try {
		    		Skin thisSkin = new Skin();
		    		// Resolves this app's own ThemeList so the built-in skin becomes index 1 when
		    		// found; any exception is swallowed and the entry is left out.
		    		thisSkin.info = mPm.resolveActivity(new Intent(IconList.this, ThemeList.class), 0);

					if(thisSkin.info != null)
					{
						ret.add(thisSkin);
						// Setting the type after add still changes the listed entry, because the
						// list holds the same object.
						thisSkin.type = "OpenHome";
					}
				} catch (Exception e) {

				}


				// The order of these calls fixes the row order; a package that answers more than
				// one action gets one row per match.
				ret.addAll(getSkin("com.rennolix.launcher2.icons", "OpenHome"));
				ret.addAll(getSkin("com.rennolix.launcher2.skins", "OpenHome"));
				ret.addAll(getSkin("mobi.bbase.ahome.THEME", "aHome"));
				ret.addAll(getSkin("org.adw.launcher.THEMES", "ADW"));
				ret.addAll(getSkin("com.gau.go.launcherex.theme", "GO"));

				return ret;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				setProgressBarIndeterminateVisibility(false);

				// result is the List<Skin> returned by doInBackground, with the placeholder at
				// index 0.
				skins = (List<Skin>) result;

				setListAdapter(new ArrayAdapter<Skin>(getApplicationContext(), android.R.layout.simple_list_item_1, skins) {


			        @Override
			        public View getView(int position, View convertView, ViewGroup parent) {
						// Guards against positions past the list that this adapter draws from.
						if (position >= skins.size()) {
			                return null;
			            }

			            final AppViewHolder holder;
			            if (convertView == null) {
			                // Rows are inflated only when no recycled view is given; the holder
			                // keeps the child views in the tag so later calls skip findViewById.
			                convertView = getLayoutInflater().inflate(R.layout.manage_applications_item, null);
			                holder = new AppViewHolder();
		                    holder.appName = (TextView) convertView.findViewById(R.id.app_name);
		                    holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
		                    holder.appSize = (TextView) convertView.findViewById(R.id.app_size);

		                    convertView.setTag(holder);
			            }
			            else {
			                holder = (AppViewHolder) convertView.getTag();
			            }

			            Skin s = skins.get(position);
			            if (s != null) {
			            	// Row 0 hides the icon and type, so the other rows set them VISIBLE
			            	// again in case they reuse a view that last showed row 0.
			            	if(position == 0)
			            	{
				            	holder.appName.setText("Search for more icons pack...");
		                        holder.appIcon.setVisibility(View.GONE);
						     	holder.appSize.setVisibility(View.GONE);
			            	}
			            	else if (s.info != null) {
			            		holder.appName.setText(s.info.activityInfo.applicationInfo.loadLabel(mPm));
				                holder.appSize.setText(s.type);
				                holder.appIcon.setImageDrawable(s.info.loadIcon(mPm));

				              	holder.appIcon.setVisibility(View.VISIBLE);
				                holder.appSize.setVisibility(View.VISIBLE);
	            			}
			            }

		                return convertView;
			        }
			    });
			}
		};

		task.execute();
	}

	@Override
	protected void onPause() {
		// Restart the launcher so that a newly applied skin is loaded
		if(shouldRestart)
		{
			// Build.VERSION.SDK is a string and is parsed here; at API 7 or lower, the app
			// schedules a broadcast for the Launcher and restarts its package; on newer versions,
			// it kills its own process.
			if(Integer.valueOf(Build.VERSION.SDK) <= 7)
			{
				Intent intent = new Intent(getApplicationContext(), Launcher.class);
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The alarm fires one second from now, for example 12:00:00 becomes 12:00:01.
				calendar.add(Calendar.SECOND, 1);

				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		        activityManager.restartPackage("com.rennolix.openhome6");
			}
			else
				android.os.Process.killProcess(android.os.Process.myPid());
		}

		super.onPause();
	}

	/**
	 * Pairs a resolved theme activity with the type label shown under its name; the placeholder
	 * keeps a null info and the default "OpenHome" type.
	 */
	private static class Skin
    {
        ResolveInfo info;
        String type = "OpenHome";
    }

	/**
	 * Caches a row's three child views.
	 */
	static class AppViewHolder {
        TextView appName;
        ImageView appIcon;
        TextView appSize;
    }

}
