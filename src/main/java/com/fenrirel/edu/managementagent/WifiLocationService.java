/*
 * Watches the device's Wi-Fi connection and tells registered SchoolModeListner objects when the
 * connected SSID changes. The network-state broadcast receiver and startService each queue a check
 * on a single-thread executor, so checks run one at a time and compare against the last SSID seen.
 * The first check always notifies, because no SSID has been recorded yet. Listeners are held in a
 * list guarded by the instance lock, and one instance is shared through getInstance.
 */
package com.fenrirel.edu.managementagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiLocationService implements InternalService {

    private static final String TAG = "EduWifiLocationService";
    /**
     * Process-wide single instance, created lazily under the class lock by getInstance.
     */
    private static WifiLocationService instance;
    String currentSsid;
    private Context context;
    private WifiManager wifiManager;
    private List<SchoolModeListner> schoolModeListners = new ArrayList<>();
    boolean isRunning = false;
    private ExecutorService checkWifiStatusThread;
    private WifiScanResultReceiver receiver;

    public static synchronized WifiLocationService getInstance(Context context) {
        if (instance == null) {
            instance = new WifiLocationService(context);
        }
        return instance;
    }

    private WifiLocationService(Context context) {
        // Holds the application context, since the singleton outlives whatever context created it.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // One worker thread serializes the SSID checks, so no other check runs during the
        // compare-and-update of currentSsid.
        checkWifiStatusThread = Executors.newFixedThreadPool(1);
        this.receiver = new WifiScanResultReceiver();
    }

    @Override
    public synchronized void startService() {
        // Guards against registering the receiver twice; a check is still queued on every call.
        if (!isRunning) {
            IntentFilter wifiScanResultFilter = new IntentFilter();
            wifiScanResultFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, wifiScanResultFilter);
            isRunning = true;
        }
        checkWifiStatusThread.execute(checkWifiStatus());

    }

    @Override
    public synchronized void stopService() {
        if (isRunning) {
            context.unregisterReceiver(receiver);
            isRunning = false;
        }
    }

    private Runnable checkWifiStatus() {
        return new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wifiManager.getConnectionInfo();
                String ssid = info.getSSID();
                Log.d(TAG , "SSID connected " +ssid);
                // The reported SSID is wrapped in quotes
                if (ssid != null) {
                    // A null SSID becomes an empty string, so losing the network still counts as a
                    // change from a named SSID.
                    ssid = ssid.replace("\"", "");
                } else {
                    ssid = "";
                }
                if (currentSsid == null || !currentSsid.equals(ssid)) {
                    currentSsid = ssid;
                    // Listeners are copied under the service lock and called outside it, so a
                    // listener may register or unregister during the callback without breaking the
                    // iteration.
                    List<SchoolModeListner> snapshot;
                    synchronized (WifiLocationService.this) {
                        snapshot = new ArrayList<>(schoolModeListners);
                    }
                    for (SchoolModeListner listner : snapshot) {
                        listner.wifiConnectionChanged();
                    }
                }

            }
        };
    }


    public void connect() {
        wifiManager.startScan();
        wifiManager.reconnect();


    }

    public synchronized void registerListner(SchoolModeListner listner) {
        if (!schoolModeListners.contains(listner)) {
            schoolModeListners.add(listner);
            Log.d(TAG, "registered");
        }
    }

    public synchronized void unregisterListner(SchoolModeListner listner) {
        if (schoolModeListners.contains(listner)) {
            schoolModeListners.remove(listner);
            Log.d(TAG, "unregistered");
        }
    }


    public String getCurrentSsid() {
        return currentSsid;
    }


    public class WifiScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.d(TAG, "Got connection changed notification.");
                checkWifiStatusThread.execute(checkWifiStatus());
            }
        }
    }

}
