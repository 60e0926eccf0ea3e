/*
 * Holds high and low variants of a value and selects one by Resolution for subclasses.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;

public class ResolutionGroup<T> {

	private T low;
	private T hi;

	protected T getAssetForResolution(Resolution res) {
		
		T asset = null;
		// A null res makes this switch throw NullPointerException. Any constant other than high or
		// low leaves asset null.
		switch (res) {
		case high:
			asset = hi;
			break;
		case low:
			asset = low;
			break;
		}

		return asset;
	}
	
	protected T getLow() {
		return low;
	}
	
	protected T getHi() {
		return hi;
	}
}
