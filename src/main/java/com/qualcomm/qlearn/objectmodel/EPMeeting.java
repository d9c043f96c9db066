/*
 * Upserts a meeting record parsed from JSON, keyed by its "identifier" string, and returns null
 * when that key is absent. An existing row is loaded first so its primary key picks update over
 * insert, and each optional key that is missing or of the wrong type leaves the stored value in
 * place. A new row is read back after insert so the caller gets it as stored.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EPMeeting {
    
    public int             primaryKey;
    
    public String          identifier;
    public String         studygroupID;
    public String            tool;
    public String         iconURL;
    public String         joinURL;
    public Integer         meetingID;
    
    public static EPMeeting meetingWithJSONObject(JSONObject jsonObj)
    {
        String                identifier = null;
        EPMeeting            meetingInfo  = null;
        
        try
        {
            identifier = jsonObj.getString("identifier");
        }
        catch (JSONException e)
        {
            return meetingInfo;
        }

        EPDBHelper        _dbHelper = EPApplication.dbHelper();
        
        // Reusing the stored meeting keeps its primary key and any fields this JSON leaves out.
        meetingInfo = _dbHelper.getMeetingForIdentifier(identifier);
        
        if (meetingInfo == null)
        {
            meetingInfo = new EPMeeting();
            meetingInfo.identifier = identifier;
        }

        try
        {
            meetingInfo.studygroupID = jsonObj.getString("studygroupID");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            meetingInfo.tool = jsonObj.getString("tool");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            meetingInfo.iconURL = jsonObj.getString("iconURL");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            meetingInfo.joinURL = jsonObj.getString("joinURL");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            // meetingID stays as stored when the key is absent or not an integer.
            meetingInfo.meetingID = jsonObj.getInt("meetingID");
        }
        catch (JSONException e)
        {
        }

        if (meetingInfo.primaryKey > 0)
        {
            _dbHelper.updateMeeting(meetingInfo);
        }
        else
        {
            _dbHelper.insertMeeting(meetingInfo);
            // Reading back returns the new row together with the primary key the insert created.
            meetingInfo = _dbHelper.getMeetingForIdentifier(identifier);
        }

        return meetingInfo;
    }
}
