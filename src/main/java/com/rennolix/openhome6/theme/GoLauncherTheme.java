/*
 * Reads theme description XML into plain holder objects whose field initializers carry default
 * resource names and drawing settings. Each static parse method creates a fresh holder, runs
 * Android's XmlPullParser over the stream, and on each recognized start tag copies that tag's
 * attributes onto the holder, stopping at END_DOCUMENT or at a closing tag that ends the section
 * of interest. Defaults survive only for elements that never appear; once an element is seen, any
 * attribute it lacks is read as null, and a missing numeric attribute makes Integer.parseInt throw
 * NumberFormatException out of parse. AppFilter also turns component names into icon keys and
 * falls back to a built-in table when it finds none.
 */
package com.rennolix.openhome6.theme;

import android.content.ComponentName;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoLauncherTheme {
	/**
	 * Only wallpaper is filled in by parse; versionCode, wallpaperFill and scrollWallpaper always
	 * keep their initializer values.
	 */
	public static class Desk {
		public int versionCode = 1;
		public int wallpaperFill = 0;
		public String wallpaper ="default_wallpaper";
		boolean scrollWallpaper =false;
		public static Desk parse(InputStream in) throws XmlPullParserException, IOException {
			Desk ret = new Desk();
			XmlPullParser parser = Xml.newPullParser();
			// Passing null as the encoding lets the parser detect it from the XML declaration or
			// the stream itself.
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			boolean done = false;
			// The done flag ends the scan at the first closing Desk tag, so anything after it is
			// never read; without such a tag the loop runs to END_DOCUMENT.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				// START_DOCUMENT shares the empty branch with END_DOCUMENT so that these events
				// simply fall through to parser.next().
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("Desk")) {
						// The tag name match ignores case; a Desk element without a Wallpaper
						// attribute replaces the default name with null.
						ret.wallpaper = parser.getAttributeValue(null,"Wallpaper");
					} 
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Desk")) {
						done = true;
					} 
					break;
				}
				// Text, comments and any other event types match no case and are skipped one event
				// at a time here.
				eventType = parser.next();
			}
			return ret;
		}
	}
		 
	public static class SystemDockItem{
	}
	
	public static class Wallpaper {
		String bgColor = "#000000";
		String image = "funbg";
		 
	}
	public static class FolderIcon {
		String bottom = "appfunc_folderback";
		String topOpen = "appfunc_folder_open";
		String topClosed = "appfunc_folder_close_up";
		 
	}
	public static class Folder {
		String bgFrameImage = "folderopenback";
		int bgFrameWayofDrawing = 1;
		String editbox = "appfunc_rename";
		String upButton = "folderclose";
		String upButtonSelected = "folder_close_light";
		int lineEnabled = 1;
		String folderOpenBgColor = "#66000000";
		int bgFrameImageBottomHeight = 34;
		 
	}
	public static class AllTab {
		String bgVImage = "none";
		String bgHImage = "none";
		int bgWayOfDrawing = 1;
		 
	}
	
	public static class Tab {
		String bgVImage = "tab_v"; 
		String bgHImage = "tab_h";
		int bgWayOfDrawing = 2;
		String selectedVImage = "tablight_v";
		String selectedHImage = "tablight_h";
		int selectedWayOfDrawing = 2;
		String focusedVImage = "tabfocused_v";
		String focusedHImage = "tabfocused_h";
		int focusedWayOfDrawing = 2;
		int cutLineEnabled = 0;
		int orientationEnabled = 1;
		 
	}
	public static class TabIcon {
		String name = "AllApps";
		String unselected = "allapp";
		String selected = "allapp_selected";
		
		 
	}
	
	public static class Indicator {
		String indicator_h_current = "appfunc_screennow";
		String indicator_h = "appfunc_screenother";
		 
	}
	public static class Home {
		String unselected = "appfunchome";
		String selected = "shortcut_light_iconbg";
		String bg_v_image = "homebg";
		String bg_h_image = "none";
		String bg_color = "#FF00000F";
		int bg_way_of_drawing = 1;
		 
	}
	
	/**
	 * One holder per known element, each pre-filled with defaults, so an AppFunc whose XML lacks
	 * an element still carries usable names for it.
	 */
	public static class AppFunc {
		Wallpaper wallpaper = new Wallpaper();
		FolderIcon folderIcon=new FolderIcon();
		Folder folder = new Folder();
		AllTab alltab = new AllTab();
		Tab tab=new Tab();
		/**
		 * Keyed by the TabIcon name attribute: a later TabIcon with the same name replaces the
		 * earlier one, and one without a name is stored under the null key, which HashMap allows.
		 */
		Map<String, TabIcon> tabIcons = new HashMap<String, TabIcon>();
		Home home = new Home();
		Indicator indicator=new Indicator();
		
		public static AppFunc parse(InputStream in) throws XmlPullParserException, IOException {
			AppFunc ret = new AppFunc();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			boolean done = false;
			// The scan ends at the closing resources tag, so recognized elements are picked up at
			// any depth inside it.
			while (eventType !=  XmlPullParser.END_DOCUMENT&&!done) {
				switch (eventType) {
				case  XmlPullParser.START_DOCUMENT :
				case  XmlPullParser.END_DOCUMENT:
					break;
				case  XmlPullParser.START_TAG:
					String name = parser.getName();
					// Names are compared whole, so Folder and Foldericon never match each other
					// whatever the order of these branches.
					if (name.equalsIgnoreCase("wallpaper")) {
						ret.wallpaper.bgColor = parser.getAttributeValue(null, "bg_color");
						ret.wallpaper.image = parser.getAttributeValue(null, "image");
					} else if (name.equalsIgnoreCase("Foldericon")) {
						ret.folderIcon.bottom =parser.getAttributeValue(null, "bottom");
						ret.folderIcon.topOpen =parser.getAttributeValue(null, "top_open");
						ret.folderIcon.topClosed =parser.getAttributeValue(null, "top_closed");
						
					} else 	if (name.equalsIgnoreCase("Folder")) {
						ret.folder.bgFrameImage =parser.getAttributeValue(null, "bg_frame_image");
						ret.folder.bgFrameWayofDrawing = Integer.parseInt(parser.getAttributeValue(null, "bg_frame_way_of_drawing"));
						ret.folder.editbox =parser.getAttributeValue(null, "editbox");
						ret.folder.upButton =parser.getAttributeValue(null, "up_button");
						ret.folder.upButtonSelected =parser.getAttributeValue(null, "up_button_selected");
						ret.folder.lineEnabled =Integer.parseInt(parser.getAttributeValue(null, "line_enabled"));
						ret.folder.folderOpenBgColor =parser.getAttributeValue(null, "folder_open_bg_color");
						// The attribute key is read exactly as written here,
						// bg_frame_image_bottom_heigth; a theme using any other spelling gets null
						// and parseInt throws.
						ret.folder.bgFrameImageBottomHeight =Integer.parseInt(parser.getAttributeValue(null, "bg_frame_image_bottom_heigth"));
					} else  	if (name.equalsIgnoreCase("AllTabs")) {
						ret.alltab.bgVImage =parser.getAttributeValue(null, "bg_v_image");
						ret.alltab.bgHImage =parser.getAttributeValue(null, "bg_h_image");
						ret.alltab.bgWayOfDrawing =Integer.parseInt(parser.getAttributeValue(null, "bg_way_of_drawing"));
					}else  	if (name.equalsIgnoreCase("Tab")) {
						ret.tab.bgVImage =parser.getAttributeValue(null, "bg_v_image");
						ret.tab.bgHImage =parser.getAttributeValue(null, "bg_h_image");
						ret.tab.bgWayOfDrawing =Integer.parseInt(parser.getAttributeValue(null, "bg_way_of_drawing"));
						ret.tab.selectedVImage =parser.getAttributeValue(null, "selected_v_image");
						ret.tab.selectedHImage =parser.getAttributeValue(null, "selected_h_image");
						ret.tab.selectedWayOfDrawing =Integer.parseInt(parser.getAttributeValue(null, "selected_way_of_drawing"));
						ret.tab.focusedVImage =parser.getAttributeValue(null, "focused_v_image");
						ret.tab.focusedHImage =parser.getAttributeValue(null, "focused_h_image");
						ret.tab.focusedWayOfDrawing =Integer.parseInt(parser.getAttributeValue(null, "focused_way_of_drawing"));
						// XML attribute names are case-sensitive, so the mixed-case
						// cutLine_enabled must appear in the theme exactly like this.
						ret.tab.cutLineEnabled =Integer.parseInt(parser.getAttributeValue(null, "cutLine_enabled"));
						ret.tab.orientationEnabled =Integer.parseInt(parser.getAttributeValue(null, "orientation_enabled"));
						
					}else  	if (name.equalsIgnoreCase("Home")) {
						ret.home.unselected =parser.getAttributeValue(null, "unselected");
						ret.home.selected =parser.getAttributeValue(null, "selected");
						ret.home.bg_v_image =parser.getAttributeValue(null, "bg_v_image");
						ret.home.bg_h_image =parser.getAttributeValue(null, "bg_h_image");
						ret.home.bg_way_of_drawing =Integer.parseInt(parser.getAttributeValue(null, "bg_way_of_drawing"));

						 
					} else 	if (name.equalsIgnoreCase("TabIcon")) {
						// Unlike the other elements, which overwrite one shared holder, each
						// TabIcon gets a new object, so its AllApps default name is used only
						// until the name attribute replaces it.
						TabIcon ti = new TabIcon();
						ti.name = parser.getAttributeValue(null, "name");
						ti.unselected = parser.getAttributeValue(null, "unselected");
						ti.selected = parser.getAttributeValue(null, "selected");
						ret.tabIcons.put(ti.name, ti);
					}
					break;
				case  XmlPullParser.END_TAG:
					name = parser.getName();
					if(name.equalsIgnoreCase("resources")){
						done=true;
					}
					break;
				}
				 
				eventType = parser.next();
			}
			return ret;
		}

		 
	}

	/**
	 * Drawable names in document order, duplicates kept.
	 */
	public static class ThemeIcons {
		List<String> icons = new ArrayList<String>();

		public static ThemeIcons parse(InputStream in) throws XmlPullParserException, IOException {
			ThemeIcons ret = new ThemeIcons();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			boolean done = false;
			while (eventType !=  XmlPullParser.END_DOCUMENT&&!done) {
				switch (eventType) {
				case  XmlPullParser.START_DOCUMENT :
				case  XmlPullParser.END_DOCUMENT:
					break;
				case  XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("item")) {
						// An item without a drawable attribute adds null to the list.
						ret.icons.add(parser.getAttributeValue(null, "drawable"));
					}
					break;
				case  XmlPullParser.END_TAG:
					name = parser.getName();
					if(name.equalsIgnoreCase("resources")){
						done=true;
					}
					break;
				}
				 
				eventType = parser.next();
			}
			return ret;
			 
		}

		/**
		 * Scans plain text instead of parsing XML, decoding with the platform default charset; any
		 * line containing the word drawable anywhere, even in a comment, contributes one entry.
		 */
		public static ThemeIcons lineParse(InputStream in) throws IOException {
			ThemeIcons ret = new ThemeIcons();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("drawable")) {
					// take the first double-quoted value on the line
					int start = line.indexOf('"') + 1;
					// For <item drawable="icon_a" />, the first quote sits at index 15, so start
					// is 16, the next quote is at 22 and the result is icon_a; if another quoted
					// attribute comes first, its value is taken instead, and a matching line with
					// no quote gives substring(0, -1), which throws
					// StringIndexOutOfBoundsException.
					ret.icons.add(line.substring(start, line.indexOf('"', start)));
				}
			}
			return ret;
		}
	}

	private static final String START = "drawable";

	/**
	 * Defaults are a 0.75 scale factor, version "1", no icon backs and an empty component map
	 * until parse fills it.
	 */
	public static class AppFilter {
		List<String> iconbacks = new ArrayList<String>();
		float scaleFactor = 0.75f;
		String version = "1";

		/**
		 * Keys are activity class names lowercased with dots turned into underscores; values are
		 * the drawable names from the item elements.
		 */
		Map<String, String> componentsToIconName = new HashMap<String, String>();

		public static AppFilter parse(InputStream in) throws XmlPullParserException, IOException {
			AppFilter ret = new AppFilter();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			boolean done = false;
			while (eventType !=  XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case  XmlPullParser.START_DOCUMENT:
				case  XmlPullParser.END_DOCUMENT:
					break;
				case  XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("version")) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, which the following parser.next() then steps past.
						ret.version = parser.nextText();
					}
					else if (name.equalsIgnoreCase("iconback")) {
						// Every attribute of an iconback element is collected in attribute order
						// whatever its name, so img1="a" img2="b" adds a then b.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							ret.iconbacks.add(parser.getAttributeValue(i));
						}
					} else if (name.equalsIgnoreCase("scale")) {
						try {
							// A missing factor gives Float.valueOf(null), which throws
							// NullPointerException, and a non-number throws NumberFormatException;
							// both are caught, leaving the default or the value from an earlier
							// scale element.
							ret.scaleFactor = Float.valueOf(parser.getAttributeValue(null, "factor"));
						} catch (Exception e) {
							// keep the default scale factor
						}
					} else if (name.equalsIgnoreCase("item")) {
						try {
							// unflattenFromString splits at the first slash into package and class
							// and returns null when there is no slash, in which case getClassName
							// throws and the catch below skips the item.
							ComponentName cn = ComponentName.unflattenFromString(parser.getAttributeValue(null, "component"));
							String iconname = parser.getAttributeValue(null, "drawable");
							// For ComponentInfo{com.android.camera/com.android.camera.Camera} the
							// class part is com.android.camera.Camera}, which becomes
							// com_android_camera_camera after lowercasing, dot replacement and
							// brace removal, matching a key in DEFAULT_MAPPING.
							ret.componentsToIconName.put(cn.getClassName().toLowerCase().replace('.', '_').replace("}", ""), iconname);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case  XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("resources")) {
						done = true;
					}
					break;
				}
				eventType = parser.next();
			}

			// The built-in table is used only when no item produced an entry at all; a single
			// valid item suppresses every default.
			if (ret.componentsToIconName.size() == 0) {
				ret.componentsToIconName.putAll(DEFAULT_MAPPING);
			}
			return ret;
		}
	}

	/**
	 * Keys are already in the converted form built by AppFilter.parse, so fallback entries look up
	 * the same way as parsed ones; reading this field from AppFilter initializes the outer class
	 * first, so the table is filled before parse copies it.
	 */
	private static final Map<String, String> DEFAULT_MAPPING = new HashMap<String, String>(14);
	static {
		DEFAULT_MAPPING.put("com_android_contacts_dialtactsactivity", "d_dial");
		DEFAULT_MAPPING.put("com_android_contacts_dialtactscontactsentryactivity", "d_contacts");
		DEFAULT_MAPPING.put("com_android_mms_ui_conversationlist", "d_sms");
		DEFAULT_MAPPING.put("com_android_browser_browseractivity", "d_browser");
		DEFAULT_MAPPING.put("com_android_vending_assetbrowseractivity", "d_market");
		DEFAULT_MAPPING.put("com_android_camera_camera", "d_camera");
		DEFAULT_MAPPING.put("com_google_android_gm_conversationlistactivitygmail", "d_gmail");
		DEFAULT_MAPPING.put("com_android_music_musicbrowseractivity", "d_music");
		DEFAULT_MAPPING.put("com_android_camera_gallerypicker", "d_pic");
		DEFAULT_MAPPING.put("com_android_settings_settings", "d_settings");
	}

}
