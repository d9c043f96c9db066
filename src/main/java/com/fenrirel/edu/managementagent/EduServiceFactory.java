/*
 * Builds and holds one process-wide set of managers that share the application context. The admin
 * manager and the OEM service are always created. The user, policy, school-hour and analytics
 * services are created only when the OEM service is not a MockServiceImpl; otherwise their getters
 * return null.
 */
package com.fenrirel.edu.managementagent;

import android.content.Context;

import com.fenrirel.edu.managementagent.mock.MockServiceImpl;

/**
 * Manages different services used by the service
 */
public class EduServiceFactory {
	private static EduServiceFactory instance;
	private EduUserManager userManager;
	private PolicyManager policyManager;
	private EduAdminManager adminManager;
	private AnalyticsService analyticsService;
	private SchoolHourService schoolHourService;
	private Context context;
	private OemServiceInterface oemService;

	/**
	 * Synchronized so two threads making the first call at once cannot build two factories; any
	 * context passed on later calls is ignored.
	 */
	public synchronized static EduServiceFactory getInstance(Context context) {
		if (instance == null) {
			// The application context is stored rather than the caller's, so the static instance
			// never holds a passed-in service or activity.
			instance = new EduServiceFactory(context.getApplicationContext());
		}
		return instance;
	}

	private EduServiceFactory(Context context) {
		this.context = context;
		adminManager = new EduAdminManager(context);
        oemService = OemServiceFactory.getOemSevice(context);
		// Construction order matters: the policy manager needs the user manager, and analytics
		// needs the school-hour service.
		if (!(oemService instanceof MockServiceImpl)) {
			userManager = new EduUserManager(context, oemService);
            policyManager = new PolicyManager(context, userManager, oemService, adminManager);
            schoolHourService = new SchoolHourService(context, userManager);
            analyticsService = new AnalyticsService(context, schoolHourService, userManager);
		}
	}

	public EduUserManager getUserManager() {
		return userManager;
	}
	
	public PolicyManager getPolicyManager() {
		return policyManager;
	}
	
	public EduAdminManager getAdminManager() {
		return adminManager;
	}
	
	public Context getContext() {
		return context;
	}
	
	public OemServiceInterface getOemService() {
		return oemService;
	}

	/**
	 * Checks if the device has School-Zone supporting version firmware
	 */
	public boolean isSchoolZoneDevice() {
		return adminManager.isSZSupportedDevice();
	}
	
	public AnalyticsService getAnalyticsService() {
		return analyticsService;
	}
	
	public SchoolHourService getSchoolHourService() {
		return schoolHourService;
	}
	
	public void reset() {
		policyManager.reset();
		analyticsService.stopServiceAndReset();
		schoolHourService.reset();
	}
}
