package uk.co.quarator.android.iplayerradio.model;

/**
 * An episode extension specifically for clips
 */
public class Clip extends Episode {
}
