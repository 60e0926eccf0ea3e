/*
 * Immutable value message: both strings are fixed at construction and read through getters, and it
 * also carries the SerializableMessage marker.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

/**
 * Message for a chosen category, with its id and its name.
 */
public final class CategorySelectedMsg extends BaseMessage implements SerializableMessage {

	private final String categoryId;

	private final String categoryName;

	/**
	 * Neither argument is checked, so null values pass unchanged to the getters.
	 */
	public CategorySelectedMsg(String categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
