/*
 * Immutable message that carries one CollectionId and is marked SerializableMessage; the id is
 * stored exactly as given, so a null passed in comes back from getCollectionId.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public final class CollectionSelectedMsg extends BaseMessage implements SerializableMessage {

	private final CollectionId collectionId;

	public CollectionSelectedMsg(CollectionId collectionId) {
		this.collectionId = collectionId;
	}

	public CollectionId getCollectionId() {
		return collectionId;
	}

}
