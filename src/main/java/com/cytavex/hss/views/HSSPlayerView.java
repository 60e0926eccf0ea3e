/*
 * Wraps an HSSPlayer and an HSSPlaylist in a complete video player UI built on RelativeLayout. It
 * inflates or finds the control views, adds a SurfaceView and a subtitle container behind them,
 * and sizes the surface to the video's aspect ratio under the chosen scaling mode. Playlist events
 * flow through the inner PlayerListener into openItem, which configures and opens the player;
 * player callbacks (prepared, info, error, completion, buffering) then drive a small State machine
 * whose changes update the controls on the main thread. A weakly referencing PlayerHandler runs
 * the timed work: progress polling, auto-hiding controls, hiding system bars again, and releasing
 * the player after detach. Fullscreen works by moving this view from its parent into the root view
 * and back.
 */
package com.cytavex.hss.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLog;
import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.R;
import com.cytavex.hss.data.HSSPlaylist;
import com.cytavex.hss.data.HSSPlaylistItem;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Default player "skin". An hssPlayerView_* styleable can be used to customize
 * the appearance of this view from outside.
 *
 * This view manages surface creation/removal for you.
 *
 * For other views customization, XML definitions can be provided in styleable
 * attributes.
 *
 * This class also shows how encapsulation of HSSPlayer and HSSPlaylist works.
 *
 */
@TargetApi(11)
@SuppressLint("NewApi")
@SuppressWarnings("javadoc")
public class HSSPlayerView extends RelativeLayout
{

    /**
     * Playback state. It is INIT before anything is opened, OPENING while an item opens, and READY
     * once prepared; it then moves between PAUSED and PLAYING on user, surface and completion
     * events. changeState refreshes the controls on each real transition.
     */
    private enum State
    {
        INIT, OPENING, READY, PAUSED, PLAYING
    }

    /**
     * Order matters: cycleScalingMode steps through the ordinals and wraps from FILL back to FIT.
     */
    public enum VideoScalingMode
    {
        FIT, // full fit, ie. keep ratio and have everything fit in display
             // bounds (may introduce black stripes)
        FIT_WITH_CROPPING, // keep ratio and have no black stripes, cropping is
                           // done if needed along long dimension
        FILL // forget video ratio: fill display bounds in every dimension
             // (video not respecting ratio)
    }

    /**
     * Layout inflated into this view when it has no children of its own. This id and the drawable
     * ids below come from readStyleAttributes, and each falls back to a built-in default resource.
     */
    private int controlsLayoutId;
    private int audioDrawableId;
    private int captionsDrawableId;
    private int closeDrawableId;
    private int fullscreenDrawableId;
    private int nextDrawableId;
    private int pauseDrawableId;
    private int playDrawableId;
    private int previousDrawableId;
    private int ratioDrawableId;
    private int windowedDrawableId;
    private int seekThumbDrawableId;
    private int seekBackgroundId;
    private int trackItemLayoutId;
    /**
     * A color state list resource used for track selector item text, not a color value.
     */
    private int trackTextColorId;
    /**
     * A color value rather than a resource id, painted behind the track selector overlay; the
     * default is translucent black.
     */
    private int trackBackgroundColor;

    /**
     * Filled in onPrepared from the player's track array. audioTracks and subtitleTracks are split
     * out of it there; they decide whether the audio and captions buttons are visible and what the
     * selectors list.
     */
    private LgyTrack[] tracks = null;
    private ArrayList<LgyTrack> audioTracks = null;
    private ArrayList<LgyTrack> subtitleTracks = null;

    /**
     * Host listeners. PlayerListener forwards each matching player event to them first, and for
     * error and info a true return from the host skips the view's own handling.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private LgyPlayer.AdaptiveStreamingListener adaptiveStreamingListener;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Host listeners for UI events that only this view raises; setting the close listener also
     * shows or hides the close button.
     */
    private HSSPlayerViewListeners.OnCloseEventListener closeEventListener;
    private HSSPlayerViewListeners.OnFullscreenListener fullscreenListener;
    private HSSPlayerViewListeners.OnTrackSelectionListener trackSelectionListener;

    /**
     * Full-size overlay that holds an audio or subtitle selector grid while it is open, null
     * otherwise. It is removed on an item click, on a tap outside the grid, or on Back key up.
     */
    private FrameLayout trackOverlay;
    /**
     * Custom player parameters. attachPlayer replays them onto each newly attached player, and
     * setPlayerParam also applies a change at once to an existing player.
     */
    private HashMap<String, String> playerParams = new HashMap<String, String>();
    /**
     * attachPlayer passes this pair to the player only when at least one part is non-null.
     */
    private String vmxAddress, vmxCompanyName;
    private boolean vmxLogsEnabled;
    /**
     * Controls whether the debug view is visible and whether the chipset and codec toasts are
     * shown.
     */
    private boolean debugEnabled = false;
    /**
     * Views in this map are removed from the layout, and the map is cleared, each time a seek ends
     * in onStopTrackingTouch.
     */
    private HashMap<Integer, TextView> overlayViews = new HashMap<Integer, TextView>();
    /**
     * The handler holds the view only weakly, so messages still pending after the view is gone do
     * not keep it reachable.
     */
    protected PlayerHandler mHandler = new PlayerHandler(this);
    /**
     * License request type passed to the player in attachPlayer: 1 by default, 2 after
     * setWidevineOfflineMode(true).
     */
    private int widevineLicenseType;

    /**
     * Shared output buffer for formatTime. The formatter appends into it, so it is cleared before
     * each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private View playPauseButton;
    private View audioButton;
    private View captionsButton;
    private View ratioButton;
    private View fullscreenButton;
    private View closeButton;
    private View previousButton;
    private View nextButton;
    private SeekBar positionSlider;
    private TextView positionView;
    private TextView durationView;
    private TextView statusView;
    private View bufferingIndicator;
    private TextView videoInfoView;
    private TextView drmInfoView;
    private TextView debugInfoView;
    /**
     * Last known playback position and duration in milliseconds (formatTime divides by 1000).
     * updateProgress refreshes them, and position also follows the slider while the user drags it.
     */
    private long position;
    private long duration;
    /**
     * surfaceReady follows surfaceCreated and surfaceDestroyed and gates autoplay in onPrepared.
     * While keepControlsVisible is true, show does not schedule an auto-hide.
     */
    private boolean autoPlay, fullscreen, surfaceReady, keepControlsVisible;
    /**
     * Both values are in milliseconds: hideDelay is the wait before controls and system bars are
     * hidden again, and detachHideDelay is the wait before the player is released after a detach.
     */
    private int hideDelay, detachHideDelay;

    /**
     * Saved by goFullscreen so that goWindowed can put the view back into the same parent, at the
     * same index, with the same layout params and system UI visibility.
     */
    private ViewGroup rootView;
    private ViewGroup parentContainer;
    private int savedSystemUiVisibility;
    private ViewGroup.LayoutParams savedLayoutParams;
    private int savedChildIndex;

    protected ViewGroup mControlsView;
    protected SurfaceView mSurfaceView;
    protected LinearLayout mDebugView;
    protected FrameLayout mSubtitlesContainer;
    private PlayerListener listener;

    /**
     * Video size in pixels as reported by the player. Zero means unknown, and updateSurfaceSize
     * then falls back to a 16:9 surface.
     */
    protected int mVideoWidth ;
    protected int mVideoHeight;
    /**
     * Last adaptive video level and bitrate. The bitrate is shown in kbps after dividing by 1000,
     * and both are reset to -1 and 0 on each item change.
     */
    protected int mCurrentLevel;
    protected long mCurrentBitrate;
    /**
     * Derived in updateSurfaceSize: the video width scaled by the sample aspect ratio, with the
     * height unchanged.
     */
    protected int mDisplayWidth;
    protected int mDisplayHeight;
    /**
     * Sample aspect ratio read from the player on prepare, on size change and on retained-state
     * restore; it multiplies the pixel width/height ratio.
     */
    protected double mSampleRatio;

    private VideoScalingMode scalingMode;

    protected HSSPlayer mPlayer;
    protected HSSPlaylist mPlaylist;
    private HSSPlaylistItem currentItem;
    private State state;

    private Object playerObject;

