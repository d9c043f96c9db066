/*
 * Stores one message from a conversation JSON object, keyed by messageID. The message text and its
 * ID come from the first entry of the "messages" array, while the creation time and the two people
 * come from the outer object. Sender and receiver are stored through EPPerson and linked by
 * primary key; the row is then updated or inserted and read back.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EPMessage {
    
    public int            primaryKey;
    public String        identifier;
    public int            senderPK;
    public int            receiverPK;
    public Date            created;
    public String        message;
    
    public static EPMessage messageWithJSONObject(JSONObject jsonObj)
    {
        String                identifier = null;
        EPMessage            message  = null;
        JSONObject            messageObject = null;
        
        try
        {
            // Only index 0 of "messages" is read; a missing or empty array, or an entry without
            // messageID, returns null and stores nothing.
            messageObject = jsonObj.getJSONArray("messages").getJSONObject(0);
            identifier = messageObject.getString("messageID");
        }
        catch (JSONException e)
        {
            return message;
        }

        EPDBHelper        _dbHelper = EPApplication.dbHelper();
        
        message = _dbHelper.getMessageForIdentifier(identifier);
        
        if (message == null)
        {
            message = new EPMessage();
            message.identifier = identifier;
        }

        SimpleDateFormat     sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        
        // Text that does not match the pattern leaves created at its previous value.
        if (jsonObj.has("created"))
        {
            try
            {
                message.created = sdf.parse(jsonObj.getString("created"));
            }
            catch (ParseException | JSONException e)
            {
            }
        }
        
        try
        {
            message.message = messageObject.getString("message");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            // A missing conversationFrom object skips this block and senderPK keeps its stored
            // value; the same holds for conversationTo below.
            EPPerson   person = EPPerson.personWithJSONObject(jsonObj.getJSONObject("conversationFrom"));
            
            if (person != null)
                message.senderPK = person.primaryKey;
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            EPPerson   person = EPPerson.personWithJSONObject(jsonObj.getJSONObject("conversationTo"));
            
            if (person != null)
                message.receiverPK = person.primaryKey;
        }
        catch (JSONException e)
        {
        }
        
        if (message.primaryKey > 0)
        {
            _dbHelper.updateMessage(message);
        }
        else
        {
            _dbHelper.insertMessage(message);
            // Reading back by messageID returns the stored row with the primary key the insert
            // created.
            message = _dbHelper.getMessageForIdentifier(identifier);
        }

        return message;
    }
}
