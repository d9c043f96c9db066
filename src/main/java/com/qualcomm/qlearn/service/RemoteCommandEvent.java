package com.qualcomm.qlearn.service;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenrirel.edu.managementagent.RemoteCommand;

/**
 * Gson model of a remote command: the body posted to the remote command endpoint, and the "data"
 * part of a pushed persona_remotecommand event (PolicyUpdateEvent.Properties). The command travels
 * as its RemoteCommand value string ("force", "lock", ...) and is read back with toEnum, so an
 * unknown string gives a null command. Unset fields are left out of the JSON.
 */
public class RemoteCommandEvent {

	@SerializedName("command")
	private String command;

	@SerializedName("data")
	private Data data;

	@SerializedName("sectionID")
	private Integer sectionId;

	@SerializedName("personID")
	private String personId;

	public static class Data {
		@SerializedName("expires")
		private String expires;

		@SerializedName("password")
		private String password;

		public String getExpires() {
			return expires;
		}

		public void setExpires(String expires) {
			this.expires = expires;
		}

		public String getPassword() {
			return password;
		}
	}

	public RemoteCommand getRemoteCommand() {
		return RemoteCommand.toEnum(command);
	}

	public void setRemoteCommand(RemoteCommand remoteCommand) {
		this.command = remoteCommand.getValue();
	}

	/**
	 * Replaces any data already set with a new, empty one and returns it.
	 */
	public Data addData() {
		data = new Data();
		return data;
	}

	public Data getData() {
		return data;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
