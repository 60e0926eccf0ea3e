/*
 * Pairs the reduced volume used while ducked with the normal volume restored when focus returns.
 */
package uk.co.quarator.smpan.audio;

public final class AudioLevels {
    private final float duckVolume;
    private float volume;

    public AudioLevels(float duckVolume, float volume) {
        this.duckVolume = duckVolume;
        this.volume = volume;
    }

    public float getDuckVolume() {
        return duckVolume;
    }

    public float getVolume() {
        return volume;
    }
}
