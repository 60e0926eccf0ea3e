package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when all local radio stations are asked for.
 */
public final class SeeAllLocalRadioMessage extends BaseMessage {}
