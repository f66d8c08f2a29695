// Stand-in for Google Play billing (not rebuilt here): a billing call that failed.
package com.dortatec.FTWT4A.util;

public class IabException extends Exception {

	private IabResult mResult;

	public IabException(IabResult result) {
		super(result.toString());
		mResult = result;
	}

	public IabResult getResult() {
		return mResult;
	}
}
