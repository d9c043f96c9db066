package com.qualcomm.qlearn.request;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends Request {
	String userName;
	String password;
	String deviceId;

	public LoginRequest(String userName, String password, String deviceId) {
		super();
		this.userName = userName;
		this.password = password;
		this.deviceId = deviceId;
	}

	/**
	 * The form fields of the login POST, with the server's spelling ("deviceID"). A new mutable
	 * map is built on each call; EduAuthenticationService replaces its contents in place.
	 */
	@Override
	public Map<String, String> getPayload() {
		Map<String,String> payload = new HashMap<String,String>();
		payload.put("username", userName);
		payload.put("password", password);
		payload.put("deviceID", deviceId);
		return payload;
	}

}
