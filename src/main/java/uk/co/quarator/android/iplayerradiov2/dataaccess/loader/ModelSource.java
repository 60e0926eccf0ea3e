package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;

/**
 * <p>A ModelSource is used to load a particular piece of data,
 * usually a model.</p>
 * 
 * <p>load() is called on a background thread.</p>
 */
public interface ModelSource<T>
{
	/**
	 * 
	 * Loads the data and transforms it into a model object.  
	 * This is run on a worker background thread.
	 * @return The model.
	 * @throws BaseDataException if the data cannot be loaded.
	 */
	T load() throws BaseDataException;
}
