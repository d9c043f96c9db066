/*
 * Gson-mapped persona policy: a type string, an auto-switching flag, the trigger events used for
 * auto switching, and the mode settings. The type is stored as raw text and turned into a
 * PersonaType on request.
 */
package com.fenrirel.edu.managementagent.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonaPolicy {

    @SerializedName("type")
    private String type;

    @SerializedName("auto_switching_enabled")
    private boolean autoSwitch;

    /**
     * valueOf needs the exact constant name, such as SCHOOLZONE; the lowercase form schoolzone
     * throws IllegalArgumentException and a null type throws NullPointerException, unlike toEnum.
     */
    private PersonaType getType() {
        return PersonaType.valueOf(this.type);
    }

    @SerializedName("autoswitchevents")
    private List<TriggerEvent> autoSwitchEvents;

    @SerializedName("modes")
    private Modes modes;

    public boolean isAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    public List<TriggerEvent> getAutoSwitchEvents() {
        return autoSwitchEvents;
    }

    public void setAutoSwitchEvents(List<TriggerEvent> autoSwitchEvents) {
        this.autoSwitchEvents = autoSwitchEvents;
    }

    public Modes getModes() {
        return modes;
    }

    public void setModes(Modes modes) {
        this.modes = modes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public enum PersonaType {
        SCHOOLZONE("schoolzone");

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        String value;

        PersonaType(String value) {
            this.value = value;

        }

        /**
         * Matches the JSON value case-insensitively, so SchoolZone gives SCHOOLZONE; no match,
         * including null, returns null.
         */
        public static PersonaType toEnum(String value) {
            for (PersonaType type : PersonaType.values()) {
                if (type.getValue().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }


}
