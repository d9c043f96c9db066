package com.qualcomm.qlearn.objectmodel;

import java.util.ArrayList;
import java.util.Date;

public abstract class EPGenericAssignmentRowModel {

    // Properties
    public String message;
    public Date created;
    public Date updated;

    // Methods

    /**
     * returns the ordered media files of the object; none by default
     *
     * @return the media files
     */
    public ArrayList<EPMediaFile> getOrderedMediaFiles () {
        // Returns null, not an empty list. Subclasses that hold media override this.
        return null;
    }
}
