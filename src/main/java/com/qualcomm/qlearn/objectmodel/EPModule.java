/*
 * Upserts course modules from JSON keyed by the integer moduleID, optionally linking each to a
 * section, and answers questions about a stored module. The factory reuses an existing row, copies
 * only keys that are present and parse, then updates or inserts and reads the row back. The
 * instance methods load the module's assignments by moduleID to sort them or find the latest due
 * date, and isLocked compares the unlock time with the current time. Equality and hashing use only
 * the identifier.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EPModule {
    
    public int         primaryKey;
    /**
     * moduleID from the server; equals, hashCode and the assignment lookups all key on it.
     */
    public Integer        identifier;
    public Date        startDate;
    public Date        unlockAt;
    public String        title;
    public Integer        weekNumber;
    public Integer        order;
    public Integer        versionMeta;
    
    public int         sectionPK;
    
    /**
     * Built from identifier alone so it agrees with equals: two objects with the same moduleID but
     * different titles or keys hash and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EPModule other = (EPModule) obj;
        if (identifier == null) {
            if (other.identifier != null)
                return false;
        } else if (!identifier.equals(other.identifier))
            return false;
        return true;
    }

    public static EPModule moduleWithJSONObject(JSONObject jsonObj)
    {
        return moduleWithJSONObjectAndSection(jsonObj, null);
    }
    
    public static EPModule moduleWithJSONObjectAndSection (JSONObject jsonObj, EPSection section)
    {
        Integer               identifier = null;
        EPModule             module  = null;
        
        try
        {
            // moduleID is required; without it, or when it is not an integer, null is returned and
            // nothing is stored.
            identifier = jsonObj.getInt("moduleID");
        }
        catch (JSONException e)
        {
            return module;
        }

        EPDBHelper        _dbHelper = EPApplication.dbHelper();
        
        module = _dbHelper.getModuleForIdentifier(identifier);
        
        if (module == null)
        {
            module = new EPModule();
            module.identifier = identifier;
        }

        SimpleDateFormat     sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        
        // Each optional key is checked with has() and any parse or type failure is ignored, so the
        // stored value stays in place.
        if (jsonObj.has("startDate"))
        {
            try
            {
                module.startDate = sdf.parse(jsonObj.getString("startDate"));
            }
            catch (ParseException | JSONException e)
            {
            }
        }
        
        // unlock_at is the value isLocked checks.
        if (jsonObj.has("unlock_at"))
        {
            try
            {
                module.unlockAt = sdf.parse(jsonObj.getString("unlock_at"));
            }
            catch (ParseException | JSONException e)
            {
            }
        }

        if (jsonObj.has("title"))
        {
            try
            {
                module.title = jsonObj.getString("title");
            }
            catch (JSONException e)
            {
            }
        }
        
        if (jsonObj.has("order"))
        {
            try
            {
                module.order = jsonObj.getInt("order");
            }
            catch (JSONException e)
            {
            }
        }
        
        if (jsonObj.has("weekNum"))
        {
            try
            {
                module.weekNumber = jsonObj.getInt("weekNum");
            }
            catch (JSONException e)
            {
            }
        }

        if (jsonObj.has("_versionMeta"))
        {
            try
            {
                module.versionMeta = jsonObj.getInt("_versionMeta");
            }
            catch (JSONException e)
            {
            }
        }

        // Called through moduleWithJSONObject the section is null, so a stored sectionPK is kept.
        if (section != null)
        {
            module.sectionPK = section.primaryKey;
        }
        
        if (module.primaryKey > 0)
        {
            _dbHelper.updateModule(module);
        }
        else
        {
            _dbHelper.insertModule(module);
            // Reading back by moduleID returns the row with the primary key the insert created.
            module = _dbHelper.getModuleForIdentifier(identifier);
        }

        return module;
    }

    public List<EPAssignment> getOrderedAssignmentsForModule () {
        EPDBHelper _dbHelper = EPApplication.dbHelper();
        
        // Assignments are fetched by module identifier, not by primary key.
        List<EPAssignment> assignmentsList = _dbHelper.getAssignmentsForModuleID(identifier);
        
        if (assignmentsList == null)
        {  
            assignmentsList = null;
        }
        else
        {
            // Order by ascending order of assignments
            Collections.sort(assignmentsList, new Comparator<EPAssignment>() {
            	    @Override
            	    public int compare(EPAssignment obj1, EPAssignment obj2) {
            	        return (obj1.order < obj2.order ? -1 : (obj1.order > obj2.order ? 1 : 0));
            	    }
            	});
        }
        
        return assignmentsList;
        
    }
    /**
     * Returns the latest due date among the module's assignments, e.g. of d1 before d2 it returns
     * d2; assignments without a due date are skipped and null comes back when none has one.
     */
    public Date derivedEndDate()
    {
        Date                        endDate = null;
        
        EPDBHelper        _dbHelper = EPApplication.dbHelper();
        List<EPAssignment>        assignmentsList = _dbHelper.getAssignmentsForModuleID(identifier);
        
        for (EPAssignment assignment : assignmentsList)
        {
            if (assignment.dueDate == null)
                continue;
            
            if (endDate == null || endDate.before(assignment.dueDate))
                endDate = assignment.dueDate;
            
        }
        
        return endDate;
    }
    
    // return the boolean data whether the module is locked or not
    public boolean isLocked () {
    	// A module with no unlock time is never locked.
    	if(unlockAt == null) {
    		return false;
    	}
        // compare unlock date with the current system date ( current date)
        Date today = new Date();
        // Locked only while the unlock time is still in the future; once it is reached the module
        // reads as unlocked.
        return unlockAt.after(today);
    }
}
