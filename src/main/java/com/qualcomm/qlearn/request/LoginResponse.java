/*
 * Holds a login reply; parseJson, run by the base constructor, reads person ID, request token and
 * tenant, and a missing key becomes an internal failure.
 */
package com.qualcomm.qlearn.request;

import com.qualcomm.qlearn.service.ResponseCode;

import org.json.JSONObject;

public class LoginResponse extends Response {
	/**
	 * No initializers: parseJson fills these during the superclass constructor, and an initializer
	 * would run afterwards and wipe them.
	 */
	String personId,requestToken,tenant;
	
	public LoginResponse(String response) {
		super(response);		
	}
	
	public LoginResponse(ResponseCode errorcode){
		super(errorcode);
	}  

	@Override
	protected void parseJson(String response) throws Exception{
		JSONObject jsonResponse = new JSONObject(response);
		personId = jsonResponse.getString("personID");
		requestToken = jsonResponse.getString("requestToken");
		tenant = jsonResponse.getString("tenant");
		
	}

	public String getPersonId() {
		return personId;
	}

	public String getRequestToken() {
		return requestToken;
	}
	

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}


}
