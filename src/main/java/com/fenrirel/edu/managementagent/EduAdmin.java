package com.fenrirel.edu.managementagent;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component of the agent. EduAdminManager asks the user to activate it and names it
 * in every DevicePolicyManager call; the policies it may use are declared in
 * res/xml/enterprise_device_admin.xml.
 */
public class EduAdmin extends DeviceAdminReceiver {
}
