/*
 * Carries one text string, given at construction and read back unchanged through getText, as a
 * BaseMessage.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class TaggedMessage extends BaseMessage {

    private String text;

    public TaggedMessage(String s) {
        this.text = s;
    }

    public String getText() {
        return text;
    }

}
