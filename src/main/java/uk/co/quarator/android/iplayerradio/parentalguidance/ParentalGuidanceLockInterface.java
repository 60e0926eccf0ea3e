package uk.co.quarator.android.iplayerradio.parentalguidance;

public interface ParentalGuidanceLockInterface {
}
