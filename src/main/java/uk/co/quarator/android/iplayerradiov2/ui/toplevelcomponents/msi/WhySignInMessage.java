/*
 * Payload-free bus message; the fragment opens the policy's sign-in URL on it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class WhySignInMessage extends BaseMessage {

}
