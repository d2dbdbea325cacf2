/*
 * A FrameLayout widget that shows the track and artist reported by music player broadcasts and
 * sends previous, next and toggle-pause commands to the stock or HTC music player. After
 * inflation, setupViews picks one of two child layouts from the active Theme, binds the text and
 * button views inside it and skins them with theme drawables. While the view is attached, a
 * receiver listens for the change broadcasts of both players, updates the text and play icon, and
 * stores the playing flag that launchMusic reads later. Clicks are dispatched by view identity to
 * next, prev, togglePause or launchMusic.
 */
package com.rennolix.openhome6.widget;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolix.openhome6.AlmostNexusSettingsHelper;
import com.rennolix.openhome6.R;
import com.rennolix.openhome6.Utilities;
import com.rennolix.openhome6.theme.Theme;

/**
 * Widget for controlling the stock music player
 */
public class MusicWidget extends FrameLayout implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Extra keys read from player broadcasts; the three spellings of the playing flag are tried in
     * the order isplaying, playing, isPlaying, and the first one present wins.
     */
    private interface Extras {
        public static final String track = "track";
        public static final String artist = "artist";
        public static final String album = "album";
        public static final String isplaying = "isplaying";
        public static final String playing = "playing";
        public static final String isPlaying = "isPlaying";
    }

    /**
     * The type chooses both the visible layout and the drawable names; setupViews sets it and
     * updateButtons reads it again, so icons always come from the same family as the layout.
     */
    private static final int TYPE_OLD = 0;
    private static final int TYPE_UPDATED = 1;
    
    private TextView artistTxt;
    private TextView titleTxt;
    private ImageView controlPrev;
    private ImageView controlPlay;
    private ImageView controlNext;
    private View widget;
    
    /**
     * Keeps registration and unregistration paired, because onAttachedToWindow can run more than
     * once and unregistering a receiver that is not registered throws.
     */
    private boolean mAttached;

    /**
     * Created on the thread that builds the view, so onReceive is delivered on that thread's
     * looper and can touch the views directly.
     */
    private final Handler mHandler = new Handler();

    private int type = TYPE_OLD;
    
    /**
     * Null until setupViews runs; updateButtons loads it if a broadcast arrives first.
     */
    private Theme currentTheme = null;

    public MusicWidget(Context context) {
        super(context);
    }

    public MusicWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!mAttached) {
            mAttached = true;
    
            IntentFilter f = new IntentFilter();
    
            f.addAction(MediaPlaybackService.META_CHANGED);
            f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
            f.addAction(MediaPlaybackService.QUEUE_CHANGED);
            
            f.addAction(HtcMediaPlaybackService.META_CHANGED);
            f.addAction(HtcMediaPlaybackService.PLAYSTATE_CHANGED);
            f.addAction(HtcMediaPlaybackService.QUEUE_CHANGED);
    
            // No permission is required of the sender, and callbacks run through mHandler instead
            // of the main thread's default dispatch.
            getContext().registerReceiver(mIntentReceiver, f, null, mHandler);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The old and updated children only exist once inflation has finished, so setupViews
        // cannot run from the constructors.
        setupViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            getContext().unregisterReceiver(mIntentReceiver);
            mAttached = false;
        }
    }
    
    private void reloadSkin() {
    	currentTheme = new Theme(getContext());
    }
    
    private void setupViews() {
    	
    	reloadSkin();
    	final Theme theme = currentTheme;
    	
    	// A default theme, or one without the updated play icon, starts as old; the check below
    	// can still override this, so with the system default theme setting on, or a theme that is
    	// not of OH type, the result is updated, even for a default theme.
    	if(theme.isDefault()||!theme.isDrawableExist("ic_appwidget_music_play")){
    		type = TYPE_OLD;
    	}else{
    		type = TYPE_UPDATED;
    	}
    	
    	if(AlmostNexusSettingsHelper.isAndroidSystemDefaultTheme(getContext())||!theme.isTypeOH()){
    		type = TYPE_UPDATED;
    	}
    	
    	final View layout;
    	
    	//Pick the layout variant to show
    	View old = findViewById(R.id.old);
    	View updated = findViewById(R.id.updated);
    	
    	// Only one layout is shown and the other is GONE; every later lookup goes through layout,
    	// so views in the hidden layout get no listeners.
    	if(type == TYPE_UPDATED){
    		old.setVisibility(View.GONE);
    		updated.setVisibility(View.VISIBLE);
    		layout = updated;
    	}else{
    		old.setVisibility(View.VISIBLE);
    		updated.setVisibility(View.GONE);
    		layout = old;
    	}

        artistTxt = (TextView)layout.findViewById(R.id.artist);
        titleTxt = (TextView)layout.findViewById(R.id.title);
        // Until the first broadcast the title stays hidden and a prompt takes its place;
        // updateButtons makes the title visible again.
        titleTxt.setVisibility(View.GONE);
        artistTxt.setText("Touch to select music.");
        
        controlPlay = (ImageView)layout.findViewById(R.id.control_play);
        controlNext = (ImageView)layout.findViewById(R.id.control_next);
        controlPrev = (ImageView)layout.findViewById(R.id.control_previous);
        
        widget = layout.findViewById(R.id.album_appwidget);
        
        // The widget itself also gets both listeners, but onClick matches no branch for it, and
        // onLongClick leaves its own long press to the view.
        View[] views = {this, artistTxt, titleTxt, controlNext, controlPlay, controlPrev, widget};
        for (View view : views) {
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }
        
        if(type == TYPE_OLD){
        	widget.setBackgroundDrawable(theme.getDrawableByName("appwidget_inner_dither"));
        	old.setBackgroundDrawable(theme.getDrawableByName("appwidget_bg"));
        }else{
        	// In the updated layout next and previous share the right-hand button background, play
        	// uses the centre one and the text area the left one.
        	widget.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_left"));
        	controlPlay.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_center"));
        	controlNext.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_right"));
        	controlPrev.setBackgroundDrawable(theme.getDrawableByName("appwidget_button_right"));
        	
        	Drawable divider = theme.getDrawableByName("appwidget_divider");
        	updated.findViewById(R.id.divider1).setBackgroundDrawable(divider);
        	updated.findViewById(R.id.divider2).setBackgroundDrawable(divider);
        	
        	// The theme's background is used only if it exists and the system default theme
        	// setting is off; otherwise the bundled background applies.
        	if(theme.isDrawableExist("appwidget_bg") && !AlmostNexusSettingsHelper.isAndroidSystemDefaultTheme(getContext())){
        		updated.setBackgroundDrawable(theme.getDrawableByName("appwidget_bg"));
        	}else{
        		updated.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.appwidget_bg_new));
        	}
        	
        }
        
        // In the updated layout the previous icon is built from the next drawable through
        // Utilities.getRotateDrawable, so only the next asset is needed; the old layout has a
        // separate previous asset.
        Drawable next = theme.getDrawableByName(
        		type == TYPE_UPDATED?
        				"ic_appwidget_music_next":"appwidget_next");
        controlNext.setImageDrawable(next);
        controlPrev.setImageDrawable(
        		type == TYPE_UPDATED?
        				Utilities.getRotateDrawable(next)
        				:theme.getDrawableByName("appwidget_prev")
        	);
    	// The play icon is set regardless of playback state; the first broadcast corrects it.
    	controlPlay.setImageDrawable(theme.getDrawableByName(type == TYPE_UPDATED?"ic_appwidget_music_play":"appwidget_play"));
    }


    /**
     * The album argument is not displayed. The pause icon is shown while playing and the play icon
     * otherwise, each taken from the name family that matches type.
     */
    private void updateButtons(String artist, String album, String trac, boolean isPlaying) {
    	
    	//show the text if it's hidden
    	titleTxt.setVisibility(View.VISIBLE);
    	
    	artistTxt.setText(artist);
        titleTxt.setText(trac);

        // Normally setupViews has loaded the theme already; this covers a broadcast that arrives
        // before it has.
        if(currentTheme == null)
        	reloadSkin();
        
        final Theme theme = currentTheme;
        
        if (isPlaying) {
            controlPlay.setImageDrawable(theme.getDrawableByName(type == TYPE_UPDATED?"ic_appwidget_music_pause":"appwidget_pause"));
        } else {
            controlPlay.setImageDrawable(theme.getDrawableByName(type == TYPE_UPDATED?"ic_appwidget_music_play":"appwidget_play"));
        }
    }
    
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// Any exception, such as a null extras bundle on a broadcast without extras, is
        	// printed and kept from leaving onReceive.
        	try{
	            Bundle extras = intent.getExtras();
	            
	            // A broadcast is shown only if it carries both track and artist. When none of the
	            // flag keys is present, the previous playing value is kept: a meta change with
	            // track and artist but no flag keeps the last known state.
	            if (extras.containsKey(Extras.track) && extras.containsKey(Extras.artist)) {
	            	if (extras.containsKey(Extras.isplaying)) {
	            		playing = extras.getBoolean(Extras.isplaying);
	            	} else if (extras.containsKey(Extras.playing)) {
	            		playing = extras.getBoolean(Extras.playing);
	            	} else if (extras.containsKey(Extras.isPlaying)) {
	            		playing = extras.getBoolean(Extras.isPlaying);
	            	}
	            	
	                // Album is passed as an empty string, and updateButtons does not show it.
	                updateButtons(extras.getString(Extras.artist), "", extras.getString(Extras.track), playing);
	            }
	            
	            // Runs for every broadcast, including ones that updated nothing.
	            invalidate();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	
        }
    };
    
    /**
     * Actions of the stock player; the change actions are registered in onAttachedToWindow and the
     * command actions are sent by next, prev and togglePause.
     */
    private interface MediaPlaybackService {
        public static final String META_CHANGED = "com.android.music.metachanged";
        public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
        public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
        public static final String PREVIOUS_ACTION = "com.android.music.musicservicecommand.previous";
        public static final String NEXT_ACTION = "com.android.music.musicservicecommand.next";
        public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
    }


    private interface HtcMediaPlaybackService {
        public static final String PREVIOUS_ACTION = "com.htc.music.musicservicecommand.previous";
        public static final String NEXT_ACTION = "com.htc.music.musicservicecommand.next";
        public static final String TOGGLEPAUSE_ACTION = "com.htc.music.musicservicecommand.togglepause";
        
    	public static final String META_CHANGED = "com.htc.music.metachanged";
    	public static final String PLAYSTATE_CHANGED = "com.htc.music.playstatechanged";
    	public static final String QUEUE_CHANGED = "com.htc.music.queuechanged";
    }

    /**
     * Explicit components: the service names are used for service intents on older SDKs, and the
     * activity names by launchMusic.
     */
    ComponentName serviceName = new ComponentName("com.android.music","com.android.music.MediaPlaybackService");
    ComponentName serviceNameHtc = new ComponentName("com.htc.music", "com.htc.music.MediaPlaybackService");
    
    ComponentName playbackName = new ComponentName("com.android.music","com.android.music.MediaPlaybackActivity");
    ComponentName playbackNameHtc = new ComponentName("com.htc.music", "com.htc.music.HtcMusic");
    
    ComponentName musicSelectName = new ComponentName("com.android.music","com.android.music.MusicBrowserActivity");
    ComponentName musicSelectNameHtc = new ComponentName("com.htc.music", "com.htc.music.MusicBrowserSwitchActivity");    
    
    /**
     * Last playing flag taken from a broadcast, false until one carries it; launchMusic uses it to
     * choose between the playback screen and the browser.
     */
    boolean playing = false;
    
    /**
     * A long press on a child is handled as one on the whole widget. The widget's own long press
     * is left to the view, since forwarding it would call this handler again.
     */
    public boolean onLongClick(View v) {
        return v != this && performLongClick();
    }


    /**
     * Broadcasts the action with a command extra; a failure is printed, not thrown.
     */
    private void sendCommand(final Context context, final String action, final String command){
        try {
            Intent i = new Intent(action);
            i.putExtra("command",command);
            context.sendBroadcast(i);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    private void next(Context context){
    	// On Gingerbread and later one broadcast goes to a single player, preferring HTC when both
    	// packages are installed; if neither is installed nothing is sent.
    	if(Utilities.getSDKint() >= Build.VERSION_CODES.GINGERBREAD){
    		final boolean hasHtcApp = hasApp(context, "com.htc.music");
    		final boolean hasCyanogenApp = hasApp(context, "com.android.music");    		
			if(hasHtcApp){
	    		sendCommand(context, HtcMediaPlaybackService.NEXT_ACTION, "next");
	    	}else if(hasCyanogenApp){
	    		sendCommand(context, MediaPlaybackService.NEXT_ACTION, "next");
	    	}
    	}else{
	    	Intent intent = new Intent(MediaPlaybackService.NEXT_ACTION);
	        intent.putExtra("command", "next");
	        //Try stock action
	        try {
	            // Older SDKs try three service starts in turn: the implicit action, the same
	            // intent with the stock component, then the HTC component. Each has its own catch
	            // so a failure does not stop the next attempt.
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        //Try Comp name
	        intent.setComponent(serviceName);
	        // This send reuses the action and command extra of the first attempt, now with an
	        // explicit component.
	        try {
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    		//Try HTC
	        intent = new Intent(HtcMediaPlaybackService.NEXT_ACTION);
	        intent.setComponent(serviceNameHtc);
	        try {
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    private void prev(Context context){
    	// Same selection and fallback order as next, with the previous action and command.
    	if(Utilities.getSDKint() >= Build.VERSION_CODES.GINGERBREAD){
    		final boolean hasHtcApp = hasApp(context, "com.htc.music");
    		final boolean hasCyanogenApp = hasApp(context, "com.android.music");    		
			if(hasHtcApp){
	    		sendCommand(context, HtcMediaPlaybackService.PREVIOUS_ACTION, "previous");
	    	}else if(hasCyanogenApp){
	    		sendCommand(context, MediaPlaybackService.PREVIOUS_ACTION, "previous");
	    	}
    	}else{
	    	Intent intent = new Intent(MediaPlaybackService.PREVIOUS_ACTION);
	        intent.putExtra("command", "previous");
	
	        //Try stock action
	        try {
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        //Try Comp name
	        intent.setComponent(serviceName);
	        try {
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        //Try HTC 
	        intent = new Intent(HtcMediaPlaybackService.PREVIOUS_ACTION);
	        intent.setComponent(serviceNameHtc);
	        try {
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    
    private void togglePause(Context context){
    	// Same HTC-first choice as next and prev on newer SDKs.
    	if(Utilities.getSDKint() >= Build.VERSION_CODES.GINGERBREAD){
	    	final boolean hasHtcApp = hasApp(context, "com.htc.music");
    		final boolean hasCyanogenApp = hasApp(context, "com.android.music");	      
    		
    		if(hasHtcApp){
	    		sendCommand(context, HtcMediaPlaybackService.TOGGLEPAUSE_ACTION, "togglepause");
	    	}else if(hasCyanogenApp){
	    		sendCommand(context, MediaPlaybackService.TOGGLEPAUSE_ACTION, "togglepause");
	    	}
    		
    	}else{
	    	// Unlike next and prev, the older path has no implicit attempt: the stock intent is
	    	// explicit from the start, so only two sends follow.
	    	Intent intent = new Intent(MediaPlaybackService.TOGGLEPAUSE_ACTION);
	        intent.setComponent(serviceName);
	        intent.putExtra("command", "togglepause");
	        //Try stock service
	        try {
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        //Try HTC
	        intent = new Intent(HtcMediaPlaybackService.TOGGLEPAUSE_ACTION);
	        intent.setComponent(serviceNameHtc);
	        try {
	            PendingIntent.getService(context, 0, intent, 0).send();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    
    /**
     * getPackageInfo throws when the package is not installed; any exception counts as absent.
     */
    private static boolean hasApp(Context context,String pname){
    	try {
    		context.getPackageManager().getPackageInfo(pname, 0);
    	} catch (Exception e) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Here the stock player is preferred when both are installed, the opposite order to the
     * command methods.
     */
    private void launchMusic(Context context){
		Intent intent = new Intent();
		boolean hasHtcApp = hasApp(context, "com.htc.music");
		boolean hasCyanogenApp = hasApp(context, "com.android.music");
		// When playing is true the playback screen opens, otherwise the music browser. If neither
		// package is installed the intent has no target, and any exception from startActivity is
		// swallowed by onClick.
		if(playing){
			if (hasCyanogenApp) {
				intent.setComponent(playbackName);
			} else if(hasHtcApp) {
				intent.setComponent(playbackNameHtc);
			} 
			// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			if (hasCyanogenApp) {
				intent.setComponent(musicSelectName);
			} else if(hasHtcApp) {
				intent.setComponent(musicSelectNameHtc);
			} 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
    }

    /**
     * Dispatch compares view identity against the views bound in setupViews; a view that matches
     * no branch does nothing.
     */
    public void onClick(View v) {
        final Context context = getContext();
        if (v == controlNext) {
            next(context);
        } else if (v == controlPlay) {
            togglePause(context);
        } else if (v == widget || v == artistTxt || v == titleTxt) {
        	// Exceptions from launching an activity are dropped without logging.
        	try {
				launchMusic(context);
        	} catch (Exception e) {
			}
        } else if (v == controlPrev) {
            prev(context);
        }
    }

}
