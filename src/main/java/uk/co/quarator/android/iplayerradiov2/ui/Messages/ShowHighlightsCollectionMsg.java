/*
 * Message marked SerializableMessage that names a collection by its CollectionId, together with a
 * title for display. Both fields are final and are read back exactly as given. The class is not
 * final.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public class ShowHighlightsCollectionMsg extends BaseMessage implements SerializableMessage {

	private final CollectionId collectionId;
	private final String collectionTitle;

	/**
	 * Id and title are stored independently, and nothing checks that the title belongs to the id.
	 */
	public ShowHighlightsCollectionMsg(CollectionId collectionId, String collectionTitle) {
		this.collectionId = collectionId;
		this.collectionTitle = collectionTitle;
	}

	public CollectionId getCollectionId() {
		return collectionId;
	}

	public String getCollectionTitle() {
		return collectionTitle;
	}
}
