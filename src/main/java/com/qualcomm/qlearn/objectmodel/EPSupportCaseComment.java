/*
 * Plain row for one support-case comment, linked to its case through supportCasePK and filled by
 * EPSupportCase.
 */
package com.qualcomm.qlearn.objectmodel;

import java.util.Date;

public class EPSupportCaseComment {

    public int primaryKey;
    public Date created;
    public int supportCasePK;
    public String message;
    public String commentID;
    public String avatarURL;
    public String authorName;
    public String authorEmail;
}
