/*
 * Lists the device-policy operations the agent asks OEM firmware to perform: the lock screen
 * message, the browser proxy and Wi-Fi allow list, admin and password rules, working-hours
 * connectivity toggles, user, app, developer and factory-reset restrictions, browser, store and
 * USB controls, shortcut creation and license acceptance. EduServiceFactory obtains an
 * implementation of it from OemServiceFactory.
 */
package com.fenrirel.edu.managementagent;

import java.util.List;

/**
 * OEM solutions need to implement this to the service on OEM specific firmware.
 */
public interface OemServiceInterface {
	public void changeLockStringMessage(String message);
	public boolean enableBrowserProxy(boolean enable);
    public void setWifiAllowList(List<String> wifiAllowList);

	/*
     * Admin policies
     */
	public void enforcePasswordChange();
	public void enableAdminRemoval(boolean status, String password);

	/*
	 * Working hours policies
	 */
	public void allowTethering(boolean status);
	public void enableMobileData(boolean status);
	public void allowBluetoothChange(boolean status);
	public void allowWifiChange(boolean status);
	public void enableWifiApSetting(boolean status);
	public boolean isBlueToothChangeAllowed();
	public boolean isChangeWifiAllowed();
	
	/*
     * Misc policies
     */
	public void enableWifiFilter(boolean status);
	public void allowMultiUser(boolean status);
	public void allowUserCreation(boolean status);
	public void allowUserRemoval(boolean status);
	public void allowUnknownSource(boolean status);
	public void enableApplication(String packageName, boolean status);
	public void allowDeveloperMode(boolean status);
	public void allowFactoryReset(boolean status);
	public boolean isMultiUserAllowed();
	
	/*
     * Browser policies
     */
	public void enableAndroidBrowser(boolean status);
	public void enableYoutube(boolean status);

	/*
     * Market policies
     */
	public void enableAndroidMarket(boolean status);

	/*
     * Usb Policies
     */
	public void allowUsbStorage(boolean status);

	/*
     * Oem service
     */
	public void creatShortcut(String appName);
	/**
	 * The outcome comes back through accepted on the given listener; EduUserManager passes itself,
	 * stores the result and forwards it to the UI.
	 */
	public void acceptLicense(LicenseListner licenseLisnter);
}
