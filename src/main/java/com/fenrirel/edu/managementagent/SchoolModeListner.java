/*
 * Callbacks for Wi-Fi connection changes and school calendar state.
 */
package com.fenrirel.edu.managementagent;

public interface SchoolModeListner {

    public void wifiConnectionChanged();

    public void enterSchoolCalendar(boolean status);
}
