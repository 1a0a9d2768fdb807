// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: the user cancelled a sign-in or dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
