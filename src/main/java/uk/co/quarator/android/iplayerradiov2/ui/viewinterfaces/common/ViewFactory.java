/*
 * Creates a view for a given context and parent group, so callers can supply views without naming
 * a concrete class.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
    View createView(Context context, ViewGroup viewGroup);
}
