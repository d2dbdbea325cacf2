/*
 * Loads text styling for shortcuts, the app drawer and widgets from the "openhome.preferences"
 * store into three shared static TextSetting objects, and turns each stored font package and name
 * into a Typeface. setupTxtTheme must run before the font getters reflect preferences; until then
 * every setting keeps its field defaults, useCustom is false and each getter returns null. Fonts
 * come either from the TxtEdit.SYS_FONTS table or from the assets of another installed package.
 */
package com.rennolix.openhome6.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Toast;

import com.rennolix.fonts.common.TxtEdit;
import com.rennolix.openhome6.R;

public class TxtTheme
{
	/**
	 * Preference keys read by setupTxtTheme; each area has its own keys, so shortcut, drawer and
	 * widget styles are stored independently.
	 */
	public static final String TXT_SHORTCUT_FCOLOR = "txt_shortcut_fcolor";
	public static final String TXT_SHORTCUT_BCOLOR = "txt_shortcut_bcolor";
	public static final String TXT_SHORTCUT_FONT_PNAME = "txt_shortcut_font_pname";
	public static final String TXT_SHORTCUT_FONT_NAME = "txt_shortcut_font_name";
	public static final String TXT_SHORTCUT_CUSTOM = "txt_shortcut_custom";
	public static final String TXT_SHORTCUT_SIZE = "txt_shortcut_size";
	
	public static final String TXT_DRAWER_FCOLOR = "txt_drawer_fcolor";
	public static final String TXT_DRAWER_BCOLOR = "txt_drawer_bcolor";
	public static final String TXT_DRAWER_FONT_PNAME = "txt_drawer_font_pname";
	public static final String TXT_DRAWER_FONT_NAME = "txt_drawer_font_name";
	public static final String TXT_DRAWER_CUSTOM = "txt_drawer_custom";
	public static final String TXT_DRAWER_SIZE = "txt_drawer_size";
	
	public static final String TXT_THEME_FONT_PNAME = "txt_theme_font_pname";
	public static final String TXT_THEME_FONT_NAME = "txt_theme_font_name";
	
	public static final String TXT_WIDGET_FONT_PNAME = "txt_widget_font_pname";
	public static final String TXT_WIDGET_FONT_NAME = "txt_widget_font_name";
	public static final String TXT_WIDGET_CUSTOM = "txt_widget_custom";

	
	/**
	 * Mutable holder for one area's text style; these initial values remain for any field
	 * setupTxtTheme does not overwrite.
	 */
	public static final class TextSetting
	{
		public int fcolor = Color.BLACK;
		public int bcolor = Color.WHITE;
		public Typeface font = Typeface.DEFAULT;
		public String fontpname = "com.android.system";
		public String fontname = "android_default";
		public boolean useCustom = false;
		public int size = 14;
	}
	
	// Shortcut settings
	public static TextSetting SHORTCUT_TXT = new TextSetting();
	
	// Drawer settings
	public static TextSetting DRAWER_TXT = new TextSetting();
	
	// Widget settings
	public static TextSetting WIDGET_TXT = new TextSetting();
	
	/**
	 * Overwrites the static settings in place, so any code holding SHORTCUT_TXT, DRAWER_TXT or
	 * WIDGET_TXT sees the new values. Each font is resolved right after its package and name are
	 * read.
	 */
	public static void setupTxtTheme(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("openhome.preferences", Context.MODE_PRIVATE);
		Resources res = context.getResources();
		
		// Shortcut setup
		SHORTCUT_TXT.bcolor = sp.getInt(TXT_SHORTCUT_BCOLOR, res.getColor(R.color.bubble_dark_background));
		SHORTCUT_TXT.fcolor = sp.getInt(TXT_SHORTCUT_FCOLOR, res.getColor(R.color.bright_text_dark_focused));
		// A missing size falls back to 13, not the field default of 14.
		SHORTCUT_TXT.size = sp.getInt(TXT_SHORTCUT_SIZE, 13);
		SHORTCUT_TXT.fontpname = sp.getString(TXT_SHORTCUT_FONT_PNAME, "com.android.system");
		SHORTCUT_TXT.fontname = sp.getString(TXT_SHORTCUT_FONT_NAME, "android_default");
		SHORTCUT_TXT.font = getFontByName(context, SHORTCUT_TXT.fontpname, SHORTCUT_TXT.fontname);
		SHORTCUT_TXT.useCustom = sp.getBoolean(TXT_SHORTCUT_CUSTOM, false);
		
		// Drawer setup
		DRAWER_TXT.bcolor = sp.getInt(TXT_DRAWER_BCOLOR, Color.BLACK);
		DRAWER_TXT.fcolor = sp.getInt(TXT_DRAWER_FCOLOR, res.getColor(R.color.bright_text_dark_focused));
		DRAWER_TXT.size = sp.getInt(TXT_DRAWER_SIZE, 13);
		DRAWER_TXT.fontpname = sp.getString(TXT_DRAWER_FONT_PNAME, "com.android.system");
		DRAWER_TXT.fontname = sp.getString(TXT_DRAWER_FONT_NAME, "android_default");
		DRAWER_TXT.font = getFontByName(context, DRAWER_TXT.fontpname, DRAWER_TXT.fontname);
		DRAWER_TXT.useCustom = sp.getBoolean(TXT_DRAWER_CUSTOM, false);
		
		// Widget setup
		WIDGET_TXT.fontpname = sp.getString(TXT_WIDGET_FONT_PNAME, "com.android.system");
		WIDGET_TXT.fontname = sp.getString(TXT_WIDGET_FONT_NAME, "android_default");
		WIDGET_TXT.font = getFontByName(context, WIDGET_TXT.fontpname, WIDGET_TXT.fontname);
		WIDGET_TXT.useCustom = sp.getBoolean(TXT_WIDGET_CUSTOM, false);
	}
	

	/**
	 * Returns null whenever the custom flag is off, even if a font was loaded. The drawer and
	 * widget getters follow the same rule.
	 */
	public static final Typeface getShortcutFont()
	{
		return (SHORTCUT_TXT.useCustom ? SHORTCUT_TXT.font : null);
	}
	
	public static final Typeface getDrawerFont()
	{
		return (DRAWER_TXT.useCustom ? DRAWER_TXT.font : null);
	}
	
	public static final Typeface getWidgetFont()
	{
		return (WIDGET_TXT.useCustom ? WIDGET_TXT.font : null);
	}
	
	
	/**
	 * The pseudo-package "com.android.system" looks fname up in TxtEdit.SYS_FONTS and returns that
	 * result as is. Any other pname loads "fonts/" + fname from that installed app's assets; for
	 * example fname "a.ttf" reads fonts/a.ttf.
	 */
	private static Typeface getFontByName(Context context, String pname, String fname)
	{
		Typeface ret = null;

		if ("com.android.system".equals(pname))
		{
			ret = TxtEdit.SYS_FONTS.get(fname);
		}
		else
		{
			try
			{
				PackageManager pm = context.getPackageManager();
				Resources res = pm.getResourcesForApplication(pname);
				AssetManager am = res.getAssets();
			 
				// Throws if the package is not installed or the asset is missing, and both cases
				// end in the toast and the default font.
				ret = Typeface.createFromAsset(am, "fonts/" + fname);
				if(ret != null)
					return ret;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(context, "Unable to load font, using default font", Toast.LENGTH_SHORT).show();
			}

			// Reached after a caught failure or a null typeface, so a non-system package never
			// yields null.
			return Typeface.DEFAULT;
		}

		return ret;
	}	
}
