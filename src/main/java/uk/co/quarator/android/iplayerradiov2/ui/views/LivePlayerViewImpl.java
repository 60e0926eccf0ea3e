/*
 * A player view that adds nothing to BasePlayerView. All three constructors lead to the base
 * three-argument constructor, with null attributes and a zero default style where none are given.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public final class LivePlayerViewImpl extends BasePlayerView {
    public LivePlayerViewImpl(Context context) {
        this(context, null, 0);
    }

    public LivePlayerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePlayerViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
