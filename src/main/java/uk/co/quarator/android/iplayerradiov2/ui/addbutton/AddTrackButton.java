/*
 * Drives an add-track button inside a given container through three states, disabled, add and
 * added, which decide the icon and label shown and whether a click is forwarded.
 * setFollowsEnabled(true) reveals the container and moves it to the add state. showFollows or
 * onFollowsLoaded switch to the added state and post a task that calls hideFollows five seconds
 * later, returning to the add state. A click reaches the FollowsCallback only while in the add
 * state, and the FollowsActionListener is ignored.
 */
package uk.co.quarator.android.iplayerradiov2.ui.addbutton;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;

public final class AddTrackButton implements View.OnClickListener, FollowsActions {

    private static final int STATE_DISABLED = 0;
    private static final int STATE_ADD_TRACK = 1;
    private static final int STATE_TRACK_ADDED = 2;

    /**
     * The icons that showOnly toggles; only membership matters, not order.
     */
    private View[] icons;

    private final ViewGroup container;
    private final TextView label;
    private final View addIcon;
    private final View progressSpinner;
    private final View successIcon;
    private final View failedIcon;
    /**
     * Starts disabled, so clicks are dropped until setFollowsEnabled(true) or hideFollows moves it
     * to the add state.
     */
    private int state = STATE_DISABLED;
    /**
     * One reusable runnable, so every scheduled reset posts the same object.
     */
    private final Runnable resetTask = new ResetTask();
    private FollowsCallback listener;

    public AddTrackButton(ViewGroup container) {
        this.container = container;
        this.container.setOnClickListener(this);
        // Stays hidden until setFollowsEnabled(true) is called.
        this.container.setVisibility(View.GONE);

        label = (TextView) this.container.findViewById(com.cytavex.hss.R.id.text);
        addIcon = this.container.findViewById(R.id.add_icon);
        progressSpinner = this.container.findViewById(R.id.progress_spinner);
        successIcon = this.container.findViewById(R.id.success_icon);
        failedIcon = this.container.findViewById(R.id.failed_icon);

        icons = buildIconList();

        this.container.setBackgroundDrawable(this.container.getResources().getDrawable(R.drawable.selector_transparent_with_dark_pink_hitstate));
    }

    private View[] buildIconList() {
        return new View[]{
                addIcon,
                progressSpinner,
                successIcon,
                failedIcon,
        };
    }

    @Override
    public void setFollowsActionListener(final FollowsActionListener listener) {
        //does nothing
    }

    /**
     * Only the add state forwards a click. In the added or disabled state the tap is swallowed,
     * and a null callback is skipped.
     */
    private void notifyListener() {
        switch (state) {
            case STATE_ADD_TRACK:
                if(listener!=null) listener.onCallback();
                break;
            default:
                break;
        }
    }

    @Override
    public void setFollowsEnabled(boolean enabled) {
        if (enabled) {
            container.setVisibility(View.VISIBLE);
            // showAddState sets the state itself, so enabling redraws the add icon and label even
            // when already in the add state.
            showAddState();
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowsLoaded() {
        showFollows();
    }

    @Override
    public void showFollows() {
        // setState returns false when already in the added state, so a repeat call neither redraws
        // nor posts a second reset.
        if (setState(STATE_TRACK_ADDED)) {
            showAddedState();
            scheduleReset();
        }
    }

    @Override
    public void hideFollows() {
        // Redraws only on a real transition; if the reset fires when the state is already add,
        // nothing changes.
        if (setState(STATE_ADD_TRACK)) {
            showAddState();
        }
    }

    @Override
    public void setFollowsCallback(final FollowsCallback listener) {
        this.listener = listener;
    }

    private void scheduleReset() {
        // Posts on the container's handler with a delay of 5000 ms; each call adds its own post.
        container.postDelayed(resetTask, 5000);
    }

    /**
     * Returns true only when the state actually changes, letting callers skip redundant UI work.
     */
    private boolean setState(int newState) {
        if (state != newState) {
            state = newState;
            return true;
        }
        return false;
    }

    private void showAddState() {
        setState(STATE_ADD_TRACK);
        showOnly(addIcon);
        setLabel(R.string.add_track);
        ((ImageView) addIcon).clearColorFilter();
    }

    private void showAddedState() {
        showOnly(successIcon);
        setLabel(R.string.added_track);
    }

    /**
     * Matches by reference: the given icon becomes VISIBLE and all others GONE. Passing a view
     * that is not in icons hides every icon.
     */
    private void showOnly(View visible) {
        for (View icon : icons) {
            if (icon == visible) {
                icon.setVisibility(View.VISIBLE);
                continue;
            }
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs five seconds after the added state appears and sends the button back to the add state.
     */
    private class ResetTask implements Runnable {
        @Override
        public void run() {
            hideFollows();
        }
    }

    @Override
    public void onClick(View view) {
        notifyListener();
    }

    private void setLabel(int resId) {
        label.setText(resId);
    }

}
