/*
 * An immutable id, title and page URL, set once in the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.model;

/**
 * The full-screen promotion named in the config, with the URL of the page that shows it.
 * {@link #NULL} stands for no promotion.
 */
public final class FullScreenPromotionPage {

	/**
	 * The class does not override equals, so a page is the no-promotion value only when it is this
	 * very instance. All three of its fields are empty strings.
	 */
	public static final FullScreenPromotionPage NULL = new FullScreenPromotionPage("", "", "");

	private final String id;
	private final String title;
	private final String pageUrl;

	public FullScreenPromotionPage(final String id, final String title, final String pageUrl) {
		this.id = id;
		this.title = title;
		this.pageUrl = pageUrl;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPageUrl() {
		return pageUrl;
	}
}
