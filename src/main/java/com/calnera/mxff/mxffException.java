/*
 * Wraps a caught exception and prefixes its message to mark it as coming from the service
 * provider.
 */
package com.calnera.mxff;

public class mxffException extends Exception {

	public mxffException(Exception e) {
		super(e);
	}

	public String getMessage() {
		return("Exception thrown by the service provider: " + super.getMessage());
	}

}
