/*
 * Holds process-wide objects in static fields: the application context and an opened database
 * helper, both set in onCreate, plus an authentication service and a permissions helper created
 * lazily on first request. onCreate also initialises PlugPDF with a license chosen by whether the
 * device is a school zone device, and logs any license or other failure without rethrowing it.
 * getAppContext and dbHelper return null until onCreate has run.
 */
package com.qualcomm.qlearn;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.fenrirel.edu.managementagent.EduServiceFactory;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.service.AuthenticationService;
import com.qualcomm.qlearn.service.EduAuthenticationService;

import java.io.IOException;

/**
 * Custom application lifecycle class. Used to add and set any application state
 * related operations.
 */
public class EPApplication extends MultiDexApplication {
    private static Context context;
    private static EPDBHelper dbHelper;
    private static AuthenticationService authService;
    private static PermissionsHelper permissionsHelper;

    public void onCreate() {
        super.onCreate();
        // Set first because eduServiceFactory, used below, reads this static context.
        context = getApplicationContext();

        // Open the application database
        try {
            dbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
            // The database is opened once here; other code reaches it through dbHelper().
            dbHelper.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {

            // School zone devices use their own PlugPDF license
            if(eduServiceFactory().isSchoolZoneDevice()){
                PlugPDF.init(getApplicationContext(), "YOUR_SCHOOLZONE_PLUGPDF_LICENSE_KEY");
            }else{
                PlugPDF.init(getApplicationContext(), "YOUR_PLUGPDF_LICENSE_KEY");

            }
            // Reached only when init did not throw.
            PlugPDF.enableUncaughtExceptionHandler();

        } catch (PlugPDFException.LicenseWrongProductVersion e) {
            // Each license failure is only logged under the "LicenseEx" tag, and startup
            // continues.
            EPLog.d("LicenseEx", "LicenseWrongProductVersion");
        } catch (PlugPDFException.LicenseTrialTimeOut e) {
            EPLog.d("LicenseEx", "LicenseTrialTimeOut");
        } catch (PlugPDFException.LicenseUnusableOS e) {
            EPLog.d("LicenseEx", "LicenseUnusableOS");
        } catch (PlugPDFException.LicenseMismatchAppID e) {
            EPLog.d("LicenseEx", "LicenseMismatchAppID");
        } catch (PlugPDFException.InvalidLicense e) {
            EPLog.d("LicenseEx", "Invalid License");
        } catch (Exception e) {
            EPLog.d("Exception", e.getMessage());
        }
    }

    public static Context getAppContext() {
        return EPApplication.context;
    }

    public static EPDBHelper dbHelper() {
        return dbHelper;
    }

    public static AuthenticationService authService() {
        // The service type is chosen once, on first call; later calls return the same instance.
        if (authService == null) {
            authService = (eduServiceFactory().isSchoolZoneDevice()) ? new EduAuthenticationService() : new AuthenticationService();
        }
        return authService;
    }

    public static EduServiceFactory eduServiceFactory() {
        // Calls the factory's getInstance with the stored context each time.
        return EduServiceFactory.getInstance(context);
    }

    public static PermissionsHelper permissionsHelper() {
        if (permissionsHelper == null) {
            permissionsHelper = new PermissionsHelper();
        }

        return permissionsHelper;
    }
}
