/*
 * View contract for a control strip. It reports text edits, a toggle state and dismissal to three
 * separate nested listener types, and the presenter can mark it busy.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface ControlsView {
    void setTextListener(TextListener textListener);
    void setToggleListener(ToggleListener toggleListener);
    void setBusy(boolean busy);
    void setDismissListener(DismissListener dismissListener);

    public interface ToggleListener {
        void onToggled(boolean on);
    }

    public interface TextListener {
        void onTextChanged(String text);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
