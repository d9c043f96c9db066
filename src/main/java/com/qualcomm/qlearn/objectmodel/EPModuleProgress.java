/*
 * Upserts a module's progress figures from JSON, keyed by the integer moduleID, so there is at
 * most one progress row per module. The factory reuses a stored row when one exists, copies each
 * count only when its key is present and is an integer, and optionally links the row to a section
 * progress record. It then updates or inserts and returns the row as read back from the database,
 * or null when moduleID is missing.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a modules progress information
 *
 */
public class EPModuleProgress {
    
    public int         primaryKey;
    /**
     * Holds the moduleID, so it matches EPModule.identifier rather than a key of its own.
     */
    public Integer        identifier;
    public Integer        moduleCompleteness;
    public Integer        totalAssignments;
    public Integer        weekNumber;
    public Integer        weekCompleteness;
    public Integer        weekID;
    
    public int         sectionProgressPK;

    public static EPModuleProgress moduleProgressWithJSONObject(JSONObject jsonObj)
    {
        return moduleProgressWithJSONObjectAndSectionProgress(jsonObj, null);
    }
    
    public static EPModuleProgress moduleProgressWithJSONObjectAndSectionProgress (JSONObject jsonObj, EPSectionProgress sectionProgress)
    {
        Integer                identifier = null;
        EPModuleProgress     moduleProgress  = null;
        
        try
        {
            // moduleID is required; without it, or when it is not an integer, null is returned and
            // nothing is stored.
            identifier = jsonObj.getInt("moduleID");
        }
        catch (JSONException e)
        {
            return moduleProgress;
        }

        EPDBHelper        _dbHelper = EPApplication.dbHelper();
        
        // Reusing the stored row keeps its primary key and any counts this JSON leaves out.
        moduleProgress = _dbHelper.getModuleProgressForIdentifier(identifier);
        
        if (moduleProgress == null)
        {
            moduleProgress = new EPModuleProgress();
            moduleProgress.identifier = identifier;
        }

        try
        {
            moduleProgress.totalAssignments = jsonObj.getInt("totalAssignments");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            moduleProgress.moduleCompleteness = jsonObj.getInt("moduleCompleteness");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            moduleProgress.weekCompleteness = jsonObj.getInt("weekCompleteness");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            // The JSON key is "weekNum", the same name EPModule reads for its week number.
            moduleProgress.weekNumber = jsonObj.getInt("weekNum");
        }
        catch (JSONException e)
        {
        }
        
        try
        {
            moduleProgress.weekID = jsonObj.getInt("weekID");
        }
        catch (JSONException e)
        {
        }
        
        // With no section progress, as through moduleProgressWithJSONObject, a stored
        // sectionProgressPK is kept.
        if (sectionProgress != null)
        {
            moduleProgress.sectionProgressPK = sectionProgress.primaryKey;
        }
        
        if (moduleProgress.primaryKey > 0)
        {
            _dbHelper.updateModuleProgress(moduleProgress);
        }
        else
        {
            _dbHelper.insertModuleProgress(moduleProgress);
            // Reading back by moduleID returns the row with the primary key the insert created.
            moduleProgress = _dbHelper.getModuleProgressForIdentifier(identifier);
        }

        return moduleProgress;
    }
}
