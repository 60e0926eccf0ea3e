package uk.co.quarator.android.iplayerradiov2.modelServices.util;

/**
 * This class is used to help determine the displayTitle (top) and
 * displaySubtitle (bottom) from a list of titles.
 */

public final class DisplayTitleHelper {
	/**
	 * Both stay empty when the titles are null or all empty.
	 */
	private String displayTitle = "";
	private String displaySubtitle = "";

	public DisplayTitleHelper(String[] titles) {
		if (titles != null)
			setupDisplayTitles(titles);
	}

	public void setupDisplayTitles(String[] titles) {
		String displayTitle = "";
		String displaySubtitle = "";

		// The first non-empty title becomes the title and the second the subtitle. Later titles
		// are appended with ", ", except those shaped like dd/dd/dddd, which are skipped.
		for (String title : titles) {
			if (title == null || title.length() <= 0)
				continue;
			if (displayTitle.length() == 0) {
				displayTitle = title;
			} else if (displaySubtitle.length() == 0) {
				displaySubtitle = title;
			} else {
				if (!title.matches("\\d{2}/\\d{2}/\\d{4}")) {
					displaySubtitle += ", " + title; // Subtitle could be made
														// of
														// more than 2 elements.
				}
			}
		}

		this.displayTitle = displayTitle;
		this.displaySubtitle = displaySubtitle;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public String getDisplaySubtitle() {
		return displaySubtitle;
	}
}
