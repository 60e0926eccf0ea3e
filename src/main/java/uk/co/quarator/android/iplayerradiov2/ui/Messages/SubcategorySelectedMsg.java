/*
 * Message marked SerializableMessage that carries a category id, the category's name and a
 * subcategory name. All three are final strings that are set once and read back through getters.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public class SubcategorySelectedMsg extends BaseMessage implements SerializableMessage {

	private final String categoryName;
	private final String subcategoryName;
	private final String categoryId;

	/**
	 * The id comes first, then the two names; because all three are Strings, swapping arguments
	 * still compiles but mislabels the message.
	 */
	public SubcategorySelectedMsg(String categoryId, String categoryName, String subcategoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.subcategoryName = subcategoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getSubcategoryName() {
		return subcategoryName;
	}
}
