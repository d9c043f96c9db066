/*
 * Builds the API host name and base URL from the stored "serviceEnvironment" setting, which falls
 * back to "prod" when unset.
 */
package com.qualcomm.qlearn.helper;

public class EPServiceLookup {

	public static String getApiHostForService(final String service) {
		// Any other value is embedded, so "qa" gives "api.qa.service.example".
		return service.equals("local") ? "api.local" : service.equals("prod") ? "api.service.example" : "api." + service + ".service.example";
	}
	
	public static String getEecHost() {
		final String serviceEnv = EPUserDefaults.getString("serviceEnvironment");
		return getApiHostForService(serviceEnv);
	}
	
	public static String getEecUrl() {
        // Only the "local" environment uses plain http.
        final Boolean secure = !EPUserDefaults
                .getString("serviceEnvironment").equals("local");
		return "http" + (secure ? "s" : "" ) + "://" + getEecHost();
	}
}
