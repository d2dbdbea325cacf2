/*
 * A CheckedTextView that shows an action's icon above its label.
 */
package com.rennolix.openhome6;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * One action of the quick-actions popup: a checkable label with its image above it.
 */
public class QuickContactItem extends CheckedTextView {

    public QuickContactItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the drawable with the bounds it already has.
     */
    public void setImageDrawable(Drawable drawable) {
        // setCompoundDrawables uses the drawable's current bounds, so a drawable whose bounds were
        // never set draws nothing.
        setCompoundDrawables(null, drawable, null, null);
    }
}
