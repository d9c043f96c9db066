package com.qualcomm.qlearn;

import android.app.Activity;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.helper.EPLog;

/**
 * Counts started activities and switches the core data sync interval between foreground and
 * background rates.
 */
public class EPBaseActivity extends Activity {

    private static final String TAG = EPBaseActivity.class.getSimpleName();

    public static int sessionDepth = 0;

    @Override
    protected void onStart() {
        sessionDepth++;

        /* sessionDepth counts the started EP activities.
         *
         * If isVisible is true, there is at least one EP activity in the foreground.
         */
        if (sessionDepth == 1) {
            EPLog.v(TAG, "EPApplication: enter foreground!");

            // When the application is foregrounded, we want to sync frequently
            EPDataSync.resetIntervalForCoreDataSyncTimer(AppConstants.CORE_DATA_SYNC_INTERVAL);
        }

        super.onStart();
    }


    @Override
    protected void onStop() {
    	EPLog.v(TAG, "TabEmpowerActivity: onStop!");
    	
        // The guard keeps the count from going below zero on an unmatched stop.
        if (sessionDepth > 0)
            sessionDepth--;

        // Switches to the background rate only when the last started activity stops and
        // TabEmpowerActivity is not visible.
        if (!TabEmpowerActivity.isVisible && sessionDepth == 0) {
            EPLog.v(TAG, "EPApplication: enter background!");

            // When the application is backgrounded, we want to sync less frequently
            EPDataSync.resetIntervalForCoreDataSyncTimer(AppConstants.CORE_DATA_SYNC_INTERVAL_BACKGROUND);
        }

        super.onStop();
    }
}
