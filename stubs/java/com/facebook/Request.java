// Stand-in for the Facebook SDK 3.x Request (Graph API call). It answers locally: "me" with the user
// typed into the sign-in dialog, a post to "me/feed" with a new post id; without an open session it
// answers an error.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Collections;

import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static int postCount = 0;
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	final Callback callback;

	/**
	 * httpMethod is ignored here. Any path but "me" is answered as a post, unlike the SDK, which
	 * sends the given method.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, response -> callback.onCompleted((GraphUser) response.getGraphObject(), response));
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	Response respond() {
		if (session == null || !session.isOpened())
			return new Response(null, new FacebookRequestError("Session is not open"));
		if (graphPath.equals("me"))
			return new Response(new GraphUser(session.user), null);
		String id = session.user.optString("id") + "_" + (++postCount);
		Log.i("Facebook", "POST " + graphPath + " " + id + " " + parameters);
		return new Response(new GraphObject(new JSONObject(Collections.singletonMap("id", id))), null);
	}
}
