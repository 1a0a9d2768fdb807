// Stand-in for the Facebook SDK 3.x WebDialog (feed and app-request dialogs). It shows a plain dialog
// with the post's name and description (or the request's message): OK completes with a new "post_id"
// (feed) or "request" id (requests); Cancel completes with a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String idKey, message;
		private OnCompleteListener listener;

		Builder(Context context, String idKey, String message) {
			this.context = context;
			this.idKey = idKey;
			this.message = message;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "post_id", parameters.getString("name") + "\n" + parameters.getString("description"));
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "request", parameters.getString("message"));
		}
	}

	private WebDialog(final Builder builder) {
		super(builder.context);
		setTitle("Facebook");
		setMessage(builder.message);
		setCancelable(false);
		setButton(BUTTON_POSITIVE, "OK", (DialogInterface dialog, int which) -> {
			Bundle values = new Bundle();
			// The id is the current time rather than one from Facebook, so two completions within
			// a millisecond get the same id.
			values.putString(builder.idKey, String.valueOf(System.currentTimeMillis()));
			if (builder.listener != null)
				builder.listener.onComplete(values, null);
		});
		setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface dialog, int which) -> {
			if (builder.listener != null)
				builder.listener.onComplete(null, new FacebookOperationCanceledException("User canceled"));
		});
	}
}
