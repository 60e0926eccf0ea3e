/*
 * A contract for the player's window. Callers switch buffering, control locking and screen-on
 * state with paired calls. They register listeners for touches, the surface's lifetime, attach
 * state and the controls overlay, and they reach the window's parts through getters.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.view.ViewGroup;

import uk.co.quarator.smpan.accessibility.SeekDescription;
import uk.co.quarator.smpan.ui.ActionListener;
import uk.co.quarator.smpan.ui.AttachStateListener;
import uk.co.quarator.smpan.ui.chrome.ChromeScene;
import uk.co.quarator.smpan.ui.chrome.ChromeSceneView;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesHolder;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesSpacer;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesView;
import uk.co.quarator.smpan.ui.topbar.TopBarView;
import uk.co.quarator.smpan.ui.transportcontrols.AccessibilityViewModel;
import uk.co.quarator.smpan.ui.transportcontrols.TransportControlsView;

/**
 * The player's window: video, subtitles, controls, buffering and errors.
 */
public interface PlayoutWindow {
    void showBuffering();

    void hideBuffering();

    void addSurfaceStateListener(PlayoutWindowEvents.SurfaceStateListener listener);

    ErrorMessageView getErrorMessage();

    ErrorPopup getErrorPopup();

    void lockControls();

    void unlockControls();

    SubtitlesHolder getSubtitlesHolder();

    void addTransportListener(ActionListener listener);

    void addInsetListener(ActionListener listener);

    /**
     * Despite its name, this takes the SurfaceListener, which hears when the video surface becomes
     * available and when it is destroyed. Touch listeners go through addSurfaceStateListener.
     */
    void setSurfaceStateListener(PlayoutWindowEvents.SurfaceListener listener);

    void setAspectRatio(float aspectRatio);

    void setScaleType(PlaybackMode scaleType);

    /**
     * TransportControls implements this view model as well as the transport and subtitles views,
     * so one object can fill all three roles.
     */
    void setAccessibilityViewModel(AccessibilityViewModel viewModel);

    void addAttachStateListener(AttachStateListener listener);

    void addChromeSceneListener(ChromeScene.Listener listener);

    ViewGroup getPluginTopLayer();

    void announce(SeekDescription description);

    TransportControlsView getTransportControls();

    TopBarView getTopBar();

    SubtitlesSpacer getSubtitlesSpacer();

    SubtitlesView getSubtitlesView();

    ChromeSceneView getChromeScene();

    void keepScreenOff();

    void keepScreenOn();
}
