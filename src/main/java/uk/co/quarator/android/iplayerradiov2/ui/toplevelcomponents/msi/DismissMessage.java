/*
 * Bus message carrying the credit count that the fragment reports as credits_used when the prompt
 * is dismissed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class DismissMessage extends BaseMessage {
    
    private final int credits;

    public DismissMessage(int credits) {
        this.credits = credits;
    }

    public int getCredits() {
        return credits;
    }
}
