/*
 * Maps each ViewState to an overlay View and cross-fades between them. A state change fades out
 * the old state's view and fades in the new one, while reset snaps every overlay to invisible.
 * NOTHING, and any state whose view was never set, map to no view, so that side of the change is
 * skipped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac.a;

import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class OverlayVisibility {

    private final String stateClassName = ViewState.class.getName();
    /**
     * These actions hold no state of their own and are shared by all instances.
     */
    private static ViewAction showAction = new ViewAction() {
        @Override
        public void apply(View view) {
            ViewUtils.fadeIn(view);
        }
    };

    private static ViewAction hideAction = new ViewAction() {
        @Override
        public void apply(View view) {
            ViewUtils.fadeOut(view);
        }
    };

    private static ViewAction resetAction = new ViewAction() {
        @Override
        public void apply(View view) {
            hideImmediately(view);
        }
    };

    private View expiredView;
    private View seekingView;
    private View loadingView;
    private ViewState state = ViewState.NOTHING;
    private View timeRemainingView;

    public void setState(ViewState state) {
        ViewState oldState = this.state;
        // Repeating the current state does nothing, so a view that has already faded in is not
        // animated again.
        if (state != oldState) {
            hideState(oldState);
            showState(state);
            this.state = state;
        }
    }

    private static void applyTo(View view, ViewAction action) {
        if (view != null) {
            action.apply(view);
        }
    }

    private void applyToAll(ViewAction action) {
        applyTo(expiredView, action);
        applyTo(seekingView, action);
        applyTo(loadingView, action);
        applyTo(timeRemainingView, action);
    }

    private void showState(ViewState state) {
        applyTo(viewFor(state), showAction);
    }

    private void hideState(ViewState state) {
        applyTo(viewFor(state), hideAction);
    }

    public void reset() {
        // The state is set back first, so the next setState fades in its view without fading any
        // view out.
        state = ViewState.NOTHING;
        applyToAll(resetAction);
    }

    private static void hideImmediately(View view) {
        // Alpha is set to zero and any animation running through view.animate() is cancelled, so
        // that animation cannot raise the alpha again.
        view.setAlpha(0.0f);
        view.animate().cancel();
    }

    private View viewFor(ViewState state) {
        switch (state) {
            case EXPIRED:
                return expiredView;
            case LOADING:
                return loadingView;
            case SEEKING:
                return seekingView;
            case TIME_REMAINING:
                return timeRemainingView;
        }
        // Reached for NOTHING.
        return null;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setExpiredView(View expiredView) {
        this.expiredView = expiredView;
    }

    private interface ViewAction {
        void apply(View view);
    }
}
