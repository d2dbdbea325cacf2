/*
 * Lets the user pick display brightness with a 0–255 seek bar or six preset buttons. Each change
 * is previewed on this window only. The system SCREEN_BRIGHTNESS setting is written and
 * SettingWidget.R_BRIGHTNESS is broadcast when the activity pauses.
 */
package com.rennolix.openhome6.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.rennolix.openhome6.R;

public class BrightnessSettings extends Activity implements View.OnClickListener
{
	private View set;
	private int currentBrightness = 0;
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	

	
	@Override
	protected void onPause()
	{
		super.onPause();
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightness); //Set the system brightness using the brightness variable value
		Intent i = new Intent(SettingWidget.R_BRIGHTNESS);
		sendBroadcast(i);	
	}
	
	SeekBar sb = null;
	
	/**
	 * Progress of 12 or below (12/255 ≈ 0.047) is ignored, so the preview never goes that dark and
	 * currentBrightness, the value saved on pause, keeps its earlier value. A progress of 13 gives
	 * about 0.051 and is applied.
	 */
	private void setBrightness(int progress)
	{
		float brightness = (float) progress / 255;
		if (brightness > 0.05)
		{
			currentBrightness = progress;
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = brightness;
			getWindow().setAttributes(lp);
			setTitle("Brightness: " + Math.round(brightness * 100) + " %");
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Starting value for the preview, and the value saved in onPause if the user changes
		// nothing.
		currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);

		setContentView(R.layout.brightness);
		set = findViewById(R.id.ok);
		set.setOnClickListener(this);
		findViewById(R.id.q1).setOnClickListener(this);
		findViewById(R.id.q2).setOnClickListener(this);
		findViewById(R.id.q3).setOnClickListener(this);
		findViewById(R.id.q4).setOnClickListener(this);
		findViewById(R.id.q5).setOnClickListener(this);
		findViewById(R.id.q6).setOnClickListener(this);
				
		sb = (SeekBar) findViewById(R.id.brightness);
		sb.setMax(255);

	
		// Runs before the seek bar listener is attached, so setQuickProgress applies the preview
		// itself through setBrightness.
		setQuickProgress((float)currentBrightness/255);
		setTitle("Brightness: " + Math.round((float)currentBrightness/255 * 100) + " %");
		
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				setBrightness(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
		});
	}


	private void setQuickProgress(float percent)
	{
		// Truncates toward zero: 0.10 gives (int) 25.5 = 25, which the title shows as 10 %.
		int progress = (int) (255 * percent);
		setBrightness(progress);
		sb.setProgress(progress);
	}

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.q1:
			setQuickProgress(0.10F);
			break;
		case R.id.q2:
			setQuickProgress(0.25F);
			break;
		case R.id.q3:
			setQuickProgress(0.45F);
			break;
		case R.id.q4:
			setQuickProgress(0.60F);
			break;
		case R.id.q5:
			setQuickProgress(0.80F);
			break;
		case R.id.q6:
			setQuickProgress(1.00F);
			break;
		// Any other clicked view, such as the ok button, closes the screen, and onPause then saves
		// the chosen level.
		default:
			finish();
		}
	}
}
