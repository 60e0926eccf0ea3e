/*
 * Base for paged responses; hasNextPage is true only when pagination and its next link are both
 * present.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

public abstract class NitroResponse {
	
	public Pagination pagination;
	
	public boolean hasNextPage() {
		return
				pagination != null
				&&
				pagination.next != null;
	}
	
	public static final class Pagination {
		public PageLink next;
		
		public static class PageLink {
			public String href;
		}
	}
}
