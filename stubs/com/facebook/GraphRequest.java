// Stand-in for the Facebook SDK's GraphRequest (no Graph API here): every request answers with no data.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stores each request's token, path, parameters and HTTP method but never sends the request,
 * unlike the SDK, which calls the Graph API.
 */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters;
	private HttpMethod httpMethod;

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken,
			final GraphJSONObjectCallback callback) {
		Callback wrapper = null;
		if (callback != null) {
			wrapper = new Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					// This object is always null here, not the user's JSON.
					callback.onCompleted(response.getJSONObject(), response);
				}
			};
		}
		return new GraphRequest(accessToken, "me", wrapper);
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
			Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	/** Hands the callback (if any) an empty response on the calling thread, and returns it. */
	public GraphResponse executeAndWait() {
		GraphResponse response = new GraphResponse();
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}
}
