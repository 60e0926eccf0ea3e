/*
 * Message marked SerializableMessage that names a brand by its BrandId, together with a title for
 * display. Both fields are final and set once in the constructor, and the class is not final, so
 * it can be extended.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public class ShowHighlightsBrandMsg extends BaseMessage implements SerializableMessage {

	private final BrandId brandId;
	private final String brandTitle;

	public ShowHighlightsBrandMsg(BrandId brandId, String brandTitle) {
		this.brandId = brandId;
		this.brandTitle = brandTitle;
	}

	public BrandId getBrandId() {
		return brandId;
	}

	public String getBrandTitle() {
		return brandTitle;
	}
}
