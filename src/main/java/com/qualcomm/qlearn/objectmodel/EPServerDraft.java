package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * EPServerDraft corresponds to the EPServerDraft table in the database, which holds information about a
 * server draft.
 *
 */
public class EPServerDraft {
	
	public int primaryKey; // database primary key; 0 until the record is inserted
	public String personID;
	public String identifier; // draftID
	public String subtype;
	public String subtypeID;
	public String type;
	public String typeID;
	public Date draftDate;
    public String title;
    public String message;

    // ////////////////////////////////////////////////////////////////////////////
	// these calls refer to the record in the database that maps to json passed in;
	// all attributes are updated
	// ////////////////////////////////////////////////////////////////////////////
	
	public static EPServerDraft serverDraftWithJSONObject(JSONObject jsonObj) {
		String identifier;
		EPServerDraft result = null;
		
		// without a draftID nothing is stored
		try {
			identifier = jsonObj.getString("draftID");
		} catch (JSONException jsonException) {
			return result;
		}
		
		//
		// get EPServerDraft record by mapping draftID to identifier attribute
		//

		EPDBHelper helper = EPApplication.dbHelper();
		// The lookup is by the draftID string, so an existing record is updated in place and keeps
		// fields the JSON omits.
		result = helper.getServerDraftForIdentifier(identifier);
		if (result == null) {
			result = new EPServerDraft();
			result.identifier = identifier;
		}
		
		//
		// update fields from json object
		//

        try {
            // With no "data" key, title and message keep their stored values. When "data" is an
            // object, only the keys it contains overwrite. When it is a string, only message is
            // set and title is kept. Any other value, such as JSON null or a number, clears both.
            if (jsonObj.has("data")) {
                // json object or plain string
                if (jsonObj.get("data") instanceof JSONObject) {
                    JSONObject data = jsonObj.getJSONObject("data");
                    if (data.has("title")) {
                        result.title = data.getString("title");
                    }
                    if (data.has("message")) {
                        result.message = data.getString("message");
                    }
                } else if (jsonObj.get("data") instanceof String) {
                    result.message = jsonObj.getString("data");
                } else {
                    result.title = null;
                    result.message = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		try {
			// The key is lowercase "draftdate". Parse or lookup failures leave the stored date
			// unchanged.
			result.draftDate = formatter.parse(jsonObj.getString("draftdate"));
		} catch (ParseException parseException) {
		} catch (JSONException e) {}

		try {
			result.personID = jsonObj.getString("personID");
		} catch (JSONException e) {}

		try {
			result.type = jsonObj.getString("type");
		} catch (JSONException e) {}

		try {
			result.typeID = jsonObj.getString("typeID");
		} catch (JSONException e) {}

		try {
			result.subtype = jsonObj.getString("subtype");
		} catch (JSONException e) {}

		try {
			result.subtypeID = jsonObj.getString("subtypeID");
		} catch (JSONException e) {}
		
		// if record already exists in db, update; otherwise insert
		
		if (0 < result.primaryKey) {
			helper.updateServerDraft(result);
		} else {
			// Re-read after insert so the returned object has its assigned primary key.
			helper.insertServerDraft(result);
			
			// in this case, get the one that was just inserted
			result = helper.getServerDraftForIdentifier(identifier);
		}
		
		return result;		
	}
	
}
