/*
 * Resolves the launcher's drawables, colors and folder background from a theme package chosen in
 * settings, falling back to the launcher's own resources. The constructor reads the chosen package
 * and theme type, loads that package's Resources, settles on one TYPE_ constant and, for some
 * types, preloads a name-translation map from the package's content provider or parses its asset
 * descriptors. If the package cannot be found, the setting is reset to the launcher itself and a
 * notification is posted. getDrawableByName routes each request by type through static rename
 * maps, the skin map or composite drawables, and ends in getDrawableFromTheme, which applies
 * background fallbacks and reads from the theme first, then the default package.
 */
package com.rennolix.openhome6.theme;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.util.StateSet;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.Utilities;

import java.util.HashMap;
import java.util.Map;

public class Theme {
	public static final int TYPE_OH = 0;
	public static final int TYPE_AH = 1;
	public static final int TYPE_DXT = 2;
	public static final int TYPE_OH_NEW = 3;
	public static final int TYPE_OH_NEW2 = 4;
	public static final int TYPE_OH_NEW3 = 5;
	public static final int TYPE_ADW = 6;
	public static final int TYPE_GO = 7;

    /**
     * Overwritten in the constructor with the running app's own package name, so isDefault
     * compares against that and not this literal.
     */
    private String defaultPackage = "com.beterandroid.openhome";
	private String packageName;
	private Resources res, defaultRes;
	/**
	 * Kept as the type when the stored theme type string matches none of the branches in the
	 * constructor.
	 */
	private int type = TYPE_OH_NEW2;
	/**
	 * Filled only for TYPE_OH_NEW2 and TYPE_OH_NEW3 from the theme's content provider, mapping a
	 * requested drawable name to the name the theme actually uses.
	 */
	private Map<String,String> skinMap = new HashMap<String, String>();

	/**
	 * Stay null unless the type is TYPE_GO and the matching asset parses; getDrawableByName checks
	 * goAppFunc for null before use.
	 */
	private GoLauncherTheme.AppFunc goAppFunc=null;
	private GoLauncherTheme.Desk goDesk=null;

	/**
	 * Each static map pairs a requested name with a substitute name; getNewNameIfExist uses the
	 * substitute only when the theme package really has that drawable.
	 */
	private static final Map<String, String> AH_DEFAULT_MAP = new HashMap<String, String>();
	private static final Map<String, String> ADW_DEFAULT_MAP;
	private static final Map<String, String> OH_DEFAULT_MAP;

