/*
 * The default factory. It makes a new plain SubtitleView for each call, in the context it is
 * given.
 */
package uk.co.quarator.smpan.ui.subtitle.display;

import android.content.Context;

public final class DefaultSubtitleViewFactory implements SubtitleViewFactory {
    @Override
    public SubtitleView create(Context context) {
        return new SubtitleView(context);
    }
}
