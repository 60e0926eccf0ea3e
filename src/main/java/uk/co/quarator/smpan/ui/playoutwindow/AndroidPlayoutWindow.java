/*
 * Hosts the player's inflated view tree as a FrameLayout and exposes its child views through the
 * PlayoutWindow interface. The children include the video surface, error layout, chrome overlay,
 * transport controls, top bar and subtitles. References to them are taken in onFinishInflate, so
 * the getters and listener setup depend on inflation having finished. Touches fan out to three
 * listener lists: raw down and up events go to surface-state listeners, inset taps go to inset
 * listeners unless controls are locked, and taps on the hide-transport button go to transport
 * listeners. Attach events reach attach-state listeners only after an earlier detach.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uk.co.quarator.resources.R;
import uk.co.quarator.smpan.accessibility.AccessibilityNodeInfoDecorator;
import uk.co.quarator.smpan.accessibility.SeekDescription;
import uk.co.quarator.smpan.ui.ActionListener;
import uk.co.quarator.smpan.ui.AttachStateListener;
import uk.co.quarator.smpan.ui.chrome.ChromeScene;
import uk.co.quarator.smpan.ui.chrome.ChromeSceneView;
import uk.co.quarator.smpan.ui.playoutwindow.PlayoutWindowEvents.SurfaceListener;
import uk.co.quarator.smpan.ui.playoutwindow.PlayoutWindowEvents.SurfaceStateListener;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesHolder;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesSpacer;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesView;
import uk.co.quarator.smpan.ui.topbar.TopBar;
import uk.co.quarator.smpan.ui.topbar.TopBarView;
import uk.co.quarator.smpan.ui.transportcontrols.AccessibilityViewModel;
import uk.co.quarator.smpan.ui.transportcontrols.TransportControls;
import uk.co.quarator.smpan.ui.transportcontrols.TransportControlsView;

public final class AndroidPlayoutWindow extends FrameLayout implements View.OnAttachStateChangeListener, PlayoutWindow {

    /**
     * References to child views are filled in by onFinishInflate and stay null until it runs.
     */
    private VideoSurface videoSurface;
    private ErrorMessage errorMessage;
    private View inset;
    private View bufferingSpinner;
    private ScalableAspectRatioFrameLayout aspectRatioFrame;
    private SubtitlesHolder subtitlesHolder;
    private SubtitlesSpacer subtitlesSpacer;

    /**
     * Created in onFinishInflate and given every touch from dispatchTouchEvent.
     */
    private TouchNotifier touchNotifier;

    /**
     * These are plain ArrayLists with no de-duplication, so a listener added twice fires twice per
     * event.
     */
    private List<ActionListener> transportListeners = new ArrayList<>();
    private List<ActionListener> insetListeners = new ArrayList<>();
    private List<SurfaceStateListener> surfaceStateListeners = new ArrayList<>();
    /**
     * Set by lockControls and unlockControls. While true, inset touches are consumed without
     * notifying insetListeners; transport touches ignore it.
     */
    private boolean controlsLocked;
    private AndroidSMPChromeScene chromeScene;
    private TransportControls transportControls;
    private TopBar topBar;
    private View playoutWindowInset;
    /**
     * Read by the accessibility delegate each time node info is built, so a new model takes effect
     * on the next query without reinstalling the delegate.
     */
    private AccessibilityViewModel accessibilityViewModel;
    private Collection<AttachStateListener> attachListeners = new ArrayList<>();
    /**
     * Starts false, so the first attach after inflation does not fire onAttached; only an attach
     * that follows a detach is reported.
     */
    private boolean wasDetached = false;

    public AndroidPlayoutWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Registering itself routes this view's own attach and detach events into
        // onViewAttachedToWindow and onViewDetachedFromWindow below.
        addOnAttachStateChangeListener(this);
        touchNotifier = new TouchNotifier();
        videoSurface = (VideoSurface) findViewById(R.id.smp_playback_surface_view);
        inset = findViewById(R.id.smp_hide_transport_panel_button);
        chromeScene = (AndroidSMPChromeScene) findViewById(R.id.smp_playout_overlay);
        transportControls = (TransportControls) findViewById(R.id.smp_transport_controls);
        topBar = (TopBar) findViewById(R.id.smp_top_bar);
        errorMessage = (ErrorMessage) findViewById(R.id.smp_error_layout);
        bufferingSpinner = findViewById(R.id.smp_buffering_spinner);
        aspectRatioFrame = (ScalableAspectRatioFrameLayout) findViewById(R.id.smp_video_frame);
        subtitlesHolder = (SubtitlesHolder) findViewById(R.id.smp_subtitles_view);
        subtitlesSpacer = (SubtitlesSpacer) findViewById(R.id.smp_subtitles_spacer);
        playoutWindowInset = findViewById(R.id.smp_playout_window_inset);
        // No action is checked and true is returned, so the listeners run for every event of a
        // gesture (down, each move, up), not once per tap, and the touch never reaches views
        // beneath.
        playoutWindowInset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!controlsLocked) {
                    for (ActionListener listener : insetListeners) {
                        listener.onAction();
                    }
                }
                return true;
            }
        });
        // Fires per event in the same way as the inset handler, but without the controlsLocked
        // check.
        inset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                for (ActionListener listener : transportListeners) {
                    listener.onAction();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void hideBuffering() {
        bufferingSpinner.setVisibility(GONE);
    }

    @Override
    public final void showBuffering() {
        bufferingSpinner.setVisibility(VISIBLE);
    }

    @Override
    public final void addSurfaceStateListener(SurfaceStateListener listener) {
        surfaceStateListeners.add(listener);
    }

    @Override
    public ErrorMessageView getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the same ErrorMessage view as getErrorMessage, since that class implements both
     * interfaces.
     */
    @Override
    public ErrorPopup getErrorPopup() {
        return errorMessage;
    }

    @Override
    public void lockControls() {
        controlsLocked = true;
    }

    @Override
    public void unlockControls() {
        controlsLocked = false;
    }

    @Override
    public SubtitlesHolder getSubtitlesHolder() {
        return subtitlesHolder;
    }

    @Override
    public final void addTransportListener(ActionListener listener) {
        transportListeners.add(listener);
    }

    @Override
    public final void addInsetListener(ActionListener listener) {
        insetListeners.add(listener);
    }

    @Override
    public final void setSurfaceStateListener(SurfaceListener listener) {
        // Hands a single SurfaceListener to the video surface itself. This is separate from the
        // surfaceStateListeners list, which receives touch events.
        videoSurface.setSurfaceListener(listener);
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        // Re-fetches the frame by id on each call and stores it back into the field. The frame
        // itself requests layout only when the ratio changes.
        aspectRatioFrame = (ScalableAspectRatioFrameLayout) findViewById(R.id.smp_video_frame);
        aspectRatioFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public void setScaleType(PlaybackMode scaleType) {
        // Same re-fetch as setAspectRatio; the frame requests layout only when the mode differs.
        aspectRatioFrame = (ScalableAspectRatioFrameLayout) findViewById(R.id.smp_video_frame);
        aspectRatioFrame.setScaleType(scaleType);
    }

    @Override
    public void setAccessibilityViewModel(AccessibilityViewModel viewModel) {
        this.accessibilityViewModel = viewModel;
    }

    @Override
    public void addAttachStateListener(AttachStateListener listener) {
        attachListeners.add(listener);
    }

    /**
     * Surface-state listeners are notified before normal dispatch, so they see each touch on the
     * window even when a child such as the inset consumes it.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        touchNotifier.notifyTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void addChromeSceneListener(ChromeScene.Listener listener) {
        chromeScene.addListener(listener);
    }

    @Override
    public ViewGroup getPluginTopLayer() {
        // Looked up by id on each call rather than cached.
        return (ViewGroup) findViewById(R.id.smp_plugin_top_layer);
    }

    /**
     * Builds a TYPE_ANNOUNCEMENT event carrying the seek description text and passes it up to the
     * parent for delivery to accessibility services. With no parent, as when detached, nothing is
     * announced.
     */
    @Override
    @TargetApi(16)
    public void announce(SeekDescription description) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(description.describe());
        event.setEnabled(true);
        event.setClassName(getClass().getName());
        event.setPackageName(getContext().getPackageName());
        // Lets the view fill in the standard source fields before the event is sent.
        onInitializeAccessibilityEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestSendAccessibilityEvent(this, event);
        }
    }

    @Override
    public TransportControlsView getTransportControls() {
        return transportControls;
    }

    @Override
    public TopBarView getTopBar() {
        return topBar;
    }

    @Override
    public SubtitlesSpacer getSubtitlesSpacer() {
        return subtitlesSpacer;
    }

    @Override
    public SubtitlesView getSubtitlesView() {
        // Returns the transport controls object, which also serves as the subtitles view.
        return transportControls;
    }

    @Override
    public ChromeSceneView getChromeScene() {
        return chromeScene;
    }

    /**
     * Installs a delegate on the playout inset so the decorator can amend its node info with
     * whatever view model is current at query time. The same decorator is passed on to the
     * transport controls.
     */
    public void setAccessibilityNodeInfoInitializer(final AccessibilityNodeInfoDecorator decorator) {
        ViewCompat.setAccessibilityDelegate(playoutWindowInset, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                decorator.decorateNodeInfo(info, accessibilityViewModel);
            }
        });
        transportControls.setAccessibilityNodeInfoInitializer(decorator);
    }

    @Override
    public void keepScreenOff() {
        // View.setKeepScreenOn keeps the screen awake only while this view is visible in a window.
        setKeepScreenOn(false);
    }

    @Override
    public void keepScreenOn() {
        setKeepScreenOn(true);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Fires onAttached only on a re-attach, then clears the flag so repeated attach callbacks
        // without a detach in between do not fire again.
        if (wasDetached) {
            for(AttachStateListener listener : attachListeners) {
                listener.onAttached();
            }
            wasDetached = false;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Every detach is reported and arms the next attach to be reported.
        for(AttachStateListener listener : attachListeners) {
            listener.onDetached();
        }
        wasDetached = true;
    }

    /**
     * Maps raw touch actions to surface-state callbacks: ACTION_DOWN to onTouchDown and ACTION_UP
     * to onTouchUp. Moves and cancels are ignored, and because the action is compared unmasked,
     * secondary-pointer events never match.
     */
    private class TouchNotifier {
        public void notifyTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (SurfaceStateListener listener : surfaceStateListeners) {
                    listener.onTouchDown();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (SurfaceStateListener listener : surfaceStateListeners) {
                    listener.onTouchUp();
                }
            }
        }
    }
}