    public static final String grid_dark_background="grid_dark_background";
    public static final String bright_text_dark_focused="bright_text_dark_focused";
    public static final String placeholder_google="placeholder_google";
    public static final String bubble_dark_background="bubble_dark_background";
    public static final String bubble_color="bubble_color";
    public static final String bubble_text_color="bubble_text_color";
    public static final String drawer_bg="drawer_bg";
    public static final String drawer_text_color="drawer_text_color";
    public static final String folder_title_color="folder_title_color";
    public static final String folder="folder";
    public static final String folder_open="folder_open";
    public static final String folder_rename="folder_rename";
    public static final String mab_bg="mab_bg";
    public static final String rab_bg="rab_bg";
    public static final String rab2_bg="rab2_bg";
    public static final String lab_bg="lab_bg";
    public static final String lab2_bg="lab2_bg";
    public static final String pager_dots="pager_dots";
    public static final String handle="handle";
    public static final String handle_icon="handle_icon";
    public static final String dockbar_bg="dockbar_bg";
    public static final String delete_color_filter="delete_color_filter";
    public static final String app_drawer="app_drawer";
    public static final String widget_drawer="widget_drawer";
    public static final String grid_selector="grid_selector";
    public static final String shortcut_selector="shortcut_selector";
    public static final String pressed_application_background="pressed_application_background";
    public static final String box_launcher_top="box_launcher_top";
    public static final String box_launcher_bottom="box_launcher_bottom";
    public static final String textfield_searchwidget="textfield_searchwidget";
    public static final String picture_frame="picture_frame";
    public static final String focused_application_background="focused_application_background";
    public static final String home_arrows_left="home_arrows_left";
    public static final String home_arrows_right="home_arrows_right";
    public static final String tray_handle_normal="tray_handle_normal";
    public static final String tray_handle_pressed="tray_handle_pressed";
    public static final String tray_handle_selected="tray_handle_selected";
    public static final String ic_tray_collapse="ic_tray_collapse";
    public static final String ic_tray_expand="ic_tray_expand";
    public static final String cal_appwidget_bg="cal_appwidget_bg";
    public static final String appwidget_bg="appwidget_bg";
    public static final String setting_appwidget_bg="setting_appwidget_bg";
    public static final String appwidget_settings_divider="appwidget_settings_divider";
    public static final String appwidget_divider="appwidget_divider";
    public static final String appwidget_inner ="appwidget_inner";
    public static final String appwidget_inner_dither ="appwidget_inner_dither";
    public static final String appwidget_outer ="appwidget_outer";
    public static final String appwidget_next="appwidget_next";
    public static final String appwidget_play="appwidget_play";
    public static final String appwidget_pause="appwidget_pause";
    public static final String appwidget_prev="appwidget_prev";
    public static final String appwidget_button_left="appwidget_button_left";
    public static final String appwidget_button_center="appwidget_button_center";
    public static final String appwidget_button_right="appwidget_button_right";
    public static final String clock_dial="clock_dial";
    public static final String clock_hour="clock_hour";
    public static final String clock_minute="clock_minute";
    public static final String oh_folderbg="oh_folderbg";
    public static final String desktop_indicator_color="desktop_indicator_color";
    public static final String window_background="window_background";
    public static final String folderclose="folderclose";
    public static final String folderopenback="folderopenback";
    public static final String delete_zone_selector="delete_zone_selector";
    public static final String ic_delete="ic_delete";
    public static final String pattern_carbon_fiber_dark="pattern_carbon_fiber_dark";
    public static final String dock_text_color="dock_text_color";
    public static final String dock_handle="dock_handle";
    public static final String search_floater="search_floater";
    public static final String search_bg="search_bg";
    public static final String dockbar_selector="dockbar_selector";
    public static final String search_button_voice="search_button_voice";
    public static final String ic_menu_search="ic_menu_search";
    public static final String ic_btn_search="ic_btn_search";
    public static final String ic_appwidget_music_play="ic_appwidget_music_play";
    public static final String ic_appwidget_music_pause="ic_appwidget_music_pause";
    public static final String ic_appwidget_music_next="ic_appwidget_music_next";
    public static final String widget_btn_bluetooth_off="widget_btn_bluetooth_off";
    public static final String widget_btn_bluetooth="widget_btn_bluetooth";
    public static final String widget_btn_bluetooth_gray="widget_btn_bluetooth_gray";
    public static final String widget_btn_gps_off="widget_btn_gps_off";
    public static final String widget_btn_gps="widget_btn_gps";
    public static final String widget_btn_wifi_off="widget_btn_wifi_off";
    public static final String widget_btn_wifi="widget_btn_wifi";
    public static final String widget_btn_wifi_gray="widget_btn_wifi_gray";
    public static final String widget_btn_sync_off="widget_btn_sync_off";
    public static final String widget_btn_sync="widget_btn_sync";
    public static final String widget_btn_brightness_off="widget_btn_brightness_off";
    public static final String widget_btn_brightness="widget_btn_brightness";
    public static final String ic_appwidget_settings_gps_off="ic_appwidget_settings_gps_off";
    public static final String ic_appwidget_settings_gps_on="ic_appwidget_settings_gps_on";
    public static final String ic_appwidget_settings_wifi_off="ic_appwidget_settings_wifi_off";
    public static final String ic_appwidget_settings_wifi_on="ic_appwidget_settings_wifi_on";
    public static final String ic_appwidget_settings_bluetooth_off="ic_appwidget_settings_bluetooth_off";
    public static final String ic_appwidget_settings_bluetooth_on="ic_appwidget_settings_bluetooth_on";
    public static final String ic_appwidget_settings_sync_off="ic_appwidget_settings_sync_off";
    public static final String ic_appwidget_settings_sync_on="ic_appwidget_settings_sync_on";
    public static final String ic_appwidget_settings_brightness_off="ic_appwidget_settings_brightness_off";
    public static final String ic_appwidget_settings_brightness_mid="ic_appwidget_settings_brightness_mid";
    public static final String ic_appwidget_settings_brightness_on="ic_appwidget_settings_brightness_on";
    public static final String appwidget_settings_ind_off_c="appwidget_settings_ind_off_c";
    public static final String appwidget_settings_ind_off_l="appwidget_settings_ind_off_l";
    public static final String appwidget_settings_ind_off_r="appwidget_settings_ind_off_r";
    public static final String appwidget_settings_ind_on_c="appwidget_settings_ind_on_c";
    public static final String appwidget_settings_ind_on_l="appwidget_settings_ind_on_l";
    public static final String appwidget_settings_ind_on_r="appwidget_settings_ind_on_r";
    public static final String appwidget_settings_ind_mid_c="appwidget_settings_ind_mid_c";
    public static final String appwidget_settings_ind_mid_l="appwidget_settings_ind_mid_l";
    public static final String appwidget_settings_ind_mid_r="appwidget_settings_ind_mid_r";
    public static final String google_logo="google_logo";
    public static final String ic_search_gadget="ic_search_gadget";
    public static final String ic_btn_speak_now="ic_btn_speak_now";
    public static final String btn_search_dialog_voice="btn_search_dialog_voice";
    public static final String ic_launcher_wallpaper="ic_launcher_wallpaper";
    public static final String ic_launcher_gallery="ic_launcher_gallery";
    public static final String ic_launcher_folder="ic_launcher_folder";
    public static final String ic_launcher_folder_open="ic_launcher_folder_open";
    public static final String ic_launcher_appwidget="ic_launcher_appwidget";
    public static final String ic_launcher_shortcut="ic_launcher_shortcut";
    public static final String ic_launcher_alarmclock="ic_launcher_alarmclock";
    public static final String ic_launcher_add_folder="ic_launcher_add_folder";
    public static final String ic_menu_gallery="ic_menu_gallery";
    public static final String ic_menu_notification="ic_menu_notification";
    public static final String ic_menu_notifications="ic_menu_notifications";
    public static final String ic_menu_add="ic_menu_add";
    public static final String ic_menu_preferences="ic_menu_preferences";
    public static final String ic_delete_adw="ic_delete_adw";
    public static final String delete_zone_selector_adw="delete_zone_selector_adw";


