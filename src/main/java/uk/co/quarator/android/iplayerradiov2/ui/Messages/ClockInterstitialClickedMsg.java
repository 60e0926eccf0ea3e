package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Sent when the clock interstitial is asked for.
 */
public final class ClockInterstitialClickedMsg extends BaseMessage {}
