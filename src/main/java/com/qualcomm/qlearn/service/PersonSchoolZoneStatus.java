/*
 * Holds one person's activation status, an optional date, and the person record looked up from the
 * local database by id. PersonStatusDeserializer builds an instance from a JSON object with
 * "personID", "status" and an optional "date", and setting the id triggers the database lookup.
 */
package com.qualcomm.qlearn.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonSchoolZoneStatus {
    private boolean isActivated = false;
    private String personId;
    private EPPerson person;
    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public EPPerson getPerson(){
        return person;
    }

    /**
     * Resolves the person from the database each time the id is set, so getPerson reflects the
     * latest lookup and not a value parsed from JSON.
     */
    public void setPersonId(String personId){
        this.personId = personId;
        this.person = EPApplication.dbHelper().getPersonForIdentifier(personId);
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public static class PersonStatusDeserializer implements JsonDeserializer<PersonSchoolZoneStatus> {
        @Override
        public PersonSchoolZoneStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonObject jsonObject = (JsonObject) jsonElement;

            PersonSchoolZoneStatus person = new PersonSchoolZoneStatus();
            // "personID" and "status" are required: when either key is absent, get returns null
            // and the call that follows fails.
            person.setPersonId(jsonObject.get("personID").getAsString());
            JsonElement dateElement = jsonObject.get("date");
            if(dateElement != null && dateElement.isJsonPrimitive()) {
                String dateStr = jsonObject.get("date").getAsString();
                // The Z pattern expects a numeric offset such as +0000. Text that does not parse
                // is printed and leaves the date null.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                try{
                    Date date = format.parse(dateStr);
                    person.setDate(date);
                }catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Compared ignoring case, so "Activated" also counts as true; any other status gives
            // false.
            boolean isActivated = jsonObject.get("status").getAsString().equalsIgnoreCase("activated");
            person.setActivated(isActivated);
            return person;
        }
    }
}
