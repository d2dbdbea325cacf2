/*
 * A home-screen strip of five setting buttons: Wi-Fi, GPS, background sync, brightness and
 * Bluetooth. Once inflated, it picks one of two child layouts from the current theme, skins that
 * layout, wires the buttons, and paints each icon from live system state. While attached to a
 * window it listens to system state broadcasts and its own refresh actions, and repaints on every
 * one it receives. Taps toggle Wi-Fi, Bluetooth and sync in place, open location settings for GPS,
 * or start a brightness screen.
 */
package com.rennolix.openhome6.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.theme.Theme;

public class SettingWidget extends FrameLayout implements
	View.OnClickListener, View.OnLongClickListener {

	/**
	 * Chooses the layout and drawable naming scheme. The initializer is overwritten in setupViews
	 * before any painting happens.
	 */
	private static final int TYPE_OLD = 0;
	private static final int TYPE_UPDATED = 1;
	private int type = TYPE_UPDATED;

    private static final String BT_CHANGED = "android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED";
    private static final String BT_CHANGED2 = "android.bluetooth.adapter.action.STATE_CHANGED";
    private static final String BT_CHANGED3 ="android.bluetooth.intent.action.ENABLED"; 
    private static final String BT_CHANGED4 ="android.bluetooth.intent.action.DISABLED";
    private static final String WIFI_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
    private static final String SYNC_CHANGED = "android.net.conn.BACKGROUND_DATA_SETTING_CHANGED";
    private static final String SYNC_CONNECTION_SETTING_CHANGED = "com.android.sync.SYNC_CONN_STATUS_CHANGED";
    private static final String SYS_DIALOG = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
   
	/**
	 * Steps of a GPS refresh chain. On R1 to R4 the receiver schedules the next step 5 s later; R5
	 * only repaints. This lets the icon catch up after the user leaves location settings.
	 */
	private static final String R1 = "com.rennolix.openhome6.widget.gps.refresh1";
	private static final String R2 = "com.rennolix.openhome6.widget.gps.refresh2";
	private static final String R3 = "com.rennolix.openhome6.widget.gps.refresh3";
	private static final String R4 = "com.rennolix.openhome6.widget.gps.refresh4";
	private static final String R5 = "com.rennolix.openhome6.widget.gps.refresh5";


	/**
	 * Package-visible action. Receiving it repaints the buttons like any other registered action.
	 */
	static final String R_BRIGHTNESS = "com.rennolix.openhome6.widget.brightness.refresh5";

    /**
     * Internal tri-state. INTERMEDIATE covers transitions and lookup failures, and is drawn as a
     * gray icon in the old layout or a mid indicator in the updated one.
     */
    private static final int STATE_DISABLED = 0;
    private static final int STATE_ENABLED = 1;
    private static final int STATE_INTERMEDIATE = 2;
	
    
	private View btnWifi;
	private View btnGps;
	private View btnSync;
	private View btnBrightness; 
	private View btnBluetooth;

	/**
	 * Keeps the receiver from being registered or unregistered twice.
	 */
	private boolean mAttached;
	
		
	
	
	public SettingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SettingWidget(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Must come before updateButtons, because setupViews assigns type and the button fields
		// that updateButtons dereferences.
		setupViews();

		updateButtons();

	}
	/**
	 * Created on the thread that builds the view. Passing it to registerReceiver makes onReceive,
	 * and so updateButtons, run on that thread's looper.
	 */
	private final Handler mHandler = new Handler();
	private Theme currentTheme = null;

	/**
	 * Builds a new Theme on every call. setupViews always reloads it; updateButtons reloads only
	 * when none exists yet.
	 */
	private void reloadSkin() {
		currentTheme = new Theme(getContext());
	}

	private void setupViews() {
		
		reloadSkin();
		final Theme theme = currentTheme;
		
		// Result, traced through both ifs: the old layout is kept only when the theme is an
		// OH-type theme, the system default theme is not selected, and the theme is default or
		// lacks appwidget_button_center. Any other combination ends as TYPE_UPDATED.
		if ((!theme.isDefault()) && theme.isDrawableExist("appwidget_button_center")){
			type = TYPE_UPDATED;
		} else {
			type = TYPE_OLD;
		}
		
		
		if (AlmostNexusSettingsHelper.isAndroidSystemDefaultTheme(getContext()) || !theme.isTypeOH() ){
			type = TYPE_UPDATED;
		}
		
		// Both layouts exist in the inflated tree. The unused one is set to GONE so it takes no
		// space.
		final View old = findViewById(R.id.old);
		final View updated = findViewById(R.id.updated);
		
		final View v;
		if (type == TYPE_UPDATED){
			old.setVisibility(View.GONE);
			updated.setVisibility(View.VISIBLE);
			v = updated;
		} else {
			old.setVisibility(View.VISIBLE);
			updated.setVisibility(View.GONE);
			v = old;
		}
		
		// Looked up inside the chosen layout only, so both layouts can reuse the same button ids.
		btnBluetooth = v.findViewById(R.id.btn_bluetooth);
		btnWifi = v.findViewById(R.id.btn_wifi);
		btnGps = v.findViewById(R.id.btn_gps);
		btnBrightness = v.findViewById(R.id.btn_brightness);
		btnSync = v.findViewById(R.id.btn_sync);
		
		// Both listeners are this view, so dispatch in onClick relies on comparing view identity.
		for (final View b:new View[]{btnBluetooth,btnBrightness,btnGps,btnSync,btnWifi}){
			b.setOnClickListener(this);
			b.setOnLongClickListener(this);
		}
		
		if (type == TYPE_OLD){
			v.setBackgroundDrawable(theme.getDrawableByName("setting_appwidget_bg"));
		} else 
			if (type == TYPE_UPDATED){
				// The updated layout uses the theme's own background unless the system default
				// theme is selected, in which case the bundled drawable is used.
				if (theme.isDrawableExist("setting_appwidget_bg") && !AlmostNexusSettingsHelper.isAndroidSystemDefaultTheme(getContext())){
					v.setBackgroundDrawable(theme.getDrawableByName("setting_appwidget_bg"));
				} else {
					v.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.setting_appwidget_bg_new));
				}
			}
		
		// The old layout uses an outer drawable for Wi-Fi and an inner one for the rest. The
		// updated layout uses left, center and right pieces, so Wi-Fi must stay first and
		// brightness last.
		if (type == TYPE_OLD){
			btnWifi.setBackgroundDrawable(theme.getDrawableByName("appwidget_outer"));
			btnGps.setBackgroundDrawable(theme.getDrawableByName("appwidget_inner"));
			btnSync.setBackgroundDrawable(theme.getDrawableByName("appwidget_inner"));
			btnBrightness.setBackgroundDrawable(theme.getDrawableByName("appwidget_inner"));
			btnBluetooth.setBackgroundDrawable(theme.getDrawableByName("appwidget_inner"));
		} else {
			btnWifi.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_left"));
			btnGps.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_center"));
			btnSync.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_center"));
			btnBluetooth.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_center"));
			btnBrightness.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_right"));
			
			// Any divider missing from the chosen layout is skipped instead of failing.
			for (final int id:new int[]{R.id.divider1,R.id.divider2,R.id.divider3,R.id.divider4}){
				final View divider = v.findViewById(id);
				if (divider != null){
					divider.setBackgroundDrawable(theme.getDrawableByName("appwidget_settings_divider"));
				}
				
			}
			
		}
		
	
		

	}

	/**
	 * Forwards to the widget's own long-click handling, so a long press on any button acts like a
	 * long press on the whole widget.
	 */
	public boolean onLongClick(View v) {
		return performLongClick();
	}// onLongClick

	/**
	 * Matches the clicked view against the stored button fields. A view that matches none is
	 * ignored.
	 */
	public void onClick(View v) {
		final Context context = getContext();
		if (v == btnBluetooth) {
			toggleBluetooth(context);
		} else if (v == btnBrightness) {
			// Brightness is not toggled here; the started activity handles it.
			context.startActivity(new Intent(context,BrightnessSettings.class));
		} else if (v == btnWifi) {
			toggleWifi(context);
		} else if (v == btnGps) {
			toggleGps(context);
		} else if (v == btnSync) {
			toggleBackgroundData(context);
		}
	}// onClick

	/**
	 * Update all the widget's buttons icon with its state
	 */
	
	private void updateButtons() {
		// In each section below, the old layout draws straight into the button, which is an
		// ImageView. The updated layout sets an img_ icon and an ind_ indicator child, and the _l,
		// _c and _r suffixes match the button's position.
		final Context context = getContext();
		if (currentTheme == null){
			reloadSkin();
		}
		final Theme theme = currentTheme;

		// update all the gui state
		switch (getWifiState(context)) {
		// An intermediate Wi-Fi state shows the off icon with the mid indicator in the updated
		// layout.
		case STATE_DISABLED:
			if (type == TYPE_OLD){
				((ImageView)btnWifi).setImageDrawable(theme.getDrawableByName("widget_btn_wifi_off"));
			} else {
				((ImageView)btnWifi.findViewById(R.id.img_wifi)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_wifi_off"));
				((ImageView)btnWifi.findViewById(R.id.ind_wifi)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_off_l"));
			}
			break;
		case STATE_ENABLED:
			if (type == TYPE_OLD){
				((ImageView)btnWifi).setImageDrawable(theme.getDrawableByName("widget_btn_wifi"));
			} else {
				((ImageView)btnWifi.findViewById(R.id.img_wifi)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_wifi_on"));
				((ImageView)btnWifi.findViewById(R.id.ind_wifi)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_on_l"));
			}
			break;
		default:
			if (type == TYPE_OLD){
				((ImageView)btnWifi).setImageDrawable(theme.getDrawableByName("widget_btn_wifi_gray"));
			} else {
				((ImageView)btnWifi.findViewById(R.id.img_wifi)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_wifi_off"));
				((ImageView)btnWifi.findViewById(R.id.ind_wifi)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_mid_l"));
			}
		}

		//Brightness
		if (getBrightness(context)) {
			// True when stored brightness exceeds 100; for example 150 shows on and 100 shows off.
			if (type == TYPE_OLD){
				((ImageView)btnBrightness).setImageDrawable(theme.getDrawableByName("widget_btn_brightness"));
			} else {
				((ImageView)btnBrightness.findViewById(R.id.img_brightness)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_brightness_on"));
				((ImageView)btnBrightness.findViewById(R.id.ind_brightness)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_on_r"));
			}
		} else {
			if (type == TYPE_OLD){
				((ImageView)btnBrightness).setImageDrawable(theme.getDrawableByName("widget_btn_brightness_off"));
			} else {
				((ImageView)btnBrightness.findViewById(R.id.img_brightness)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_brightness_off"));
				((ImageView)btnBrightness.findViewById(R.id.ind_brightness)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_off_r"));
			}
		}

		//Sync
		try {
			// Any exception from the sync settings query falls into the catch, which draws sync as
			// off.
			final Sync.Settings.QueryMap querymap = new Sync.Settings.QueryMap(context.getContentResolver(), true, null);
			boolean syncEnabled = getBackgroundDataState(querymap);
			if (syncEnabled) {
				if (type == TYPE_OLD){
					((ImageView)btnSync).setImageDrawable(theme.getDrawableByName("widget_btn_sync"));
				} else {
					((ImageView)btnSync.findViewById(R.id.img_sync)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_sync_on"));
					((ImageView)btnSync.findViewById(R.id.ind_sync)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_on_c"));
				}
			} else {
				if (type == TYPE_OLD){
					((ImageView)btnSync).setImageDrawable(theme.getDrawableByName("widget_btn_sync_off"));
				} else {
					((ImageView)btnSync.findViewById(R.id.img_sync)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_sync_off"));
					((ImageView)btnSync.findViewById(R.id.ind_sync)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_off_c"));
				}
			}
		} catch (Exception e) { 
			if (type == TYPE_OLD){
				((ImageView)btnSync).setImageDrawable(theme.getDrawableByName("widget_btn_sync_off"));
			} else {
				((ImageView)btnSync.findViewById(R.id.img_sync)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_sync_off"));
				((ImageView)btnSync.findViewById(R.id.ind_sync)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_off_c"));
			}
		}

		//GPS
		if (getGpsState(context)) {
			if (type == TYPE_OLD){
				((ImageView)btnGps).setImageDrawable(theme.getDrawableByName("widget_btn_gps"));
			} else {
				((ImageView)btnGps.findViewById(R.id.img_gps)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_gps_on"));
				((ImageView)btnGps.findViewById(R.id.ind_gps)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_on_c"));
			}
		} else {
			if (type == TYPE_OLD){
				((ImageView)btnGps).setImageDrawable(theme.getDrawableByName("widget_btn_gps_off"));
			} else {
				((ImageView)btnGps.findViewById(R.id.img_gps)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_gps_off"));
				((ImageView)btnGps.findViewById(R.id.ind_gps)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_off_c"));
			}
		}
		
		//Bluetooth
		final BluetoothEnabler bluetooth;
		// Build.VERSION.SDK is a string and is parsed here. API levels above 4 get the newer
		// Bluetooth wrapper; the same choice is repeated in toggleBluetooth.
		if(Integer.parseInt(Build.VERSION.SDK) > 4) {
			bluetooth = new BluetoothEnabler.BluetoothEnablerNew(context);
		} else {
			bluetooth = new BluetoothEnabler.BluetoothEnablerOld(context);
		}
		// Only an exception inside getBluetoothState reaches the default branch.
		switch (getBluetoothState(bluetooth)) {
		case STATE_DISABLED:
			if (type == TYPE_OLD){
				((ImageView)btnBluetooth).setImageDrawable(theme.getDrawableByName("widget_btn_bluetooth_off"));
			} else {
				((ImageView)btnBluetooth.findViewById(R.id.img_bluetooth)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_bluetooth_off"));
				((ImageView)btnBluetooth.findViewById(R.id.ind_bluetooth)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_off_c"));
			}
			break;
		case STATE_ENABLED:
			if (type == TYPE_OLD){
				((ImageView)btnBluetooth).setImageDrawable(theme.getDrawableByName("widget_btn_bluetooth"));
			} else {
				((ImageView)btnBluetooth.findViewById(R.id.img_bluetooth)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_bluetooth_on"));
				((ImageView)btnBluetooth.findViewById(R.id.ind_bluetooth)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_on_c"));
			}
			break;
		default:
			if (type == TYPE_OLD){
				((ImageView)btnBluetooth).setImageDrawable(theme.getDrawableByName("widget_btn_bluetooth_gray"));
			} else {
				((ImageView)btnBluetooth.findViewById(R.id.img_bluetooth)).setImageDrawable(theme.getDrawableByName("ic_appwidget_settings_bluetooth_off"));
				((ImageView)btnBluetooth.findViewById(R.id.ind_bluetooth)).setImageDrawable(theme.getDrawableByName("appwidget_settings_ind_mid_c"));
			}
		}

	}// updateButtons

	//Attached broadcast receivers
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The guard matters because this callback may run again after the receiver is already
		// registered.
		if (!mAttached) {
			mAttached = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(R1);
			filter.addAction(R2);
			filter.addAction(R3);
			filter.addAction(R4);
			filter.addAction(R5);
			filter.addAction(WIFI_CHANGED);
			filter.addAction(SYNC_CHANGED);
			filter.addAction(BT_CHANGED);
			filter.addAction(BT_CHANGED2);
			filter.addAction(BT_CHANGED3);
			filter.addAction(BT_CHANGED4);
			filter.addAction(SYS_DIALOG);
			filter.addAction(R_BRIGHTNESS);
			// A null permission accepts these broadcasts from any sender. The handler decides
			// which thread delivers them.
			getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			// Unregistering pairs with the registration in onAttachedToWindow, and clearing the
			// flag lets a later attach register again.
			getContext().unregisterReceiver(mIntentReceiver);
			mAttached = false;
		}
	}
	private final BroadcastReceiver mIntentReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Advances the chain: R1 schedules R2, R2 schedules R3, and so on, each 5 s ahead.
				// FLAG_CANCEL_CURRENT replaces any existing PendingIntent for that same action.
				if (R1.equalsIgnoreCase(intent.getAction())) {
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, PendingIntent.getBroadcast(context, 0, new Intent(R2), PendingIntent.FLAG_CANCEL_CURRENT));
				} else if (R2.equalsIgnoreCase(intent.getAction())) {
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, PendingIntent.getBroadcast(context, 0, new Intent(R3), PendingIntent.FLAG_CANCEL_CURRENT));
				} else if (R3.equalsIgnoreCase(intent.getAction())) {
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, PendingIntent.getBroadcast(context, 0, new Intent(R4), PendingIntent.FLAG_CANCEL_CURRENT));
				} else if (R4.equalsIgnoreCase(intent.getAction())) {
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, PendingIntent.getBroadcast(context, 0, new Intent(R5), PendingIntent.FLAG_CANCEL_CURRENT));
				}
				// Runs for every received action, including system broadcasts and R5, so each one
				// triggers a full repaint.
				updateButtons();
				invalidate();
			} catch (Exception e) {e.printStackTrace();}
		}
	};

	// Wifi
	private static int getWifiState(Context context) {
		// Maps WifiManager states. Only DISABLED and ENABLED map directly; ENABLING, DISABLING and
		// unknown states all become STATE_INTERMEDIATE.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLED:
			return STATE_DISABLED;
		case WifiManager.WIFI_STATE_ENABLED:
			return STATE_ENABLED;
		default:
			return STATE_INTERMEDIATE;
		}
	}

	private void toggleWifi(Context context) {
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// Toggles only from a stable state. A tap during a transition does nothing, and any
			// failure shows a toast.
			int wifiState = getWifiState(context);
			if (wifiState == STATE_ENABLED) {
				wifiManager.setWifiEnabled(false);
			} else if (wifiState == STATE_DISABLED) {
				wifiManager.setWifiEnabled(true);
			}
		} catch (Exception e) {
			Toast.makeText(context,"Unable to toggle WIFI, try again",Toast.LENGTH_SHORT).show();
		}
	}

	// Background Data
	private static boolean getBackgroundDataState(Sync.Settings.QueryMap querymap) {
		// The background-data state is read as the network-tickle listening flag of the sync
		// settings.
		return querymap.getListenForNetworkTickles();
	}

	private void toggleBackgroundData(Context context) {
		try {
			// Reads the flag, writes its inverse, then announces the change with a broadcast.
			Sync.Settings.QueryMap querymap = new Sync.Settings.QueryMap(
					context.getContentResolver(), true, null);
			boolean flag = getBackgroundDataState(querymap);
			querymap.setListenForNetworkTickles(!flag);
			Intent intent = new Intent();
			intent.setAction(SYNC_CONNECTION_SETTING_CHANGED);
			context.sendBroadcast(intent);
		} catch (Exception e) {e.printStackTrace();}
	}

	// GPS
	private static boolean getGpsState(Context context) {
		return isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
	}

    /**
     * Matches the provider as a whole comma-separated token. For example, "network,gps" matches
     * "gps" through endsWith(",gps"), while "gpsx" does not match. A null setting gives false.
     */
    public static final boolean isLocationProviderEnabled(ContentResolver cr, String provider) {
    	boolean enabled = false;

        String providersAllowed = Settings.Secure.getString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (providersAllowed != null &&
        		(providersAllowed.equals(provider) 
        				|| providersAllowed.contains("," + provider + ",") 
        				|| providersAllowed.startsWith(provider + ",") 
        				|| providersAllowed.endsWith("," + provider))) {
        	enabled = true;
        }
        return enabled;
    }
	
	private void toggleGps(Context context) {
		// GPS cannot be switched from here, so this opens location settings. It then sends R1 at
		// once and again by alarm 5 s later, so repaints follow at 5 s steps while the user
		// changes the setting. FLAG_ACTIVITY_NEW_TASK is required when the context is not an
		// Activity.
		Intent GPSIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(GPSIntent);
		context.sendBroadcast(new Intent(R1));
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, 
				PendingIntent.getBroadcast(context, 0, new Intent(R1), 0));
	}
	//Brightness
	private static boolean getBrightness(Context context) {
		// Defaults to off. If the setting can't be read, the error is logged and false is
		// returned.
		boolean result = false;
		try {
			result = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 100;
		} catch (Exception e) {
			Log.d(SettingWidget.class.getName(), "getBrightness: " + e);
		}
		return result;

	}
	// Bluetooth
	private static int getBluetoothState(BluetoothEnabler bluetooth) {
		// isEnabled maps to 2 or 0 and then to ENABLED or DISABLED. Only an exception falls
		// through to STATE_INTERMEDIATE.
		try {
			int state;
			if (bluetooth.isEnabled()) {
				state = 2;
			} else {
				state = 0;
			}
			switch (state) {
			case 0:
				return STATE_DISABLED;
			case 2:
				return STATE_ENABLED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return STATE_INTERMEDIATE;
	}

	private void toggleBluetooth(Context context) {
		try {
			final BluetoothEnabler bluetooth;
			// Same API-level choice of Bluetooth wrapper as in updateButtons.
			if (Integer.parseInt(Build.VERSION.SDK) > 4) {
				bluetooth = new BluetoothEnabler.BluetoothEnablerNew(context);
			} else {
				bluetooth = new BluetoothEnabler.BluetoothEnablerOld(context);
			}
			int bluetoothState = getBluetoothState(bluetooth);
			// Toggles only from a stable state. An intermediate result, which arises only from an
			// exception, leaves Bluetooth unchanged.
			if (bluetoothState == STATE_ENABLED) {
				bluetooth.enableBluetooth(false);
			} else if (bluetoothState == STATE_DISABLED) {
				bluetooth.enableBluetooth(true);
			}

		} catch (Exception e) {e.printStackTrace();}
	}

}
