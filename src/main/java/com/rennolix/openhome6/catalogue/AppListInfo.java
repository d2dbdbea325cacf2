/*
 * Plain holder for one list entry: its title, icon, class name and whether it is checked.
 */
package com.rennolix.openhome6.catalogue;

import android.graphics.drawable.Drawable;

class AppListInfo{
	String title;
	Drawable icon;
	String className;

	boolean checked;
}
