/*
 * The top line holds one text; the bottom line holds a primary and a secondary text, and the
 * secondary text can be cleared on its own.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

/**
 * Two lines of track text in the player, shown, hidden or faded in.
 */
public interface PacTrackContainerView {

    void setTopText(String text);

    void setBottomTextPrimary(String text);

    void setBottomTextSecondary(String text);

    void clearSecondaryText();

    void clearExtra();

    void show();

    void hide();

    /**
     * Empties both lines and hides the view.
     */
    void reset();

    void fadeIn();
}
