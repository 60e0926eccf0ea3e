/*
 * Drives a follow toggle inside a given container, showing either an add icon or a success icon
 * with a matching label and content description. It starts disabled with the container
 * unclickable. showFollows or onFollowsLoaded move it to the follows state, and hideFollows moves
 * it to the add-follow state; either move makes the container clickable. A click in the add-follow
 * state calls the FollowsCallback, and in the follows state the FollowsActionListener, so one
 * button both adds and removes.
 */
package uk.co.quarator.android.iplayerradiov2.ui.followbutton;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;

public final class FollowButton implements View.OnClickListener, FollowsActions {

    private static final int STATE_DISABLED = 0;
    private static final int STATE_ADD_FOLLOW = 1;
    private static final int STATE_FOLLOWS = 2;

    private View[] icons;

    private final ViewGroup container;
    private final TextView label;
    private final View addIcon;
    private final View successIcon;
    /**
     * Disabled until the first follows call; dispatchClick ignores taps in this state.
     */
    private int state = STATE_DISABLED;
    private FollowsCallback addListener;
    private FollowsActionListener removeListener;

    public FollowButton(ViewGroup container) {
        this.container = container;
        this.container.setOnClickListener(this);
        // Clicks stay blocked until the first state change calls enableClick.
        this.container.setClickable(false);

        label = (TextView) this.container.findViewById(com.cytavex.hss.R.id.text);
        addIcon = this.container.findViewById(R.id.add_icon);
        successIcon = this.container.findViewById(R.id.success_icon);
        icons = buildIconList();
    }

    private View[] buildIconList() {
        return new View[]{
                addIcon,
                successIcon
        };
    }

    private void notifyAdd() {
        if(addListener!=null) addListener.onCallback();
    }

    private void notifyRemove() {
        if(removeListener!=null) removeListener.onFollowsAction();
    }

    @Override
    public void setFollowsEnabled(boolean enabled) {
        if (enabled) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowsLoaded() {
        // Acts exactly like showFollows, doing nothing when already in the follows state.
        if (setState(STATE_FOLLOWS)) {
            showAddedState();
        }
    }

    @Override
    public void showFollows() {
        if (setState(STATE_FOLLOWS)) {
            showAddedState();
        }
    }

    @Override
    public void hideFollows() {
        // From the disabled state, this is the first move that shows the add icon and enables
        // clicks.
        if (setState(STATE_ADD_FOLLOW)) {
            showAddState();
        }
    }

    /**
     * Returns true only on a real change, so repeated calls skip relabelling.
     */
    private boolean setState(int newState) {
        if (state != newState) {
            state = newState;
            return true;
        }
        return false;
    }

    private void showAddState() {
        setLabelAndDescription(R.string.add_to_my_radio, R.string.follow_add_button_content_description);
        showOnly(addIcon);
        enableClick();
    }

    private void showAddedState() {

        setLabelAndDescription(R.string.added_to_my_radio, R.string.follow_remove_button_content_description);
        showOnly(successIcon);
        enableClick();
    }

    /**
     * Sets the label text and its spoken description together so both match the state, and resets
     * the text colour each time.
     */
    private void setLabelAndDescription(final int stringRes, final int descriptionStringRes) {
        label.setVisibility(View.VISIBLE);
        label.setText(stringRes);
        label.setContentDescription(label.getResources().getString(descriptionStringRes));
        label.setTextColor(label.getResources().getColor(R.color.h3_text));
    }

    /**
     * Matches by reference: the given icon becomes VISIBLE and the other GONE.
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

    private void enableClick() {
        container.setClickable(true);
    }

    @Override
    public void setFollowsCallback(final FollowsCallback listener) {
        addListener = listener;
    }

    @Override
    public void setFollowsActionListener(final FollowsActionListener listener) {
        removeListener = listener;
    }

    /**
     * Routes by the current state: add-follow notifies the add callback, follows notifies the
     * remove listener, and disabled does nothing. Missing listeners are skipped.
     */
    private void dispatchClick() {
        switch (state) {
            case STATE_ADD_FOLLOW:
                notifyAdd();
                break;
            case STATE_FOLLOWS:
                notifyRemove();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        dispatchClick();
    }

}
