package uk.co.quarator.android.iplayerradio.parentalguidance;

/**
 * A screen that can ask for the parental guidance PIN (LockActivity) before it goes on; the
 * request code tells it what to do once the PIN is given.
 */
public interface ParentalGuidanceLockInterface {
    void showParentalGuidanceLock(int requestCode);
}
