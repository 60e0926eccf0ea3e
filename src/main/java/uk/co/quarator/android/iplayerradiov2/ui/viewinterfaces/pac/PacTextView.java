package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

/**
 * Top text and a two-part bottom text, which can be dimmed, cleared and faded back in.
 */
public interface PacTextView {

    void fadeInIfCleared();

    void dimText();

    void undimText();

    void clearText();

    void setTopText(String topText);

    void setBottomTextPrimary(String bottomTextPrimary);

    void setBottomTextSecondary(String bottomTextSecondary);
}
