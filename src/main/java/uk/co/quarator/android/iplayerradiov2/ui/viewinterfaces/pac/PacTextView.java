package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

/**
 * Top text and a two-part bottom text, each shown or hidden on its own.
 */
public interface PacTextView {

    void showTextTop();

    void dimText();

    void undimText();

    void hideTextBottom();

    void setTopText(String topText);

    void setBottomTextPrimary(String bottomTextPrimary);

    void setBottomTextSecondary(String bottomTextSecondary);
}
