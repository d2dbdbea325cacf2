/*
 * Applies a theme package named by the launching intent: onCreate reads the "pname" and "type"
 * extras, loads that package's resources, resolves the theme format and shows a multi-choice
 * dialog of optional changes. Each option is a SettingChange whose tick the dialog listener
 * updates in place. Pressing OK always stores the theme package and type through
 * AlmostNexusSettingsHelper, then runs the action of every ticked option, with applyWallpaper
 * copying a drawable from the theme as the wallpaper. Cancel only dismisses the dialog.
 */
package com.rennolix.openhome6.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemeApplication extends Activity {

	private String themePackageName;
	private String themeType;
	/**
	 * Resolved theme format, one of the Theme.TYPE_* values; it is kept as a field because the OK
	 * handler runs after onCreate has returned and reads it for the wallpaper step.
	 */
	private int type;
	
	public static final String KEY_PNAME = "pname";
	public static final String KEY_TYPE = "type";

	private static final int SETTING_ICON = 0;
	private static final int SETTING_WALLPAPER = 1;
	private static final int SETTING_DOCK_NONE = 2;
	private static final int SETTING_PRESS_COLOR = 3;

	/**
	 * Options in dialog order; a list index equals the dialog's item index.
	 */
	private List<SettingChange> settingChanges = new ArrayList<SettingChange>();
	
	/**
	 * One dialog option: id selects the action run on OK, name is the label, isChecked the current
	 * tick and value an optional argument.
	 */
	private static class SettingChange {

		int id = 0;
		String name = "";
		boolean isChecked = false;
		Object value;
		
		public SettingChange(int id, String name, boolean isChecked) {
			this.id = id;
			this.name = name;
			this.isChecked = isChecked;
		}
		
		public SettingChange(int id, String name, boolean isChecked, Object value) {
			this.id = id;
			this.name = name;
			this.isChecked = isChecked;
			this.value = value;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		
		this.themePackageName = intent.getStringExtra(KEY_PNAME);
		this.themeType = intent.getStringExtra(KEY_TYPE);

		this.settingChanges = new ArrayList<SettingChange>();
		
		try {
			// Throws if the package cannot be found, and the catch then shows a toast and
			// finishes, so no dialog appears.
			Resources res = getPackageManager().getResourcesForApplication(
					themePackageName);
			
			this.settingChanges.add(new SettingChange(SETTING_WALLPAPER, "Use wallpaper from theme", false));
			this.settingChanges.add(new SettingChange(SETTING_ICON, "Use icons from theme", false));
			
			// Determine the theme format
			int type = Theme.TYPE_OH;
			// Calling equals on the literal means a missing type extra (null) matches no branch
			// and leaves TYPE_OH.
			if ("OpenHome".equals(themeType)) {
				// The format checks run in order and the first match wins; an OpenHome theme
				// matching none stays TYPE_OH.
				if (Theme.isNewFormat(res, themePackageName)) {
					type = Theme.TYPE_OH_NEW;
				} else if (Theme.isNewFormat2(res, themePackageName)) {
					type = Theme.TYPE_OH_NEW2;
				} else if (Theme.isNewFormat3(res, themePackageName)) {
					type = Theme.TYPE_OH_NEW3;
				}

			} else if ("ADW".equals(themeType)) {
				type = Theme.TYPE_ADW;
			} else if ("aHome".equals(themeType)) {
				type = Theme.TYPE_AH;
			} else if ("Dxtop".equals(themeType)) {
				type = Theme.TYPE_DXT;
			}

			this.type = type;
			
			// The dock reset is offered, already ticked, only for these four types and only when
			// the current dock style is not 0.
			if ((this.type == Theme.TYPE_OH_NEW || this.type == Theme.TYPE_OH_NEW2 || this.type == Theme.TYPE_DXT || this.type == Theme.TYPE_AH) && AlmostNexusSettingsHelper.getmainDockStyle(this) != 0) {
				this.settingChanges.add(new SettingChange(SETTING_DOCK_NONE, "Set dock style to sliding drawer", true));
			}
			
		} catch (Exception e) {
			
			this.settingChanges.clear();
			
			Toast.makeText(ThemeApplication.this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
				
		// These arrays are filled in list order, so dialog item i is settingChanges.get(i). For
		// example, with the dock option present, index 0 is wallpaper, 1 is icons and 2 is the
		// dock reset.
		final CharSequence[] choices = new CharSequence[this.settingChanges.size()];
		final boolean[] checks = new boolean[this.settingChanges.size()];
		
		int i = 0;
		for (SettingChange sc : this.settingChanges) {
			choices[i] = sc.name;
			checks[i] = sc.isChecked;
			i++;
		}
		
		new AlertDialog.Builder(this)				
		.setMultiChoiceItems(choices, checks, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {

				// Writes the tick back so the OK handler sees the user's final choices.
				settingChanges.get(which).isChecked = isChecked;
			}					
		})
		.setPositiveButton("OK (restart OpenHome)", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int w) {
				
				// Stored whichever options are ticked.
				AlmostNexusSettingsHelper.setThemePackageName(ThemeApplication.this, themePackageName);
				AlmostNexusSettingsHelper.setThemeType(ThemeApplication.this, themeType);

				for (SettingChange sc : settingChanges) {

					if (sc.isChecked) {

						if (SETTING_DOCK_NONE == sc.id) {
							AlmostNexusSettingsHelper.setmainDockStyle(ThemeApplication.this, 0);
						} else if (sc.id == SETTING_ICON) {
							AlmostNexusSettingsHelper.setIconThemePackageName(ThemeApplication.this, themePackageName);
							AlmostNexusSettingsHelper.setIconThemeType(ThemeApplication.this, themeType);
						} else if (SETTING_PRESS_COLOR == sc.id) {
							try {
								int color = Integer.valueOf(String.valueOf(sc.value));
								AlmostNexusSettingsHelper.setHighlightsColor(ThemeApplication.this, color);
							} catch (Exception e) {
								continue;
							}
						} else if (SETTING_WALLPAPER == sc.id) {
							// This type is the field set in onCreate, because the local variable
							// of that name was scoped to the try block.
							applyWallpaper(ThemeApplication.this, themePackageName, type);
						}
					}
				}
			}
		})
		.setNegativeButton("Cancel", null)
		.create()
		.show();		
	}
	
	/**
	 * Tries the translated name or "newwallpaper", then "wallpaper", or "theme_wallpaper" for ADW;
	 * an id of 0 means not found, and any failure shows a toast.
	 */
	private static void applyWallpaper(Context context, String pname, int type) {
		try { 
		Theme theme = new Theme(context); 
		Resources res = theme.getRes(); 
		// Plain TYPE_OH matches neither branch, so no wallpaper is set for it.
		if (type == Theme.TYPE_OH_NEW || type == Theme.TYPE_OH_NEW2 || type == Theme.TYPE_OH_NEW3 || type == Theme.TYPE_AH || type == Theme.TYPE_DXT) { // translated name, falling back to "wallpaper" 
			String newname = theme.getSkinTranslatedName("wallpaper"); 
			if (newname == null) newname = "newwallpaper"; 
			int id = res.getIdentifier(newname, "drawable", 
			pname);     
			if (id != 0) { 
			// Try-with-resources closes the stream after setWallpaper, even if it throws.
			try (InputStream in = res.openRawResource(id)) { context.setWallpaper(in); } 
			} else { 
			id = res.getIdentifier("wallpaper", "drawable", 
			pname);     
			if (id != 0) { 
			try (InputStream in = res.openRawResource(id)) { context.setWallpaper(in); } 
			}
			} 
			} else if (type == Theme.TYPE_ADW) { 
			// ADW 
			int id = res.getIdentifier("theme_wallpaper", "drawable", 
			pname);     
			if (id != 0) { 
			try (InputStream in = res.openRawResource(id)) { context.setWallpaper(in); } 
			} 
			} 
			} catch (Exception e) {
				// Because exceptions stop here, the OK handler's loop still goes on to the
				// remaining ticked options.
				Toast.makeText(context, "Unable to change wallpaper", Toast.LENGTH_SHORT).show();
			}
	}
	
}
