/*
 * Loads an installed icon theme package and maps launcher components to themed drawables. The
 * constructor reads the theme package from settings and picks a format type. It then loads lookup
 * data for that format: a content-provider skin map or an appfilter asset. It also decodes
 * optional mask, background and overlay bitmaps into a FancyIcon. getIconByPName turns a package
 * and activity name into a resource name according to type, and getMaskedIcon composites unthemed
 * bitmap icons onto those backgrounds; if the theme package is not installed, the constructor
 * falls back to the host's resources and posts a notification.
 */
package com.rennolix.openhome6.theme;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.FastBitmapDrawable;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class IconTheme {
	
	/**
	 * Format codes held in type; the constructor chooses one and getIconByPName and getDrawerIcon
	 * branch on it.
	 */
	public static final int TYPE_OH = 0;
	public static final int TYPE_AH = 1;	
	public static final int TYPE_DXT = 2;
	public static final int TYPE_OH_NEW = 3;
	public static final int TYPE_OH_NEW2 = 4;
	public static final int TYPE_OH_NEW3 = 5;
	public static final int TYPE_ADW = 6;
	public static final int TYPE_GO = 7;
	
	
	/**
	 * Added twice into the sum that getEncodedName hashes; randomnumber2 plays the same role in
	 * getEncodedNameNew, and changing either changes every generated resource name.
	 */
	private static final int randomnumber = 485748;
	private static final int randomnumber2 = 8512348;
	
	/**
	 * Replaced in the constructor by the host's package name; isDefault compares against it.
	 */
	private String defaultPackage = "com.beterandroid.openhome";
	private String packageName;
	private Resources res;
	private Resources defaultRes;
	/**
	 * This initial value is kept when the stored theme type matches none of the known strings, so
	 * that case is also treated as the skin-map format.
	 */
	private int type = TYPE_OH_NEW2;
	private FancyIcon fancyIcon = new FancyIcon();
	/**
	 * Filled only for TYPE_OH_NEW2 and TYPE_OH_NEW3, mapping column 0 (the underscored component
	 * key) to column 1 (a drawable name).
	 */
	private Map<String,String> skinMap = new HashMap<String, String>();
	
	private GoLauncherTheme.AppFilter goAppFilter = null;

	/**
	 * Used only by getMaskedIcon; the DST_IN transfer mode set there stays on it for later calls.
	 */
	private Paint paint = new Paint();
	private Random random = new Random();
	
	/**
	 * Static, so the first context that builds an IconTheme fixes the mask size for the whole
	 * process.
	 */
	private static int sIconWidth = -1;
    private static int sIconHeight = -1;
    /**
     * Looked up by reflection; generateAlphaMask calls it only when it is non-null.
     */
    private static Method setDensity = null;
    static {
    	try{
    		
    			setDensity = Utilities.tryGetMethode(Canvas.class, "setDensity", new Class[]{int.class});
    		
    	}catch(Exception e)
    	{
    		
    	}
   	
    }
    /**
     * Rows give zero red, green and blue and set output alpha to the input red channel, so a
     * white-on-black mask becomes opaque where it is white.
     */
    private static final float[] ALPHA_MATRIX = new float[] {
        0, 0, 0, 0, 0,
        0, 0, 0, 0, 0,
        0, 0, 0, 0, 0,
        1, 0, 0, 0, 0 };
    /**
     * Created lazily on the first generateAlphaMask call.
     */
    private Paint ALPHA_PAINT = null;
	
	
	public IconTheme(Context context)
	{
		defaultRes = context.getResources();
		defaultPackage = context.getPackageName();
		packageName = AlmostNexusSettingsHelper.getIconThemePackageName(context, defaultPackage);
		try {
			// Throws NameNotFoundException when the theme package is not installed, which jumps to
			// the fallback branch below.
			res = context.getPackageManager().getResourcesForApplication(packageName);
			String themeType = AlmostNexusSettingsHelper.getIconThemeType(context);
			if("OpenHome".equals(themeType)){
				if(Theme.isNewFormat(res, packageName))
					type = TYPE_OH_NEW;
				else if(Theme.isNewFormat2(res, packageName))
					type = TYPE_OH_NEW2;
				else if(Theme.isNewFormat3(res, packageName))
					type = TYPE_OH_NEW3;
				else
					type = TYPE_OH;
			}else if("ADW".equals(themeType)){
				type = TYPE_ADW;
			}else if("aHome".equals(themeType)){
				type = TYPE_AH;
			}else if("Dxtop".equals(themeType)){
				type = TYPE_DXT;
			}else if("GO".equals(themeType)){
				type = TYPE_GO;
				try {
					goAppFilter = GoLauncherTheme.AppFilter.parse(res.getAssets().open("appfilter.xml"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(type == TYPE_OH_NEW2 || type == TYPE_OH_NEW3){
				skinMap.clear();
				// A package without a provider answers null and leaves the map empty.
				Cursor cur = context.getContentResolver().query(Uri.parse("content://"+packageName), new String[]{}, null, null, null);
				while(cur != null && cur.moveToNext()){
					skinMap.put(cur.getString(0), cur.getString(1));
				}
				if(cur != null) cur.close();
			}
			
			// Only the first construction reads the platform icon size.
			if (sIconWidth == -1) {
				final Resources resources = context.getResources();
				sIconWidth = sIconHeight = (int) resources.getDimension(android.R.dimen.app_icon_size);
			}
			
			// Each optional drawable is decoded and then resized by
			// Utilities.createBitmapThumbnail; a failure in one is printed and leaves the others
			// unaffected.
			if(isDrawableExist("oh_ic_mask"))
			{
				try{
					Bitmap tmp = BitmapFactory.decodeResource(res,res.getIdentifier("oh_ic_mask", "drawable", packageName));
					Bitmap mask = Utilities.createBitmapThumbnail(tmp, context);
					// Turning the mask's red channel into alpha lets getMaskedIcon apply it with
					// DST_IN.
					fancyIcon.maskBitmap = generateAlphaMask(mask);
				}catch(Exception e){ e.printStackTrace(); }
			}
			if(isDrawableExist("oh_ic_bg"))
			{
				try{
					Bitmap tmp = BitmapFactory.decodeResource(res,res.getIdentifier("oh_ic_bg", "drawable", packageName));
					fancyIcon.bgBitmaps.add(Utilities.createBitmapThumbnail(tmp, context));
				}catch(Exception e){ e.printStackTrace(); }
			}
			if(isDrawableExist("oh_ic_overlay"))
			{
				try{
					Bitmap tmp = BitmapFactory.decodeResource(res,res.getIdentifier("oh_ic_overlay", "drawable", packageName));
					fancyIcon.overlayBitmap = Utilities.createBitmapThumbnail(tmp, context);
				}catch(Exception e){ e.printStackTrace(); }
			}
			
			// GO themes may list several icon backgrounds; all are added, and a decode failure
			// skips only that one.
			if(type == TYPE_GO && goAppFilter != null && goAppFilter.iconbacks != null){
				for(String iconback : goAppFilter.iconbacks){
					try{
						Bitmap tmp = BitmapFactory.decodeResource(res,res.getIdentifier(iconback, "drawable", packageName));
						fancyIcon.bgBitmaps.add(Utilities.createBitmapThumbnail(tmp, context));
					}catch(Exception e){ e.printStackTrace(); }
				}
				fancyIcon.scaleFactor = goAppFilter.scaleFactor;
			}
			System.gc();
		} catch (PackageManager.NameNotFoundException e) 
		{
			// Resets the stored preference so later constructions load the host package directly
			// instead of failing again.
			AlmostNexusSettingsHelper.setIconThemePackageName(context, defaultPackage);
			packageName = defaultPackage;
			res = context.getResources();
			type = TYPE_OH;
	        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
 			Intent notifyIntent = new Intent(context, IconList.class);
 			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
 			int icon = R.drawable.community_64;
 			CharSequence tickerText = "Unable to load icon theme";
 			long when = System.currentTimeMillis();
 			Notification notification = new Notification(icon, tickerText, when);
 			notification.setLatestEventInfo(context, "Theme in SD card?", "Click here to re-select after you turn off usb storage.", contentIntent);
 			// The layout id serves only as the notification id, so repeated failures replace one
 			// notification instead of stacking.
 			notificationManager.notify(R.layout.widget_music, notification);
		}
	}
	public int getType(){
		return type;
	}
	public String getPackageName(){
		return packageName;
	}
	public boolean isDefault(){
		return defaultPackage.equals(packageName);
	}
	/**
	 * Falls back to the host resources if res was never set.
	 */
	public Resources getRes(){
		if(res == null){
			res = defaultRes;
		}
		return res;
	}
	
	/**
	 * Composites only when at least one background exists and the icon's bitmap can be read;
	 * otherwise the icon is returned unchanged. It scales, centers into an intrinsic-size canvas
	 * and cuts with the mask, then draws background, icon and overlay in that order.
	 */
	public Drawable getMaskedIcon(Drawable icon)
	{
		if(fancyIcon.bgBitmaps.size() >= 1 && (icon instanceof BitmapDrawable || icon instanceof FastBitmapDrawable))
		{
			Bitmap tmp;
			if(icon instanceof BitmapDrawable)
				tmp = ((BitmapDrawable)icon).getBitmap();
			else
				tmp = ((FastBitmapDrawable)icon).getBitmap();
			if(fancyIcon.scaleFactor != 1.0f){
				// With scaleFactor 0.8 a 72-pixel bitmap becomes 57 pixels (57.6 truncated), and
				// the next lines center it at offset (72-57)/2 = 7.
				tmp = Bitmap.createScaledBitmap(tmp, (int)(tmp.getWidth()*fancyIcon.scaleFactor), (int)(tmp.getHeight()*fancyIcon.scaleFactor), true);
			}
			Bitmap tmp1 = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tmp1);
			canvas.drawBitmap(tmp, (tmp1.getWidth()-tmp.getWidth())/2, (tmp1.getHeight()-tmp.getHeight())/2, null);
			if(fancyIcon.maskBitmap != null)
			{
				// DST_IN keeps the already drawn icon pixels only where the mask is opaque,
				// scaling their alpha by the mask's alpha.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(fancyIcon.maskBitmap, 0, 0, paint);
			}
			// Random choice, so the same icon may get a different background on each call; the
			// result takes the background's size, not the icon's.
			Bitmap shadowBitmap = fancyIcon.bgBitmaps.get(random.nextInt(fancyIcon.bgBitmaps.size()));
			Bitmap ret = Bitmap.createBitmap(shadowBitmap.getWidth(), shadowBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// The canvas is reused on a new target; tmp1 is drawn at the origin, so icon and
			// background align at the top-left corner.
			canvas.setBitmap(ret);
			canvas.drawBitmap(shadowBitmap, 0, 0, null);
			canvas.drawBitmap(tmp1, 0, 0, null);
			if(fancyIcon.overlayBitmap != null)
			{
				canvas.drawBitmap(fancyIcon.overlayBitmap, 0, 0, null);
			}
			icon =  new FastBitmapDrawable(ret);
		}
		return icon;
	}
	/**
	 * Name pipeline for TYPE_OH_NEW: hashName keyed by the theme package, then getEncodedNameNew
	 * keyed by the host package; null when no drawable matches.
	 */
	private Drawable tryGetIcon(String activityName,String pname)
	{
		Drawable ret = null;
		String unique = packageName;
		String newname = getEncodedNameNew(hashName(activityName, pname,unique), pname,defaultPackage);
		if(newname != null)
			ret = getIconFromRes(res, newname, packageName);
		return ret;
	}
	public boolean isDrawableExist(String name)
	{
		int id = res.getIdentifier(name, "drawable", packageName);
		return id != 0;
	}
	/**
	 * Returns null for aHome, Dxtop and ADW types and when the named drawable is absent.
	 */
	public Drawable getDrawerIcon()
	{
		if(type == TYPE_OH_NEW || type == TYPE_OH_NEW2 || type == TYPE_OH_NEW3 || type == TYPE_OH){
			if(isDrawableExist("icon"))
				return getIconFromRes(res,"icon",packageName);
		}else if(type == TYPE_GO){
			String name = "d_home";
			if(isDrawableExist(name))
				return getIconFromRes(res, name, packageName);
		}
		return null;
	}
	public Drawable getIconByPName(String activityName,String pname)
	{
		
		
		// A component found in Htc.HTC is swapped for its mapped component before any name is
		// built.
		ComponentName cn = new ComponentName(pname, activityName);
		ComponentName htcCn = Htc.HTC.get(cn);
		if(htcCn != null)
		{
			activityName = htcCn.getClassName();
			pname = htcCn.getPackageName();
		}
		String lowera = activityName.toLowerCase();
		String lowerp = pname.toLowerCase();
		// Example: package com.a.b with activity com.a.b.Main gives name com_a_b_com_a_b_main and
		// adwname com_a_b_main.
		String name = (new StringBuilder(String.valueOf(lowerp))).append(".").append(lowera).toString().replace('.', '_');
		String adwname = lowera.replace('.', '_');
		Drawable newicon;
		// The OpenHome formats fall through to a plain-name lookup when their own lookup fails,
		// while ADW and GO return their result even when null. A GO theme whose appfilter failed
		// to parse also reaches the plain-name lookup.
		if(type == TYPE_OH_NEW){
			newicon = tryGetIcon(lowera, lowerp);
			if(newicon != null)
				return newicon;
		}else if(type == TYPE_OH_NEW2 || type == TYPE_OH_NEW3){
				newicon = getIconFromRes(res, skinMap.get(name), packageName);
				if(newicon != null)
					return newicon;
		}else if(type == TYPE_OH){
			newicon = getIconFromRes(res, getEncodedName(name, packageName), packageName);
			if(newicon != null)
				return newicon;
		}else if(type == TYPE_ADW){
			newicon = getIconFromRes(res, adwname, packageName);
			return newicon;
		}else if(type == TYPE_GO && goAppFilter != null){
			String iconname = goAppFilter.componentsToIconName.get(adwname);
			newicon = getIconFromRes(res, iconname, packageName);
			return newicon;
		}
		newicon = getIconFromRes(res,name,packageName);
		return newicon;
	}
	/**
	 * Null for any null argument or unknown drawable name, which lets callers pass unchecked map
	 * lookups straight in.
	 */
	private static Drawable getIconFromRes(Resources res, String name,String pname)
	{
		if(res != null && name != null && pname != null)
		{
			int id = res.getIdentifier(name, "drawable", pname);
			if(id != 0)
				return res.getDrawable(id);
		}
		return null;
	}
	
	
	// Hashes activity and package names into a resource name; falls back to the plain name on error.
	public static String hashName(String name,String pname,String unique)
	{
		try{
			// Seed comes from the unique string's hash; each character of name, shifted left by 2,
			// is then added or subtracted depending on its index.
			int p = unique.hashCode()-25;
			int buf[] = new int[name.length()];
			for(int i = 0;i < buf.length;i++)
				buf[i] =  (char)(name.toCharArray()[i] << 2);
				for(int i = 0;i < buf.length;i++)
					if(i%buf[i]==0)
						p+=buf[i];
					else
						p-=buf[i];
			// Drops the top two bits, then shifts right arithmetically by 3; for p = 100 this
			// gives 400 >> 3 = 50.
			p = (p << 2) >> 3;
				
			int buf2[] = new int[pname.length()];
			// Mixes in every character of pname except the last two, each added to an entry of buf
			// and shifted left by 3.
			for(int i=0;i<buf2.length-2;i++)
			{
				buf2[i] = (char)(pname.toCharArray()[i]+buf[i%buf.length] << 3);
				if(((buf2[i]*2-buf[i]*2)%2)==0)
					p+=buf2[i];
				else
					p-=buf2[i];
			}
			// The "i" prefix matches the one the encoders add to their results.
			return "i"+String.valueOf(Math.abs(p));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return name;
		}
	}
	public static String getEncodedNameNew(String name,String pname,String unique)
	{
		// Returns the hashed name unencoded when the host package name passed as unique contains
		// "better".
		if(unique.contains("better")) return name;
		// Both hashes plus randomnumber2 twice are summed with int wraparound, and the absolute
		// value is prefixed with "i".
		return "i"+String.valueOf(Math.abs(pname.hashCode()+randomnumber2+name.hashCode()+randomnumber2));
	}
	private String getEncodedName(String name,String pname)
	{
		return "i"+String.valueOf(Math.abs(pname.hashCode()+randomnumber+name.hashCode()+randomnumber));
	}
	
	/**
	 * Returns null for a null mask; otherwise the result is sIconWidth by sIconHeight, so the mask
	 * is cropped or padded to the platform icon size.
	 */
	private Bitmap generateAlphaMask(Bitmap mask) {
        final Bitmap alpha;
        if (mask == null) {
            alpha = null;
        } else {
            if (ALPHA_PAINT == null) {
                ALPHA_PAINT = new Paint();
                ALPHA_PAINT.setColorFilter(new ColorMatrixColorFilter(ALPHA_MATRIX));
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            alpha = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
            final Canvas alphaCanvas = new Canvas(alpha);        
            if(setDensity != null)
            {
            	try {
					// Density 0 is Bitmap.DENSITY_NONE, so the mask is drawn without density
					// scaling, one pixel to one pixel.
					setDensity.invoke(alphaCanvas, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            alphaCanvas.drawBitmap(mask, 0, 0, ALPHA_PAINT);
        }
        return alpha;
    }
	
	/**
	 * Decoration bitmaps belonging to one IconTheme; a non-empty bgBitmaps is what turns on
	 * compositing in getMaskedIcon.
	 */
	static class FancyIcon{
		
		List<Bitmap> bgBitmaps = new ArrayList<Bitmap>(5);
		Bitmap maskBitmap = null;
		Bitmap overlayBitmap = null;
		/**
		 * 1.0 means no scaling; only GO themes set it, from their appfilter.
		 */
		float  scaleFactor = 1.0f;
	}
}
