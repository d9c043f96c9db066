/*
 * Common contract for the click handlers, one per assignment type, that open an assignment's
 * screen.
 */
package com.qualcomm.qlearn.handlers;

import android.app.Activity;
import android.view.View;

import com.qualcomm.qlearn.objectmodel.EPAssignment;

public abstract class EPOnClickHandler {
	public abstract void startAssignmentActivityOnActivity(Activity targetActivity, View clickedView, EPAssignment assignment, String sectionId);

}
