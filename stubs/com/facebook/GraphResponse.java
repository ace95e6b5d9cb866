// Stand-in for the Facebook SDK's GraphResponse: an empty answer that carries no JSON.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	GraphResponse() {
	}

	/** Always null: no request here reaches the Graph API. */
	public JSONObject getJSONObject() {
		return null;
	}
}
