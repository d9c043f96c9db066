/*
 * Common lifecycle for device policies: apply, reset, clear, persist state, and handle profile
 * switches.
 */
package com.fenrirel.edu.managementagent.policy;

public interface Policy {
    public void apply();
    public void reset();
    public void clear();
    public void handleUserProfileSwitch(boolean userProfileSwitch);
    public void storeState();
}
