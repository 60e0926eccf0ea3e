/*
 * Builds Link values of three kinds: a plain link, a link with an optional title, and an empty
 * link that reports itself invalid.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class LinkFactory {
	
	private static final String TAG = LinkFactory.class.getCanonicalName();
	
	public interface Link {
		boolean isValid();
		String getUrl();
		boolean hasTitle();
		String getTitle();
	}
	
	public static Link createLink(final String url) {
		return new Link() {
			
			@Override
			public boolean isValid() {
				return true;
			}
			
			@Override
			public boolean hasTitle() {
				// Plain links never carry a title, so getTitle returns an empty string.
				return false;
			}
			
			@Override
			public String getUrl() {
				return url;
			}
			
			@Override
			public String getTitle() {
				return "";
			}
		};
	}
	
	public static Link createLinkWithTitle(final String url, final String title) {
		return new Link() {
			
			@Override
			public boolean isValid() {
				return true;
			}
			
			@Override
			public boolean hasTitle() {
				// A null or empty title counts as no title, though getTitle still returns the
				// title exactly as it was given.
				return title != null && !title.isEmpty();
			}
			
			@Override
			public String getUrl() {
				return url;
			}
			
			@Override
			public String getTitle() {
				return title;
			}
		};
	}
	
	/**
	 * Invalid placeholder link; reading its URL or title logs an error and returns an empty string
	 * instead of throwing.
	 */
	public static Link createEmptyLink() {
		return new Link() {
			
			@Override
			public boolean isValid() {
				return false;
			}
			
			@Override
			public boolean hasTitle() {
				return false;
			}
			
			@Override
			public String getUrl() {
				Logger.error(TAG, "Trying to call getReferrerUrl() but page has no referrer");
				return "";
			}
			
			@Override
			public String getTitle() {
				Logger.error(TAG, "Trying to call getInvalidLinkUrl() but page has no referrer");
				return "";
			}
		};
	}
	
}
