/*
 * Checked exception that carries an IabResult built from a response code and message; the result's
 * message also becomes the exception message.
 */
package com.dranonor.muslim.billing;

public final class IabException extends Exception {
	/**
	 * Keeps the whole result, including its response code, next to the exception.
	 */
	IabResult response;

	private IabException(IabResult result) {
		this(result, null);
	}

	public IabException(int responseCode, String message) {
		this(new IabResult(responseCode, message));
	}

	private IabException(IabResult result, Exception cause) {
		super(result.message, cause);
		this.response = result;
	}

	public IabException(int responseCode, String message,
			Exception cause) {
		this(new IabResult(responseCode, message), cause);
	}
}
