// Stand-in for Google Play billing (not rebuilt here): the result of a billing call.
package com.dortatec.FTWT4A.util;

public class IabResult {

	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int SERVICE_UNAVAILABLE = 2;

	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return mMessage + " (response " + mResponse + ")";
	}
}
