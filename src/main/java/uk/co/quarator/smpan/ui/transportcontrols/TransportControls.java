/*
 * A LinearLayout that acts as the transport controls, the subtitles control and the accessibility
 * view model at once. Its one method installs an accessibility delegate, so that a decorator can
 * add to the node info built for the bar.
 */
package uk.co.quarator.smpan.ui.transportcontrols;

import android.content.Context;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import uk.co.quarator.smpan.accessibility.AccessibilityNodeInfoDecorator;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesView;

/**
 * The controls' bar. It is also the subtitles control, and its own state is what accessibility
 * node info is decorated from.
 */
public class TransportControls extends LinearLayout implements TransportControlsView, SubtitlesView, AccessibilityViewModel {
    public TransportControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAccessibilityNodeInfoInitializer(final AccessibilityNodeInfoDecorator decorator) {
        // Setting a delegate replaces any earlier one, so only the latest decorator is applied.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // The default node info is filled first, so the decorator adds to it instead of
                // starting from blank.
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The bar itself is passed as the view model.
                decorator.decorateNodeInfo(info, TransportControls.this);
            }
        });
    }
}
