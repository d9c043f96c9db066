package com.qualcomm.qlearn;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.EPUserDefaults;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  <h3> Activity for showing the list of allowed wifis </h3>
 *
 *  <ul>
 *  <li> shows the list of allowed wifis </li>
 *  <li> scan wifi around and allow user to select networks </li>
 *  <li> call restriction api to store/update the users selection </li>
 *  </ul>
 */


public class EPWifiListActivity extends EPBaseActivity { 
	
   /**
    * Logcat tag taken from the class name, so it follows a rename.
    */
   private static final String TAG = EPWifiListActivity.class.getSimpleName();
	
   /**
    * Key of the stored SSID set. The same key is read on create and written after every change, so
    * all of them must match.
    */
   private static final String KEY_ALLOWED_WIFI_SSID_LIST = "allowedWifiSSIDList";
    
   private ArrayList<String> allowedSSIDs;
   private ArrayList<String> scannedWifiSSIDs;
   private WifiManager       wifiManager;
   private WiFiScanReceiver  wifiReciever;
	
   //=============================================================================================================================
   // LIFECYCLE
   //=============================================================================================================================
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.activity_wifi_list);
      
      Button btnDone = (Button) findViewById(R.id.button_done);
      btnDone.setText("Done");
      btnDone.setOnClickListener(new View.OnClickListener() {
         public void onClick(View arg0) {
            finish();
         }
      });

      Set<String> ssidSet = EPUserDefaults.getStringSet(KEY_ALLOWED_WIFI_SSID_LIST);
      // This list is the adapter's backing list (see WifiListAdapter). It must exist before the
      // adapter is built. It is changed in place and never replaced, or the adapter would keep
      // showing the old list. It is filled from a set, so the order after a restart is not the
      // order the SSIDs were added.
      allowedSSIDs = new ArrayList<String>(ssidSet);
      
      ListView listView = (ListView)findViewById(R.id.list_view); 
      listView.setAdapter(new WifiListAdapter());
      
      wifiReciever = new WiFiScanReceiver();
      // The broadcast also arrives for scans this screen did not start. onReceive ignores those
      // unless a scan was started from here.
      registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
      
      Button addButton = (Button)findViewById(R.id.add_button); 
      addButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            EPWifiListActivity.this.addButtonTapped();
         }
      });
      
      // Server values replace the stored list when the response arrives. Until then the list shows
      // what is stored on the device.
      getWifiRestriction();
      
   }

   @Override
   protected void onDestroy() {
      unregisterReceiver(wifiReciever);
      super.onDestroy();
   }
   
    //=============================================================================================================================
    // EVENT HANDLERS
    //=============================================================================================================================

   /**
    * called when user taps on "add" button
    * 
    * <em> will scan wifi networks around and present them to user to select
    */
   void addButtonTapped() {
      startScanningWiFiAccessPoints();
   }

    //=============================================================================================================================
    // WIFI SCANNING
    //=============================================================================================================================
   
   /**
    * start scanning wifi networks around
    * 
    * <p> after stopping the scan, `WiFiScanReceiver` will receive the scan list and will call `presentScannedNetworks` to 
    *     present them to user to select
    */
   public void startScanningWiFiAccessPoints() {
      // Get System WifiManager instance
      wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

      // start wifi scan
      wifiManager.startScan();
      EPLog.v(TAG, "wifi scanning has started");
      
   }
   
   class WiFiScanReceiver extends BroadcastReceiver {
      // This method call when wifi scan results are available
      public void onReceive(Context c, Intent intent) {
         EPLog.v(TAG, "wifi scanning is finished");
         // wifiManager is only set by startScanningWiFiAccessPoints and is cleared below. So each
         // tap on add opens at most one dialog, even if several scan broadcasts arrive.
         if (wifiManager != null) {
            List<ScanResult> wifiScanList = wifiManager.getScanResults();

            // Reset wifi manager instance
            wifiManager = null;

            // create wifi SSID list as string to present user to select networks
            scannedWifiSSIDs = new ArrayList<String>();
            for (int i = 0; i < wifiScanList.size(); i++) {
               ScanResult scanResult = wifiScanList.get(i);
               String ssid = scanResult.SSID;
               // Several access points can share one SSID. For example, three access points named
               // "School" give one row.
               if (!scannedWifiSSIDs.contains(ssid)) {
                  EPLog.v(TAG, "detected wifi SSID: " + ssid);
                  scannedWifiSSIDs.add(ssid);
               }
            }

            // present the scanned wifi networks to user select networks
            presentScannedNetworks();
         }
      }
   }

   // presents the wifi networks scanned 
   void presentScannedNetworks() {
      EPLog.v(TAG, "about to present scanned wifi networks");
      
      // create dialog
      final Dialog dialog = new Dialog(this);
      dialog.setTitle("Add Wi-Fi Network");
      dialog.setContentView(R.layout.wifi_ssid_list);
      
      // get the linearlayout
      final LinearLayout linearLayout = (LinearLayout)dialog.findViewById(R.id.linear_layout);
      
      // create list of wifi networks and their checkboxes
      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // One row per scanned SSID, in the order each name first appeared.
      for (int i = 0; i < scannedWifiSSIDs.size(); i++) {
         // inflate row
         View rowView = inflater.inflate(R.layout.wifi_ssid_entry, linearLayout, false);
         // set the value
         TextView textView = (TextView)rowView.findViewById(R.id.text_view);
         textView.setText(scannedWifiSSIDs.get(i));
         
         // add it to the view
         linearLayout.addView(rowView);
      }
      
      // get done button and add listener to it
      Button doneButton = (Button)dialog.findViewById(R.id.done_button);
      doneButton.setOnClickListener(new View.OnClickListener() {    
         @Override
         public void onClick(View v) {
            
            // dismiss the dialog
            dialog.dismiss();
            
            // get the selected items and add them to local list
            for (int i=0; i<linearLayout.getChildCount(); i++) {
               View rowView = linearLayout.getChildAt(i);
               TextView textView = (TextView)rowView.findViewById(R.id.text_view);
               String ssid = textView.getText().toString();
               
               CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.check_box);
               if (checkBox.isChecked()) {
                  // SSIDs already allowed are skipped, so adding the same network twice keeps one
                  // entry.
                  if (!allowedSSIDs.contains(ssid)) {
                     allowedSSIDs.add(ssid);
                  }
               }
            }
            
            // save the user selection to defaults
            EPUserDefaults.setStringSet(KEY_ALLOWED_WIFI_SSID_LIST, new HashSet<String>(allowedSSIDs));
            
            // update the wifi list
            ListView listView = (ListView)findViewById(R.id.list_view); 
            // WifiListAdapter is an ArrayAdapter, which extends BaseAdapter, so this cast holds.
            BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
            adapter.notifyDataSetChanged();
            
            // call restriction api to update the wifi restriction
            updateWifiRestriction();

         }
      });
      
      dialog.show();
   }

    //=============================================================================================================================
    // API CALLS
    //=============================================================================================================================

   /**
    * gets the wifi restrictions
    * 
    * <p> gets wifi restrictions from server, parses and updates user defaults appropriately
    */
   private void getWifiRestriction() {
      
      // get restriction url
      String eduPersonaType = "schoolzone";
      String eduModeType    = "default";
      EPProfileManager.personForLoginUser();
      // Gives base + "/personas/schoolzone/modes/default/restrictions/wifi". The same path is used
      // for the PUT below.
      String urlString      = AppConstants.getApiBaseUrl() + "/personas/" + eduPersonaType + "/modes/" + eduModeType + "/restrictions/wifi";
      
      // send get wifi restriction api call
      EPNetworkUtility networkUtility = new EPNetworkUtility();
      networkUtility.getUrl(urlString, new EPNetworkUtility.JSONHandler() {
         public void handleJson(Object json, HttpResponse httpResponse, String error) {
            // On error the local and stored lists stay unchanged.
            if (error != null) {
               Log.w(TAG, "getWifiRestriction failed due to error: " + error);
            }
            else if (json != null && json instanceof JSONObject) {
               JSONObject wifiJsonObj = (JSONObject)json;
               
               JSONArray allowedWifisArray = null;
               JSONObject wifiDataObject   = null;
               boolean isEnabled = false;
               try {
                  // extract enabled value
                  if (wifiJsonObj.has("enabled") && !wifiJsonObj.isNull("enabled")) {
                     isEnabled = wifiJsonObj.getBoolean("enabled");
                  }
                  
                  // only parse further if this restriction is enabled
                  if (isEnabled) {
                     // extract wifi array
                     if (wifiJsonObj.has("allowed_wifis") && !wifiJsonObj.isNull("allowed_wifis")) {
                        allowedWifisArray = wifiJsonObj.getJSONArray("allowed_wifis");
                     }
                     if (wifiJsonObj.has("data") && !wifiJsonObj.isNull("data")) {
                        wifiDataObject = wifiJsonObj.getJSONObject("data");
                     }
                  }
                  
                  // update
                  if (allowedWifisArray != null) {
                     // copy current
                     final ArrayList<String> allowedSSIDsCopied = new ArrayList<String>(allowedSSIDs);
                     
                     // remove all current entries
                     for (final String item : allowedSSIDsCopied) {
                        // Clears the list item by item instead of replacing it, so the adapter
                        // keeps the same instance. Iterating over the copy avoids changing the
                        // list being walked.
                        allowedSSIDs.remove(item);
                     }
                     
                     // take entries newly fetched
                     for (int i=0; i<allowedWifisArray.length(); i++) {
                        String item = allowedWifisArray.getString(i);
                        // Duplicate SSIDs from the server collapse into one entry.
                        if (!allowedSSIDs.contains(item)) {
                           allowedSSIDs.add(item);
                        }
                     }
                     
                     // save to user defaults
                     EPUserDefaults.setStringSet(KEY_ALLOWED_WIFI_SSID_LIST, new HashSet<String>(allowedSSIDs));
                     
                     // refresh wifi list
                     ListView listView = (ListView)findViewById(R.id.list_view);
                     BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
                     adapter.notifyDataSetChanged();
                  }
               }
               catch (final JSONException e) {
               }
               
            }
         }
      });
      
   }


   /**
    * updates the wifi restrictions
    * 
    * <p> sends the allowed wifi list to the restriction API
    */
   private void updateWifiRestriction() {
      
      // get restriction url
      String eduPersonaType = "schoolzone";
      String eduModeType    = "default";
      EPProfileManager.personForLoginUser();
      String urlString      = AppConstants.getApiBaseUrl() + "/personas/" + eduPersonaType + "/modes/" + eduModeType + "/restrictions/wifi";
      
      // create http body
      JSONObject body = new JSONObject();

      // Snapshot of the current list. An empty list is sent as an empty array, still with enabled
      // true.
      JSONArray allowedWifisJsonArray = new JSONArray(allowedSSIDs);
      
      try {
         // Every update sends enabled true, whatever the server returned before.
         body.put("enabled", true);
         body.put("allowed_wifis", allowedWifisJsonArray);
      }
      catch (JSONException e) {
         e.printStackTrace();
      }
      
      // send update wifi restriction api call
      EPNetworkUtility networkUtility = new EPNetworkUtility();
      try {
         networkUtility.putJson(body, urlString, new EPNetworkUtility.JSONHandler() {
            public void handleJson(Object json, HttpResponse httpResponse, String error) {
               if (error != null) {
                  Log.w(TAG, "updateWifiRestriction failed due to error: " + error);
               }
               else if (json != null && json instanceof JSONObject) {
                  @SuppressWarnings("unused")
                  JSONObject object = (JSONObject)json;
               }
            }
         });
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      
   }
   
    //=============================================================================================================================
    // ADAPTER: to show wifi list
    //=============================================================================================================================

   /**
    * adapter to show the wifi list
    *
    */
   class WifiListAdapter extends ArrayAdapter<String> {
      
      public WifiListAdapter() {
         // Shares allowedSSIDs with the activity, so changes made there show up after
         // notifyDataSetChanged.
         super(EPWifiListActivity.this, R.layout.wifi_entry, allowedSSIDs);
      }
      
      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         
         LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
         // inflate stuf
         if (convertView == null) {
            // Recycled rows are reused; a new row is inflated only when none is passed in.
            convertView = inflater.inflate(R.layout.wifi_entry, parent, false);
         }
         
         // get text view and set text
         TextView textView = (TextView)convertView.findViewById(R.id.text_view);
         textView.setText(allowedSSIDs.get(position));
         
         // get delete button and handle delete action
         ImageButton button = (ImageButton)convertView.findViewById(R.id.delete_button);
         
         // The listener is set again on each bind, because a recycled row still holds the listener
         // of the row it showed before.
         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // remove entry from local variable
               allowedSSIDs.remove(position);
               
               // save to user defaults
               EPUserDefaults.setStringSet(KEY_ALLOWED_WIFI_SSID_LIST, new HashSet<String>(allowedSSIDs));
               
               // reload adapter
               notifyDataSetChanged();

               // call restriction api to update the wifi restriction
               updateWifiRestriction();
            }
         });
      
         
         return convertView;
      }
      
      
   }
   

}
