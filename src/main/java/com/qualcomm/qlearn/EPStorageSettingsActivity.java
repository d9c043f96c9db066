/*
 * Builds a storage settings screen that measures the app's disk use, shows it in megabytes, and
 * stores offline-download choices in private shared preferences. onCreate reads the logged-in
 * user's program and splits its sections into completed and current by end date. For each current
 * section it records the week number of the module running this week. Those week numbers and the
 * two module seek bars feed updateNewSize, which asks the server how large the chosen offline
 * archive would be and writes the answer into a label when the reply arrives. folderSize and
 * courseStorage walk the Downloads folder to size the local cache, and setSP, getSP and hasSP
 * share one preferences file.
 */
package com.qualcomm.qlearn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class EPStorageSettingsActivity extends EPBaseActivity {
    private static final String TAG = "EPStorageSettingsActivity";

    private List<EPSection> _sections;
    private SeekBar _sbPolicyNext;
    private SeekBar _sbPolicyPrev;
    private TextView _tvNextModules;
    private TextView _tvPrevModules;
    private TextView _tvCurrentNewSize;
    private TextView _tvCompletedNewSize;
    private TextView _tvSizeLimit;
    private TextView _tvSizeRange;
    private SeekBar _sbSizeLimit;
    private Switch _swCompletedPolicy;
    /**
     * Filled once in onCreate. A current section has no entry when none of its modules started
     * within the past week, and updateNewSize then asks for weeks 1-10 of it.
     */
    private HashMap<Integer, Integer> _currentModulesForSections; // <EPSection.identifier : EPModule.weekNumber>
    /**
     * The size fields below are in megabytes and are computed once in onCreate. The support-email
     * handler reads them again, so they describe storage as it was when the screen opened.
     */
    private float _fAppSize = 0.0f;
    private float _fOfflineCacheSize;
    private float _fAppWebViewSize;
    private float _fDatabasesSize;
    private float _fTotalSize;
    /**
     * Largest module count among sections that have not yet ended; it is raised only while
     * onCreate counts sections.
     */
    private int _maxNumOfWeeksInCurrentCourses;
    /**
     * Free megabytes on external storage; the size-limit bar treats its progress as a percentage
     * of this figure.
     */
    private float _fAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_settings);

        _currentModulesForSections = new HashMap<Integer, Integer>();

        (new EPNetworkUtility()).reportEvent("settings_storage", "viewed", null);
        
        Button btnDone = (Button) findViewById(R.id.button_done);
        btnDone.setText("Done");
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblTitle.setText("Storage Settings");
        
        TextView tvAvailableInfo = (TextView) findViewById(R.id.tvAvailableInfo);
        // Measured once here; the size-limit labels and percentages all scale from this value.
        _fAvailable = megabytesAvailable(Environment.getExternalStorageDirectory());
        tvAvailableInfo.setText(String.format("This device has %.0f MB of storage available.", _fAvailable));

        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        EPProgram program = loginUser.getProgramOfStudy();
        int nCompleted = 0;
        int nCurrent = 0;
        long today = System.currentTimeMillis();
        
        _sections = program.getSections();
        for (EPSection section : _sections) {
            // A section whose end date is already past counts as completed. One ending now or
            // later counts as current and is scanned for this week's module.
            if (section.endDate.compareTo(new Date()) < 0) {
                nCompleted++;
            }
            else {
                nCurrent++;

                List<EPModule> modules =  section.orderedModules();
                if (modules.size() > _maxNumOfWeeksInCurrentCourses) {
                    _maxNumOfWeeksInCurrentCourses = modules.size();
                }
                
                for (EPModule module : modules) {
                    // A module belongs to this week when now falls strictly between its start and
                    // its start plus 604,800,000 ms (seven days); that product fits in an int.
                    // Because of the break, only the first such module in order is kept.
                    if (module.startDate != null && today > module.startDate.getTime() && today < module.startDate.getTime() + (7 * 24 * 3600 * 1000)) {
                        _currentModulesForSections.put(section.identifier, module.weekNumber);

                        break;
                    }
                }
            }
        }

        // The offline cache is the Downloads folder beside the files directory plus the length of
        // a media cache entry on external storage. Each is divided by 1,048,576 to give megabytes,
        // e.g. 52,428,800 bytes becomes 50MB.
        _fOfflineCacheSize = (float) EPStorageSettingsActivity.folderSize(new File(this.getFilesDir().getParent() + "/Downloads")) / (1024 * 1024 * 1.0f);
        _fOfflineCacheSize += (float) new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/media_cache_storage").length() / (1024 * 1024 * 1.0f);

        TextView tvCompleted = (TextView) findViewById(R.id.tvCompleted);
        tvCompleted.setText("Completed (" + nCompleted + ")");
        TextView tvCurrent = (TextView) findViewById(R.id.tvCurrent);
        tvCurrent.setText("Current (" + nCurrent + ")");

        // courseStorage(false) sizes only the download folders of assignments in ended sections.
        // The current figure is whatever remains of the offline cache, so it also includes the
        // media cache entry.
        float fCompletedSize = courseStorage(false) / (1024 * 1024 * 1.0f);
        float fCurrentSize = _fOfflineCacheSize - fCompletedSize;
        
        TextView tvCompletedSize = (TextView) findViewById(R.id.tvCompletedSize);
        tvCompletedSize.setText(String.format("%.0fMB", fCompletedSize));
        TextView tvCurrentSize = (TextView) findViewById(R.id.tvCurrentSize);
        tvCurrentSize.setText(String.format("%.0fMB", fCurrentSize));
        
        _swCompletedPolicy = (Switch) findViewById(R.id.swCompletedPolicy);
        // getSP yields 0 for a missing key, so the switch starts off until the user has turned it
        // on once.
        _swCompletedPolicy.setChecked(getSP("CompletedPolicy") == 1);
        _tvCompletedNewSize = (TextView) findViewById(R.id.tvCompletedNewSize);
        // Only when the switch is on is the server asked for the completed-archive size; when off,
        // 0MB is shown without a request.
        if (_swCompletedPolicy.isChecked()) {
            updateNewSize(false);
        }
        else {
            _tvCompletedNewSize.setText("0MB");
        }
        _swCompletedPolicy.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean bChecked) {
                // Each toggle is written at once and, when on, sends a new size request for ended
                // sections.
                setSP("CompletedPolicy", bChecked ? 1 : 0); // persist a pref
                 
				if (bChecked) {
					updateNewSize(false);
				}
		        else {
		            _tvCompletedNewSize.setText("0MB");
		        }
			}
		});
        
        _tvPrevModules = (TextView) findViewById(R.id.tvPrevModules);
        _tvNextModules = (TextView) findViewById(R.id.tvNextModules);
        
        _sbPolicyPrev = (SeekBar) findViewById(R.id.seekBarCurrentPolicyFrom);
        _sbPolicyNext = (SeekBar) findViewById(R.id.seekBarCurrentPolicyTo);

        int prev = getSP("OfflinePolicyPrev");
        // getSP returns 0 for a missing key, so an unset policy starts at 1 module.
        if (prev == 0 && !hasSP("OfflinePolicyPrev")) prev = 1;
        int next = getSP("OfflinePolicyNext");
        if (next == 0 && !hasSP("OfflinePolicyNext")) next = 1;
        // seek bar progress is ten times the number of modules
        _sbPolicyPrev.setProgress(prev * 10);
        _sbPolicyNext.setProgress(next * 10);
        _tvPrevModules.setText(String.format("prev %d module%s", prev, prev == 1? "" : "s"));
        _tvNextModules.setText(String.format("next %d module%s", next, next == 1? "" : "s"));
        
        // Listeners are attached after the initial setProgress calls, so restoring saved values
        // neither writes them back nor requests sizes.
        _sbPolicyPrev.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Integer division maps progress to whole modules: progress 25 shows and stores 2,
				// and progress 9 stores 0.
				_tvPrevModules.setText(String.format("prev %d module%s", progress / 10, progress / 10 == 1? "" : "s"));
				
                setSP("OfflinePolicyPrev", progress / 10); // persist a pref
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				// The size request waits until the user lifts the finger, so one drag sends a
				// single request rather than one per step.
				updateNewSize(true);
			}
		});
        _sbPolicyNext.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				_tvNextModules.setText(String.format("next %d module%s", progress / 10, progress / 10 == 1? "" : "s"));
				
                setSP("OfflinePolicyNext", progress / 10); // persist a pref
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				updateNewSize(true);
			}
		});
        // Requests the current-section archive size once, using the restored policy.
        updateNewSize(true);

        _tvCurrentNewSize = (TextView) findViewById(R.id.tvCurrentNewSize);
        _tvCurrentNewSize.setText("");
        
        _tvSizeRange = (TextView) findViewById(R.id.tvSizeRange);
        
        _sbSizeLimit = (SeekBar) findViewById(R.id.seekBarSizeLimit);
        _tvSizeLimit = (TextView) findViewById(R.id.tvSizeLimit);
        
        // Stored as a percentage of available space. A value of 0 means it was never set, and the
        // bar then starts full at 100.
        int progress = getSP("OfflineSizeLimit");
        
        // Above 3000 MB of free space the labels show a fixed 3GB. Otherwise the limit label is
        // available space times progress over 100, e.g. 2000 MB at progress 25 shows 500MB.
        if (_fAvailable > 3000.0f) {
        	_tvSizeLimit.setText("3GB");
        	_tvSizeRange.setText(" 0GB   3GB");
        	
            _sbSizeLimit.setProgress(progress == 0? 100 : progress);
        }
        else {
        	if (progress == 0) {
            	_tvSizeLimit.setText(String.format("%.0fMB", _fAvailable));
        	}
        	else {
        		_tvSizeLimit.setText(String.format("%.0fMB", _fAvailable * progress / 100.0f));
        	}
        	_tvSizeRange.setText(" 0GB  " + String.format("%.0fMB", _fAvailable));
            _sbSizeLimit.setProgress(progress == 0? 100 : progress);
        }
        _sbSizeLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				// Recomputed from progress on every move, so the fixed 3GB text is replaced as
				// soon as the bar changes.
				_tvSizeLimit.setText(String.format("%.0fMB", _fAvailable * progress / 100.0f));
				
                setSP("OfflineSizeLimit", progress); // persist a pref
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
			}
		});
        
        TextView tvAppSize = (TextView) findViewById(R.id.tvAppSize);
        _fAppSize = 0.0f;
        PackageManager packageManager = getPackageManager();
        try {
			// App size is the length of the installed package file at publicSourceDir. If the
			// package lookup fails, the value stays 0 and 0MB is shown.
			ApplicationInfo packageInfo = packageManager.getApplicationInfo(getApplicationContext().getPackageName(), 0);
			String sourceDir = packageInfo.publicSourceDir;
	        
			_fAppSize = new File(sourceDir).length() / (1024 * 1024 * 1.0f);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        tvAppSize.setText(String.format("%.0fMB", _fAppSize));
        
        TextView tvOfflineCacheSize = (TextView) findViewById(R.id.tvOfflineCacheSize);
        tvOfflineCacheSize.setText(String.format("%.0fMB", _fOfflineCacheSize));
        
        TextView tvAppWebViewSize = (TextView) findViewById(R.id.tvAppWebViewSize);
        // The webview and databases folders sit beside the files directory, so the parent of
        // getFilesDir is the app's data root.
        _fAppWebViewSize = EPStorageSettingsActivity.folderSize(new File(this.getFilesDir().getParent() + "/app_webview")) / (1024 * 1024 * 1.0f);
        tvAppWebViewSize.setText(String.format("%.0fMB", _fAppWebViewSize));
        
        TextView tvDatabasesSize = (TextView) findViewById(R.id.tvDatabasesSize);
        _fDatabasesSize = EPStorageSettingsActivity.folderSize(new File(this.getFilesDir().getParent() + "/databases")) / (1024 * 1024 * 1.0f);
        tvDatabasesSize.setText(String.format("%.0fMB", _fDatabasesSize));
        
        TextView tvTotalSize = (TextView) findViewById(R.id.tvTotalSize);
        // Adds the four unrounded megabyte figures; each is rounded only for display, so the shown
        // parts may not add exactly to the shown total.
        _fTotalSize = _fAppSize + _fOfflineCacheSize + _fAppWebViewSize + _fDatabasesSize;
        tvTotalSize.setText(String.format("%.0fMB", _fTotalSize));
        
        Button btnRestoreDefaults = (Button) findViewById(R.id.btnRestoreDefaults);
        btnRestoreDefaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// setProgress fires the module listeners when the value changes, and
        		// setChecked(false) fires the switch listener. The explicit setSP calls below make
        		// sure the prefs hold 0, 1 and 1 even when nothing changed. The size limit is not
        		// reset.
        		_tvPrevModules.setText("prev 1 module");
        		_tvNextModules.setText("next 1 module");
        		_sbPolicyPrev.setProgress(10);
        		_sbPolicyNext.setProgress(10);
        		_swCompletedPolicy.setChecked(false);
                setSP("CompletedPolicy", 0); // persist a pref
                setSP("OfflinePolicyPrev", 1); // persist a pref
                setSP("OfflinePolicyNext", 1); // persist a pref
            }
        });
        
        Button btnEmailToSupprt = (Button) findViewById(R.id.btnEmailToSupprt);
        btnEmailToSupprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new EPNetworkUtility()).reportEvent("settings_liferaft", "updated", null);
                
                EPDBHelper dbHelper = EPApplication.dbHelper();
                EPPerson loginUser = dbHelper.getLoginUser();
                // The body lists the megabyte figures captured in onCreate; the subject uses the
                // login user's first and last name.
                StringBuffer content = new StringBuffer();
                
                content.append("App APK: " + String.format("%.0fMB", _fAppSize) + "\n");
                content.append("Offline Cache: " + String.format("%.0fMB", _fOfflineCacheSize) + "\n");
                content.append("App WebView: " + String.format("%.0fMB", _fAppWebViewSize) + "\n");
                content.append("Databases: " + String.format("%.0fMB", _fDatabasesSize) + "\n");
                content.append("Total: " + String.format("%.0fMB", _fTotalSize) + "\n\n");

                // A mailto SENDTO intent limits the chooser to apps that handle email, with the
                // recipient fixed in the Uri.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "storage-support@company.example", null));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, loginUser.firstName + " " + loginUser.lastName + "'s App Storage Info");
                emailIntent.putExtra(Intent.EXTRA_TEXT, content.toString());

                startActivity(Intent.createChooser(emailIntent, "Email Storage Info"));
            }
        });
    }

    private static float megabytesAvailable(File f) {
        StatFs stat = new StatFs(f.getPath());
        // Both factors are widened to long before multiplying so a large volume does not overflow
        // int; the result is divided by 1,048,576 for megabytes.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        return bytesAvailable / (1024 * 1024 * 1.0f);
    }

    private static long folderSize(File directory) {
        long length = 0;
        // listFiles is null for a plain file, a missing path or an unreadable folder, and the size
        // is then 0.
        if (directory.listFiles() == null)
            return 0;
        // Files add their length and subfolders recurse, so the result is the total bytes beneath
        // the directory.
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += EPStorageSettingsActivity.folderSize(file);
        }
        return length;
    }

    /**
     * Returns bytes, not megabytes. Each assignment id in the user's program is sorted as ended or
     * current by its section's end date. Then the Downloads subfolders whose names match those ids
     * are sized.
     */
    private long courseStorage(Boolean bCurrent) {
        long total = 0;

        List<String> currentAssignments = new ArrayList<String>();
        List<String> completedAssignments = new ArrayList<String>();
        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        EPProgram program = loginUser.getProgramOfStudy();
        List<EPSection> sections = program.getSections();
        for (EPSection section : sections) {
            List<EPModule> modules =  section.orderedModules();
            for (EPModule module : modules) {
                List<EPAssignment> assignments = module.getOrderedAssignmentsForModule();
                for (EPAssignment assignment : assignments) {
                    if (section.endDate.compareTo(new Date()) < 0) {
                        completedAssignments.add(String.valueOf(assignment.identifier));
                    }
                    else {
                        currentAssignments.add(String.valueOf(assignment.identifier));
                    }
                }
            }
        }

        File cacheDirectory = new File(this.getFilesDir().getParent() + "/Downloads");
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return total;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Folder names are taken as "assignments" + id + "-dir"; e.g. assignments42-dir
                // yields 42, which is compared against the string ids collected above.
                String aid = file.getName().substring("assignments".length(), file.getName().length() - "-dir".length());
                // With bCurrent false, this test fails, so only the completed-id check below can
                // add a folder.
                if (bCurrent && currentAssignments.indexOf(aid) != -1) {
                    total += folderSize(file);
                }
                else {
                    if (completedAssignments.indexOf(aid) != -1) {
                        total += folderSize(file);
                    }
                }
            }
        }

        return total;
    }

    /**
     * bCurrent chooses both which sections are requested and which label gets the answer: true
     * means current sections with the module range, false means ended sections.
     */
    private void updateNewSize(boolean bCurrent) {
        (new EPNetworkUtility()).reportEvent("settings_storage", "updated", null);
        
        // The network callback reads this local to decide which label to fill.
        boolean current = bCurrent;

        List<String> params = new ArrayList<String>();
        for (EPSection section : _sections) {
            // In the false mode, ended sections are requested as weeks 1-10. A section ending
            // exactly now matches neither branch.
            if (section.endDate.compareTo(new Date()) < 0 && !bCurrent) {
                params.add("" + section.identifier + ":1-10");
            }
            else if (section.endDate.compareTo(new Date()) > 0 && bCurrent && (_sbPolicyPrev.getProgress() > 0 || _sbPolicyNext.getProgress() > 0)) {
                if (_currentModulesForSections.size() == 0 || !_currentModulesForSections.containsKey(section.identifier)) {
                    params.add("" + section.identifier + ":1-10");
                }
                else {
                    int currentModule = _currentModulesForSections.get(section.identifier);
                    // The range runs from this week's number minus the prev modules to it plus the
                    // next modules, with the start floored at 1. Week 5 with prev 2 and next 1
                    // sends id:3-6; week 1 with prev 2 and next 1 sends id:1-2.
                    int from = currentModule - _sbPolicyPrev.getProgress() / 10;
                    if (from < 1) { from = 1; }
                    int to = currentModule + _sbPolicyNext.getProgress() / 10;
                    params.add(String.format("%d:%d-%d", section.identifier, from, to));
                }
            }
        }
        
        String p = null;
        // Entries are joined with commas, e.g. 7:1-10,12:3-6. With no entries p stays null and the
        // query value is empty.
        for (String param : params) {
            if (p == null) {
                p = param;
            }
            else {
                p += "," + param;
            }
        }
        
        String url = AppConstants.getApiBaseUrl() + "/assignments/offline/size?p=" + (p == null ? "" : p);
        EPLog.v(TAG, "url=" + url);
        EPNetworkUtility networkUtility = new EPNetworkUtility();

        networkUtility.getUrl(url, new EPNetworkUtility.JSONHandler() {
            @Override
            public void handleJson(Object json, HttpResponse response, String errorMessage) {
                // Only an error-free JSON object reply updates a label. totalArchiveSize arrives
                // in bytes and is shown in whole megabytes; on failure the previous text stays.
                if (errorMessage == null && json instanceof JSONObject) {
                    JSONObject object = (JSONObject) json;
                    try {
                        float newSize = (float) object.getDouble("totalArchiveSize") / (1024 * 1024 * 1.0f);

                        if (current)
                        	_tvCurrentNewSize.setText(String.format("%.0fMB", newSize));
                        else
                        	_tvCompletedNewSize.setText(String.format("%.0fMB", newSize));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setSP(String key, int value) {
        // All three preference helpers open the same private file named after this class, so they
        // share one key space.
        SharedPreferences sp = this.getSharedPreferences(EPStorageSettingsActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editSP = sp.edit();

        // Edit and commit
        editSP.putInt(key, value);
        // commit writes synchronously, so the value is stored before the listener returns.
        editSP.commit();
    }

    private int getSP(String key) {
        SharedPreferences sp = this.getSharedPreferences(EPStorageSettingsActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        // A missing key reads as 0, so hasSP is needed to tell an unset key from a stored 0.
        return sp.getInt(key, 0);
    }

    private boolean hasSP(String key) {
        SharedPreferences sp = this.getSharedPreferences(EPStorageSettingsActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}
