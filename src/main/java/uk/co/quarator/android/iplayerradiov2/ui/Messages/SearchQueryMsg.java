/*
 * Carries a query string that is fixed at construction; getQuery returns it unchanged, whether it
 * is empty or null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class SearchQueryMsg extends BaseMessage {

	private String query;

	public SearchQueryMsg(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

}
