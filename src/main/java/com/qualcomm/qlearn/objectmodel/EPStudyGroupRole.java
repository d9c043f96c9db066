/*
 * Plain row linking a person to a study group by primary keys, with the role name.
 */
package com.qualcomm.qlearn.objectmodel;

public class EPStudyGroupRole {

    public int primaryKey;
    public int studyGroupPK;
    public int personPK;
    public String roleName;
}
