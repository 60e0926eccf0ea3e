/*
 * Applies the alarm volume in two layers. It sets the system music stream to a fraction of its
 * maximum, then fades the player volume from 0 to 1 over 10,000 ms with a ValueAnimator.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import android.animation.ValueAnimator;

import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;

public class VolumeRamp implements VolumeTarget {

    private PlaybackService playbackService;

    public VolumeRamp(final PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    @Override
    public void setVolume(float volume) {
        final int maxMusicStreamVolume = playbackService.getMaxMusicStreamVolume();
        int musicVolume = (int) (maxMusicStreamVolume * volume);

        // Truncation can give 0 for small fractions: a maximum of 15 at 0.05 yields 0, which is
        // raised to 1. Only a volume of 0 or below leaves the stream at 0.
        if (volume > 0) {
            musicVolume = Math.max(1, musicVolume);
        }

        playbackService.setMusicStreamVolume(musicVolume);
        // The player starts muted so the animation fades in from silence.
        playbackService.setMediaPlayerVolume(0.0f);

        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float appVolume = (float) valueAnimator.getAnimatedValue();
                playbackService.setMediaPlayerVolume(appVolume);
            }
        });

        animator.setDuration(10000);
        animator.start();
    }

    public void setPlaybackService(final PlaybackService playbackService) {
        this.playbackService = playbackService;
    }
}
