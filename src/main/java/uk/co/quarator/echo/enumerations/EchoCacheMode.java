package uk.co.quarator.echo.enumerations;

/**
 * Enumerated list which controls what message types will be cached before being
 * transmitted.
 * 
 * For reference on what modes map to what raw message transmission, refer to
 * the Message delegate library(s) as each may operate differently.
 */
public enum EchoCacheMode {

	/**
	 * This option will result in all messages being cached for outbound
	 * consumption.
	 * 
	 * Note: This includes Life Cycle, User action and AV messaging.
	 */
	OFFLINE("offline"),

	/**
	 * This option will cause messages to be cached up to the point that all the
	 * currently active delegates can handle. (Sent if possible or cached for
	 * later).
	 */
	ALL("all"),

	/**
	 * This option will cause all messages <i>except</i> AV messages (play,
	 * stop, pause etc) to be immediately transmitted.
	 */
	NON_AV("non-av");

	/**
	 * Lowercase reporting value. fromString matches against it, so changing it changes which
	 * inputs are accepted.
	 */
	private final String stringValue;

	EchoCacheMode(String toString) {
		stringValue = toString;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	/**
	 * This utility method is used to map from a string value to a enum of this
	 * type.
	 * 
	 * The string value (case-insensitive) is mapped to the list of enumerated
	 * values and the respective entry is returned if it exists.
	 * 
	 * @param valueStr
	 *            The string value to be mapped.
	 * @return The requested enumerated value, if it exists.
	 */
	public static EchoCacheMode fromString(String valueStr) {
		// The loop does not stop at a match. Because the values are distinct, at most one entry
		// can match.
		EchoCacheMode retVal = null;

		if (valueStr != null) {
			for (EchoCacheMode type : EchoCacheMode.values()) {
				if (valueStr.equalsIgnoreCase(type.stringValue)) {
					retVal = type;
				}
			}

			if (retVal == null) {
				// Unknown strings throw rather than returning null, so a caller never receives
				// null from this method.
				throw new IllegalArgumentException("Provided string does not map to enum type.");
			}
		} else {
			// Null is rejected with an explicit NullPointerException instead of being treated as
			// an unknown value.
			throw new NullPointerException("Cannot map null to Enum type.");
		}

		return retVal;
	}
}
