/*
 * Turns Bluetooth on and off behind one interface with two implementations. BluetoothEnablerNew
 * drives the BluetoothAdapter directly, while BluetoothEnablerOld finds enable, disable and
 * isEnabled by reflection on the "bluetooth" system service. Both decide whether to act from the
 * Settings.System BLUETOOTH_ON flag rather than from the radio. toggleBluetooth therefore requests
 * the opposite of what that flag says, and enableBluetooth does nothing when the flag already
 * matches the request.
 */
package com.rennolix.openhome6.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.lang.reflect.Method;

public interface BluetoothEnabler
{
	/**
	 * Toggles the enabled state of Bluetooth.
	 */
	void toggleBluetooth();

	/**
	 * Enables or disables Bluetooth.
	 *
	 * @param enable enables Bluetooth if {@code true}; disables Bluetooth if {@code false}
	 */
	void enableBluetooth(boolean enable);

	/**
	 * Returns the enabled state of Bluetooth.
	 *
	 * @return {@code true} if Bluetooth is currently enabled; {@code false} otherwise
	 */
	boolean isEnabled();
	

	public class BluetoothEnablerNew implements BluetoothEnabler
	{
		public static final String ENABLED_ACTION = "android.bluetooth.intent.action.ENABLED";
		public static final String DISABLED_ACTION = "android.bluetooth.intent.action.DISABLED";

		private final Context ctx;

		private BluetoothAdapter ba = null;
		
		private boolean mIsBusy = false;
		
		/**
		 * The adapter lookup is inside a try; if it throws, the stack trace is printed and ba
		 * stays null.
		 */
		public BluetoothEnablerNew(Context context)
		{
			ctx = context;
			
			try
			{
				mIsBusy = false;
				ba = BluetoothAdapter.getDefaultAdapter();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		

		@Override
		public void toggleBluetooth()
		{
			enableBluetooth(!isBluetooth());
		}


		private boolean isBluetooth()
		{
			return (0 != Settings.System.getInt(ctx.getContentResolver(), Settings.System.BLUETOOTH_ON, 0));
		}
		
		
		@Override
		public void enableBluetooth(boolean enabled)
		{
			// Compares the request with the BLUETOOTH_ON setting. For example, enabled=true while
			// the setting reads 1 returns at once, without touching the adapter or preferences.
			if ((enabled && isBluetooth()) || (!enabled && !isBluetooth()))
				return;
			
			if (enabled)
				enable();
			else
				disable();
			
			// Stores the new state in the default shared preferences under the BLUETOOTH_ON key.
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putInt(Settings.System.BLUETOOTH_ON, (enabled ? 1 : 0)).commit();
		
			return;
		}
		

		private boolean enable()
		{
			ba.enable();
			return mIsBusy;
		}


		private boolean disable()
		{
			ba.disable();
			return mIsBusy;
		}
		
		
		@Override
		public boolean isEnabled()
		{
			// The adapter's live state, so a change made elsewhere shows too.
			return ba.isEnabled();
		}
	}
	

	public class BluetoothEnablerOld implements BluetoothEnabler
	{
		public static final String ENABLED_ACTION = "android.bluetooth.intent.action.ENABLED";
		public static final String DISABLED_ACTION = "android.bluetooth.intent.action.DISABLED";

		private final Context ctx;
		private Method mEnable;
		private Method mDisable;
		private Method mIsEnabled;
		private Object mDevice;
		private boolean mIsBusy = false;
		
		/**
		 * If the service is null or a method lookup throws, the exception is swallowed and the
		 * Method fields stay null. Later reflective calls then fail inside their own catch blocks,
		 * so enable and disable do nothing and isEnabled reports false.
		 */
		public BluetoothEnablerOld(Context context)
		{
			ctx = context;
			
			try
			{
				mDevice = ctx.getSystemService("bluetooth");
				if (mDevice != null)
				{
					Class<?> c = mDevice.getClass();

					mEnable = c.getMethod("enable");
					mEnable.setAccessible(true);

					mDisable = c.getMethod("disable");
					mDisable.setAccessible(true);

					mIsEnabled = c.getMethod("isEnabled");
					mIsEnabled.setAccessible(true);
				}
				
				mIsBusy = false;
			}
			catch (Exception e)
			{
			}
		}


		@Override
		public void toggleBluetooth()
		{
			enableBluetooth(!isBluetooth());
		}


		private boolean isBluetooth()
		{
			return (0 != Settings.System.getInt(ctx.getContentResolver(), Settings.System.BLUETOOTH_ON, 0));
		}
		
		
		@Override
		public void enableBluetooth(boolean enabled)
		{
			if ((enabled && isBluetooth()) || (!enabled && !isBluetooth()))
				return;
			
			if (enabled)
				enable();
			else
				disable();
			
			// Writes the requested state to the same Settings.System flag that isBluetooth reads,
			// so the next toggle or enableBluetooth call compares against it.
			Settings.System.putInt(ctx.getContentResolver(), Settings.System.BLUETOOTH_ON, (enabled ? 1 : 0));
		
			return;
		}
		

		private boolean enable()
		{
			try
			{
				// A true result from the service sets mIsBusy; nothing in this class clears it
				// afterwards.
				boolean ok = (Boolean) mEnable.invoke(mDevice);
				if (ok) mIsBusy = true;
			}
			catch (Exception e)
			{
			}
			
			return mIsBusy;
		}


		private boolean disable()
		{
			try
			{
				boolean ok = (Boolean) mDisable.invoke(mDevice);
				if (ok) mIsBusy = true;
			}
			catch (Exception e)
			{
			}
			
			return mIsBusy;
		}
		
		
		@Override
		public boolean isEnabled()
		{
			// Starts at false, so a missing service or a failed reflective call reports Bluetooth
			// as off.
			boolean bEnabled = false;
			
			try
			{
				bEnabled = (Boolean) mIsEnabled.invoke(mDevice);
			}
			catch (Exception e)
			{
			}
			
			return bEnabled;
		}
	}
}
