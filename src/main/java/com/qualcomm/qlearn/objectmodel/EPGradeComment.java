/*
 * Turns one grade-comment JSON object from the server into a stored EPGradeComment, keyed by the
 * assignment identifier joined with the comment's creation text. The factory looks up any existing
 * row through the application's DB helper and fills fields from whichever JSON keys are present.
 * It works out the author name from one of three sources, then updates or inserts and returns the
 * row as stored. Absent keys are skipped so a partial object still saves, but a comment with no
 * creation time is not stored and null is returned.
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

public class EPGradeComment {

    /**
     * Zero until the row exists in the database; a positive value is what makes the factory update
     * instead of insert.
     */
    public int     primaryKey;
    /**
     * Assignment identifier followed by the raw creation text, e.g. assignment 42 and creation
     * text S give "42" + S.
     */
    public String  identifier;
    public String  comment;
    public String  authorPersonRole;
    public String  canvasAuthorName;
    public Integer canvasAuthorID;
    public String  personRole;
    public int     assignmentPK;
    public int     personPK;
    public Date    created;        
    
    public static EPGradeComment gradeCommentWithJSONObjectAndEPAssignemnt(JSONObject jsonObj, EPAssignment assignment)
    {
        String       createdString = null;
        JSONObject   objectPerson  = null;
        EPGradeComment         gradeComment  = null;
        
        try
        {
            // "_created" is tried first and "created" only as a fallback; with neither present the
            // method returns null and nothing is written.
            createdString = jsonObj.getString("_created");
        }
        catch (JSONException e)
        {
        }
        if (createdString == null)
        {
            createdString = null;
            try
            {
                createdString = jsonObj.getString("created");
            }
            catch (JSONException e)
            {
            }
            if(createdString == null)
                return gradeComment;
        }
        
        // Comments on one assignment are told apart only by their creation text, so the same text
        // on a later sync maps back to the same row.
        String fullIdentifier = Integer.toString(assignment.identifier) + createdString;

        if (fullIdentifier == null || fullIdentifier.length() == 0)
            return gradeComment;
        
        EPDBHelper _dbHelper = EPApplication.dbHelper();
        
        // Reusing the stored row keeps its primaryKey and any fields the JSON below leaves out,
        // since each missing key just skips its assignment.
        gradeComment = _dbHelper.getGradeCommentForIdentifier (fullIdentifier);
        
        if (gradeComment == null)
        {
            gradeComment = new EPGradeComment();
            gradeComment.identifier = fullIdentifier;
        }

        try
        {
            gradeComment.authorPersonRole = jsonObj.getString("authorPersonRole");
        }
        catch (JSONException e)
        {
        }

        try
        {
            // getInt fails when the key is absent or not a number, and canvasAuthorID then keeps
            // its previous value.
            gradeComment.canvasAuthorID = jsonObj.getInt("canvasAuthorID");
        }
        catch (JSONException e)
        {
        }
        
        String objectCanvasAuthorName = null;
        try
        {
            objectCanvasAuthorName = jsonObj.getString("canvasAuthorName");
        }
        catch (JSONException e)
        {
        }

        // Author name precedence: an explicit canvasAuthorName, else the first and last names of a
        // nested person object, else "person" given as a plain string.
        if (objectCanvasAuthorName == null)
        {
            objectPerson = null;

            try
            {
                objectPerson = jsonObj.getJSONObject("person");
            }
            catch (JSONException e)
            {
            }

            if (objectPerson == null)
            {
                String objectPersonString = null;
                try
                {
                    // Reached when "person" is not an object; a plain string is used as the author
                    // name as is and personPK is left unchanged.
                    objectPersonString = jsonObj.getString("person");
                }
                catch (JSONException e)
                {
                }

                if (objectPersonString != null)
                    gradeComment.canvasAuthorName = objectPersonString;
            }
            else
            {
                String firstName = null;
                try
                {
                    firstName = objectPerson.getString("firstName");
                }
                catch (JSONException e)
                {
                }

                String lastName = null;
                try
                {
                    lastName = objectPerson.getString("lastName");
                }
                catch (JSONException e)
                {
                }

                // A missing first or last name is left out of the author name.
                gradeComment.canvasAuthorName = ((firstName == null ? "" : firstName) + " "
                        + (lastName == null ? "" : lastName)).trim();

                // The nested person is also stored through EPPerson so the comment can point at it
                // by primary key.
                EPPerson person = EPPerson.personWithJSONObject(objectPerson);
                gradeComment.personPK = person.primaryKey;
            }
        }
        else
        {
            gradeComment.canvasAuthorName = objectCanvasAuthorName;
        }

        try
        {
            gradeComment.personRole = jsonObj.getString("personRole");
        }
        catch (JSONException e)
        {
        }

        try
        {
            gradeComment.comment = jsonObj.getString("comment");
        }
        catch (JSONException e)
        {
        }

        // The pattern wants a numeric zone offset such as +0000; text that does not parse leaves
        // created unchanged, while the identifier still uses the raw text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        try
        {
            gradeComment.created = sdf.parse(createdString);
        }
        catch (ParseException e)
        {
        }

        // Only an assignment that already has a database key is linked; otherwise any stored
        // assignmentPK is kept.
        if (assignment.primaryKey > 0)
        {
            gradeComment.assignmentPK = assignment.primaryKey;
        }
        
        if (gradeComment.primaryKey > 0)
        {
            _dbHelper.updateGradeComment(gradeComment);
        }
        else
        {
            _dbHelper.insertGradeComment(gradeComment);
            
            // Reading back by identifier returns the row as stored, including the primary key the
            // insert created.
            gradeComment = _dbHelper.getGradeCommentForIdentifier (fullIdentifier);
        }
        
        return gradeComment;
    }
}
