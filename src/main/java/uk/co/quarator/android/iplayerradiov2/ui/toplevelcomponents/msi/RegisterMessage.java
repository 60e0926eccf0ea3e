/*
 * Payload-free bus message; the fragment logs it as a register click.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class RegisterMessage extends BaseMessage {

}
