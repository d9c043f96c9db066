/*
 * Maps each remote command to the string key that toEnum matches.
 */
package com.fenrirel.edu.managementagent;

public enum RemoteCommand {
	REMOTE_LOCK("lock"), RESET_PASSWORD("passwordreset"), REMOTE_WIPE("erase"), FORCE_SCHOOL_MODE("force"), REVOKE_POLICIES_ALL(
			"revoke_ALL"), REVOKE_POLICIES("revoke"), ENABLE_UPGRADE("enable_upgrade"), DISABLE_UPGRADE(
			"disable_upgrade"), ENABLE_PLAYSTORE("enable_playstore"), DISABLE_PLAYSTORE("disable_playstore"), FORCE_SCHOOL_MODE_REVOKE(
			"force_revoke"), ANALYTICS_PUSH("analytics");

	String value;

	RemoteCommand(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Matching ignores case, so "REVOKE_all" returns REVOKE_POLICIES_ALL. A null or unknown string
	 * returns null, and a setValue call changes what that constant matches.
	 */
	public static RemoteCommand toEnum(String str) {
		for (RemoteCommand val : RemoteCommand.values()) {
			if (val.getValue().equalsIgnoreCase(str))
				return val;
		}
		return null;
	}
}
