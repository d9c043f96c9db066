/*
 * Stand-in for the Samsung Knox firmware class android.app.enterprise.EnterpriseDeviceManager. It is a marker only:
 * the app checks that this class can be loaded (Class.forName) to tell that the device firmware has Knox, and uses
 * none of its members. The device's Knox settings are kept by the stand-in
 * com.fenrirel.edu.managementagent.knox.KnoxServiceImpl.
 */
package android.app.enterprise;

public class EnterpriseDeviceManager {
}
