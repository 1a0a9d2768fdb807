// Stand-in for the Facebook SDK 3.x GraphUser: the signed-in user as the "me" request answers it
// (id, name, first_name, last_name, email and, when given, location {"name": city}).
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}
}
