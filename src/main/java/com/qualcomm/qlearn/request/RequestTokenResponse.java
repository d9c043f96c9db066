package com.qualcomm.qlearn.request;

import org.json.JSONObject;

public class RequestTokenResponse extends Response {
	
	public RequestTokenResponse(String response) {
		super(response);		
	}
	
	

	/**
	 * Any well-formed JSON without "error" counts as success, and nothing is read from it.
	 */
	@Override
	protected void parseJson(String response) throws Exception {
		// Only checks that the response is valid JSON
		JSONObject jsonResponse = new JSONObject(response);
	}

}
