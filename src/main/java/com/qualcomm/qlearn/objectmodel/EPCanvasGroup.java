package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.util.List;

/**
 * A group that carries only a numeric identifier; study groups are looked up through it.
 */
public class EPCanvasGroup {

    // primary Keys
    public int primaryKey;

    // properties
    public Integer identifier;

    // foreign Keys (none)

    // convenience methods

    /**
     * methods that create a new canvas group object with an identifier
     *
     * @param identifier the identifier of the canvas group
     * @return the instantiated canvas group object.
     */
    public static EPCanvasGroup canvasGroupWithNumber (Integer identifier) {
        EPCanvasGroup canvasGroup;

        // a version of the object is in the DB or not

        EPDBHelper dbHelper = EPApplication.dbHelper();
        canvasGroup = dbHelper.getCanvasGroupForIdentifier(identifier);

        // if the version of the object is not in the DB, create a new at this point

        if (canvasGroup == null) {
            canvasGroup = new EPCanvasGroup();
            canvasGroup.identifier = identifier;
        }

        // the object is either updated in or added to the DB

        if (canvasGroup.primaryKey > 0) {
            // An existing row is written back as it was read, since no field is changed here.
            dbHelper.updateCanvasGroup(canvasGroup);
        }
        else {
            dbHelper.insertCanvasGroup(canvasGroup);
            // Re-read so the returned object carries the key of the inserted row.
            canvasGroup = dbHelper.getCanvasGroupForIdentifier(identifier);
        }

        return canvasGroup;
    }

    /**
     * returns the study groups associated with the canvas group
     *
     * @return a collection of study groups
     */
    public List<EPStudyGroup> getStudyGroups () {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getStudyGroupsForCanvasGroup(this);
    }
}
