/*
 * Base for request bodies: subclasses supply a string map, serialized as JSON on demand, and
 * headers default to none.
 */
package com.qualcomm.qlearn.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * Base abstract class for all the requests
 */
public abstract class  Request {

	public abstract Map<String,String> getPayload();
	
	public String getJsonString(){
		return new JSONObject(getPayload()).toString();
	}
	
	public Map<String,String> getHttpHeaders(){
		return new HashMap<String, String>();
	}
}
