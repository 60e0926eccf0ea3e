/*
 * Holds a playback state code, position and speed and passes all three to
 * PlaybackStateCompat.Builder.setState in applyTo; instances come from create through a static
 * factory or from the public constructor.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * A wrapper class for {@link PlaybackStateCompat.Builder}.
 */
public class PlaybackStateBuilder {
    private static PlaybackStateFactory factory = new PlaybackStateFactory();

    public static PlaybackStateBuilder create() {
        return factory.create();
    }

    private int state;
    private long position;
    private float speed;

    /**
     * Defaults are state 0 (PlaybackStateCompat.STATE_NONE), position 0 and normal speed 1.0.
     */
    public PlaybackStateBuilder() {
        this.state = 0;
        this.position = 0l;
        this.speed = 1.0f;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void applyTo(PlaybackStateCompat.Builder builder) {
        builder.setState(state, position, speed);
    }

    public static class PlaybackStateFactory {
        public PlaybackStateBuilder create() {
            return new PlaybackStateBuilder();
        }
    }
}
