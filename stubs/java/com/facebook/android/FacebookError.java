// Stand-in for the old Facebook Android SDK FacebookError (com.facebook.android), thrown by Util.parseJson.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