	static {
		// Example: for TYPE_AH, a request for ic_launcher_folder is served from the theme's folder
		// drawable if it has one.
		AH_DEFAULT_MAP.put(ic_launcher_folder, folder);
		AH_DEFAULT_MAP.put(ic_launcher_folder_open, folder_open);
		AH_DEFAULT_MAP.put(dock_handle, widget_drawer);
		AH_DEFAULT_MAP.put(ic_btn_search, app_drawer);
	}
	
	static {
		ADW_DEFAULT_MAP = new HashMap<String,String>();
		ADW_DEFAULT_MAP.put(ic_delete_adw, ic_delete);
		ADW_DEFAULT_MAP.put(delete_zone_selector_adw, delete_zone_selector);
	}
	
	static {
		OH_DEFAULT_MAP = new HashMap<String,String>();
		OH_DEFAULT_MAP.put(search_button_voice, ic_btn_speak_now);
	}
	
	public boolean isDefault() {
		return defaultPackage.equals(packageName);
	}
	
	public String getPackageName() {
		return packageName;
	}

    /**
     * Falls back to the launcher's own resources the first time it is called with res unset, and
     * stores that so later calls return the same object.
     */
    public Resources getRes() {
        if (res == null)
            res = defaultRes;
        return res;
    }
	
	public int getType() {
		return type;
	}
	
	/**
	 * Getting a non-zero id for a bool named newformat in the theme package is all that counts;
	 * the bool's value is never read.
	 */
	static boolean isNewFormat(Resources res,String pname)
	{
	    if(res!=null)
	    {
            int id=res.getIdentifier("newformat","bool", pname);
            return id!=0;
	    }
	    return false;
	}
	  
