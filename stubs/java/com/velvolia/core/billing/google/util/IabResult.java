// Stand-in for the Play billing helper's result type (part of the IabHelper stand-in): a response code and a message.
package com.velvolia.core.billing.google.util;

/**
 * Response code 0 (IabHelper.BILLING_RESPONSE_RESULT_OK) is success, any other code a failure.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
