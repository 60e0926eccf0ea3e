/*
 * Payload-free bus message; the fragment logs it as a sign-in click.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class SignInMessage extends BaseMessage{
}
