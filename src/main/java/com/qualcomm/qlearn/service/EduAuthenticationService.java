/*
 * Specializes sign-in for school zone devices. login encrypts the payload into a single field,
 * sends the modem ID as a header, reads any access token from the outer reply and decrypts the
 * inner reply into a LoginResponse. After sign-in it starts the policy, analytics and school-hour
 * services and may report a forced password change; during logout it stops and resets the policy
 * service and the service factory.
 */
package com.qualcomm.qlearn.service;

import com.fenrirel.edu.managementagent.EduUserManager;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.SecurityUtils;
import com.qualcomm.qlearn.request.LoginRequest;
import com.qualcomm.qlearn.request.LoginResponse;
import com.qualcomm.qlearn.request.Response;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class EduAuthenticationService extends AuthenticationService
{
    private static final String TAG = "EduAuthenticationService";

    @Override
    protected void notifyServer()
    {
        EduPolicyService.getInstance().stopServiceAndReset();
        eduServiceFactory.reset();
    }

    @Override
    protected LoginResponse login(String userName, String password)
    {
        EPLog.d(TAG, "School zone login");
        LoginRequest loginRequestObj = new LoginRequest(userName, password,deviceId);
        Map<String, String> payload = loginRequestObj.getPayload();

        HttpResponse httpResponse;

        EduUserManager userManager = eduServiceFactory.getUserManager();
        String modemId = userManager.getModemId();

        try
        {
            // The whole payload is serialized and encrypted first, then the map is cleared and
            // refilled, so only the cipher text is posted; any encryption error ends the login as
            // an internal failure.
            JSONObject json = new JSONObject(payload);
            String encryptedRequest = SecurityUtils.cipher(json.toString());
            payload.clear();
            payload.put("encryptedRequest", encryptedRequest);
        }
        catch (Exception ex)
        {
            EPLog.e(TAG, "Encryption fail " + ex.getMessage());
            return new LoginResponse(ResponseCode.INTERNAL_FAILURE);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("modemID", modemId);

        httpResponse = doHttpConnection(AppConstants.getApiBaseUrl()
                + AppConstants.URL_AUTH_LOGIN, payload, headers);

        LoginResponse loginResponse = null;

        // A null reply, which doHttpConnection returns after any exception, becomes an internal
        // failure.
        if (httpResponse == null || httpResponse.getStatusLine() == null) {
        	loginResponse = new LoginResponse(ResponseCode.INTERNAL_FAILURE);
        } else {
			String strResponse = getResponseStringFromResponse(httpResponse);
			// Runs on the outer reply before decryption, so a 201 body can set the security token
			// even when the inner reply is then rejected.
			strResponse = processTokenAndPermissions(httpResponse.getStatusLine().getStatusCode(),strResponse);
			SZLoginResponse szLoginResponse = new SZLoginResponse(strResponse);
			if (szLoginResponse.getErrorCode() != null) {
				EPLog.d(TAG,"Login Error Code: " + szLoginResponse.getErrorCode());
				loginResponse = new LoginResponse(szLoginResponse.getErrorCode());
			} else if (szLoginResponse.getEncryptedResponse() == null) {
				EPLog.d(TAG,"Login Response with empty encryted payload ");
				loginResponse = new LoginResponse(ResponseCode.INTERNAL_FAILURE);
			} else {
				// Decrypt it here to get personId, requesttoken,etc
				try {
					String decryptedPayload = SecurityUtils
							.decipher(szLoginResponse.getEncryptedResponse());
					// The decrypted text goes through the normal LoginResponse path, so an "error"
					// substring or a missing key still fails there.
					loginResponse = new LoginResponse(decryptedPayload);
				} catch (Exception e) {
					EPLog.d(TAG, "Decryption Fail " + e.getMessage());
					loginResponse = new LoginResponse(ResponseCode.INTERNAL_FAILURE);
				}
			}
		}
        return loginResponse;
    }

    @Override
    protected void postAuthentication()
    {
        // Base hook first, then the three services in this order.
        super.postAuthentication();
        EduPolicyService.getInstance().startService();
        eduServiceFactory.getAnalyticsService().startService();
        eduServiceFactory.getSchoolHourService().init();
    }

    @Override
    protected Integer enforcePolicyIfNecessary(String password, String userName)
    {
        // Returns a string resource ID when the policy manager reports an enforced password
        // change; authenticate forwards it to the callback.
        if (eduServiceFactory.getPolicyManager().enforcePasswordChange(password, userName))
        {
            return R.string.schoolzone_password_changed;
        }
        return null;
    }

    /**
     * Outer reply wrapper: parseJson keeps only the encryptedResponse field, and a missing key
     * becomes an internal failure through the base constructor.
     */
    class SZLoginResponse extends Response
    {
    	String encryptedResponse;
    	SZLoginResponse(String response) {
			super(response);
		}

		@Override
		protected void parseJson(String response) throws Exception {
			JSONObject jsonResponse = new JSONObject(response);
			encryptedResponse = jsonResponse.getString("encryptedResponse");
		}

		public String getEncryptedResponse() {
			return encryptedResponse;
		}
    }
}
