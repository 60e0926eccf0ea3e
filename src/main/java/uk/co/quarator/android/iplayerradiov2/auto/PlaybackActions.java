/*
 * Collects the standard transport actions as a bitmask and a list of custom jump-forward and
 * jump-back actions, then copies both onto a PlaybackStateCompat.Builder in applyTo. Instances
 * come only from create, which goes through a static PlaybackActionsFactory.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Building block class to create a dynamic playback actions for {@link PlaybackStateCompat}
 */
public class PlaybackActions {
    /**
     * Every create call goes through this shared factory instance.
     */
    private static PlaybackActionsFactory factory = new PlaybackActionsFactory();

    public static PlaybackActions create(Context context) {
        return factory.create(context);
    }

    /**
     * Starts at zero, so no standard action is offered until an enable method sets its bit.
     */
    private int actionsMask = 0;
    private List<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
    private Context context;

    private PlaybackActions(Context context) {
        this.context = context;
    }

    /**
     * Each enable method ORs in one flag, so calling it twice has the same effect as calling it
     * once.
     */
    public void enableStop() {
        actionsMask |= PlaybackStateCompat.ACTION_STOP;
    }

    public void enablePause() {
        actionsMask |= PlaybackStateCompat.ACTION_PAUSE;
    }

    public void enablePlay() {
        actionsMask |= PlaybackStateCompat.ACTION_PLAY;
    }

    public void enableSkipToNext() {
        actionsMask |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
    }

    public void enableSkipToPrevious() {
        actionsMask |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    }

    /**
     * Custom actions keep the order they were added in, and adding the same one twice stores two
     * entries.
     */
    public void addBackwardAction() {
        customActions.add(buildBackwardAction());
    }

    public void addForwardAction() {
        customActions.add(buildForwardAction());
    }

    /**
     * The action id strings passed here are how a receiver tells the two custom actions apart;
     * titles come from the context's resources.
     */
    private PlaybackStateCompat.CustomAction buildForwardAction() {
        String title = context.getResources().getString(R.string.incar_custom_action_forwards_fixed_duration_title);

        return new PlaybackStateCompat.CustomAction.Builder(
                "FORWARDS_FIXED_DURATION",
                title,
                R.drawable.ic_incar_jump_forward_20).build();
    }

    private PlaybackStateCompat.CustomAction buildBackwardAction() {
        String title = context.getResources().getString(R.string.incar_custom_action_backwards_fixed_duration_title);

        return new PlaybackStateCompat.CustomAction.Builder(
                "BACK_FIXED_DURATION",
                title,
                R.drawable.ic_incar_jump_back_20).build();
    }

    /**
     * The builder's actions are replaced by the mask, while custom actions are appended, so
     * applying twice to one builder adds each custom action again.
     */
    public void applyTo(PlaybackStateCompat.Builder builder) {
        builder.setActions(actionsMask);
        for (PlaybackStateCompat.CustomAction customAction : customActions) {
            builder.addCustomAction(customAction);
        }
    }

    public static class PlaybackActionsFactory {
        public PlaybackActions create(Context context) {
            return new PlaybackActions(context);
        }
    }
}
