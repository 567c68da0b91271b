package com.dranonor.muslim.billing;

/**
 * Part of the in-app billing stand-in (see IabHelper): the response code and message of one
 * billing operation.
 */
public class IabResult {
    final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
