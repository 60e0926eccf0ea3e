/*
 * Contract for adding details to an accessibility node info object from an AccessibilityViewModel.
 */
package uk.co.quarator.smpan.accessibility;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import uk.co.quarator.smpan.ui.transportcontrols.AccessibilityViewModel;

public interface AccessibilityNodeInfoDecorator {
    void decorateNodeInfo(AccessibilityNodeInfoCompat info, AccessibilityViewModel playPauseButton);
}
