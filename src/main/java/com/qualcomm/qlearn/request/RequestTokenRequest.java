/*
 * Carries the person ID, device ID and request token that fetchNewToken posts as form fields to
 * the access-token endpoint; null fields go into the map as null values.
 */
package com.qualcomm.qlearn.request;

import java.util.HashMap;
import java.util.Map;

public class RequestTokenRequest extends Request {
	String deviceId;
	String personId;
	String requestToken;
	
	

	public RequestTokenRequest(String personId, String deviceId,String requestToken) {
		super();
		this.personId = personId;
		this.deviceId = deviceId;
		this.requestToken = requestToken;
	}



	@Override
	public Map<String, String> getPayload() {
		Map<String,String> payload = new HashMap<String,String>();
		payload.put("personID", personId);
		payload.put("deviceID", deviceId);
		payload.put("requestToken", requestToken);
		return payload;
	}

}
