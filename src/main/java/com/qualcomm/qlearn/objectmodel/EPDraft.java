/*
 * Plain data holder for one draft's text, submission flag and date; it links to a person through a
 * String ID.
 */
package com.qualcomm.qlearn.objectmodel;

import java.util.Date;

public class EPDraft {

    // primary Keys
    public int primaryKey;

    // properties
    public String draftID;
    public String identifier;
    public String title;
    public String message;
    /**
     * Boxed Boolean, so it stays null until set.
     */
    public Boolean submitted;
    public Date draftDate;

    // foreign keys
    public String personID;
}
