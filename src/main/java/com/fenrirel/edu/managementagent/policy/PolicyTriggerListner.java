/*
 * Callback through which TriggerProcessor reports whether its trigger rules match.
 */
package com.fenrirel.edu.managementagent.policy;

public  interface PolicyTriggerListner{

    public void notifyRuleMatched(boolean match);
}
