package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

/**
 * Contains basic data used to identify a Full Screen Promotion from the config.
 */
public final class FullScreenPromotion {
	/* The identifier for this full screen promotion. */
	public String id;

	/* The title of the promotion. */
	public String title;
}
