/*
 * Holds an internal error made of a type, a code and a message, and converts it into an HSSError.
 * The HSSError type comes from a fixed mapping, and the code and message pass through unchanged
 * except for null input and type 5.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;

/**
 * Error Details Class
 * @hide
 */
class ErrorDetails {
	public int type;
	public int code;
	public String message;

	public ErrorDetails(int type, int code, String message) {
		this.type = type;
		this.code = code;
		this.message = message;
	}
	
	// Maps the internal error type to the corresponding HSSError type
	public static HSSError toListenerCode(ErrorDetails ed) {
		// Null input yields type 8 with code 0 and a null message; type 8 is also the result for
		// any unknown type.
		if (ed == null) {
			return new HSSError(8, 0, null);
		}
		switch (ed.type) {
		case 0:
			 return new HSSError(6, ed.code, ed.message);
		case 1:
			return new HSSError(1, ed.code, ed.message);
		case 2:
			return new HSSError(2, ed.code, ed.message);
		case 3:
			return new HSSError(3, ed.code, ed.message);
		case 4:
			return new HSSError(8, ed.code, ed.message);
		case 5:
			// Type 5 drops the code and message, and only its code picks the result; for example,
			// code 2 gives HSSError(4, 0, null).
			switch (ed.code) {
			case 1:
				return new HSSError(5, 0, null);
			case 2:
				return new HSSError(4, 0, null);
			default:
				return new HSSError(6, 0, null);
			}
		default:
			return new HSSError(8, ed.code, ed.message);
		}
	}
}
