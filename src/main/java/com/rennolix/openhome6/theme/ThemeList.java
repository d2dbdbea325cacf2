/*
 * Lists installed launcher skins and applies a chosen one. A background task asks the package
 * manager for activities that answer several theme intent actions, and the result fills `skins`
 * behind a fixed first "search" row. Tapping a skin offers Apply, Remove or Preview. Apply reads
 * the theme package's resources, builds `settingChanges` as a pre-checked list of suggestions, and
 * shows it in a dialog. OK saves the theme plus every checked change and sets `shouldRestart`,
 * which `onPause` acts on by ending the process. `settingChanges` and `type` are fields because
 * the dialog listeners read them after `applyTheme` has returned.
 */
package com.rennolix.openhome6.theme;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ThemeList extends ListActivity {

	private static final int SETTING_ICON = 0;
	private static final int SETTING_WALLPAPER = 1;
	private static final int SETTING_DOCK_NONE = 2;
	private static final int SETTING_PRESS_COLOR = 3;
	private static final int SETTING_DRAWER_TEXT = 4;
	private static final int SETTING_DESKTOP_INDICATOR = 6;
	private static final int SETTING_MAIN_DOCK_STYLE = 7;
	private static final int SETTING_SHORTCUT_TXT = 8;
	private static final int SETTING_UI_DOTS = 9;
	private static final int SETTING_DOCK_5 = 10;
	private static final int SETTING_AB_NO_BG = 11;
	private static final int SETTING_AB_BG = 12;
	
	/**
	 * One list row: the resolved activity plus the format label shown under its name. The
	 * placeholder at index 0 has a null `info`.
	 */
	private static class Skin {
		ResolveInfo info;
		String type = "OpenHome";
	}
	/**
	 * One row of the suggestion checklist. `id` picks the branch run on OK, and the dialog toggles
	 * `isChecked`. `value` holds two colours (each an `Integer` or null) in an `Object[]` for
	 * drawer and shortcut rows, a `Boolean` for the indicator row, and an `Integer` for the
	 * dock-style row.
	 */
	private static class SettingChange {
		int id = 0;
		String name = "";
		boolean isChecked = false;
		Object value;
		
		public SettingChange(int id, String name, boolean isChecked) {
			super();
			this.id = id;
			this.name = name;
			this.isChecked = isChecked;
		}
		public SettingChange(int id, String name, boolean isChecked, Object v) {
			super();
			this.id = id;
			this.name = name;
			this.isChecked = isChecked;
			value = v;
		}
	}
	/**
	 * Holds a row's child views in the view's tag, so a recycled row skips `findViewById`.
	 */
	static class AppViewHolder {
		TextView appName;
		ImageView appIcon;
		TextView appSize;
	}

	/**
	 * Stays empty until the loader finishes. List positions index straight into it, and position 0
	 * is always the search placeholder.
	 */
	private List<Skin> skins = Collections.emptyList();
	/**
	 * Set only by the OK button of the suggestion dialog, and read in `onPause`.
	 */
	private boolean shouldRestart = false;
	
	private PackageManager mPm;
	
	/**
	 * Ids passed to `showDialog`, which routes them to `onCreateDialog`.
	 */
	static final int EXIT_DIALOG = 100;
	static final int SKIN_OPTION_DIALOG = 101;
	static final int BUY_DIALOG = 102;
	
	
	public static final int EXIT = 100;

	/**
	 * Resource names looked up inside the theme package through `getIdentifier`.
	 */
	static final public String config_drawer_color = "config_drawer_color";
	static final public String drawer_text_color = "drawer_text_color";
	static final public String bubble_text_color = "bubble_text_color";
	static final public String bubble_color = "bubble_color";
	static final public String config_desktop_indicator = "config_desktop_indicator";
	static final public String main_dock_style = "main_dock_style";
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The item order matches the `which` branches below, so adding a label means adding a
		// branch with its URI at the same index.
		if (id == SKIN_OPTION_DIALOG) {
			AlertDialog skins = new AlertDialog.Builder(this)
			.setTitle("Select the type of skins")
			.setItems(
				new CharSequence[] {
					"Free skins from Better Android Addon",
					"Free skins from Better Android",
					"AdwTheme",
					"GO Launcher Theme",
					"All skins on market",
					"Skins form AndroidFaqs (web download)"
				}
				, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						if (which == 0) {
							i.setData(Uri
									.parse("market://search?q=pub:\"Better Android Addon\""));
						} else if (which == 1) {
							i.setData(Uri
									.parse("market://search?q=pub:\"Better Android\""));
						} else if (which == 2) {
							i.setData(Uri
									.parse("market://search?q=adwtheme"));
						} else if (which == 3) {
							i.setData(Uri
									.parse("market://search?q=Go Launcher EX Theme"));
						} else if (which == 4) {
							i.setData(Uri
									.parse("market://search?q=open home skin"));
						} else if (which == 5) {
							i.setData(Uri
									.parse("http://www.android-faqs.com/themes.asp"));
						}
						
						startActivity(i);
					}
				}).create();
			return skins;
		}else if(id == BUY_DIALOG){
			// The activity shows this when Apply is chosen while `Utilities.isUnlocked` returns
			// false.
			return Utilities.createBuyDialogBox(this);
		}
		
		return super.onCreateDialog(id);
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mPm = getPackageManager();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {

				// Position 0 is the placeholder row, so it opens the search dialog instead of
				// reading `skins`.
				if (index == 0) {
					showDialog(SKIN_OPTION_DIALOG);
				}else{
					final Skin skin = skins.get(index);
					AlertDialog alert = new AlertDialog.Builder(ThemeList.this)
							.setTitle("Select an action")
							.setNegativeButton("Cancel", null)
							.setItems(new String[]{"Apply", "Remove", "Preview"},
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											// 0 is Apply, 1 is Remove and any other index is
											// Preview, matching the item order above.
											if (which == 0) {
												if(!Utilities.isUnlocked(ThemeList.this)){
													showDialog(BUY_DIALOG);
												}else{
													applyTheme(skin.info.activityInfo.packageName,
															skin.type,
															skin.info.activityInfo.applicationInfo.loadLabel(mPm));
												}
											}else if (which == 1) {
												
												try{
													// Any failure to build or start the app-details
													// intent ends in a toast, not a crash.
													Intent i = Utilities.getInfoIntent(skin.info.activityInfo.applicationInfo.packageName);
													startActivity(i);
												}catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(ThemeList.this, "Unable to launch app detail", Toast.LENGTH_SHORT).show();
												}
											}else{
												// Preview opens the store detail page for the skin's
												// package.
												Uri uri = Uri
														.parse("market://details?id="+skin.info.activityInfo.applicationInfo.packageName);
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

		// The package queries run off the UI thread. The title-bar spinner
		// (`FEATURE_INDETERMINATE_PROGRESS`, requested above) shows before the work and hides
		// after it.
		AsyncTask<Object, Object, Object> loader = new AsyncTask<Object, Object, Object>() {

			@Override
			public void onPreExecute() {
				ThemeList.this.setProgressBarIndeterminateVisibility(true);
			}

			// Turns every activity that resolves for the action into a `Skin` tagged with `type`.
			// For ADW, adding `CATEGORY_DEFAULT` means only activities that declare that category
			// match.
			private List<Skin> getSkin(String intent, String type) {
				List<Skin> ret = new ArrayList<Skin>();
				Intent i = new Intent(intent);
				if ("ADW".equals(type)) {
					i.addCategory(Intent.CATEGORY_DEFAULT);
				}
				for (ResolveInfo info : mPm.queryIntentActivities(i, 0)) {
					Skin s = new Skin();
					s.info = info;
					s.type = type;
					ret.add(s);
				}

				return ret;
			}

			// The result order decides list positions: placeholder, this app's own built-in entry,
			// then OpenHome, aHome, ADW and GO packages. A failure while resolving the built-in
			// entry is ignored, so that row may be missing. A package that answers two actions
			// shows up twice.
			public Object doInBackground(Object... params) {
				List<Skin> ret = new ArrayList<Skin>();
				Skin emptySkin = new Skin();
				ret.add(emptySkin);

				try {
					Skin thisSkin = new Skin();
					thisSkin.info = mPm.resolveActivity(new Intent(ThemeList.this, ThemeList.class), 0);
					if (thisSkin.info != null) {
						ret.add(thisSkin);
						thisSkin.type = "OpenHome";
					}
				} catch (Exception e) {
				}

				ret.addAll(getSkin("com.rennolix.launcher2.skins",
						"OpenHome"));
				ret.addAll(getSkin("mobi.bbase.ahome.THEME", "aHome"));
				ret.addAll(getSkin("org.adw.launcher.THEMES", "ADW"));
				ret.addAll(getSkin("com.gau.go.launcherex.theme", "GO"));

				return ret;
			}

			@Override
			public void onPostExecute(Object result) {
				super.onPostExecute(result);

				setProgressBarIndeterminateVisibility(false);

				// The cast holds because `doInBackground` always returns the `List<Skin>` it
				// built.
				skins = (List<Skin>) result;
				
				setListAdapter( new ArrayAdapter<Skin>(getApplicationContext(), android.R.layout.simple_list_item_1, skins) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {

						// Guards against a position past the end of the list.
						if (position >= skins.size()) {
							return null;
						}

						AppViewHolder holder;
						// A fresh view is inflated only when there is nothing to recycle.
						// Otherwise the holder comes back from the tag.
						if (convertView == null) {
							convertView = getLayoutInflater().inflate(
									R.layout.manage_applications_item, null);

							holder = new AppViewHolder();
							holder.appName = (TextView) convertView
									.findViewById(R.id.app_name);
							holder.appIcon = (ImageView) convertView
									.findViewById(R.id.app_icon);
							holder.appSize = (TextView) convertView
									.findViewById(R.id.app_size);
							convertView.setTag(holder);
						} else {
							holder = (AppViewHolder) convertView.getTag();
						}

						Skin s = skins.get(position);
						if (s != null) {
							// The first row gets the search text and hides the icon and type
							// views. A recycled row later turns them visible again.
							if (position == 0) {
								holder.appName
										.setText("Search for more skins (themes)...");
								holder.appIcon.setVisibility(View.GONE);
								holder.appSize.setVisibility(View.GONE);
							} else if (s.info != null) {

								// The app label comes from the skin's application, and the second
								// text line shows the format tag such as "ADW".
								holder.appName
										.setText(s.info.activityInfo.applicationInfo.loadLabel(mPm));
								holder.appSize.setText(s.type);
								holder.appIcon.setImageDrawable(s.info
										.loadIcon(mPm));
								holder.appIcon.setVisibility(View.VISIBLE);
								holder.appSize.setVisibility(View.VISIBLE);
							}
						}
						return convertView;
					}
				});

			}
		};

		loader.execute();
	}
	
	@Override
	protected void onPause() {
		
		// The process ends only after OK was pressed in the suggestion dialog, on any pause after
		// that. On SDK 7 or lower, an alarm set for one second later broadcasts to
		// `Launcher.class` and then `restartPackage` is called. On newer SDKs the process kills
		// itself.
		if (shouldRestart) {
			if (Integer.valueOf(Build.VERSION.SDK) <= 7) {
				Intent intent = new Intent(getApplicationContext(), Launcher.class);
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, 1);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				
				ActivityManager am2 = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am2.restartPackage("com.rennolix.openhome6");
			}else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		super.onPause();
	}
	
	 /**
	  * `getIdentifier` returns 0 for a name it can't find, so a positive id means the theme
	  * defines the resource.
	  */
	 private boolean configExist(Resources res, String pname, String configName, String type) {
		 return res.getIdentifier(configName, type, pname) > 0;
	 }
	 
	/**
	 * This getter and the two below throw if the resource is missing, so callers check it with
	 * `configExist` first or rely on the catch in `applyTheme`.
	 */
	private boolean getBooleanConfig(Resources res, String pname, String configName, String type) {
		return res.getBoolean(res.getIdentifier(configName, type, pname));
	}

	private int getColorConfig(Resources res, String pname, String configName, String type) {
		return res.getColor(res.getIdentifier(configName, type, pname));
	}
	
	private String getStringConfig(Resources res, String pname, String configName, String type) {
		return res.getString(res.getIdentifier(configName, type, pname));
	}
	
	/**
	 * Replaced on each `applyTheme` call. The checklist and OK listeners read this field, so they
	 * see the list from the latest call.
	 */
	private List<SettingChange> settingChanges = new ArrayList<ThemeList.SettingChange>();
	
	/**
	 * Set by `applyTheme` and read later by the OK listener for `applyWallpaper`. If `themeType`
	 * matches none of the branches, it keeps the value from an earlier call.
	 */
	int type = Theme.TYPE_OH;
	
	void applyTheme(final String themePackageName, final String themeType, CharSequence skinName) {
		settingChanges = new ArrayList<ThemeList.SettingChange>();
		
		try {
			// Throws if the theme package is gone. The catch below empties the list, shows the
			// message and finishes without offering anything.
			Resources res = getPackageManager().getResourcesForApplication(themePackageName);

			// Wallpaper and icons are offered for every theme, pre-checked, as the first two rows.
			settingChanges.add(new SettingChange(SETTING_WALLPAPER, "Use wallpaper from theme", true));
			settingChanges.add(new SettingChange(SETTING_ICON, "Use icons from theme", true));

			// OpenHome themes are probed in a fixed order, and the first format test that passes
			// sets `type`.
			if ("OpenHome".equals(themeType)) {
				if (Theme.isNewFormat(res, themePackageName)) {
					type = Theme.TYPE_OH_NEW;
				}else if (Theme.isNewFormat2(res, themePackageName)) {
					type = Theme.TYPE_OH_NEW2;
				}else if (Theme.isNewFormat3(res, themePackageName)) {
					type = Theme.TYPE_OH_NEW3;
				}else {
					type = Theme.TYPE_OH;
				}
			}else if ("ADW".equals(themeType)) {
				type = Theme.TYPE_ADW;
			}else if ("aHome".equals(themeType)) {
				type = Theme.TYPE_AH;
			}else if ("Dxtop".equals(themeType)) {
				type = Theme.TYPE_DXT;
			}else if ("GO".equals(themeType)) {
				type = Theme.TYPE_GO;
			}
			
			// These five formats suggest dock style 0 and GO suggests style 2. OH_NEW3 and ADW get
			// no dock suggestion.
			if (type == Theme.TYPE_OH
					 || type == Theme.TYPE_OH_NEW
					 || type == Theme.TYPE_OH_NEW2
					 || type == Theme.TYPE_DXT
					 || type == Theme.TYPE_AH
					 ) {
				// The dock row is offered only when the current style differs from the suggested
				// one.
				if (AlmostNexusSettingsHelper.getmainDockStyle(this) != 0) {
					settingChanges.add(new SettingChange(SETTING_DOCK_NONE, "Set dock style to sliding drawer", true));
				}
			} else if (type == Theme.TYPE_GO) {
				if (AlmostNexusSettingsHelper.getmainDockStyle(this) != 2) {
					settingChanges.add(new SettingChange(SETTING_DOCK_5, "Set dock style to 5 icons dock", true));
				}
				
				// When `getUIABBg` returns false, this row calls `setUIABbg(true)` on OK. The row
				// below covers the opposite case for non-GO themes.
				if (!AlmostNexusSettingsHelper.getUIABBg(this)) {
					settingChanges.add(new SettingChange(SETTING_AB_NO_BG, "Hide Action Button background", true));
				}
			}
			
			if ((type != Theme.TYPE_GO) && AlmostNexusSettingsHelper.getUIABBg(this)) {
				settingChanges.add(new SettingChange(SETTING_AB_BG, "Show Action Button background", true));
			}

			// Each colour is read only if its id is non-zero, otherwise its slot stays null. For
			// example, a theme with only `drawer_text_color` gives `{colour, null}`, and OK writes
			// just the foreground preference.
			int id1 = res.getIdentifier(drawer_text_color, "color", themePackageName);
			int id2 = res.getIdentifier(config_drawer_color, "color", themePackageName);
			if (id1 != 0 || id2 != 0) {
				settingChanges.add(new SettingChange(SETTING_DRAWER_TEXT, "Change drawer text color and/or background color", true, new Object[]{
						id1 != 0 ? getColorConfig(res, themePackageName, drawer_text_color, "color") : null, 
						id2 != 0 ? getColorConfig(res, themePackageName, config_drawer_color, "color") : null
				}));	
			}
			
			// Same pattern as the drawer colours: text colour in slot 0, bubble colour in slot 1,
			// and a null slot for a missing resource.
			if (configExist(res, themePackageName, bubble_text_color, "color")
					|| configExist(res, themePackageName, bubble_color, "color")) {
				settingChanges.add(new SettingChange(SETTING_SHORTCUT_TXT, "Change shortcut text color", true, new Object[]{
						configExist(res, themePackageName, bubble_text_color, "color") ? getColorConfig(res, themePackageName, bubble_text_color, "color") : null, 
						configExist(res, themePackageName, bubble_color, "color") ? getColorConfig(res, themePackageName, bubble_color, "color") : null
				}));	
			}
			
			// The row appears only when the theme's flag differs from the current setting. The
			// label says Show or Hide from the theme's value.
			if (configExist(res, themePackageName, config_desktop_indicator, "bool")) {
				boolean enabled = getBooleanConfig(res, themePackageName, config_desktop_indicator, "bool");
				if (enabled != AlmostNexusSettingsHelper.getDesktopIndicator(this)) {
					settingChanges.add(new SettingChange(SETTING_DESKTOP_INDICATOR, 
																(enabled ? "Show " : "Hide ") + "desktop indicator",
																true, 
																getBooleanConfig(res, themePackageName, config_desktop_indicator, "bool")
					));
				}
				
			}
			
			// The string is parsed as an int, so "2" becomes style 2. A non-numeric value throws
			// into the catch below, which aborts the whole apply.
			if (configExist(res, themePackageName, main_dock_style, "string")) {
				settingChanges.add(new SettingChange(SETTING_MAIN_DOCK_STYLE, "Change main dock style", true, 
						Integer.parseInt(getStringConfig(res, themePackageName, main_dock_style, "string"))));
			}
		} catch (Exception e) {
			// Any failure while reading the theme clears the suggestions, shows the exception
			// message and closes the activity.
			settingChanges.clear();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// These arrays run parallel to `settingChanges`, so the checklist index `idx` names the
		// same `SettingChange`.
		CharSequence[] choices = new CharSequence[settingChanges.size()];
		boolean[] checked = new boolean[settingChanges.size()];
		int i = 0;
		for (SettingChange sc: settingChanges) {
			choices[i] = sc.name;
			checked[i] = sc.isChecked;
			i++;
		}
		
		AlertDialog alert = new AlertDialog.Builder(this)
		.setTitle("Suggested setting changes")
		.setMultiChoiceItems(choices, checked,
			new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int idx,
						boolean isChecked) {
					settingChanges.get(idx).isChecked = isChecked;
				}
		})
		.setPositiveButton("OK", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The theme package, its type and the system-default flag (set to false) are
					// saved whatever the checkboxes say. Only the follow-up changes depend on
					// them.
					AlmostNexusSettingsHelper.setThemePackageName(ThemeList.this, themePackageName);
					AlmostNexusSettingsHelper.setAndroidSystemDefaultTheme(ThemeList.this, false);
					AlmostNexusSettingsHelper.setThemeType(ThemeList.this, themeType);
					for (SettingChange sc: settingChanges) {
						if (sc.isChecked) {
							if (SETTING_DOCK_NONE == sc.id) {
								AlmostNexusSettingsHelper.setmainDockStyle(ThemeList.this, 0);								
							}else if (SETTING_DOCK_5 == sc.id) {
								AlmostNexusSettingsHelper.setmainDockStyle(ThemeList.this, 2);								
							}else if (SETTING_AB_NO_BG == sc.id) {
								AlmostNexusSettingsHelper.setUIABbg(ThemeList.this, true);								
							}else if (SETTING_AB_BG == sc.id) {
								AlmostNexusSettingsHelper.setUIABbg(ThemeList.this, false);								
							}else if (sc.id == SETTING_ICON) {
								AlmostNexusSettingsHelper.setIconThemePackageName(ThemeList.this, themePackageName);
								AlmostNexusSettingsHelper.setIconThemeType(ThemeList.this, themeType);
							}else if (SETTING_PRESS_COLOR == sc.id) {
								// Turns `value` into text and back to an int. A missing or
								// unparsable value is dropped silently.
								try{
									AlmostNexusSettingsHelper.setHighlightsColor(ThemeList.this, Integer.valueOf(String.valueOf(sc.value)));
								}catch (Exception e) {
								}
							}else if (SETTING_WALLPAPER == sc.id) {
								// Uses the `type` field set by the `applyTheme` call that built
								// this dialog.
								applyWallpaper(ThemeList.this, themePackageName, type);
							}else if (SETTING_DRAWER_TEXT == sc.id) {
								// Slot 0 is the foreground colour and slot 1 the background
								// colour. A null slot is skipped, so the stored value stays, and
								// `commit` writes the file synchronously.
								SharedPreferences pref = getSharedPreferences("openhome.preferences", 0);
								SharedPreferences.Editor edit = pref.edit();
								Object[] values = ((Object[])sc.value);
								if (values[0] != null) {
									edit.putInt(TxtTheme.TXT_DRAWER_FCOLOR, (Integer)values[0]);	
								}
								if (values[1] != null) {
									edit.putInt(TxtTheme.TXT_DRAWER_BCOLOR, (Integer)values[1]);	
								}
								edit.commit();
							}else if (SETTING_SHORTCUT_TXT == sc.id) {
								// Same write as the drawer branch, with the shortcut keys.
								SharedPreferences pref = getSharedPreferences("openhome.preferences", 0);
								SharedPreferences.Editor edit = pref.edit();
								Object[] values = ((Object[])sc.value);
								if (values[0] != null) {
									edit.putInt(TxtTheme.TXT_SHORTCUT_FCOLOR, (Integer)values[0]);	
								}
								if (values[1] != null) {
									edit.putInt(TxtTheme.TXT_SHORTCUT_BCOLOR, (Integer)values[1]);	
								}
								edit.commit();
							}else if (SETTING_DESKTOP_INDICATOR == sc.id) {
								AlmostNexusSettingsHelper.setDesktopIndicator(ThemeList.this, (Boolean)sc.value);
							}else if (SETTING_MAIN_DOCK_STYLE == sc.id) {
								AlmostNexusSettingsHelper.setmainDockStyle(ThemeList.this, (Integer)sc.value);
							}
						}
					}
					// Triggers the process exit in `onPause` once this activity leaves the
					// foreground.
					shouldRestart = true;
					Toast.makeText(ThemeList.this, 
									"Skin is set to " + String.valueOf(skinName),
									Toast.LENGTH_SHORT).show();
				}
		}).setNegativeButton("Cancel", null).create();
		alert.show();
	}

	/**
	 * Chooses the wallpaper drawable by format. GO uses the name from `getGoDesk().wallpaper`. ADW
	 * uses "theme_wallpaper". Others try the translated name (or "newwallpaper" if there is none)
	 * and fall back to "wallpaper". If no id is found, nothing changes.
	 */
	private static void applyWallpaper(Context context, String pname, int type) {
		try {

			Theme theme = new Theme(context);
			Resources res = theme.getRes();
			if (type == Theme.TYPE_GO) {
				int id = res.getIdentifier(theme.getGoDesk().wallpaper, "drawable", pname);
				if (id != 0){
					// try-with-resources closes the raw stream after `setWallpaper`, whether or
					// not the call succeeds.
					try (InputStream in = res.openRawResource(id)) { context.setWallpaper(in); }
				}
			} else {
				if (type == Theme.TYPE_ADW) {
					int id = res.getIdentifier("theme_wallpaper",
							"drawable", pname);
					if (id != 0){
						try (InputStream in = res.openRawResource(id)) { context.setWallpaper(in); }
					}
				} else {
					String newname = theme.getSkinTranslatedName("wallpaper");
					int newid = res.getIdentifier(newname == null ? "newwallpaper"
							: newname, "drawable", pname);
					if (newid != 0) {
						try (InputStream in = res.openRawResource(newid)) { context.setWallpaper(in); }
					} else {
						int id = res.getIdentifier("wallpaper",
								"drawable", pname);
						if (id != 0){
							try (InputStream in = res.openRawResource(id)) { context.setWallpaper(in); }
						}
					}
				}
			} 
	} catch (Exception e) {
			// Any failure in lookup, opening or setting the wallpaper ends in this toast, and the
			// other settings are still applied.
			Toast.makeText(context, "Unable to change wallpaper",
					Toast.LENGTH_SHORT).show();
		}
	}
}
