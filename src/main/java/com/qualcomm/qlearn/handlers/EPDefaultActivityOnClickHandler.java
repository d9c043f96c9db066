/*
 * Launches the activity class chosen for an assignment type. It records the assignment's details
 * in static fields of AppConstants and reports the assignment as read. It then starts the target
 * activity with an intent built by the injected extras builder.
 */
package com.qualcomm.qlearn.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.objectmodel.EPAssignment;

/**
 * 
 * This is the on click handler which is responsible to start an activity based
 * on application's Intent link
 * 
 */

public class EPDefaultActivityOnClickHandler extends EPOnClickHandler {

	private Context context;
	private Class<?> cls;
	private EPIntentExtrasBuilder intentBuilder;

	public EPDefaultActivityOnClickHandler(Context context, EPIntentExtrasBuilder intentBuilder, Class<?> cls) {
		this.context = context;
		this.cls = cls;
		this.intentBuilder = intentBuilder;
	}

	@Override
	public void startAssignmentActivityOnActivity(Activity targetActivity, View clickedView, EPAssignment assignment, String sectionId) {
		
		// The fields are cleared and then overwritten, so no value from a previously opened
		// assignment survives.
		AppConstants.weeklyModuleType = "";AppConstants.weeklyModuleTitle="";
		AppConstants.weeklyOffline = "";AppConstants.weeklyArchivekeyFile = "";
		
		AppConstants.weeklyModuleType = assignment.type;
		AppConstants.weeklyModuleTitle = assignment.title;
		// The offline value is stored in its string form.
		AppConstants.weeklyOffline = assignment.offline + "";
		AppConstants.weeklyArchivekeyFile = assignment.archiveKeyFile;
		AppConstants.sectionId = sectionId;
		
		assignment.saveReadStatusToServer(true);
		Integer assignmentId = assignment.identifier;
		// The context and the activity class are fixed at construction; only the assignment id
		// changes from click to click.
		Intent intent = intentBuilder.buildIntentWithExtras(context, cls, assignmentId);
		targetActivity.startActivity(intent);

	}

}
