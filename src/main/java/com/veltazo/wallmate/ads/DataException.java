/*
 * Checked exception that carries an optional message and no cause.
 */
package com.veltazo.wallmate.ads;

public class DataException extends Exception {

	public DataException() {
		super();
	}
	public DataException(String message) {
		super(message);
	}

}