    /**
     * XML constructor. No inflation happens here; onFinishInflate later either finds the XML
     * children or inflates controlsLayoutId.
     */
    public HSSPlayerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.hssPlayerViewStyle);
    }

    /**
     * Code constructor. No inflation pass follows construction from code, so the controls are
     * inflated right after the shared setup.
     */
    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    public HSSPlayerView(Context context)
    {
        this(context, null, R.attr.hssPlayerViewStyle);
        inflateControls();
    }

    /**
     * Sets defaults before readStyleAttributes so that styled values override them. mSurfaceView
     * stays null until findControls creates it, so anything that sizes the surface must run after
     * the controls exist.
     */
    @TargetApi( Build.VERSION_CODES.ICE_CREAM_SANDWICH )
    public HSSPlayerView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        mCurrentLevel = 0;
        mCurrentBitrate = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mDisplayWidth = 0;
        mDisplayHeight = 0;

        widevineLicenseType = 1;

        scalingMode = VideoScalingMode.FIT;
        mPlayer = null;
        mPlaylist = null;
        mSurfaceView = null;
        mControlsView = null;
        playPauseButton = null;
        audioButton = null;
        captionsButton = null;
        ratioButton = null;
        fullscreenButton = null;
        closeButton = null;
        previousButton = null;
        nextButton = null;
        positionSlider = null;
        positionView = null;
        durationView = null;
        statusView = null;
        bufferingIndicator = null;
        mSubtitlesContainer = null;

        position = 0;
        duration = 0;
        // Autoplay is on by default: onPrepared starts playback as soon as the surface exists.
        autoPlay = true;
        hideDelay = 3000;
        detachHideDelay = 1000;

        controlsLayoutId = R.layout.player_layout_default;
        state = State.INIT;

        listener = new PlayerListener();
        currentItem = null;

        // Must run after the defaults above so that a styled controlsLayout replaces the default
        // layout id.
        readStyleAttributes(attrs, defStyle);

        // Keeps the framework from padding this view for system windows, which matters when it
        // fills the root view in fullscreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            setFitsSystemWindows(false);
    }

    /**
     * Set an object that will be retained even after screen configuration
     * changes.
     *
     * This method should be called by your activity that handles screen
     * rotations itself. Object given by this method can be get back by
     * getRetainedNonInstanceStateObject. You can use it to give this instance
     * to a new HSSPlayerView when it is created.
     *
     * @param retained object returned by a view getRetainNonInstanceStateObject
     *            or null
     */
    public void setRetainedNonInstanceStateObject(Object retained)
    {
        // Expects the four-element array built by getRetainNonInstanceStateObject: player,
        // playlist, State and fullscreen flag, in that order.
        HSSLog.d("HSSPlayerView", "set retained non instance state object");
        if (retained != null)
        {
            Object[] retainedArray = (Object[]) retained;
            mPlayer = (HSSPlayer) retainedArray[0];
            // Reattaching routes the surviving player's callbacks to this instance's listener and
            // reapplies the params stored on this view.
            if (mPlayer != null)
                attachPlayer(mPlayer);
            mPlaylist = (HSSPlaylist) retainedArray[1];
            // The old view unregistered its own listener when it handed the playlist over, so
            // playlist events must now reach this one.
            if (mPlaylist != null)
                mPlaylist.registerListener(listener);
            state = (State) retainedArray[2];

            changeState(state);
            // Fullscreen is re-entered by moving this new view into the root view.
            if ((Boolean) retainedArray[3])
                goFullscreen();

            // Cached item and video geometry are copied from the surviving objects, so the next
            // layout pass sizes the surface without waiting for new callbacks.
            currentItem = mPlaylist.getCurrentItem();
            mVideoWidth = mPlayer.getVideoWidth();
            mVideoHeight = mPlayer.getVideoHeight();
            mSampleRatio = mPlayer.getSampleAspectRatio();
        }
    }

    /**
     * Get a retain non instance state object, needed to keep data during screen
     * rotations. After calling this method, view is in a wrong state, you just
     * have to use the returned object.
     *
     * @return state to be later given to setRetainedNonInstanceStateObject
     */
    public Object getRetainNonInstanceStateObject()
    {
        HSSLog.d("HSSPlayerView", "get retained non instance state object");
        // The array order is the contract with setRetainedNonInstanceStateObject: player,
        // playlist, State, fullscreen.
        Object[] retain = new Object[] { mPlayer, mPlaylist, state, fullscreen };

        // The player is paused and stripped of this view's listeners and display, so the old view
        // gets no further callbacks and no longer drives a surface.
        if (mPlayer != null)
        {
            mPlayer.pause();
            detachPlayerListeners(mPlayer);
            // detach display
            mPlayer.setDisplay(null, 0, 0, 0);
        }
        if (mPlaylist != null)
            mPlaylist.unregisterListener(listener);
        // Clearing mPlayer means this view's later delayed detach release, or a call to release,
        // finds no player and leaves the handed-over one alive.
        mPlayer = null;
        return retain;
    }

    /**
     * Get our playlist object that allows you to queue streams to play, at any
     * time.
     *
     * @return a non null HSSPlaylist ready to use
     */
    public HSSPlaylist getPlaylist()
    {
        // Created and registered on first request; later calls return the same instance.
        if (mPlaylist == null)
        {
            mPlaylist = new HSSPlaylist();
            mPlaylist.registerListener(listener);
        }
        return mPlaylist;
    }

    /**
     * Get our interface with the native player.
     *
     * @return the HSSPlayer, may be null
     */
    public HSSPlayer getPlayer()
    {
        return mPlayer;
    }

    @Override
    protected void onFinishInflate()
    {
        // If the view was declared in XML with child views, those children act as the controls
        // layout and are looked up by id. Only an empty tag gets controlsLayoutId inflated.
        super.onFinishInflate();

        // set video layout (retrieve children after inflation)
        if (getChildCount() == 0)
        {
            HSSLog.d("HSSPlayerView", "onFinishInflate: no children, will load them");
            inflateControls();
        } else
        {
            HSSLog.d("HSSPlayerView", "onFinishInflate: already have children, will find references");
            findControls();
        }
    }

    private void readStyleAttributes(AttributeSet attrs, int defStyle)
    {
        // Values are resolved from attrs, then from the theme attribute defStyle, then from
        // hssPlayerViewStyleDefault. Each lookup also has a hardcoded default for when none of
        // these provides one.
        TypedArray a = null;

        try
        {
            a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.HSSPlayerView, defStyle,
                    R.style.hssPlayerViewStyleDefault);

            controlsLayoutId = a.getResourceId(R.styleable.HSSPlayerView_controlsLayout, R.layout.player_layout_default);
            audioDrawableId = a.getResourceId(R.styleable.HSSPlayerView_audioDrawable, R.drawable.default_audio);
            captionsDrawableId = a.getResourceId(R.styleable.HSSPlayerView_captionsDrawable, R.drawable.default_captions);
            closeDrawableId = a.getResourceId(R.styleable.HSSPlayerView_closeDrawable, R.drawable.default_close);
            fullscreenDrawableId = a.getResourceId(R.styleable.HSSPlayerView_fullscreenDrawable, R.drawable.default_fullscreen);
            nextDrawableId = a.getResourceId(R.styleable.HSSPlayerView_nextDrawable, R.drawable.default_next);
            pauseDrawableId = a.getResourceId(R.styleable.HSSPlayerView_pauseDrawable, R.drawable.default_pause);
            playDrawableId = a.getResourceId(R.styleable.HSSPlayerView_playDrawable, R.drawable.default_play);
            previousDrawableId = a.getResourceId(R.styleable.HSSPlayerView_previousDrawable, R.drawable.default_previous);
            ratioDrawableId = a.getResourceId(R.styleable.HSSPlayerView_ratioDrawable, R.drawable.default_ratio);
            windowedDrawableId = a.getResourceId(R.styleable.HSSPlayerView_windowedDrawable, R.drawable.default_windowed);
            seekThumbDrawableId = a.getResourceId(R.styleable.HSSPlayerView_seekThumbDrawable, R.drawable.default_seek_thumb);
            seekBackgroundId = a.getResourceId(R.styleable.HSSPlayerView_seekBackground, R.drawable.default_seek_background);
            trackItemLayoutId = a.getResourceId(R.styleable.HSSPlayerView_trackSelectionItemLayout, R.layout.default_track_item);
            trackTextColorId = a.getResourceId(R.styleable.HSSPlayerView_trackSelectionTextColor, R.color.default_track_selection_color);
            trackBackgroundColor = a.getColor(R.styleable.HSSPlayerView_trackSelectionBackground, 0xcc000000);
        } 
        catch (Exception e)
        {
            
        } 
        finally
        {
            // recycle hands the TypedArray back to the framework, so it must not be read after
            // this point.
            a.recycle();
        }
    }

    /**
     * These null-tolerant helpers exist because a custom controls layout may leave out any
     * control, and a missing one is simply skipped.
     */
    private void bindClickListener(View v, View.OnClickListener l)
    {
        if (v != null)
            v.setOnClickListener(l);
    }

    private void applyBackgroundResource(final View v, final int res)
    {
        if (v != null)
            v.setBackgroundResource(res);
    }

    /**
     * Callable from player callback threads: away from the main looper the change is posted to
     * this view's queue instead of touching the view directly.
     */
    private void applyVisibility(final View v, final int visibility)
    {
        if (v != null)
        {
            // On the main thread the change applies immediately, so the caller sees the new
            // visibility right away.
            if (Looper.myLooper() == Looper.getMainLooper())
                v.setVisibility(visibility);
            else
                post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        v.setVisibility(visibility);
                    }
                });
        }
    }

    /**
     * Unlike applyVisibility and applyText, this applies the change on the calling thread without
     * posting.
     */
    private void applyEnabled(final View v, final boolean enabled)
    {
        if (v != null)
            v.setEnabled(enabled);
    }

    /**
     * This also forces the view visible, so passing null clears the text but leaves an empty
     * visible view. openItem hides statusView explicitly right after clearing it.
     */
    private void applyText(final TextView v, final String text)
    {
        if (v != null)
        {
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                v.setText(text);
                v.setVisibility(VISIBLE);
            } else
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        v.setText(text);
                        v.setVisibility(VISIBLE);
                    }
                });
        }
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this view
     * before findControls looks them up by id.
     */
    private void inflateControls()
    {
        LayoutInflater.from(getContext()).inflate(controlsLayoutId, this, true);

        findControls();
    }

    /**
     * Builds a one-line summary for the debug view from the agent's policy flags and its bit mask
     * of supported DRM agents.
     */
    private void updateDebugInfo()
    {
        // When no agent instance exists, the flags fall back to allowed and not rooted so the text
        // can still be built.
        boolean rootAllowed = HSSAgent.getInstance() != null ? HSSAgent
                .getInstance().isRootAllowed() : true;
        boolean tvOutputAllowed = HSSAgent.getInstance() != null ? HSSAgent
                .getInstance().isTVOutputAllowed() : true;
        boolean rooted = HSSAgent.getInstance() != null ? HSSAgent.isRooted()
                : false;

        // Each set bit appends its label, comma-separated, in the order tested below. For example
        // a mask of 0x3 gives "MARLIN,PR", or "MARLIN,PR_2" when the player reports level 2.
        String drmString = "";
        try
        {
            // An exception thrown while querying leaves drmString with whatever labels had been
            // appended before it.
            int drms = HSSAgent.instance().getSupportedDrmAgents();
            if ((drms & 0x2) != 0)
                drmString += "MARLIN";
            if ((drms & 0x1) != 0)
            {
                if (drmString.length() > 0)
                    drmString += ",";
                // Without a player the level counts as 0, and level 0 adds no suffix.
                int playreadyLevel = mPlayer != null ? mPlayer
                        .getPlayreadyLevel() : 0;
                drmString += "PR";
                HSSLog.d("HSSPlayerView", "playready level is " + playreadyLevel);
                if (playreadyLevel != 0)
                    drmString += "_" + playreadyLevel;
            }
            if ((drms & 0x4) != 0)
            {
                if (drmString.length() > 0)
                    drmString += ",";
                drmString += "VMX";
            }
            if ((drms & 0x40) != 0)
            {
                if (drmString.length() > 0)
                    drmString += ",";
                drmString += "WDV_L1";
            }
            if ((drms & 0x8) != 0)
            {
                if (drmString.length() > 0)
                    drmString += ",";
                drmString += "WDV_L3";
            }
            if ((drms & 0x20) != 0)
            {
                if (drmString.length() > 0)
                    drmString += ",";
                drmString += "WDV_L2";
            }
        } 
        catch (Exception e)
        {
            
        }

        // debugInfoView exists at this point: findControls creates it just before the first call,
        // and attachPlayer calls this again once a player is set up.
        debugInfoView.setText("root:" + rootAllowed + " / TV out:"
                + tvOutputAllowed + " / rooted:" + rooted + " / drm: "
                + drmString);
    }

    /**
     * Looks up each control by id (any of them may be missing) and wires them all to the single
     * PlayerListener. It then applies the styled drawables and initial visibilities, and adds the
     * generated surface, subtitle container and debug views at fixed child indexes.
     */
    private void findControls()
    {
        mControlsView = (ViewGroup) findViewById(R.id.controlsContainer);
        closeButton = findViewById(R.id.closeButton);
        playPauseButton = findViewById(R.id.playPauseButton);
        fullscreenButton = findViewById(R.id.fullscreenButton);
        ratioButton = findViewById(R.id.ratioButton);
        audioButton = findViewById(R.id.audioButton);
        captionsButton = findViewById(R.id.captionsButton);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        bufferingIndicator = findViewById(R.id.bufferingIndicator);

        positionView = (TextView) findViewById(R.id.positionView);
        durationView = (TextView) findViewById(R.id.durationView);
        statusView = (TextView) findViewById(R.id.statusView);
        positionSlider = (SeekBar) findViewById(R.id.positionSlider);

        // handle controls clicks
        bindClickListener(closeButton, listener);
        bindClickListener(playPauseButton, listener);
        bindClickListener(fullscreenButton, listener);
        bindClickListener(ratioButton, listener);
        bindClickListener(audioButton, listener);
        bindClickListener(captionsButton, listener);
        bindClickListener(previousButton, listener);
        bindClickListener(nextButton, listener);

        if (positionSlider != null)
        {
            // The slider range 0..1000 stands for thousandths of the duration. updateProgress maps
            // position to progress and the seek handlers map it back; for example progress 250 of
            // a 60000 ms duration is 15000 ms.
            positionSlider.setMax(1000);
            positionSlider.setOnSeekBarChangeListener(listener);
        }

        // apply drawables for controls
        applyBackgroundResource(closeButton, closeDrawableId);
        applyBackgroundResource(playPauseButton, playDrawableId);
        applyBackgroundResource(fullscreenButton, fullscreenDrawableId);
        applyBackgroundResource(ratioButton, ratioDrawableId);
        applyBackgroundResource(audioButton, audioDrawableId);
        applyBackgroundResource(captionsButton, captionsDrawableId);
        applyBackgroundResource(previousButton, previousDrawableId);
        applyBackgroundResource(nextButton, nextDrawableId);

        if (positionSlider != null)
        {
            positionSlider.setProgressDrawable(getResources()
                    .getDrawable(seekBackgroundId));
            positionSlider.setThumb(getResources().getDrawable(
                    seekThumbDrawableId));
        }
        // only the ratio button is displayed by default
        applyVisibility(bufferingIndicator, INVISIBLE);
        applyVisibility(audioButton, INVISIBLE);
        applyVisibility(durationView, INVISIBLE);
        applyVisibility(captionsButton, INVISIBLE);
        applyVisibility(closeButton, INVISIBLE);
        applyVisibility(nextButton, INVISIBLE);
        applyVisibility(previousButton, INVISIBLE);
        applyVisibility(ratioButton, VISIBLE);
        applyVisibility(positionSlider, INVISIBLE);
        applyVisibility(positionView, INVISIBLE);
        applyVisibility(statusView, INVISIBLE);
        // Play/pause stays hidden until updateControlsForState reaches READY, PAUSED or PLAYING
        // while no buffering indicator is showing.
        applyVisibility(playPauseButton, INVISIBLE);

        // now do video setup
        mSurfaceView = new SurfaceView(getContext());
        mSurfaceView.setId(R.id.surfaceView);
        // Below API 16 the holder's pixel format is set to 32-bit RGBA explicitly.
        if (android.os.Build.VERSION.SDK_INT < 16)
            mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        // Full size to start with; updateSurfaceSize replaces these params once the view is
        // measured.
        RelativeLayout.LayoutParams params = 
            new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        // add to layout (behind)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

        // PlayerListener.surfaceCreated hands the holder to the player and may start playback. The
        // callback is added again in onAttachedToWindow and removed in onDetachedFromWindow.
        mSurfaceView.getHolder().addCallback(listener);
        
        // secure surface from API 17
        if (Build.VERSION.SDK_INT >= 17)
        {
            // On a secure surface the content is kept out of screenshots and off non-secure
            // displays.
            mSurfaceView.setSecure(true);
        }

        // Index 0 keeps the surface behind every other child, so the controls draw on top of the
        // video.
        addView(mSurfaceView, 0, params);

        // prepare subtitles container behind controls
        mSubtitlesContainer = new FrameLayout( getContext() );
        mSubtitlesContainer.setId( R.id.subtitlesContainer );
        RelativeLayout.LayoutParams paramsSubtitles = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        paramsSubtitles.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

        // Index 1 places subtitles just above the surface and below the inflated controls.
        addView( mSubtitlesContainer, 1, paramsSubtitles );

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // The controls get a hardware layer, except inside the layout editor's edit mode.
        if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mControlsView.setLayerType(LAYER_TYPE_HARDWARE, null);

        // and debug view
        mDebugView = new LinearLayout(getContext());
        mDebugView.setOrientation(LinearLayout.VERTICAL);
        mDebugView.setBackgroundColor(Color.TRANSPARENT);

        Paint p = new Paint();
        p.setAlpha(255);
        // Uses a hardware layer where the API allows it and a software layer otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mDebugView.setLayerType(LAYER_TYPE_HARDWARE, p);
        else
            mDebugView.setLayerType(LAYER_TYPE_SOFTWARE, p);

        final RelativeLayout.LayoutParams paramsDebugTxt = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the horizontal centring rule on.
        paramsDebugTxt.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        final LinearLayout.LayoutParams paramsDbgItem = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        paramsDbgItem.gravity = Gravity.CENTER_HORIZONTAL;

        debugInfoView = new TextView(getContext());
        debugInfoView.setSingleLine(true);
        debugInfoView.setSelected(true);
        // Fills debugInfoView right after it is created; attachPlayer refreshes it once a player
        // exists.
        updateDebugInfo();

        TextView sdkVersionView = new TextView(getContext());
        sdkVersionView.setSingleLine(true);
        sdkVersionView.setSelected(true);
        sdkVersionView.setText(HSSAgent.getVersion());

        drmInfoView = new TextView(getContext());
        drmInfoView.setSingleLine(true);
        drmInfoView.setSelected(true);
        videoInfoView = new TextView(getContext());
        videoInfoView.setSingleLine(true);
        videoInfoView.setSelected(true);

        mDebugView.addView(sdkVersionView, paramsDbgItem);
        mDebugView.addView(debugInfoView, paramsDbgItem);
        mDebugView.addView(videoInfoView, paramsDbgItem);
        mDebugView.addView(drmInfoView, paramsDbgItem);
        mDebugView.setVisibility(debugEnabled ? VISIBLE : GONE);

        // Inserted at index 1 after the subtitle container, so the order from back to front
        // becomes surface, debug view, subtitles, then the inflated controls.
        addView(mDebugView, 1, paramsDebugTxt);
        mDebugView.setVisibility(debugEnabled ? VISIBLE : GONE);
    }

    /**
     * Show debug info: HSSPlayer version, license validity, etc.
     *
     * @param show if true show text information about the app and current
     *            playing media
     */
    public void showDebugInfos(boolean show)
    {
        // The flag is stored even before the controls exist, so findControls applies it when it
        // builds the debug view. It also gates the debug toasts.
        debugEnabled = show;
        if (mDebugView != null)
            mDebugView.setVisibility(show ? VISIBLE : GONE);
    }

    private void attachPlayer(HSSPlayer p)
    {
        // Routes every player callback to the shared PlayerListener and replays the configuration
        // kept on this view, so a new or handed-over player gets the same setup. Callers run it
        // right after creating a player and before anything is opened on it.
        HSSLog.d("HSSPlayerView", "attachPlayer");

        if (vmxAddress != null || vmxCompanyName != null)
            p.setVMXAdressAndCompany(vmxAddress, vmxCompanyName);

        // The logs flag is sent on every attach, whether or not it was ever set.
        p.enableVMXLogs(vmxLogsEnabled);
        // Enable listeners on player
        p.setOnBufferingUpdateListener(listener);
        p.setOnCompletionListener(listener);
        p.setOnErrorListener(listener);
        p.setOnInfoListener(listener);
        p.setOnPlayerCreatedListener(listener);
        p.setOnPreparedListener(listener);
        p.setOnVideoSizeChangedListener(listener);
        p.setAdaptiveStreamingListener(listener);
        p.setSubtitlesContainer(mSubtitlesContainer);

        // apply custom player params if any
        for (String key : playerParams.keySet())
        {
            // Parameters stored with setPlayerParam are replayed here. Keys removed with a null
            // value are absent from the map, so a new player keeps its defaults for them.
            HSSLog.d("HSSPlayerView", "attachPlayer, apply param "+key);
            p.setParam(key, playerParams.get(key));
        }

        // Uses the type last set by setWidevineOfflineMode; a later change only reaches the next
        // player attached.
        p.setWidevineLicenseRequestType(widevineLicenseType);
        // update debug info
        updateDebugInfo();
    }

    private void detachPlayerListeners(HSSPlayer p)
    {
        // Clears every listener attachPlayer set, plus the subtitle event listener, so a player
        // that outlives this view no longer calls back into it. It is used before release and when
        // the player is handed over.
        p.setOnBufferingUpdateListener(null);
        p.setOnCompletionListener(null);
        p.setOnErrorListener(null);
        p.setOnInfoListener(null);
        p.setOnPlayerCreatedListener(null);
        p.setOnPreparedListener(null);
        p.setOnSubtitleEventListener(null);
        p.setOnVideoSizeChangedListener(null);
        p.setAdaptiveStreamingListener(null);
        p.setSubtitlesContainer(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Resizes the surface, subtitle and controls children from the size the parent offers,
        // before RelativeLayout measures them, so the new layout params take effect in this same
        // pass. Only the spec sizes are used, not their modes.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        updateSurfaceSize(width, height);
        HSSLog.d("HSSPlayerView", "onMeasure, "+width+"x"+height+" video size "+mVideoWidth+"x"+mVideoHeight+" surface size "+mSurfaceView.getLayoutParams().width+"x"+mSurfaceView.getLayoutParams().height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * How to display video, see VideoScalingMode to know how this can be
     * changed by UI.
     *
     * @param scaling video scaling mode
     */
    public void setVideoScalingMode(VideoScalingMode scaling)
    {
        // Stores the mode and recomputes sizes from the current view size. Away from the main
        // thread the recomputation is posted, because it changes the children's layout params.
        scalingMode = scaling;
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                updateSurfaceSize(getWidth(), getHeight());
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            post(r);
    }

    private void cycleScalingMode()
    {
        // cycle through values in order
        int index = (scalingMode.ordinal() + 1) % VideoScalingMode.values().length;
        setVideoScalingMode(VideoScalingMode.values()[index]);
    }

    protected void updateSurfaceSize(int width, int height)
    {
        // Computes the surface size from the container size, the video size and the sample ratio
        // according to scalingMode. It then applies that size to the surface and subtitle
        // container and sizes the controls container to match.
        if (mVideoWidth == 0 || mVideoHeight == 0)
        {
            // video size unknown: use full width with a 16:9 surface
            if (width > 0)
            {
                RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
                surfaceParams.width = width;
                // Unknown video size: the surface height is 9/16 of the width with integer
                // division, so a 1080 px wide container gets a 1080x607 surface.
                surfaceParams.height = width * 9 / 16;
                surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mSurfaceView.setLayoutParams(surfaceParams);
                mSubtitlesContainer.setLayoutParams(surfaceParams);

                if ( mControlsView != null )
                {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mControlsView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // The controls match the parent when this view's own width is MATCH_PARENT and
                    // otherwise take the container width; the height uses the same test against
                    // this view's height.
                    layoutParams.width = getLayoutParams().width==LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : width;
                    layoutParams.height = getLayoutParams().height!=LayoutParams.MATCH_PARENT ? height : LayoutParams.MATCH_PARENT;

                    mControlsView.setLayoutParams( layoutParams );
                }
            }

            // Nothing more is computed until the player reports a video size.
            return;
        }

        // A zero height is treated as unbounded, so FIT takes the width-based branch and derives
        // the height from the width.
        if (height == 0)
            height = Integer.MAX_VALUE;

        // Display aspect is the pixel width/height ratio times the sample aspect ratio. For
        // example 640x480 with a sample ratio of 1.5 gives about 1.333 * 1.5, which is 2.0.
        float videoProportion = (float) mVideoWidth / (float) mVideoHeight;
        videoProportion *= mSampleRatio;
        float surfaceProportion = (float) width / (float) height;
        int surfaceWidth = 0;
        int surfaceHeight = 0;

        // Applies the same correction to the width, so the example above gives a display width of
        // 640 * 1.5 = 960.
        mDisplayWidth = (int) (mVideoWidth * mSampleRatio);
        mDisplayHeight = mVideoHeight;
        final String info = String.format("%1$dx%2$d / %3$dkbps (%4$d)", mVideoWidth, mVideoHeight, mCurrentBitrate / 1000, mCurrentLevel,mDisplayWidth, mDisplayHeight);
        // The debug label is updated through mHandler instead of setting text in the middle of a
        // measure pass.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                videoInfoView.setText(info);
            }
        });

        if (scalingMode == VideoScalingMode.FIT)
        {
            // full fit in surface, black bands on sides of video
            if (surfaceProportion > videoProportion)
            {
                // FIT example with a display aspect of 2.0: a 2000x800 container (2.5) is wider,
                // so the surface is 1600x800; a 1000x800 container (1.25) takes the branch below
                // and gets a 1000x500 surface.
                surfaceWidth = (int) (videoProportion * (float) height);
                surfaceHeight = height;
                HSSLog.d("HSSPlayerView", "surfaceSize: mode FIT, black stripes on left and right, container=" + width + "x" + height + ", surface=" + surfaceWidth + "x" + surfaceHeight);
            }
            else
            {
                surfaceWidth = width;
                surfaceHeight = (int) ((float) surfaceWidth / videoProportion);
                HSSLog.d("HSSPlayerView", "surfaceSize: mode FIT, black stripes on top and bottom, container=" + width + "x" + height + ", surface=" + surfaceWidth + "x" + surfaceHeight);
            }
        }
        else if (scalingMode == VideoScalingMode.FILL)
        {
            // force display of video to full surface, regardless of ratio
            surfaceWidth = width;
            surfaceHeight = height;
            HSSLog.d("HSSPlayerView", "surfaceSize: mode FILL, container=" + width + "x" + height + ", surface=" + surfaceWidth + "x" + surfaceHeight);
        }
        else if (scalingMode == VideoScalingMode.FIT_WITH_CROPPING)
        {
            // pixels are cropped along the long dimension, no black bands
            if (surfaceProportion > videoProportion)
            {
                // Crop example with a display aspect of 2.0: a 2000x1000 container is not wider,
                // so the other branch runs; a 1000x800 container runs that branch and gets a
                // 1600x800 surface, wider than the container.
                surfaceWidth = width;
                surfaceHeight = (int) ((float) width / videoProportion);
                HSSLog.d("HSSPlayerView", "surfaceSize: mode CROP, top and bottom cropped, container=" + width + "x" + height + ", surface=" + surfaceWidth + "x" + surfaceHeight);
            }
            else
            {
                surfaceWidth = (int) ((float) height * videoProportion);
                surfaceHeight = height;
                HSSLog.d("HSSPlayerView", "surfaceSize: mode CROP, left and right cropped, container=" + width + "x" + height + ", surface=" + surfaceWidth + "x" + surfaceHeight);
            }
        }

        // The surface params are rebuilt from scratch, so margins left over from an earlier crop
        // do not carry over.
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams( mSurfaceView.getLayoutParams().width,mSurfaceView.getLayoutParams().height );
        surfaceParams.width = surfaceWidth;
        surfaceParams.height = surfaceHeight;
        // An oversized surface gets a negative margin of half the overflow; in the crop example
        // above, 1600 in a 1000 px wide container gives a leftMargin of -300, which centres the
        // crop.
        if (surfaceParams.width > width)
            surfaceParams.leftMargin = (width - surfaceParams.width) / 2;
        else
            surfaceParams.leftMargin = 0;
        if (surfaceParams.height > height)
            surfaceParams.topMargin = (height - surfaceParams.height) / 2;
        else
            surfaceParams.topMargin = 0;
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // before honeycomb the surface view is recreated with the new size
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            // When the size is unchanged, the existing surface is left in place.
            if (surfaceParams.width != mSurfaceView.getLayoutParams().width ||
                    surfaceParams.height != mSurfaceView.getLayoutParams().height)
            {
                final ViewGroup.LayoutParams params = surfaceParams;
                // The swap is posted so that the child list changes outside the current measure
                // pass.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mPlayer != null)
                        {
                            mPlayer.pause();
                            changeState(State.READY);

                            // The callback is removed before removeView, so the listener gets no
                            // surfaceDestroyed for the old surface; surfaceCreated on the new
                            // surface then sets the display.
                            mSurfaceView.getHolder().removeCallback(listener);
                            HSSLog.d("HSSPlayerView", "remove view");
                            removeView(mSurfaceView);

                            mSurfaceView = new SurfaceView( getContext() );
                            mSurfaceView.setId(R.id.surfaceView);
                            mSurfaceView.getHolder().addCallback(listener);

                            // add to layout (behind)
                            HSSLog.d("HSSPlayerView", "add new view");
                            addView(
                                    mSurfaceView, 0, params);

                            mSurfaceView.invalidate();
                            requestLayout();
                        }
                    }
                });
            }
        }
        else
        {
            mSurfaceView.setLayoutParams(surfaceParams);
            mSubtitlesContainer.setLayoutParams(surfaceParams);
        }

        if ( mControlsView != null )
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mControlsView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Same rule as in the unknown-size case, but based on the computed surface size.
            layoutParams.width = getLayoutParams().width==LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : surfaceWidth;
            layoutParams.height = getLayoutParams().height!=LayoutParams.MATCH_PARENT ? surfaceHeight : LayoutParams.MATCH_PARENT;

            mControlsView.setLayoutParams( layoutParams );
        }
    }

    public void goWindowed()
    {
        // Reverses goFullscreen: moves this view from the root view back into the saved parent at
        // the saved index with the saved layout params. It does nothing unless the view is
        // fullscreen.
        if (fullscreen)
        {
            // Stops a pending re-hide of the system bars from firing after fullscreen has ended.
            mHandler.removeMessages(PlayerHandler.MSG_HIDE_OVERLAY_BARS);

            // Playback is paused across the move and left in READY; surfaceCreated resumes it
            // after reattach because READY triggers play.
            if (state == State.PLAYING)
            {
                if (mPlayer != null)
                {
                    mPlayer.pause();
                    changeState(State.READY);
                }
            }
            // Removing and re-adding the view runs onDetachedFromWindow and then
            // onAttachedToWindow. The latter cancels the delayed player release queued by the
            // former, so the player survives the move.
            rootView.removeView(this);
            parentContainer.addView(
                    this, savedChildIndex, savedLayoutParams);

            if (fullscreenButton != null)
                fullscreenButton.setBackgroundResource(fullscreenDrawableId);

            // restore system bars
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                setSystemUiVisibility(savedSystemUiVisibility);
            fullscreen = false;
        }
    }

    /**
     * Move this view from its parent to the root view, filling it. Use
     * goWindowed to put it back.
     */
    public void goFullscreen()
    {
        if (!fullscreen)
        {
            // Set before the move so that onAttachedToWindow, which runs during rootView.addView,
            // applies the fullscreen system UI flags.
            fullscreen = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                savedSystemUiVisibility = getSystemUiVisibility();
            savedLayoutParams = getLayoutParams();
            parentContainer = (ViewGroup) getParent();
            rootView = (ViewGroup) getRootView();
            savedChildIndex = parentContainer.indexOfChild(this);

            // Paused across the move like in goWindowed; the READY state lets surfaceCreated
            // restart playback on the new surface.
            if (state == State.PLAYING)
            {
                mPlayer.pause();
                changeState(State.READY);
            }

            parentContainer.removeView(this);
            // The root view is filled with MATCH_PARENT params; the next onMeasure then resizes
            // the surface, subtitles and controls to it.
            rootView.addView(
                    this, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            // The button now shows the windowed drawable, because a second click on it goes back.
            if (fullscreenButton != null)
                fullscreenButton.setBackgroundResource(windowedDrawableId);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Cancels a release still pending from a recent detach, such as the one caused by moving
        // the view in or out of fullscreen, and keeps the current player.
        mHandler.removeMessages(PlayerHandler.MSG_DETACH_PLAYER);

        HSSLog.d("HSSPlayerView", "onAttachedToWindow");
        if (fullscreen)
            applyFullscreenFlags();

        // Adds back the surface callback removed in onDetachedFromWindow.
        mSurfaceView.getHolder().addCallback(listener);

        // A player that was released after a longer detach is replaced here with a fresh one.
        if (mPlayer == null)
        {
            mPlayer = new HSSPlayer( this.getContext() );
            attachPlayer(mPlayer);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The release waits detachHideDelay, so a reattach within that time cancels it and keeps
        // the player.
        mHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_DETACH_PLAYER,
                detachHideDelay);

        mHandler.removeMessages(PlayerHandler.MSG_HIDE_OVERLAY_BARS);

        // While detached, surface events do not reach the listener.
        mSurfaceView.getHolder().removeCallback(listener);
        HSSLog.d("HSSPlayerView", "onDetachedFromWindow");
    }

    private void applyFullscreenFlags()
    {
        // Hides the system bars as far as the API level allows. From API 14 the base value is
        // replaced by low profile plus hidden navigation; full screen is added from API 16 and
        // sticky immersive from API 19.
        if (Build.VERSION.SDK_INT >= 11)
        {
            int flags = 0x1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visibility)
    {
        // In fullscreen, any change in system UI visibility shows the controls and queues
        // MSG_HIDE_OVERLAY_BARS, which applies the fullscreen flags again after hideDelay.
        if (fullscreen)
        {
            // system bars changed: show controls and hide bars again later
            show();
            mHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_HIDE_OVERLAY_BARS, hideDelay);
        }
    }

    private void stopPlayback()
    {
        // player may already be detached
        if (mPlayer == null)
            return;

        // Moving to INIT makes updateControlsForState drop keep-screen-on and hide play/pause.
        mPlayer.stop();
        changeState(State.INIT);
    }

    private void openItem(HSSPlaylistItem item)
    {
        // Configures the player from the item's DRM and local-mode settings, then opens one of
        // three sources in priority order: a token, a download id of 0 or more, or a stream URL
        // with optional license data. The player is created on demand, for example when an item is
        // opened after a detach released the previous one.
        if (mPlayer == null)
        {
            HSSLog.d("HSSPlayerView", "open: creating player");
            mPlayer = new HSSPlayer(getContext());
            attachPlayer(mPlayer);
        }

        try
        {
            changeState(State.OPENING);
            // Previous and next are enabled only for seekable items.
            applyEnabled(previousButton, item.canSeek());
            applyEnabled(nextButton, item.canSeek());
            applyVisibility(bufferingIndicator, VISIBLE);
            // applyText makes statusView visible, so it is hidden again right after the previous
            // error text is cleared.
            applyText(statusView, null);
            applyVisibility(statusView, INVISIBLE);

            // apply params on player before opening
            if (item.getDRMPreferences() != null)
                mPlayer.setDRMPreferences(item.getDRMPreferences());
            // Set explicitly on every open, so one item's local mode does not carry over to the
            // next.
            mPlayer.setParam("force_local_mode", item.forceLocalMode() ? "1" : "0");
            mPlayer.setMarlinLicenseToken(item.getMarlinLicenseToken());
            mPlayer.setWidevineLicenseUrl(item.getWidevineLicenseUrl());
            mPlayer.setWidevineCustomData(item.getWidevineCustomData());
            mPlayer.setPlayreadyLicenseUrlAndCustomData(item.getPlayreadyLicenseUrl(),
                            item.getPlayreadyLicenseCustomData());
            mPlayer.setBonusDRMTime(item.getBonusDRMTime());

            if (item.token() != null)
                mPlayer.openToken(item.token());
            else if (item.downloadId() >= 0)
                mPlayer.openDownload(item.downloadId());
            else
            {
                // License custom data is passed as bytes in the platform default charset; null or
                // empty data passes null.
                byte[] licenseDataBytes = null;
                if (item.licenseCustomData() != null
                        && item.licenseCustomData().length() > 0)
                    licenseDataBytes = item.licenseCustomData().getBytes();

                mPlayer.openStreamURL(item.url(), item.licenseUrl(),
                        licenseDataBytes, item.getSubtitlesUrl());
            }
        }
        catch (Exception e)
        {
            
        }
    }

    public void hide()
    {
        // Also stops progress polling while the position text is hidden; show queues the next poll
        // again through updateProgress.
        mControlsView.setVisibility(GONE);
        mHandler.removeMessages(PlayerHandler.MSG_UPDATE_PROGRESS);
    }

    public void show()
    {
        // Refreshes progress first, then cancels any pending auto-hide before it may schedule a
        // new one. Repeated calls therefore push the hide back instead of stacking several hides.
        updateProgress();
        mControlsView.setVisibility(VISIBLE);
        mHandler.removeMessages(PlayerHandler.MSG_HIDE_OVERLAY);
        // auto-hide controls while playing
        if (state == State.PLAYING && keepControlsVisible == false)
            mHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_HIDE_OVERLAY,
                    hideDelay);

    }

    /**
     * Equivalent to "Play" button in UI. Starts playback if state is ready,
     * paused or playing, otherwise does nothing.
     */
    public void play()
    {
        // In PLAYING this calls start() again; changeState ignores the unchanged state.
        if (mPlayer == null)
            return;

        if (state == State.PAUSED || state == State.READY
                || state == State.PLAYING)
        {
            changeState(State.PLAYING);
            mPlayer.start();
        }
    }

    /**
     * Equivalent to "Pause" button in UI. Put contents in pause if state is
     * playing or ready. Otherwise, do nothing.
     */
    public void pause()
    {
        if (mPlayer == null)
            return;

        // From READY nothing is playing yet, so only the state changes, which leaves the play
        // drawable shown.
        if (state == State.PLAYING)
        {
            mPlayer.pause();
            changeState(State.PAUSED);
        }
        else if (state == State.READY)
            changeState(State.PAUSED);
    }

    /**
     * Call to release the player. Only needed when view is not used anymore,
     * generally called in your Activity::onDestroy() method.
     */
    public void release()
    {
        // mPlayer is cleared before p.release(), so view code that runs later finds no player, and
        // onAttachedToWindow or openItem creates a new one when needed.
        if (mPlayer != null)
        {
            detachPlayerListeners(mPlayer);
            HSSPlayer p = mPlayer;
            mPlayer = null;
            p.release();
        }
    }

    /**
     * Show or hide the fullscreen button. Useful when user provides its own
     * fullscreen button.
     * 
     * @param show visible if true, hidden if false
     */
    public void showFullscreenButton(boolean show)
    {
        // GONE, unlike INVISIBLE, frees the button's space in the controls layout.
        if (show)
            applyVisibility(fullscreenButton, VISIBLE);
        else
            applyVisibility(fullscreenButton, GONE);
    }

    public void setAutoPlay(boolean ap)
    {
        autoPlay = ap;
    }

    /**
     * Set custom parameter that will be taken into account by the internal
     * HSSPlayer object used by this view.
     *
     * @param name the parameter name, null not allowed
     * @param value null to return to default value
     */
    public void setPlayerParam(String name, String value)
    {
        // A null value removes the stored key so that future players keep their default, and the
        // null is also passed on to a current player.
        if (name == null)
            return;
        if (value == null) {
            HSSLog.d("HSSPlayerView", "setPlayerParam, return to default for key "+name);
            playerParams.remove(name);
        }
        else {
            HSSLog.d("HSSPlayerView", "setPlayerParam: "+name+"="+value);
            playerParams.put(name, value);
        }

        if (mPlayer != null) {
            // apply param now on the existing player
            HSSLog.d("HSSPlayerView", "apply param "+name+" now on existing player");
            mPlayer.setParam(name, value);
        }
    }

    public void setWidevineOfflineMode(boolean offlineMode)
    {
        // Only attachPlayer reads this, so it affects players attached after the call.
        this.widevineLicenseType = offlineMode ? 2 : 1;
    }

    public boolean isAutoPlay()
    {
        return autoPlay;
    }

    /**
     * Auto-hide delay in milliseconds of the controls view while playing.
     *
     * @param delay given in milliseconds
     */
    public void setHideDelay(int delay)
    {
        // The same delay applies before the system bars are hidden again in fullscreen.
        hideDelay = delay;
    }

    public int getHideDelay()
    {
        return hideDelay;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l)
    {
        // Called from onPrepared before the view's own ready handling is posted, on whatever
        // thread delivers the prepared callback.
        preparedListener = l;
    }

    public void setVMXServerAddressAndCompanyName(String server,
            String companyName)
    {
        vmxAddress = server;
        vmxCompanyName = companyName;
    }

    public void setVMXLogsEnabled(boolean enabled)
    {
        vmxLogsEnabled = enabled;
    }

    public void setUserAgent(String userAgent)
    {
        // Stored as the user_agent player param, so it also applies to players created later.
        setPlayerParam("user_agent", userAgent);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l)
    {
        // Returning true from this listener suppresses the status message the view would otherwise
        // show.
        errorListener = l;
    }

    public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener l)
    {
        // Receives audio and video level changes forwarded from the player; video changes also
        // update the debug label.
        adaptiveStreamingListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l)
    {
        // Returning true from this listener skips the view's own DRM debug text and codec toasts
        // for that event.
        infoListener = l;
    }

    public void setOnVideoSizeChangeListener(MediaPlayer.OnVideoSizeChangedListener l)
    {
        // Notified after the view has stored the new size but before the relayout is posted.
        videoSizeListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
    {
        // Called before the view advances the playlist.
        completionListener = l;
    }

    public void setOnCloseEventListener(HSSPlayerViewListeners.OnCloseEventListener l)
    {
        closeEventListener = l;
        // The close button is visible only while a listener is set, because clicking it does
        // nothing except notify that listener.
        if (closeEventListener != null)
            applyVisibility(closeButton, VISIBLE);
        else
            applyVisibility(closeButton, INVISIBLE);
    }

    public void setOnFullscreenListener(HSSPlayerViewListeners.OnFullscreenListener l)
    {
        fullscreenListener = l;
    }

    public void setOnTrackSelectionChangeListener(HSSPlayerViewListeners.OnTrackSelectionListener l)
    {
        // Its callbacks can take over the audio or captions button click by returning true, which
        // replaces the built-in selector.
        trackSelectionListener = l;
    }

    private void updateProgress()
    {
        // Skipped while the slider is pressed, so polling does not overwrite the user's drag.
        // Returning here also ends the polling chain until show or onStopTrackingTouch calls this
        // again.
        if (mPlayer == null || (positionSlider != null && positionSlider.isPressed()))
            return;

        position = mPlayer.getPosition();
        duration = mPlayer.getDuration();

        if (positionSlider != null && duration > 0)
        {
            // Converted to thousandths in double and truncated; for example 15000 ms of 60000 ms
            // gives 250. A non-positive duration leaves the slider untouched.
            int slider = (int) ((double) position * 1000.0 / (double) duration);
            positionSlider.setProgress(slider);
        }
        if (durationView != null)
            durationView.setText(formatTime((int) duration));
        if (positionView != null)
            positionView.setText(formatTime((int) position));
        // Reschedules itself every 500 ms; hide removes the pending message to end the loop.
        mHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_UPDATE_PROGRESS, 500);
    }

    private String formatTime(int timeMs)
    {
        // Formats whole seconds as mm:ss, or h:mm:ss from one hour up. For example 65000 ms gives
        // 01:05, and 3725000 ms gives 3725 s, which is 1:02:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The builder is shared between calls, so this runs on one thread at a time; every caller
        // in this class runs it on the main thread.
        formatBuilder.setLength(0);
        /* formatter will append into formatBuilder, no overhead */
        if (hours > 0)
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void changeState(State st)
    {
        // An unchanged state returns early, so controls refresh only on real transitions. Away
        // from the main thread the refresh is posted and reads the field when it runs, so it shows
        // whatever state is current by then.
        if (state == st)
            return;
        state = st;
        HSSLog.d("HSSPlayerView", "changestate: " + st);
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateControlsForState(state);
                }
            });
        }
        else
            updateControlsForState(state);
    }

    private void updateControlsForState(State st)
    {
        // Maps each state to control visibility and drawables. Every branch calls show(), which
        // schedules auto-hide only in PLAYING.
        switch (st)
        {
            case INIT:
                mSurfaceView.getHolder().setKeepScreenOn(false);
                show();
                applyVisibility(playPauseButton, INVISIBLE);
                break;
            case OPENING:
                // keep screen on from now on
                mSurfaceView.getHolder().setKeepScreenOn(true);
                mSurfaceView.setKeepScreenOn(true);
                // The drawable is preset for when the button appears: pause when autoplay will
                // start playback, play otherwise. The button itself stays hidden until READY.
                if (autoPlay)
                    applyBackgroundResource(playPauseButton, pauseDrawableId);
                else
                    applyBackgroundResource(playPauseButton, playDrawableId);
                applyVisibility(playPauseButton, INVISIBLE);
                show();
                break;
            case READY:
            case PAUSED:
                show();
                applyBackgroundResource(playPauseButton, playDrawableId);
                // Play/pause is revealed only while no buffering indicator shows; the buffering
                // message handler swaps the two as a pair.
                if (bufferingIndicator == null
                        || bufferingIndicator.getVisibility() != VISIBLE)
                    applyVisibility(playPauseButton, VISIBLE);
                applyVisibility(positionView, VISIBLE);
                applyVisibility(durationView, VISIBLE);
                applyVisibility(positionSlider, VISIBLE);
                // Captions need at least one subtitle track, because the selector adds a "none"
                // item. Audio needs more than one track, since a single track leaves nothing to
                // choose.
                applyVisibility(captionsButton, (subtitleTracks != null && subtitleTracks.size() != 0) ? VISIBLE
                        : INVISIBLE);
                applyVisibility(audioButton, (audioTracks != null && audioTracks.size() > 1) ? VISIBLE
                        : INVISIBLE);
                break;
            case PLAYING:
                // PLAYING sets keep-screen-on again, because INIT clears it when a stop precedes a
                // new open.
                mSurfaceView.getHolder().setKeepScreenOn(true);
                applyBackgroundResource(playPauseButton, pauseDrawableId);
                if (bufferingIndicator == null
                        || bufferingIndicator.getVisibility() != VISIBLE)
                    applyVisibility(playPauseButton, VISIBLE);
                show();
                break;
        }
    }

    /**
     * State of view, used for save and restore.
     */
    private static class PlayerViewParcelable implements Parcelable
    {
        /**
         * Wraps the superclass state and the State value. State is written as its ordinal, so
         * reordering the enum changes how saved data is read back.
         */
        private Parcelable parcelable;
        private State playerState;

        public PlayerViewParcelable(Parcelable p, State s)
        {
            parcelable = p;
            playerState = s;
        }

        public Parcelable getParcelable()
        {
            return parcelable;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeParcelable(parcelable, flags);
            dest.writeInt(playerState.ordinal());
        }

        public static final Parcelable.Creator<PlayerViewParcelable> CREATOR = new Parcelable.Creator<PlayerViewParcelable>()
        {
            public PlayerViewParcelable createFromParcel(Parcel in)
            {
                // With a null loader, readParcelable uses the default class loader for the wrapped
                // superclass state.
                Parcelable parcelable = in.readParcelable(null);
                // The ordinal is turned back into a State; it must match the enum order in place
                // when writeToParcel ran.
                State st = State.values()[in.readInt()];
                return new PlayerViewParcelable(parcelable, st);
            }

            public PlayerViewParcelable[] newArray(int size)
            {
                return new PlayerViewParcelable[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        HSSLog.d("HSSPlayerView", "onSaveInstanceState");
        Parcelable parcelable = super.onSaveInstanceState();
        // Only the State value is added to the superclass state; the player, playlist and item are
        // not saved.
        return new PlayerViewParcelable(parcelable, state);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The field is assigned directly, bypassing changeState, so updateControlsForState does
        // not run for the restored value.
        PlayerViewParcelable playerState = (PlayerViewParcelable) state;
        // only restore saved state if view is still in initial state
        if (this.state == State.INIT)
            this.state = playerState.playerState;
        HSSLog.d("HSSPlayerView", "onRestoreInstanceState");

        super.onRestoreInstanceState(playerState.getParcelable());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consuming ACTION_DOWN makes the view receive the rest of the gesture; any touch brings
        // the controls back and restarts auto-hide.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            show();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back closes an open track selector, and the event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && trackOverlay != null)
        {
            removeView(trackOverlay);
            trackOverlay = null;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showSubtitleSelector()
    {
        // Builds a full-size overlay holding a single-choice grid of subtitle tracks after a
        // "none" item. Picking an item selects the track by its player index (getItemId gives -1
        // for "none") and closes the overlay.
        GridView gridView = new GridView(getContext());
        gridView.setSelector(new ColorDrawable(0));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(new TrackListAdapter(subtitleTracks, true));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                    int position, long id)
            {
                // The id is the track's player index from TrackListAdapter.getItemId, not the grid
                // position.
                if (mPlayer != null)
                    mPlayer.selectTrack(LgyTrack.TrackType.TYPE_SUBTITLE, (int) id);
                removeView(trackOverlay);
                trackOverlay = null;
            }

        });
        // The player's selected index is turned into a grid position: a match at list position i
        // becomes i + 1. For example, tracks with indexes 4 and 7 and a current index of 7 give
        // position 2, while -1 maps to the "none" item.
        int currentTrackIndex = mPlayer
                .getSelectedTrackIndex(LgyTrack.TrackType.TYPE_SUBTITLE);

        // item 0 is "none", so track items are shifted by one
        for (int i = 0; i < subtitleTracks.size(); ++i)
        {
            if (subtitleTracks.get(i).getIndex() == currentTrackIndex)
            {
                currentTrackIndex = i + 1;
                break;
            }
        }
        // if no track selected, we select the item "none"
        gridView.setSelection(currentTrackIndex == -1 ? 0 : currentTrackIndex);
        gridView.setItemChecked(currentTrackIndex != -1 ? currentTrackIndex : 0, true);
        // show grid with selected item
        trackOverlay = new FrameLayout(getContext());
        trackOverlay.setBackgroundColor(trackBackgroundColor);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
        parms.gravity = Gravity.CENTER;
        trackOverlay.addView(gridView, parms);
        // Tapping the backdrop outside the grid closes the overlay without changing the track.
        trackOverlay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                removeView(trackOverlay);
                trackOverlay = null;
            }

        });
        // Added last, so it sits above the controls and receives touches first.
        addView(trackOverlay, new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showAudioSelector()
    {
        // Same overlay as the subtitle selector, but without a "none" item, so grid positions
        // equal list positions.
        GridView gridView = new GridView(getContext());
        gridView.setSelector(new ColorDrawable(0));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(new TrackListAdapter(audioTracks, false));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                    int position, long id)
            {
                if (mPlayer != null)
                    mPlayer.selectTrack(LgyTrack.TrackType.TYPE_AUDIO, (int) id);
                removeView(trackOverlay);
                trackOverlay = null;
            }

        });
        int currentTrackIndex = mPlayer
                .getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO);
        // Starts as the raw player index and is replaced by the list position of the track whose
        // index matches.
        int currentAudioStreamIndex = currentTrackIndex;
        for (int i = 0; i < audioTracks.size(); ++i)
        {
            if (audioTracks.get(i).getIndex() == currentTrackIndex)
            {
                currentAudioStreamIndex = i;
                break;
            }
        }

        gridView.setSelection(currentAudioStreamIndex);
        gridView.setItemChecked(currentAudioStreamIndex, true);
        // show grid with selected item
        trackOverlay = new FrameLayout(getContext());
        trackOverlay.setBackgroundColor(trackBackgroundColor);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER;
        trackOverlay.addView(gridView, parms);
        trackOverlay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                removeView(trackOverlay);
                trackOverlay = null;
            }

        });
        addView(trackOverlay, new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class TrackListAdapter extends BaseAdapter
    {
        /**
         * With hasNoneItem a null entry comes first at position 0, so getCount is one larger and
         * later positions shift by one. getItemId returns the track's player index, or -1 for the
         * null entry, and that id is what selectTrack receives.
         */
        private ArrayList<LgyTrack> trackList;
        private boolean hasNoneItem;
        private LayoutInflater inflater;

        public TrackListAdapter(ArrayList<LgyTrack> trackList, boolean hasNoneItem)
        {
            this.trackList = trackList;
            this.hasNoneItem = hasNoneItem;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount()
        {
            return hasNoneItem ? trackList.size() + 1 : trackList.size();
        }

        @Override
        public Object getItem(int position)
        {
            if (hasNoneItem)
            {
                // first item stands for "no track"
                if (position == 0)
                    return null;
                return trackList.get(position - 1);
            }
            return trackList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            Object item = getItem(position);
            if (item == null)
                return -1;
            return ((LgyTrack) item).getIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is reused when one is given. The item layout's root must be a TextView,
            // because it is cast directly.
            if (convertView == null)
                convertView = inflater.inflate(trackItemLayoutId, parent, false);
            TextView textView = (TextView) convertView;
            textView.setTextColor(getResources().getColorStateList(trackTextColorId));
            LgyTrack track = (LgyTrack) getItem(position);
            if (track == null)
                textView.setText(R.string.player_track_unselected);
            else
            {
                // The label is the name metadata, or "track #" plus the index, followed by the
                // language, or "und" when none is given. For example an unnamed track 3 in "fr"
                // shows "track #3 (fr)".
                String language = track.getMetadatas().get("language");
                if (language == null)
                    language = "und";
                String name = track.getMetadata("name");
                textView.setText((name == null ? "track #" + track.getIndex() : name) + " (" + language + ")");
            }
            return convertView;
        }
    }

    private String drmModuleName(int licenseModule)
    {
        // Turns a license module code from the player into a short label for the debug DRM line;
        // any code not listed gives "?".
        switch (licenseModule)
        {
            case 0x01:
                return "PR";
            case 0x02:
                return "VMX";
            case 0x03:
                return "WDV";
            case 0x301:
                return "WDV_PR";
            case 0x04:
                return "Marlin";
        }
        return "?";
    }

    /**
     * One object handles player, surface, playlist, click and slider events. Player callbacks can
     * arrive away from the main thread, so their UI work is posted to the view or to mHandler.
     */
    private class PlayerListener implements
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
            View.OnClickListener, SeekBar.OnSeekBarChangeListener,
            HSSPlayer.OnPlayerCreatedListener, HSSPlaylist.HSSPlaylistListener,
            LgyPlayer.AdaptiveStreamingListener
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            // Stores the size, then posts requestLayout so that onMeasure recomputes the surface
            // size from it.
            mVideoWidth = width;
            mVideoHeight = height;
            mSampleRatio = mPlayer.getSampleAspectRatio();
            if (videoSizeListener != null)
                videoSizeListener.onVideoSizeChanged(mp, width, height);
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    requestLayout();
                }
            });
        }

        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // Geometry and track lists are read on the callback thread, and the UI part is posted.
            mVideoWidth = mPlayer.getVideoWidth();
            mVideoHeight = mPlayer.getVideoHeight();
            mSampleRatio = mPlayer.getSampleAspectRatio();

            if (preparedListener != null)
                preparedListener.onPrepared(mp);
            // Tracks are split into audio and subtitle lists, and other types are ignored. Both
            // lists are rebuilt for each prepared item, so tracks from the previous item do not
            // linger.
            tracks = mPlayer.getTracks();
            audioTracks = new ArrayList<LgyTrack>();
            subtitleTracks = new ArrayList<LgyTrack>();
            if (tracks != null)
            {
                for (LgyTrack track : tracks)
                {
                    if (track.getType() == LgyTrack.TrackType.TYPE_AUDIO)
                    {
                        audioTracks.add(track);
                    }
                    else if (track.getType() == LgyTrack.TrackType.TYPE_SUBTITLE)
                    {
                        subtitleTracks.add(track);
                    }
                }
            }

            // now that prepared has been called, view is ready
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Ready sequence: hide buffering, switch to READY, relayout for the new size,
                    // seek to the item's start position if positive, then autoplay only when the
                    // surface exists. Without a surface, surfaceCreated starts playback later
                    // because the state is READY.
                    applyVisibility(bufferingIndicator, INVISIBLE);
                    changeState(State.READY);
                    requestLayout();                  

                    // apply start position if any
                    if (currentItem != null && currentItem.startPosition() > 0
                            && mPlayer != null)
                        mPlayer.setPosition(currentItem.startPosition());
                    // start only if the surface is ready
                    if (autoPlay && surfaceReady)
                        play();

                    if (debugEnabled && mPlayer != null)
                        Toast.makeText(
                                getContext(),
                                "Chipset name: " + mPlayer.getChipsetName(),
                                Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void OnPlayerCreated(Object player, HSSPlayer.HSSPlayerType type)
        {
            playerObject = player;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            HSSLog.d("HSSPlayerView", "onError in HSSPlayerView with what=" + what + ", extra=" + extra);
            // A host listener that returns true takes over. Otherwise a known error code chooses a
            // status string, and any other code shows a generic message with both numbers. The
            // error is always reported as handled, and the buffering indicator is hidden.
            if (errorListener != null
                    && errorListener.onError(mp, what, extra))
                return true;
            switch (what)
            {
                case 272:
                    applyText(statusView, getContext().getString(R.string.player_error_tv_output));
                    break;
                case 288:
                    applyText(statusView, getContext().getString(R.string.player_error_rooted));
                    break;
                case 258:
                    applyText(statusView, getContext().getString(R.string.player_error_drm));
                    break;
                case 257:
                    applyText(statusView, getContext().getString(R.string.player_error_update_components));
                    break;
                default:
                    // getString formats what and extra into the generic message.
                    String errorText = getContext().getString(R.string.player_error_generic, what, extra);
                    applyText(statusView, errorText);
            }
            applyVisibility(bufferingIndicator, INVISIBLE);
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, final int extra)
        {
            // Info codes either update the DRM line of the debug view or, in debug mode, show
            // codec toasts; unknown codes are ignored. It always returns true.
            if (infoListener != null
                    && infoListener.onInfo(mp, what, extra))
                return true;

            switch (what)
            {
                case 516:
                    // Each DRM update is posted to mHandler and wrapped in try/catch, so a failing
                    // player query leaves the previous text in place.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                drmInfoView
                                        .setText("DRM ("
                                                + drmModuleName(mPlayer.getLicenseModule())
                                                + "): no license found");
                            }
                            catch (Exception e)
                            {
                                
                            }
                        }
                    });
                    break;
                case 512:
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                drmInfoView.setText("DRM ("
                                        + drmModuleName(mPlayer.getLicenseModule())
                                        + "): retrieving a license");
                            }
                            catch (Exception e)
                            {
                                
                            }
                        }
                    });
                    break;
                case 513:
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                drmInfoView.setText("DRM ("
                                        + drmModuleName(mPlayer.getLicenseModule())
                                        + "): license retrieval failed: "
                                        + extra);
                            }
                            catch (Exception e)
                            {
                                
                            }
                        }
                    });
                    break;
                case 514:
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // A non-positive end date is shown as unlimited; any other value
                                // is treated as a millisecond timestamp for Date.
                                if (mPlayer.getLicenseEndDate() <= 0)
                                {
                                    drmInfoView
                                            .setText("DRM ("
                                                    + drmModuleName(mPlayer.getLicenseModule())
                                                    + "): license unlimited");
                                }
                                else
                                {
                                    drmInfoView
                                            .setText("DRM ("
                                                    + drmModuleName(mPlayer.getLicenseModule())
                                                    + "): expires on "
                                                    + new Date(
                                                            mPlayer
                                                                    .getLicenseEndDate())
                                                            .toString());
                                }
                            }
                            catch (Exception e)
                            {
                                
                            }
                        }
                    });
                    break;
                case 256:
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                drmInfoView
                                        .setText("DRM ("
                                                + drmModuleName(mPlayer.getLicenseModule())
                                                + "): personalizing agent");
                            }
                            catch (Exception e)
                            {
                                
                            }
                        }
                    });
                    break;
                case 336:
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Clears the DRM status line.
                            drmInfoView.setText(null);
                        }
                    });
                    break;
                case 1024:
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mPlayer != null && debugEnabled)
                                Toast.makeText(
                                        getContext(),
                                        "Audio codec created: "
                                                + mPlayer.getAudioCodecName(),
                                        Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case 1025:
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mPlayer != null && debugEnabled)
                                Toast.makeText(
                                        getContext(),
                                        "Video codec created: "
                                                + mPlayer.getVideoCodecName(),
                                        Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
            }

            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            HSSLog.d("HSSPlayerView", "onComplete");
            if (completionListener != null)
                completionListener.onCompletion(mp);
            // The playlist advance is posted to mHandler. After READY, the next index is used only
            // when it is greater than the current one; otherwise playback wraps to item 0. For
            // example, current 2 with next 0 restarts from the first item.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mPlaylist == null)
                        return;

                    changeState(State.READY);
                    int current = mPlaylist.getCurrentIndex();
                    int nextItem = mPlaylist.getNextItemIndex();
                    if (nextItem > current)
                        mPlaylist
                                .setCurrentItem(nextItem);
                    else
                        mPlaylist.setCurrentItem(0);
            }});
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            HSSLog.d("HSSPlayerView", "onBufferingUpdate: " + percent);
            // The percentage travels as arg1, so the UI change runs on mHandler's thread.
            mHandler.sendMessage(mHandler.obtainMessage(PlayerHandler.MSG_BUFFERING_UPDATE, percent, 0));
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            HSSLog.d("HSSPlayerView", "surface created, current state: " + state + ", surfaceHolder: " + holder); 
            // Gives the player the holder and resumes when the state is READY or PLAYING, so
            // playback continues whenever a surface comes back, such as after a fullscreen move.
            surfaceReady = true;

            if (mPlayer != null)
                mPlayer.setDisplay(holder, 0, 0, 0);
            
            // play if we are in play state
            if (state == State.READY || state == State.PLAYING)
                play();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height)
        {
            HSSLog.w("HSSPlayerView", "surface changed: " + width + "x" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            HSSLog.d("HSSPlayerView", "surface destroyed");

            surfaceReady = false;

            // pause() moves PLAYING to PAUSED, and the following changeState overrides that with
            // READY, so the next surfaceCreated resumes playback.
            if (state == State.PLAYING)
            {
                pause();
                changeState(State.READY);
            }

            // The display is detached so the player stops drawing into the destroyed surface.
            if (mPlayer != null)
                mPlayer.setDisplay(null, 0, 0, 0);
        }

        @Override
        public void onCurrentPlaylistItemChanged(HSSPlaylistItem item)
        {
            // A null item stops playback unless nothing was ever opened, and resets the cached
            // video info. A new item stops the current one, refreshes previous and next, and opens
            // it. Passing the same item again is ignored.
            if (item == null) { // no current item
                HSSLog.w("HSSPlayerView", "onCurrentPlaylistItemChanged: item null");
                // don't stop if in INIT state as nothing has been opened
                if (state != State.INIT)
                {
                    HSSLog.d("HSSPlayerView", "no current item, stopping player");
                    stopPlayback();
                }
                currentItem = null;
                applyVisibility(playPauseButton, INVISIBLE);
                // -1 marks that no level has been selected yet for the next item.
                mCurrentLevel = -1;
                mCurrentBitrate = 0;
                mVideoWidth = 0;
                mVideoHeight = 0;
                mDisplayWidth = 0;
                mDisplayHeight = 0;
            } else { // new item in playlist
                if (currentItem == item) {
                    HSSLog.w("HSSPlayerView", "onCurrentPlaylistItemChanged: same item as before");
                    return;
                }
                if (currentItem != null)
                {
                    HSSLog.d("HSSPlayerView", "onCurrentPlaylistItemChanged: stopping current item");
                    stopPlayback();
                }
                currentItem = item;
                // Previous and next depend on the current index, so their visibility is refreshed
                // here too.
                onPlaylistChanged(); // update UI after current item change
                mCurrentLevel = -1;
                mCurrentBitrate = 0;
                mVideoWidth = 0;
                mVideoHeight = 0;
                mDisplayWidth = 0;
                mDisplayHeight = 0;
                applyText(drmInfoView, null);
                applyText(videoInfoView, null);
                HSSLog.d("HSSPlayerView", "onCurrentPlaylistItemChanged: open new item");
                openItem(currentItem);
            }
        }

        @Override
        public void onPlaylistChanged()
        {
            // Previous shows from index 1 up, and next while index + 1 is below the size. For
            // example index 0 of 3 shows only next, and index 2 of 3 shows only previous. An empty
            // playlist also hides play/pause.
            if (mPlaylist.getSize() == 0)
            {
                applyVisibility(playPauseButton, INVISIBLE);
                applyVisibility(previousButton, INVISIBLE);
                applyVisibility(nextButton, INVISIBLE);
            }
            else
            {
                int index = mPlaylist.getCurrentIndex();
                if (index > 0)
                    applyVisibility(previousButton, VISIBLE);
                else
                    applyVisibility(previousButton, INVISIBLE);
                index++;
                if (index < mPlaylist.getSize())
                    applyVisibility(nextButton, VISIBLE);
                else
                    applyVisibility(nextButton, INVISIBLE);
            }
        }

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.playPauseButton)
            {
                // Any state other than PAUSED or READY goes to pause(), which only acts in
                // PLAYING.
                if (state == State.PAUSED || state == State.READY)
                    play();
                else
                    pause();
            }
            else if (v.getId() == R.id.fullscreenButton)
            {
                if (fullscreen)
                    goWindowed();
                else
                    goFullscreen();
            }
            else if (v.getId() == R.id.ratioButton)
                cycleScalingMode();
            else if (v.getId() == R.id.audioButton)
            {
                // do not continue if host has overridden audio track menu
                if (trackSelectionListener == null
                        || !trackSelectionListener
                                .onAudioTrackSelectorRequested())
                    showAudioSelector();
            }
            else if (v.getId() == R.id.captionsButton)
            {
                if (trackSelectionListener == null
                        || !trackSelectionListener
                                .onCaptionsTrackSelectorRequested())
                    showSubtitleSelector();
            }
            else if (v.getId() == R.id.closeButton)
            {
                if (closeEventListener != null)
                    closeEventListener.onCloseButtonClicked();
            }
            else if (v.getId() == R.id.previousButton)
            {
                HSSLog.d("HSSPlayerView", "previous clicked");
                // Previous stops at 0; next uses the playlist's next index but never goes past the
                // last item.
                mPlaylist.setCurrentItem(Math.max(
                        0, mPlaylist.getCurrentIndex() - 1));
            }
            else if (v.getId() == R.id.nextButton)
            {
                HSSLog.d("HSSPlayerView", "next clicked");
                mPlaylist.setCurrentItem(Math.min(
                        mPlaylist.getNextItemIndex(), mPlaylist.getSize() - 1));
            }
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress,
                boolean fromUser)
        {
            // While dragging, only the position text follows the thumb, and the seek happens on
            // release. For example progress 500 of 120000 ms shows 01:00.
            if (fromUser)
            {
                position = (int) (duration * progress / 1000);
                if (positionView != null)
                    positionView.setText(formatTime((int) position));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // auto hide must be disabled while user is seeking
            mHandler.removeMessages(PlayerHandler.MSG_HIDE_OVERLAY);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Seeks to the released position in thousandths of the duration; for example 750 of
            // 80000 ms seeks to 60000. updateProgress runs first so polling resumes after the
            // drag.
            long pos = (int) (duration * seekBar.getProgress() / 1000);
            position = pos;
            updateProgress();
            // Views tracked in overlayViews are removed and forgotten on every seek.
            for (View v: overlayViews.values()) {
                removeView(v);
            }
            overlayViews.clear();
            mPlayer.setPosition(pos);
            // show reschedules the auto-hide that onStartTrackingTouch cancelled.
            show();
        }

        @Override
        public void onNewAudioLevelSelected(int level, int bitrate)
        {
            if (adaptiveStreamingListener != null)
                adaptiveStreamingListener.onNewAudioLevelSelected(level, bitrate);
        }

        @Override
        public void onNewVideoLevelSelected(int level, int bitrate)
        {
            // Level and bitrate are kept for the debug label, which updateSurfaceSize also writes.
            mCurrentLevel = level;
            mCurrentBitrate = bitrate;

            final String info = String.format("%1$dx%2$d / %3$dkbps (%4$d)", mVideoWidth, mVideoHeight, mCurrentBitrate / 1000, mCurrentLevel, mDisplayWidth, mDisplayHeight);
            if (adaptiveStreamingListener != null)
                adaptiveStreamingListener.onNewVideoLevelSelected(level, bitrate);
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    videoInfoView.setText(info);
                }
            });
        }
    }

    private static class PlayerHandler extends Handler
    {
        /**
         * Message codes used only by this view. Each maps to one view method, or to the inline
         * release below.
         */
        public static final int MSG_UPDATE_PROGRESS = 100;
        public static final int MSG_HIDE_OVERLAY = 101;
        public static final int MSG_DETACH_PLAYER = 102;
        public static final int MSG_HIDE_OVERLAY_BARS = 103;
        public static final int MSG_BUFFERING_UPDATE = 104;

        private WeakReference<HSSPlayerView> viewRef;

        public PlayerHandler(HSSPlayerView playerView)
        {
            viewRef = new WeakReference<HSSPlayerView>(playerView);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Messages still pending after the view is collected are dropped here.
            HSSPlayerView view = viewRef.get();
            if (view == null)
                return;

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    view.updateProgress();
                    break;
                case MSG_HIDE_OVERLAY:
                    view.hide();
                    break;
                case MSG_DETACH_PLAYER:
                    // release the player if it was not already released
                    if (view.mPlayer != null)
                    {
                        view.detachPlayerListeners(view.mPlayer);
                        view.mPlayer.release();
                        view.mPlayer = null;
                    }
                    break;
                case MSG_HIDE_OVERLAY_BARS:
                    view.applyFullscreenFlags();
                    break;
                case MSG_BUFFERING_UPDATE:
                    // At 100% or more, buffering is over and the buffering indicator is swapped
                    // for play/pause; below that, the reverse. Both branches clear
                    // keepControlsVisible and call show, so the controls appear with the usual
                    // auto-hide.
                    if (msg.arg1 >= 100)
                    {
                        view.keepControlsVisible = false;
                        HSSLog.d("HSSPlayerView", "hide buffering view");
                        view.applyVisibility(view.playPauseButton, VISIBLE);
                        view.applyVisibility(view.bufferingIndicator, INVISIBLE);
                        view.show();
                    }
                    else
                    {
                        HSSLog.d("HSSPlayerView", "show buffering view");
                        view.keepControlsVisible = false;
                        view.applyVisibility(view.bufferingIndicator, VISIBLE);
        
                        view.applyVisibility(view.playPauseButton, INVISIBLE);
                        view.show();
                    }
                    break;
            }
        }
    }
}
