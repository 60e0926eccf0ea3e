/*
 * Shows or hides the controls container inside this layout and tells the registered listeners
 * after each change. Listeners sit in a HashSet, so adding one twice registers it once, and the
 * order in which they are called is unspecified.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import uk.co.quarator.resources.R;
import uk.co.quarator.smpan.ui.chrome.ChromeScene;
import uk.co.quarator.smpan.ui.chrome.ChromeSceneView;

public class AndroidSMPChromeScene extends LinearLayout implements ChromeScene, ChromeSceneView {

    private Set<ChromeScene.Listener> listeners = new HashSet<>();

    public AndroidSMPChromeScene(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void hide() {
        // Listeners run after the visibility change, so they observe the new state.
        setControlsVisibility(GONE);
        for (ChromeScene.Listener listener : listeners) {
            listener.onHide();
        }
    }

    @Override
    public void show() {
        setControlsVisibility(VISIBLE);
        for (ChromeScene.Listener listener : listeners) {
            listener.onShow();
        }
    }

    private void setControlsVisibility(int visible) {
        // Looked up by id on each call; only that child is toggled, never this layout itself.
        findViewById(R.id.smp_controls_container).setVisibility(visible);
    }

    @Override
    public void addListener(ChromeScene.Listener listener) {
        listeners.add(listener);
    }
}
