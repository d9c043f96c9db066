/*
 * Reacts to boot and shutdown broadcasts on devices the service factory reports as school zone
 * devices, and does nothing elsewhere. On boot with the license accepted it starts the management
 * service if needed, plus the policy and analytics services when the stored login flag is true. On
 * shutdown it stops those three services when the management service is running.
 */
package com.qualcomm.qlearn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrirel.edu.managementagent.EduService;
import com.fenrirel.edu.managementagent.EduServiceFactory;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.Utilities;

public class BootReceiver extends BroadcastReceiver
{
    private static final String TAG = "EduBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        EduServiceFactory serviceFactory = EduServiceFactory
                .getInstance(context);
        // if it is not school zone device, just return and do nothing.
        if (!serviceFactory.isSchoolZoneDevice())
        {
            EPLog.e(TAG, "Not a school zone device.");
            return;
        }
        EduUserManager userManager = serviceFactory.getUserManager();
        // Any other action matches neither branch and does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            EPLog.d(TAG, "Boot up...");
            if (userManager.isKnoxLicenseAccepted())
            {
                startServiceIfNecessary(context);
            } else
            {
                EPLog.e(TAG, "Not a school zone device.");
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()))
        {
            EPLog.d(TAG, "Stopping SZ Service...");
            if (EduService.isServiceStarted())
            {
                Intent i = new Intent(context, EduService.class);
                context.stopService(i);
                serviceFactory.getAnalyticsService().stopService();
        		EduPolicyService.getInstance().stopService();
            } else
            {
                EPLog.e(TAG, "Not a school zone device.");
            }
        }
    }

    /**
     * Static, needing only a Context. The management service starts only when it is not running
     * and the license is accepted, but policy and analytics start whenever the login flag is true,
     * whatever the outcome of that first check.
     */
    public static void startServiceIfNecessary(Context context)
    {
        EPLog.d(TAG, "startServiceIfNecessary");
        if (!EduService.isServiceStarted())
        {
            if (EduServiceFactory.getInstance(context).getUserManager()
                    .isKnoxLicenseAccepted())
            {
                Intent i = new Intent(context, EduService.class);
                context.startService(i);
            }
        }
    	// Compares with the string "true", which authenticate saves on sign-in and logout replaces
    	// with "false".
    	if (Utilities.getObjFrmShared("loginStatus").equals("true")) {
    		EduPolicyService.getInstance().startService();
    		EduServiceFactory.getInstance(context).getAnalyticsService().startService();

    	}
    }
}
