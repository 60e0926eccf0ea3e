package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

/**
 * ModelLoadedListeners are called with the model result 
 * when a loader is successful.
 */
public interface ModelLoadedListener<T> {
	/**
	 * Called on the result thread with the loaded model, which may be null.
	 */
	public void onModelLoaded(T result);
}
