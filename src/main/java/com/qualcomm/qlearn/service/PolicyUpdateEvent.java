/*
 * Holds a policy update event read from JSON by Gson: the event name, persona, mode, creation time
 * and a nested data block. The event name is matched, ignoring case, against the EventCategory
 * values, which tells callers whether the event concerns policy and whether it is a remote
 * command. The data block supplies the restriction or event id from which getEventRefreshKey picks
 * the key naming what to refresh.
 */
package com.qualcomm.qlearn.service;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenrirel.edu.managementagent.PolicyName;

public class PolicyUpdateEvent {

	@SerializedName("event")
	private String event;

	@SerializedName("persona")
	private String persona;

	@SerializedName("mode")
	private String mode;

	@SerializedName("event_created")
	private String eventTimestamp;

	public String getEventTimestamp() {
		return eventTimestamp;
	}

	public void setEventTimestamp(String eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
	}

	/**
	 * Filled from the JSON "data" object; as a non-static inner class each instance belongs to an
	 * enclosing event, and it also carries the fields of RemoteCommandEvent.
	 */
	public class Properties extends RemoteCommandEvent {
		@SerializedName("restriction")
		private String restriction;

		@SerializedName("eventID")
		private String eventId;

		public String getRestriction() {
			return restriction;
		}

		public void setRestriction(String restriction) {
			this.restriction = restriction;
		}

		public String getEventId() {
			return eventId;
		}

		public void setEventId(String eventId) {
			this.eventId = eventId;
		}

		public PolicyName getPolicyName() {
			// A missing restriction gives null without calling PolicyName.toEnum.
			return restriction == null ? null : PolicyName.toEnum(restriction);
		}
	}

	@SerializedName("data")
	private Properties properties;

	/**
	 * @return the event
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * @param event the event to set
	 */
	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * @return the persona
	 */
	public String getPersona() {
		return persona;
	}

	/**
	 * @param persona the persona to set
	 */
	public void setPersona(String persona) {
		this.persona = persona;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return the data
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @param properties the data to set
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public EventCategory getEventCategory() {
		return EventCategory.toEnum(event);
	}

	public boolean isPolicyEvent() {
		// True for any of the four categories, remote commands included.
		return getEventCategory() != null;
	}

	public boolean isRemoteCommand() {
		return EventCategory.REMOTE_COMMAND.equals(getEventCategory());
	}

	public String getEventRefreshKey() {
		// Prefers a non-empty restriction, then a non-empty event id, else "ALL"; for example
		// restriction "" with eventId "42" gives "42", and no data block gives "ALL".
		String eventRefreshKey = "ALL";
		if (properties != null) {
			if (properties.restriction != null && !properties.restriction.isEmpty()) {
				eventRefreshKey = properties.restriction;
			} else if (properties.eventId != null && !properties.eventId.isEmpty()) {
				eventRefreshKey = properties.eventId;
			}
		}
		return eventRefreshKey;
	}

	public enum EventCategory {
		PERSONA_UPDATED("persona_updated"),
		PERSONA_MODE_UPDATED("personamode_updated"),
		PERSONA_EVENT_UPDATED("personaevent_updated"),
		REMOTE_COMMAND("persona_remotecommand"),
		;

		String value;

		EventCategory(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public static EventCategory toEnum(String value) {
			// Matching ignores case, so "Persona_Updated" gives PERSONA_UPDATED; an unknown or
			// null value falls through to null.
			for (EventCategory eventCategory : values()) {
				if (eventCategory.getValue().equalsIgnoreCase(value)) {
					return eventCategory;
				}
			}
			return null;
		}
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		// Serializes the whole event, data block included, under the JSON key names set by the
		// annotations.
		return gson.toJson(this);
	}
}
