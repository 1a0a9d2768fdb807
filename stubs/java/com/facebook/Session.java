// Stand-in for the Facebook SDK 3.x Session (sign-in). Opening a session for reading shows a small
// sign-in dialog on the activity (name, e-mail, optional city); OK opens it with a made-up token for
// that user, Cancel closes it with CLOSED_LOGIN_FAILED and a FacebookOperationCanceledException. The
// last opened session is kept in memory as the token cache.
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * The audience is ignored in this stub, unlike the SDK, where it sets who can see what the
		 * app posts.
		 */
		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		/**
		 * The request code is ignored in this stub; the SDK uses it for the result of the
		 * permission activity it starts.
		 */
		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	private static Session activeSession, cachedSession;
	JSONObject user;
	private String accessToken;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		if (cachedSession != null)
			activeSession = cachedSession;
		return cachedSession;
	}

	public void openForRead(final OpenRequest request) {
		Activity activity = request.activity;
		final EditText name = field(activity, "Name"), email = field(activity, "E-mail"), city = field(activity, "City (optional)");
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(name);
		form.addView(email);
		form.addView(city);
		new AlertDialog.Builder(activity).setTitle("Log in with Facebook").setView(form).setCancelable(false)
				.setPositiveButton("OK", (dialog, which) -> {
					open(name.getText().toString().trim(), email.getText().toString().trim(), city.getText().toString().trim());
					change(SessionState.OPENED, request.callback, null);
				})
				.setNegativeButton("Cancel", (dialog, which) -> change(SessionState.CLOSED_LOGIN_FAILED, request.callback,
						new FacebookOperationCanceledException("Log in attempt aborted.")))
				.show();
	}

	private static EditText field(Activity activity, String hint) {
		EditText field = new EditText(activity);
		field.setHint(hint);
		field.setSingleLine();
		return field;
	}

	private void open(String name, String email, String city) {
		String[] names = name.split(" ", 2);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", String.valueOf(email.toLowerCase().hashCode() & 0x7fffffff));
		map.put("name", name);
		map.put("first_name", names[0]);
		map.put("last_name", names.length > 1 ? names[1] : "");
		map.put("email", email);
		if (city.length() > 0)
			map.put("location", new JSONObject(Collections.singletonMap("name", city)));
		user = new JSONObject(map);
		accessToken = UUID.randomUUID().toString();
	}

	private void change(SessionState newState, StatusCallback callback, Exception exception) {
		state = newState;
		if (isOpened())
			cachedSession = this;
		if (callback != null)
			callback.call(this, newState, exception);
	}

	/**
	 * Grants the permissions at once and shows no dialog, unlike the SDK, which asks the user
	 * first.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		permissions.addAll(request.permissions);
		change(SessionState.OPENED_TOKEN_UPDATED, request.callback, null);
	}

	/**
	 * Always false in this stub, since sign-in starts no activity; the SDK's version reads the
	 * login result and returns true when it handled it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}
}
