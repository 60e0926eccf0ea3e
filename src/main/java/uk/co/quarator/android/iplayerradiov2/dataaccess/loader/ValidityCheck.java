/*
 * Reports whether a pending load should continue; ALWAYS_VALID never stops one.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

public interface ValidityCheck {

	boolean isValid();
	ValidityCheck ALWAYS_VALID = new ValidityCheck() {

		@Override
		public boolean isValid() {
			return true;
		}
	};
}
