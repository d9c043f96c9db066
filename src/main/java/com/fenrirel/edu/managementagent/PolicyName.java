/*
 * Names the four device-policy areas by the lowercase strings that toEnum matches.
 */
package com.fenrirel.edu.managementagent;

public enum PolicyName {
	BLUETOOTH("bluetooth"), CAMERA("camera"), USB("usb"), WIFI("wifi");
	String value;

	PolicyName(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Matching ignores case, so "WiFi" gives WIFI; no match or null returns null.
	 */
	public static PolicyName toEnum(String str) {
		for (PolicyName val : PolicyName.values()) {
			if (val.getValue().equalsIgnoreCase(str))
				return val;
		}
		return null;
	}
}
