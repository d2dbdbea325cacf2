/*
 * Shows a grid of the drawable names listed in another package's drawable.xml asset and returns
 * the one that is tapped. onCreate reads the pname extra, loads that package's Resources and
 * parses the asset into icons. It then sets up a click listener and an adapter. Both of them index
 * icons.icons by grid position and turn each name into a resource id with getIdentifier against
 * pname.
 */
package com.rennolix.openhome6.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolix.openhome6.R;

/**
 * Lets the user pick a drawable from another package's theme. The result carries pname and the
 * resource id. Finishes at once when no pname extra is given or its package cannot be read.
 */
public class Gallery extends Activity {
	String pname = null;
	/**
	 * The listener and adapter read this field, so they see the list that was parsed in onCreate.
	 */
	GoLauncherTheme.ThemeIcons icons = new GoLauncherTheme.ThemeIcons();

	@Override public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.gallerymain);
		Intent i = getIntent();
		if(i != null && (pname=i.getStringExtra("pname"))!=null) {
			final GridView grid = (GridView) findViewById(R.id.grid);

			try {
				PackageManager pm = getPackageManager();
				final Resources res = pm.getResourcesForApplication(pname);
				try {
					// If parse throws for any reason, the asset is opened again as a fresh stream
					// and read with lineParse. If that also throws, the outer catch finishes the
					// activity.
					icons = GoLauncherTheme.ThemeIcons.parse(res.getAssets().open("drawable.xml"));
				}catch(Exception e) {
					icons = GoLauncherTheme.ThemeIcons.lineParse(res.getAssets().open("drawable.xml"));
				}

				grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override public void onItemClick(AdapterView<?> list, View v, int index,
							long id) {
						try {
							// The position from the grid equals the adapter index, because
							// getItemId returns the index itself.
							String drawable = icons.icons.get(index);
							Intent i = new Intent();
							i.putExtra("pname", pname);
							i.putExtra("id", res.getIdentifier(drawable, "drawable", pname));
							setResult(Activity.RESULT_OK, i);
						}catch(Exception e) {e.printStackTrace();setResult(Activity.RESULT_CANCELED);}
						finish();
					}});

				grid.setAdapter(new BaseAdapter() {
					@Override public View getView(int index, View v, ViewGroup p) {
						// A recycled cell is reused, and a new one is inflated only when none is
						// passed in.
						if(v == null)
							v = getLayoutInflater().inflate(R.layout.cell, null);

						ImageView img  = (ImageView) v.findViewById(R.id.icon);
						TextView txt = (TextView) v.findViewById(R.id.name);
						try {
							String drawable = icons.icons.get(index);
							// A failed lookup is logged and the cell is cleared, so a recycled one
							// shows nothing of its earlier item.
							img.setImageDrawable(res.getDrawable(res.getIdentifier(drawable, "drawable", pname)));
							txt.setText(drawable);
						} catch (Exception e) {e.printStackTrace(); img.setImageDrawable(null); txt.setText(null);}
						return v;
					}
					@Override public long getItemId(int index) {return index;}
					@Override public Object getItem(int index) {
						return icons.icons.get(index);
					}
					// The count comes straight from the parsed list, so an empty list gives an
					// empty grid.
					@Override public int getCount() {return icons.icons.size();}
				});
			} catch (Exception e) {e.printStackTrace(); finish();}
		} else
			finish();
	}
}
