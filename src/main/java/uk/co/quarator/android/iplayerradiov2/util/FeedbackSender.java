package uk.co.quarator.android.iplayerradiov2.util;

import uk.co.quarator.android.iplayerradiov2.model.Feedback;

/**
 * Used to send feedback
 */
public interface FeedbackSender {
	/**
	 * Send the feedback
	 */
	void send();

	/**
	 * Set the feedback message on the sender instance
	 * @param feedback the message to send
	 */
	void setFeedback(Feedback feedback);
}
