// Stand-in for Google Play in-app billing (IabHelper and its types): the result of a billing operation.
package com.syverio.client.google.impl.util.google;

public class IabResult {
    private final int response;
    private final String message;

    /** response 0 is success; any other value is a failure. */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
