// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: tracks a share-dialog call. Without the
// Facebook app no native dialog is ever presented, so there is nothing to track.
package com.facebook;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
