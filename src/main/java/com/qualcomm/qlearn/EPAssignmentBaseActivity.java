/*
 * Base for assignment screens. onCreate loads the assignment named by the "assignmentid" intent
 * extra, marks it read in shared preferences, creates a notes controller and reports a viewed
 * event, all before the superclass onCreate runs. onResume records when the screen appeared, and
 * onPause reports the seconds since then together with the assignment's module and section.
 * Text-size choices from the helper fragment walk the view tree, resizing expandable list adapters
 * and setting web view zoom. The chosen size and the notes filter are saved to the instance state
 * and restored after recreation. Read status, notes and time reporting are skipped when no
 * assignment is found.
 */
package com.qualcomm.qlearn;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.qualcomm.qlearn.adapter.EPBaseExpandableListAdapter;
import com.qualcomm.qlearn.controller.EPAssignmentNotesController;
import com.qualcomm.qlearn.controller.filter.EPNotesFilterSettings;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPAssignmentBaseActivity is the base Activity class used for all Assignment
 * Activities.
 *
 *
 */
public abstract class EPAssignmentBaseActivity extends EPTitleBarActivity implements
		EPAssignmentHelperFragment.AssignmentHelperFragmentListener,
		EPAssignmentNotesController.EPAssignmentNotesControllerHost
{
	/**
	 * Bundle key that carries the chosen font size across recreation.
	 */
	private static final String FONT_SIZE_KEY = "fontSizeKey";

	protected EPDBHelper _dbHelper;
	protected EPAssignment _assignment;
	/**
	 * Per-person, per-assignment read-status key; the stored value is 1 for read and 0 for unread.
	 */
	private String _key;
	private SharedPreferences _prefs;
	private SharedPreferences.Editor _editor;
	/**
	 * Web view text zoom percentages that correspond to the app's small, normal and large sizes.
	 */
	private static final int WEB_FONT_SIZE_NORMAL = 100;
	private static final int WEB_FONT_SIZE_LARGE = 150;
	private static final int WEB_FONT_SIZE_SMALL = 50;
	/**
	 * Null until the user picks a size; only then is it saved to the instance state.
	 */
	private Integer _currentFontSize;
	// Timespent: Taking current date
	private Date _viewAppearanceTime;

	/**
	 * Stays null when no assignment is found.
	 */
	protected EPAssignmentNotesController assignmentNotesController;

	@Override
	protected void onCreate(Bundle savedInstance)
	{

		// Get the intent & related assignment
		Intent intent = this.getIntent();
		// The default is -1 when the extra is missing, and that value is then looked up as the
		// string "-1".
		int assignmentIdentifier = intent.getIntExtra("assignmentid", -1);

		try
		{
			_dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Retrieve the Assignment Object Model
		_assignment = _dbHelper.getAssignmentForIdentifier(Integer.toString(assignmentIdentifier));
		if (_assignment != null)
		{
			// Update Shared Preferences with latest Read Status
			String key = Utilities.getObjFrmShared("personID");
			// For example, person "12" and assignment 7 give "12-assignment-7-readstatus".
			_key = key + "-assignment-" + _assignment.identifier + "-readstatus";
			// The preferences file is named after this base class, so every subclass shares one
			// read-status store.
			_prefs = getSharedPreferences(EPAssignmentBaseActivity.class.getSimpleName(), MODE_PRIVATE);
			_editor = _prefs.edit();
			_editor.putInt(_key, 1);// opening the assignment marks it as read
			// commit writes synchronously, so the read mark is stored before the screen continues.
			_editor.commit();

			// NOTES
			EPNotesFilterSettings restoredFilter = restoreOrCreateNotesFilter(savedInstance);
			assignmentNotesController = new EPAssignmentNotesController(_dbHelper, assignmentIdentifier, restoredFilter);
			// Request the notes download
			assignmentNotesController.handleMessage(4096);

			new EPNetworkUtility().reportEventNonJSON("assignment", "viewed", "assignmentID", String.valueOf(_assignment.identifier));
		}

		// Called last, so _dbHelper, _assignment and the notes controller are already set when the
		// superclass's onCreate runs.
		super.onCreate(savedInstance);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Taking current date
		_viewAppearanceTime = new Date();
		EPLog.v("AssignmentBase", "timespent - _viewAppearanceTime:" + _viewAppearanceTime);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// During screen orientation change, toggle the text size
		if (savedInstanceState != null)
		{
			// getInt returns 0 when the key is absent, so 0 means no size was saved.
			int fontSize = savedInstanceState.getInt(FONT_SIZE_KEY);
			if (fontSize != 0)
			{
				View rootView = getWindow().getDecorView();
				// Reapplies the size to the recreated views; this also reports a text-size event
				// again.
				toggleTextSize(rootView, fontSize);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Report the time spent on the assignment
		if (_assignment != null)
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("tab", "Courses");
				final Date currentDate = new Date();
				EPLog.v("AssignmentBase", "timespent - currentDate:" + currentDate);
				// Duration in whole seconds. For example, 125500 ms between onResume and onPause
				// gives 125500 / 1000 = 125.
				jsonObject.put("duration", String.valueOf((currentDate.getTime() - _viewAppearanceTime.getTime()) / 1000));
				jsonObject.put("assignmentID", String.valueOf(_assignment.identifier));
				// Uses the application-wide helper rather than _dbHelper.
				EPDBHelper dbHelper = EPApplication.dbHelper();
				EPModule module = dbHelper.getModuleForPK(_assignment.modulePK);
				// Module and section IDs are added only when each is found.
				if (module != null)
				{
					jsonObject.put("moduleID", String.valueOf(module.identifier));
					EPSection section = dbHelper.getSectionForPK(module.sectionPK);
					if (section != null)
					{
						jsonObject.put("sectionID", String.valueOf(section.identifier));
					}
				}
				EPLog.v("AssignmentBase", "timespent - timespent:" + jsonObject);
				new EPNetworkUtility().reportEvent("Assignment", "timespent", jsonObject);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (_assignment != null)
		{
			// The controller exists only when an assignment was loaded, so this guard matches the
			// one in onCreate.
			assignmentNotesController.destroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate)
	{
		if (_currentFontSize != null)
		{
			outstate.putInt(FONT_SIZE_KEY, _currentFontSize.intValue());
		}
		if (_assignment != null)
		{
			saveNotesFilterSettings(outstate);
		}
		super.onSaveInstanceState(outstate);
	}

	@Override
	public EPAssignmentNotesController getAssignmentNotesController()
	{
		return assignmentNotesController;
	}

	protected void addHelperFragment(int resourceId, int featureMask)
	{
		// The fragment is added only when the subclass's layout has the container view.
		if (findViewById(resourceId) != null)
		{
			FragmentManager manager = getFragmentManager();
			EPAssignmentHelperFragment fragment = EPAssignmentHelperFragment.newInstance(featureMask, this._assignment.identifier);
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(resourceId, fragment);
			transaction.commit();
		}
	}

	@Override
	public void assignmentHelperBtnPress(int btnTextID)
	{

		View rootLayout = this.getWindow().getDecorView();
		// Size buttons resize text. The read and unread buttons send the status to the server and
		// mirror it locally as 1 or 0 under the same key that onCreate sets.
		switch (btnTextID)
		{
		case R.string.small:
			toggleTextSize(rootLayout, AppConstants.FONT_SIZE_SMALL);
			break;
		case R.string.normal:
			toggleTextSize(rootLayout, AppConstants.FONT_SIZE_NORMAL);
			break;
		case R.string.large:
			toggleTextSize(rootLayout, AppConstants.FONT_SIZE_LARGE);
			break;
		case R.string.mark_assignment_unread:
			_assignment.saveReadStatusToServer(false);
			_editor.putInt(_key, 0);
			_editor.commit();
			break;
		case R.string.mark_assignment_read:
			_assignment.saveReadStatusToServer(true);
			_editor.putInt(_key, 1);
			_editor.commit();
			break;
		}
	}

	/* Media Thumbnail tapped */
	public void mediaThumbnailTapped(EPMediaFile selectedMediaFile)
	{

		Context context = EPApplication.getAppContext();

		if (selectedMediaFile != null)
		{
			if (EPNetworkUtility.networkAvailable())
			{
                Intent intent = new Intent(context, EPFullScreenActivity.class);
				if (selectedMediaFile.type.equals("image")) {
					String html = EPFullScreenActivity.wrapImageInHtml(selectedMediaFile.downloadURL);
					intent.putExtra("html", html);
				} else {
					intent.putExtra("url", selectedMediaFile.streamURL);
				}
                startActivity(intent);
			} else if (selectedMediaFile.cacheExists())
			{
				Intent intent = new Intent(context, EPFullScreenActivity.class);

				// Get file from cache
				File file = selectedMediaFile.cacheFile();
				String uri = "file://" + file.getAbsolutePath();

				intent.putExtra("url", uri);
				this.startActivity(intent);
			} else
			{
				// Show Network Unavailable Message
				EPHelper.showDialogWithOneButton(this, "", "Please make sure you have Internet connection and try again", "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
			}
		}
	}

	private void toggleTextSize(View v, int size)
	{
		// Every toggle reports an event, including the reapply after recreation.
		new EPNetworkUtility().reportEventNonJSON("assignment_textsize", "updated", "assignmentID", _assignment.identifier.toString());
		_currentFontSize = Integer.valueOf(size);
		setTextSizeRecursively(v, size);
	}

	private void setTextSizeRecursively(final View v, int size)
	{
		// The order matters because ExpandableListView and WebView are themselves ViewGroups.
		// Checking them first means their children are not walked: the list adapter is resized and
		// refreshed, and the web view gets a zoom level instead.
		if (v instanceof ExpandableListView)
		{
			final ExpandableListAdapter adapter = ((ExpandableListView) v).getExpandableListAdapter();
			if (adapter instanceof EPBaseExpandableListAdapter)
			{
				((EPBaseExpandableListAdapter) adapter).setContentTxtSize(size);
				((EPBaseExpandableListAdapter) adapter).notifyDataSetChanged();
			}
		} else if (v instanceof WebView)
		{
			WebSettings ws = ((WebView) v).getSettings();
			int webViewZoomPercent = convertAppConstantSizeToZoomPercent(size);
			// The zoom is set only when it differs from the current value.
			if (ws.getTextZoom() != webViewZoomPercent)
			{
				ws.setTextZoom(webViewZoomPercent);
			}
		} else if (v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
			{
				View child = vg.getChildAt(i);
				setTextSizeRecursively(child, size);
			}
		}
	}

	private int convertAppConstantSizeToZoomPercent(int size)
	{
		// Any size that is not one of the three constants maps to 100 percent.
		int ret = WEB_FONT_SIZE_NORMAL;

		if (size == AppConstants.FONT_SIZE_SMALL)
		{
			ret = WEB_FONT_SIZE_SMALL;
		} else if (size == AppConstants.FONT_SIZE_NORMAL)
		{
			ret = WEB_FONT_SIZE_NORMAL;
		} else if (size == AppConstants.FONT_SIZE_LARGE)
		{
			ret = WEB_FONT_SIZE_LARGE;
		}
		return ret;

	}

	private EPNotesFilterSettings restoreOrCreateNotesFilter(Bundle savedInstance)
	{
		// Without saved state, the defaults are used; the saved-state fallbacks are visibility 0,
		// not assignment-only, and an empty search.
		EPNotesFilterSettings filterSettings = new EPNotesFilterSettings();
		if (savedInstance != null)
		{
			filterSettings = filterSettings.withVisibility(savedInstance.getInt("notesFilter.visibility", 0))
					.withAssignmentOnly(savedInstance.getBoolean("notesFilter.isAssignmentOnly", false))
					.withSearchString(savedInstance.getString("notesFilter.searchText", ""));
		}
		return filterSettings;
	}

	private void saveNotesFilterSettings(Bundle outstate)
	{
		// The keys written here must match those read in restoreOrCreateNotesFilter.
		EPNotesFilterSettings notesFilterSettings = this.assignmentNotesController.getFilterModel();

		outstate.putInt("notesFilter.visibility", notesFilterSettings.getVisibility());
		outstate.putBoolean("notesFilter.isAssignmentOnly", notesFilterSettings.isForAssignmentOnly());
		outstate.putString("notesFilter.searchText", notesFilterSettings.getSearchString());

	}

}
