package uk.co.quarator.android.iplayerradio.dataaccess;

/**
 * Implemented by components that need to know when the ModelProvider is ready to use.
 */
public interface ModelProviderAware {
	
	
	/**
	 * Called once the ModelProvider has been bound.
	 */
	void onModelProviderBound();
	
}
