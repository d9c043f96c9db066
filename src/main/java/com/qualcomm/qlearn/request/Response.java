/*
 * Turns a raw reply into an error code, where null means success: a null string is a network
 * failure, any text containing "error" is a failure, and otherwise the subclass parses it, any
 * exception becoming an internal failure.
 */
package com.qualcomm.qlearn.request;

import com.qualcomm.qlearn.service.ResponseCode;

/*
 * Base class for every response. Provides a generic error code representation.
 */
public abstract class Response {
	ResponseCode errorCode;
	
	public Response(ResponseCode errorCode){
		this.errorCode = errorCode;
	}
	
	public Response(String response) {
	    if(response == null){
			errorCode = ResponseCode.NETWORK_FAILURE;
	    }
	    else if(response.contains("error")) {
		  errorCode = ResponseCode.FAILURE;
		  
		} else {
			try {
				parseJson(response);
			} catch (Exception e) {
				 errorCode = ResponseCode.INTERNAL_FAILURE;
			}
		}
	  }

	public ResponseCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ResponseCode errorCode) {
		this.errorCode = errorCode;
	}
	
	protected abstract void parseJson(String response) throws Exception;


}
