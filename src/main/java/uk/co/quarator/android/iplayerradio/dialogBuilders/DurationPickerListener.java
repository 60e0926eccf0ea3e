/*
 * Callback that receives the integer a picker dialog reports when OK is pressed.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

public interface DurationPickerListener {

    public void onPickedValue(int value);
    
}
