package com.rennolix.openhome6;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.HashSet;
import java.util.Set;

/**
 * A popup window with a row of action items, anchored to a rectangle of a
 * {@link android.view.View}.
 *
 */
public class QuickContactWindow extends PopupWindow implements KeyEvent.Callback {
    
    /**
     * Tracks only the views added through addItem. removeAllActions therefore leaves the track's
     * own layout children, including the last one that items go before.
     */
    private Set<View> actionViews = new HashSet<View>();
    

    private final Context mContext;

    private final WindowManager mWindowManager;

    private final LayoutInflater mInflater;

    private ViewGroup mTrack;

    private ImageView mArrowUp;

    private ImageView mArrowDown;

    private int mScreenWidth;

    private int mShadowHoriz;

    private Animation mTrackAnim;
    
    View contentView;

    /**
     * Creates a popup that can be used to show quick actions. Once created,
     * items can be added via
     * {@link #addItem(Drawable, String, View.OnClickListener)}. Once
     * ready to be displayed, call {@link #show(View, Rect)}.
     *
     * @param context Context used for getting a WindowManager.
     */
    public QuickContactWindow(Context context) {
        super(context);
        
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The context must be an Activity. Any other context throws ClassCastException here.
        mInflater = ((Activity) mContext).getLayoutInflater();
        contentView = mInflater.inflate(R.layout.quickcontact, null);
        super.setContentView(contentView);
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        
        setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        mShadowHoriz = mContext.getResources().getDimensionPixelSize(R.dimen.quickcontact_shadow_horiz);
        // The width adds the shadow on both sides, and show() places x at -mShadowHoriz, so the
        // shadow hangs off both screen edges. Example: a 480 px screen with a 10 px shadow gives
        // 500 px, starting at -10.
        this.setWidth(mScreenWidth + mShadowHoriz + mShadowHoriz);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background. PopupWindow needs some background set before outside
        // touches can dismiss it.
        this.setBackgroundDrawable(new ColorDrawable(0));
        
        mArrowUp = (ImageView) this.contentView.findViewById(R.id.arrow_up);
        mArrowDown = (ImageView)contentView.findViewById(R.id.arrow_down);
        
        mTrack = (ViewGroup)contentView.findViewById(R.id.quickcontact);
        
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        
        mTrackAnim = AnimationUtils.loadAnimation(mContext, R.anim.quickcontact);
        mTrackAnim.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;
                // Worked values: t=0 gives -0.01, t=1 gives 0.9975, and the peak is 1.2 near
                // t=0.71.
                return 1.2f - inner * inner;
            }
        });
    }

    /**
     * Adds an action to this popup, placed before the last child of the track.
     *
     * @param drawable Drawable to show with the item, can not be null.
     * @param description String description of the item, can be null.
     * @param listener OnClickListener to call if the item is clicked, can be
     *            null.
     */
    public void addItem(Drawable drawable, String description,
            View.OnClickListener listener) {
    	QuickContactItem view = ( QuickContactItem ) mInflater.inflate(R.layout.quickcontact_item, mTrack, false);
    	view.setChecked(false);
        // Bounds are forced to 38x38 px whatever the drawable's own size. This changes the
        // drawable object that was passed in.
        drawable.setBounds(0, 0, 38, 38);
    	view.setImageDrawable(drawable);
    	view.setText(description);
    	view.setOnClickListener(listener);
    	// The track must already hold at least one child. With none, the index is -1 and the item
    	// is appended at the end.
    	int index = mTrack.getChildCount() - 1;  // just make it pre-last
    	mTrack.addView(view, index);
    	actionViews.add(view);
   }
    
    public void removeAllActions() {
    	for (View v : actionViews) {
    		mTrack.removeView(v);
    	}
    	actionViews.clear();
    }
    
    public void addItem(int drawable, String description,
            View.OnClickListener listener) {
    	addItem(mContext.getResources().getDrawable(drawable), description, listener);
    }
    
    public void addItem(Drawable drawable, int descrId,
            View.OnClickListener listener) {
    	addItem(drawable, mContext.getResources().getString(descrId), listener);
    }
    
    public void addItem(int drawable, int descrId,
            View.OnClickListener listener) {
    	addItem(mContext.getResources().getDrawable(drawable), mContext.getResources().getText(descrId).toString(), listener);
    }

    private void showArrow(int whichArrow, int requestedX) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        // Both arrows are centred using the up arrow's width.
        final int arrowWidth = mContext.getResources().getDrawable(R.drawable.quickcontact_arrow_up)
                .getIntrinsicWidth();

        showArrow.setVisibility(View.VISIBLE);

        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        // This centres the arrow on the anchor. Example: requestedX 200 with a 30 px arrow gives a
        // 185 px left margin.
        param.leftMargin = requestedX - arrowWidth / 2;

        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the popup. Allows the caller to specify a specific
     * window Rect to use as the popup anchor.
     *
     * @param parent View used to get the window token.
     * @param anchor Rect representing the window location to which popup should
     *            be anchored.
     */
    public void show(View parent, Rect anchor) {
    	 // The popup is opened at 0,0 first so its content is attached and can be measured.
    	 // update() below moves it to the real place.
    	 showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0); // put to correct location later

         final int requestedX = anchor.centerX();

         // Positioning runs only if the window actually opened.
         if (isShowing()) {
             // Measure again only valid after preshow
             getContentView().measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

             int blockHeight = getContentView().getMeasuredHeight();
             int x = -mShadowHoriz;
             int y;
             int windowAnimations;
             // The popup goes above the anchor only when there is strictly more room above than
             // its height. Example: top 300 and height 250 give y 50 with the down arrow.
             // Otherwise it goes below the anchor's bottom.
             if (anchor.top > blockHeight) {
                 showArrow(R.id.arrow_down, requestedX);
                 y = anchor.top - blockHeight;
                 windowAnimations = R.style.QuickContactAboveAnimation;
             } else {
                 showArrow(R.id.arrow_up, requestedX);
                 y = anchor.bottom;
                 windowAnimations = R.style.QuickContactBelowAnimation;
             }

             // Find start points, measure, show
             setAnimationStyle(windowAnimations);
             mTrack.startAnimation(mTrackAnim);
             // -1 for width and height keeps the current size.
             update(x, y, -1, -1);
         }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    /**
     * Only releasing the back key is consumed; it dismisses the popup. Other keys return false so
     * they pass on.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            dismiss();
        }
        return result;
    }
}
