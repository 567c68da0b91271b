package com.dranonor.muslim.billing;

/**
 * Carries the billing IabResult in response. The exception message is that result's message.
 */
public final class IabException extends Exception {
	IabResult response;

	private IabException(IabResult paramIabResult) {
		this(paramIabResult, null);
	}

	/**
	 * The public constructors take a response code and a message, with an optional cause.
	 */
	public IabException(int paramInt, String paramString) {
		this(new IabResult(paramInt, paramString));
	}

	private IabException(IabResult paramIabResult, Exception paramException) {
		super(paramIabResult.message, paramException);
		this.response = paramIabResult;
	}

	public IabException(int paramInt, String paramString,
			Exception paramException) {
		this(new IabResult(paramInt, paramString), paramException);
	}
}