	  static boolean isNewFormat2(Resources res,String pname)
	{
	    if(res!=null)
	    {
            int id=res.getIdentifier("newformat2","bool", pname);
            return id!=0;
	    }
	    return false;
	}
	  static boolean isNewFormat3(Resources res,String pname)
      {
          if(res!=null)
          {
              int id=res.getIdentifier("newformat3","bool", pname);
              return id!=0;
          }
          return false;
      }
	
	/**
	 * getResourcesForApplication throws NameNotFoundException when the package is not installed or
	 * its resources are unavailable, which sends control to the recovery block below.
	 */
	public Theme(Context ctx) {
		defaultRes = ctx.getResources();

        defaultPackage = ctx.getPackageName();
        packageName = AlmostNexusSettingsHelper.getThemePackageName(ctx, defaultPackage);
		try {
            res = ctx.getPackageManager().getResourcesForApplication(packageName);
            String themeType = AlmostNexusSettingsHelper.getThemeType(ctx);
            // The format flags are checked in order, so a package declaring both newformat and
            // newformat2 becomes TYPE_OH_NEW; with none of the three it becomes TYPE_OH.
            if ("OpenHome".equals(themeType)) {
                if (isNewFormat(res,packageName)) {
                    type = TYPE_OH_NEW;
                } else if(isNewFormat2(res,packageName)){
                    type = TYPE_OH_NEW2;
                } else if(isNewFormat3(res,packageName)) {
                            type = TYPE_OH_NEW3;
                }
                else
                    type = TYPE_OH;
            } else if ("ADW".equals(themeType)) {
                type = TYPE_ADW;
            } else if ("aHome".equals(themeType)) {
                type = TYPE_AH;
            } else if ("Dxtop".equals(themeType)) {
                type = TYPE_DXT;
            } else if ("GO".equals(themeType)) {
                type = TYPE_GO;
            }
            if (type == TYPE_OH_NEW2 || type == TYPE_OH_NEW3) {
				skinMap.clear();
				
				// A package without a provider answers null and leaves the map empty.
				Cursor cur = ctx.getContentResolver().query(Uri.parse("content://"+packageName), new String[]{}, null, null, null);
				// Column 0 is the requested name and column 1 its replacement; when two rows share
				// a key, the later row wins.
				while (cur != null && cur.moveToNext()) {
					skinMap.put(cur.getString(0), cur.getString(1));
				}
				if (cur != null) cur.close();
			}
            if (type == TYPE_GO) {
				// Each asset is parsed in its own try so that a missing or bad app_func_theme.xml
				// still lets desk.xml load, and the other way round.
				try {
					goAppFunc = GoLauncherTheme.AppFunc.parse(res.getAssets().open("app_func_theme.xml"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					goDesk = GoLauncherTheme.Desk.parse(res.getAssets().open("desk.xml"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (NameNotFoundException e) {
            // Resetting the stored package means the next Theme built from the same settings loads
            // the launcher's own resources without failing again.
            AlmostNexusSettingsHelper.setThemePackageName(ctx, defaultPackage);
			packageName = defaultPackage;
			res = ctx.getResources();
			type = TYPE_OH;

            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens ThemeList so the user can choose a theme again.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, ThemeList.class), 0);
            int icon = R.drawable.community_64;
            final long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, "Unable to load theme", when);
            notification.setLatestEventInfo(ctx, "Theme in SD card?", "Click here to re-select after you turn off usb storage.", contentIntent);
            // The layout id serves only as the notification id; posting again with the same id
            // replaces the earlier notification instead of adding another.
            nm.notify(R.layout.widget_clock, notification);
		}
	}
	
	public GoLauncherTheme.Desk getGoDesk() {
		return goDesk;
	}
	
	/**
	 * Returns the mapped name only when the map has the key and the theme package has a drawable
	 * of that name; otherwise the original name comes back unchanged, which also covers a key
	 * mapped to null.
	 */
	public String getNewNameIfExist(Map<String,String> map, String name) {
		String newname;
		if (map.containsKey(name)) {
			newname = map.get(name);
			if (isDrawableExist(newname)) {
				return newname;
			}
		}

		return name;
	}

	public Drawable getDrawableByNameIfExists(String name, Drawable fallback, Context context) {
		// When the system default theme is selected in settings, the theme package is never
		// consulted, even if it has the drawable.
		if (AlmostNexusSettingsHelper.isAndroidSystemDefaultTheme(context)) {
			return fallback;
		}

		if (isDrawableExist(name)) {
			return getDrawableByName(name);
		} else {
			return fallback;
		}
	}
	
	/**
	 * Returns null for every other type, including TYPE_OH_NEW3, and for keys the provider did not
	 * supply.
	 */
	public String getSkinTranslatedName(String key) {
		if (type == TYPE_OH_NEW2) {
			return skinMap.get(key);
		}
		return null;
	}
	
	public Bitmap getFolderBg() {
		// TYPE_GO themes name their folder background differently; all other types look up
		// oh_folderbg in the theme package.
		int id = res.getIdentifier((type == TYPE_GO) ? "appfunc_folderback" : oh_folderbg, "drawable", packageName);
		Bitmap ret = null;
		if (id != 0) {
			ret = BitmapFactory.decodeResource(res, id);
		}
		// Covers both a missing resource and a decode that yields null, so the launcher's bundled
		// background is used in either case.
		if (ret == null) {
			ret = BitmapFactory.decodeResource(defaultRes, R.drawable.oh_folderbg);
		}
		return ret;
	}
	
	public Drawable getDrawableByName(String name) {
		// This remap runs before the type branches, so for TYPE_OH_NEW2 and TYPE_OH_NEW3 the skin
		// map is then looked up with the remapped name; TYPE_OH_NEW is not remapped.
		if (type == TYPE_OH || type == TYPE_OH_NEW2 || type == TYPE_OH_NEW3) {
			name = getNewNameIfExist(OH_DEFAULT_MAP, name);
		}
		
		if (type == TYPE_AH) {
			return getAhDrawableByName(name);
		}
		if (type == TYPE_ADW) {
			name = getNewNameIfExist(ADW_DEFAULT_MAP, name);
			return getDrawableFromTheme(name);
		}
		// A name missing from the skin map is used as it stands; these two types return here and
		// never reach the search_floater fallback below.
		if (type == TYPE_OH_NEW2 || type == TYPE_OH_NEW3) {
			if (skinMap.containsKey(name)) {
				name = skinMap.get(name);
			}
			return getDrawableFromTheme(name);
		}
		if (type == TYPE_GO)
		{
			// Both screen images must exist; the result starts on screenother as layer 0, and
			// running the transition shows screennow.
			if (name.equals(pager_dots) && isDrawableExist("screennow") && isDrawableExist("screenother"))
			{
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {getDrawableFromTheme("screenother"), (getDrawableFromTheme("screennow"))});
				return td;
			}else if (name.equals(dockbar_bg) && isDrawableExist("dock"))
			{
				// In landscape the dock image is rotated so that it fits the dock on the side of
				// the screen.
				if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					return Utilities.rotateImage(getDrawableFromTheme("dock"));
				else
					return getDrawableFromTheme("dock");
			} else if (name.equals(box_launcher_bottom)) {
				// Prefers the frame image named in the parsed descriptor when the theme has it;
				// otherwise folderopenback is asked for without checking, so
				// getDrawableFromTheme's fallbacks decide the result.
				if(goAppFunc !=null && goAppFunc.folder != null && isDrawableExist(goAppFunc.folder.bgFrameImage)) {
					return getDrawableFromTheme(goAppFunc.folder.bgFrameImage);
				} else {
					return getDrawableFromTheme(folderopenback);
				}
			} else if (name.equals(folder_rename)) {
				if(goAppFunc != null && goAppFunc.folder != null && isDrawableExist(goAppFunc.folder.editbox)) {
					return getDrawableFromTheme(goAppFunc.folder.editbox);
				} else {
					return getDrawableFromTheme("appfunc_rename");
				}
			}
		}
		
		// Only TYPE_OH, TYPE_OH_NEW, TYPE_DXT and TYPE_GO requests that skipped the special cases
		// above get here. A theme without search_floater gets search_bg, else appwidget_bg; with
		// neither, the name stays and the default package supplies it.
		if (search_floater.equals(name) && !isDrawableExist(search_floater)) {
			if (isDrawableExist(search_bg)) {
				name = search_bg;			
			} else if (isDrawableExist(appwidget_bg)) {
				name = appwidget_bg;
			}
		}

		
		return getDrawableFromTheme(name);
	}
	
	/**
	 * True for all four OpenHome variants, including TYPE_OH_NEW, which getDrawableByName leaves
	 * out of its OH remap.
	 */
	public boolean isTypeOH() {
		return type == TYPE_OH || type == TYPE_OH_NEW || type == TYPE_OH_NEW2 || type == TYPE_OH_NEW3;
	}
	
	/**
	 * Checks only the theme package, never the launcher's own resources, so a name present only in
	 * the defaults counts as missing.
	 */
	public boolean isDrawableExist(String name) {
		int id = res.getIdentifier(name, "drawable", packageName);
		return id != 0;
	}
	
	public boolean isColorExist(String name) {
		int id = res.getIdentifier(name, "color", packageName);
		return id != 0;
	}

	/**
	 * Always reads from the launcher's own package; the theme is not consulted for color state
	 * lists.
	 */
	public ColorStateList getColorStateListByName(String name) {
		return defaultRes.getColorStateList(defaultRes.getIdentifier(name, "color", defaultPackage));
	}

	/**
	 * Only TYPE_ADW themes supply colors here; for any other type, or when the color is missing or
	 * reading it throws, defaultColor is returned.
	 */
	public int getColorByName(String name,int defaultColor) {
        int color=defaultColor;
		if (type == TYPE_ADW) {
		try {
			int id = res.getIdentifier(name, "color", packageName);
			if (id != 0) color=res.getColor(id);
		}
		catch(Exception e)
		{
			// keep the default color
		}
		
		}
		return color;
	}

	/**
	 * StateListDrawable uses the first entry whose states all match, so pressed is added before
	 * focused and normal, and the wild card goes last to catch everything else, such as a disabled
	 * handle.
	 */
	private static final int[] TRAY_NORMAL = new int[] {android.R.attr.state_enabled};  
	private static final int[] TRAY_PRESSED = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};  
	private static final int[] TRAY_FOCUSED = new int[] { android.R.attr.state_focused, android.R.attr.state_enabled };  
	private static final int[] GRID_PRESSED = new int[] { android.R.attr.state_pressed };  

	/**
	 * Builds composite drawables from the theme's separate images for a few names; when the needed
	 * images are missing or a lookup throws, the request falls through to getDrawableFromTheme
	 * with the name unchanged.
	 */
	private Drawable getAhDrawableByName(String name) {
		try {
		if (handle.equals(name)) {
			int trayNormal = res.getIdentifier(tray_handle_normal, "drawable", packageName);  
			int trayPressed = res.getIdentifier(tray_handle_pressed, "drawable", packageName);  
			int traySelected = res.getIdentifier(tray_handle_selected, "drawable", packageName);
			// All three tray images must exist; with any one missing, the plain handle drawable is
			// looked up instead.
			if (trayNormal != 0 && trayPressed != 0 && traySelected != 0) {
				StateListDrawable stateListDrawable = new StateListDrawable();  
				stateListDrawable.addState(TRAY_PRESSED, res.getDrawable(trayPressed));  
				stateListDrawable.addState(TRAY_FOCUSED, res.getDrawable(traySelected));  
				stateListDrawable.addState(TRAY_NORMAL, res.getDrawable(trayNormal));  
				stateListDrawable.addState(StateSet.WILD_CARD, res.getDrawable(trayNormal));
				return stateListDrawable;
			}
		} else if (grid_selector.equals(name) || shortcut_selector.equals(name)) {
			int pressed = res.getIdentifier(pressed_application_background, "drawable", packageName);  
			if (pressed != 0) {
				StateListDrawable stateListDrawable = new StateListDrawable();  
				// Only the pressed state gets an image, so in any other state the selector has no
				// entry to draw.
				stateListDrawable.addState(GRID_PRESSED, res.getDrawable(pressed));  
				return stateListDrawable;
			}
		} else if (handle_icon.equals(name)) {
			int trayCollapse = res.getIdentifier(ic_tray_collapse, "drawable", packageName);
			int trayExpand = res.getIdentifier(ic_tray_expand, "drawable", packageName);
			if (trayCollapse != 0 && trayExpand != 0) {
				// Layer 0 is the expand image and layer 1 the collapse image, so starting the
				// transition moves the icon from expand to collapse.
				TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { res.getDrawable(trayExpand), res.getDrawable(trayCollapse) } );
				return transitionDrawable;
			}
		} else if (pattern_carbon_fiber_dark.equals(name)) {  
			// The drawer background image stands in for this pattern when the theme has one.
			int bg = res.getIdentifier(drawer_bg, "drawable", packageName);
			if (bg != 0) {
				return res.getDrawable(bg);
			}
		} else {
			name = getNewNameIfExist(AH_DEFAULT_MAP, name);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDrawableFromTheme(name);
	}
	
	/**
	 * Applies fixed fallbacks for names the theme lacks, then loads from the theme package or,
	 * failing that, the launcher's own package under the same name. Example: a theme with no
	 * cal_appwidget_bg and no appwidget_bg but with search_floater is served search_floater.
	 */
	private Drawable getDrawableFromTheme(String name) {
		// Each fallback renames only to a drawable confirmed present in the theme; if none exists
		// the name stays and the default package is tried.
		if (setting_appwidget_bg.equals(name) && !isDrawableExist(setting_appwidget_bg)) {
			if (isDrawableExist(appwidget_bg)) {
				name = appwidget_bg;
			} else if (isDrawableExist(search_floater)) {
				name = search_floater;
			} else if (isDrawableExist(search_bg)) {
				name = search_bg;
			}
		}
		// A name rewritten by the block above is already a drawable the theme has, so this and the
		// following checks leave it alone.
		if (appwidget_bg.equals(name) && !isDrawableExist(appwidget_bg)) {
			if (isDrawableExist(search_floater)) {
				name = search_floater;
			} else if (isDrawableExist(search_bg)) {
				name = search_bg;
			}
		}
		if (cal_appwidget_bg.equals(name) && !isDrawableExist(cal_appwidget_bg)) {
			if (isDrawableExist(appwidget_bg)) {
				name = appwidget_bg;
			} else if (isDrawableExist(search_floater)) {
				name = search_floater;
			} else if (isDrawableExist(search_bg)) {
				name = search_bg;
			}
		}
		if (appwidget_settings_divider.equals(name) && !isDrawableExist(appwidget_settings_divider) && isDrawableExist(appwidget_divider)) {
			name = appwidget_divider;
		}
		if (ic_launcher_wallpaper.equals(name) && !isDrawableExist(ic_launcher_wallpaper) && isDrawableExist(ic_launcher_gallery)) {
			name = ic_launcher_gallery;
		}
		if (ic_launcher_add_folder.equals(name) && !isDrawableExist(ic_launcher_add_folder) && isDrawableExist(ic_launcher_folder)) {
			name = ic_launcher_folder;
		}
        Drawable ret;
        // A name found in neither package gives identifier 0 from the defaults, getDrawable then
        // throws, and the bundled failsafe drawable is returned, so this method never returns null
        // from a failed lookup.
        try {
		int id = res.getIdentifier(name, "drawable", packageName);
		if (id != 0) {
			ret = res.getDrawable(id);
		} else {
			ret = defaultRes.getDrawable(defaultRes.getIdentifier(name, "drawable", defaultPackage));
		}
        }catch (Exception e)
        {
            ret = defaultRes.getDrawable(R.drawable.failsafe);
        }
		return ret;
	}
}
