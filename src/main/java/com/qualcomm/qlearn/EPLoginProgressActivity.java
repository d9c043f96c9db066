/*
 * Shows a progress screen after login that fetches the user's profile, starts the data sync
 * service, and opens the tabbed main screen once the program has loaded. onCreate starts the
 * profile task, whose onPostExecute parses any profile through EPPerson and then starts
 * EPDataSync. While the screen is resumed, three receivers listen. Progress broadcasts move the
 * bar. The completion broadcast either opens the tab screen or shows a no-connectivity message and
 * sets retry. A later connectivity broadcast with retry set restarts the sync timer. onResume also
 * checks the loaded flag itself, because a completion broadcast sent while paused is not received.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import org.json.JSONObject;

public class EPLoginProgressActivity extends Activity {
    private static final String TAG = EPLoginProgressActivity.class.getSimpleName();
    ProgressBar progressBar;
    GetUserProfileAsyncTaskRunner getProfileTask;
    TextView message;
    /**
     * Set when a completion broadcast finds the program not loaded, and cleared by the first
     * connectivity broadcast reporting a connection, so each failure triggers at most one sync
     * restart.
     */
    boolean retry;

    private final BroadcastReceiver networkChangeListner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false when absent, so a broadcast without it counts as
            // connected.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if(!noConnectivity && retry) {
                retry = false;
                message.setText(R.string.data_sync_in_progress);
                progressBar.setVisibility(View.VISIBLE);
                EPDataSync.restartCoreDataSyncTimer();
            }
        }
    };

    private final BroadcastReceiver onLoadProgramProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getIntExtra("progress", 0);
            if(progressBar!=null) {
                // Progress values are treated as percentages, and the maximum is set again on
                // every broadcast.
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            }
        }
    };

    private final BroadcastReceiver onLoadProgramComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast carries no result, so success is read from the profile
            // manager for the stored personID.
            if (EPProfileManager.getHasUserLoadedProgramSuccessfully(Utilities.getObjFrmShared("personID"))) {
                showTabEmpowerIntent();
            }
            else {
                retry = true;
                message.setText(R.string.no_connectivity);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_custom_dialog);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        message = (TextView)findViewById(R.id.courseTitle_tv);
        loadUserProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers exist only between onResume and onPause. The loaded check that follows covers
        // a sync that finished while none were registered.
        registerReceiver(onLoadProgramComplete, new IntentFilter("LOAD_PROGRAM_COMPLETED"));
        registerReceiver(onLoadProgramProgress,new IntentFilter("LOAD_PROGRAM_PROGRESS"));
        registerReceiver(networkChangeListner,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (EPProfileManager.getHasUserLoadedProgramSuccessfully(Utilities.getObjFrmShared("personID"))) {
            showTabEmpowerIntent();
        }
    }

    @Override
    protected void onPause() {
       unregisterReceiver(onLoadProgramComplete);
       unregisterReceiver(onLoadProgramProgress);
       unregisterReceiver(networkChangeListner);
       super.onPause();
    }

    private void showTabEmpowerIntent() {
        Intent TabEmpowerIntent = new Intent(this, TabEmpowerActivity.class);
        TabEmpowerIntent.putExtra("index", 0);
        startActivity(TabEmpowerIntent);
        // Finishing removes this screen, so going back from the tab screen does not land here
        // again.
        finish();
    }

    private void loadUserProfile() {
        // The task is created once. An AsyncTask instance may be executed only once, and the
        // FINISHED check avoids executing a completed task again.
        if(getProfileTask == null) {
            getProfileTask = new GetUserProfileAsyncTaskRunner();
        }
        if (getProfileTask.getStatus() != AsyncTask.Status.FINISHED) {
            String userEmailID = Utilities.getObjFrmShared("userEmail");
            getProfileTask.execute(userEmailID);
        }
    }

    /**
     * Static so the static nested task can call it without an activity reference; it uses the
     * application context, which outlives this screen.
     */
    private static void startEPServices(){
        EPLog.v(TAG,"startEPServices");
        EPApplication.getAppContext().startService(new Intent(EPApplication.getAppContext(), EPDataSync.class));
    }

    @Override
    public void onBackPressed() {
        EPLog.v(TAG,"Intercepting onBackPressed during login progress activity");
        //restrict back key
    }

    /**
     * A static nested class holds no reference to the activity and never touches its views; beyond
     * parsing, its only effect is starting the services.
     */
    private static class GetUserProfileAsyncTaskRunner extends AsyncTask<String, String, String> {
        EPNetworkUtility networkUtility = new EPNetworkUtility();

        @Override
        protected String doInBackground(String... params) {
            String userEmailID = params[0];
            String responsePost = null;
            try {
                String url = AppConstants.getApiBaseUrl() + "/students/" + userEmailID + "/profile";
                EPLog.v(TAG,url);
                // Any exception leaves responsePost null, which onPostExecute treats as no
                // profile.
                responsePost = networkUtility.getHttpConnectionGetMethod(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsePost;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if(result != null) {
                    EPLog.v(TAG, "GetUserProfile finished!");
                    JSONObject jsonObj = new JSONObject(result);
                    // The parsed object goes to EPPerson.personWithJSONObject, and the return
                    // value is not used here.
                    EPPerson.personWithJSONObject(jsonObj);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Services start whether or not a profile came back or could be read; a sync that
            // cannot load the program ends in the screen's no-connectivity message.
            startEPServices();
        }
    }
}
