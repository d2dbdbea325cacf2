/*
 * Hosts one app widget in the launcher. When the provider info is present and the
 * system-default-icons setting is off, it restyles known clock, picture-frame and calendar
 * providers with drawables from the launcher theme. It also swaps the framework error view for a
 * launcher layout and runs its own long-press detection. A down event posts CheckForLongPress, and
 * up, cancel or a vertical move of 5 pixels or more removes it. After the runnable fires a long
 * click, the next intercepted event is consumed, so the child widget does not also act on the
 * gesture.
 */
package com.rennolix.openhome6;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.rennolix.openhome6.theme.Theme;
import com.rennolix.openhome6.theme.TxtTheme;

import java.lang.reflect.Field;

public class LauncherAppWidgetHostView extends AppWidgetHostView {

    private Launcher launcher;
    private LayoutInflater mInflater;
    /**
     * Y of the last ACTION_DOWN, the reference point for the move test in onInterceptTouchEvent.
     */
    private float startY;
    /**
     * Shared between CheckForLongPress.run, which sets it, and the touch path, which consumes and
     * clears it.
     */
    private boolean mHasPerformedLongPress;
    private static final String TAG = "LauncherAppWidgetHostView";

    /**
     * May be null, in which case prepareView skips all theming.
     */
    private AppWidgetProviderInfo info;

    public LauncherAppWidgetHostView(Context context, AppWidgetProviderInfo providerInfo, Launcher launcher) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.info = providerInfo;
        this.launcher = launcher;
    }

    @Override
    protected void prepareView(View view) {
        super.prepareView(view);
        // The outer catch keeps a failed font or theme lookup from breaking widget setup; the view
        // then stays unstyled.
        if (info != null && !AlmostNexusSettingsHelper.isAndroidSystemDefaultIcons(launcher)) {
            try {
            	if (TxtTheme.getWidgetFont() != null)
        		    Utilities.setWidgetFont(view);
            	
                Theme theme = launcher.theme;

            	// These four are the analog clock providers; P_PIC and the two calendar names below
            	// pick other backgrounds.
            	if (P_HTC_CLOCK.equals(info.provider.getClassName()) ||
                        P_CLOCK.equals(info.provider.getClassName()) ||
                        P_CLOCK_NEW.equals(info.provider.getClassName()) ||
                        P_MOTO_CLOCK.equals(info.provider.getClassName())) {

                	// Only clock_hour is checked; clock_minute and clock_dial are fetched by name
                	// without a check of their own.
                	if ( theme.isDrawableExist("clock_hour")) {
                    		try {
                    		   
                        		// A view that is not an AnalogClock, or a missing field, lands in
                        		// the catch below and leaves the stock hands and dial.
                        		android.widget.AnalogClock clock = (android.widget.AnalogClock) view;

                                // getDeclaredField on the runtime class finds only fields declared
                                // in that exact class, so a subclass of AnalogClock throws
                                // NoSuchFieldException here.
                                Field field = clock.getClass().getDeclaredField("mHourHand");
                                field.setAccessible(true);
                                field.set(clock, theme.getDrawableByName("clock_hour"));

                                field = clock.getClass().getDeclaredField("mMinuteHand");
                                field.setAccessible(true);
                                field.set(clock, theme.getDrawableByName("clock_minute"));

                                field = clock.getClass().getDeclaredField("mDial");
                                field.setAccessible(true);
                                field.set(clock, theme.getDrawableByName("clock_dial"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                		}
                	
                } else if (P_PIC.equals(info.provider.getClassName())) {
                	try {
                		// The frame drawable goes on the topmost view of the hierarchy the widget
                		// view currently belongs to, not on the widget view itself.
                		View rootView = view.getRootView();
                		rootView.setBackgroundDrawable(theme.getDrawableByName("picture_frame"));
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                } else if (P_CALENDAR.equals(info.provider.getClassName()) || P_MOTO_CALENDAR.equals(info.provider.getClassName())) {
                	try {
                		View rootView = view.getRootView();
                		rootView.setBackgroundDrawable(theme.getDrawableByName("cal_appwidget_bg"));
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private static final String P_HTC_CLOCK = "com.htc.android.worldclock.AnalogAppWidgetProvider";
    private static final String P_CLOCK     = "com.android.alarmclock.AnalogAppWidgetProvider";
    private static final String P_CLOCK_NEW = "com.android.deskclock.AnalogAppWidgetProvider";
    private static final String P_PIC = "com.android.camera.PhotoAppWidgetProvider";
    private static final String P_CALENDAR = "com.android.providers.calendar.CalendarAppWidgetProvider";
    private static final String P_MOTO_CALENDAR = "com.android.providers.calendar.CalendarWidgetProvider";
    private static final String P_MOTO_CLOCK = "com.motorola.blur.alarmclock.AnalogAppWidgetProvider";

    @Override
    protected View getErrorView() {
        // attachToRoot is false so the parent class adds the returned view itself.
        return mInflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // A restore exception is printed and dropped, so it does not propagate out of the restore
        // pass.
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A long click fired since the last event: this event is intercepted and the flag reset,
        // so one long press is consumed once.
        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false;
            return true;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // postCheckForLongClick also clears the flag and restarts the 700 ms timer on
                    // every down.
                    startY = ev.getY();
                    postCheckForLongClick();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHasPerformedLongPress = false;
                    if (mPendingCheckForLongPress != null) removeCallbacks(mPendingCheckForLongPress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Small vertical movement keeps the pending long press alive
                    if (Math.abs(ev.getY() - startY) < 5.0f) {
                        break;
                    }
                    // Example: down at y=100, a move to 104 keeps the timer (4 < 5), a move to 105
                    // removes it and lets the child handle the move.
                    mHasPerformedLongPress = false;
                    if (mPendingCheckForLongPress != null) removeCallbacks(mPendingCheckForLongPress);
                    return false;
            }
        }
        // Up, cancel and small moves are never intercepted, so the widget still sees its normal
        // touch stream.
        return false;
    }

    class CheckForLongPress implements Runnable {
        private int mOriginalWindowAttachCount;

        public void run() {
            // Fires only if the view is still attached and focused, has not been detached and
            // reattached since posting, and no long press is already recorded.
            if ((getParent() != null) && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount()
                    && !mHasPerformedLongPress) {
                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }

        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }

    /**
     * Created lazily and reused, so removeCallbacks always targets the same instance that was
     * posted.
     */
    private CheckForLongPress mPendingCheckForLongPress;

    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) mPendingCheckForLongPress = new CheckForLongPress();
        mPendingCheckForLongPress.rememberWindowAttachCount();
        postDelayed(mPendingCheckForLongPress, WIDGET_LONG_CLICK_TIMEOUT);
    }

    /**
     * Clears the flag and the pending check so a long press cannot fire after an external cancel.
     */
    public void cancelLongPress() {
        super.cancelLongPress();
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) removeCallbacks(mPendingCheckForLongPress);
    }

    /**
     * Delay in milliseconds between ACTION_DOWN and the long-press check.
     */
    private static final long WIDGET_LONG_CLICK_TIMEOUT = 700;
}
