/*
 * Builds new intents, or fills in existing ones, for assignment screens. Every intent gets the
 * assignment id under ASSIGNMENT_ID_KEY, and it also gets a back-button label, title text and
 * background resource id when this builder holds them. Both constructors are private, so instances
 * come only from the two static factories.
 */
package com.qualcomm.qlearn.handlers;

import android.content.Context;
import android.content.Intent;

import com.qualcomm.qlearn.helper.AppConstants;

/**
 * Responsible for adding Extras into Intent
 */

public class EPIntentExtrasBuilder {

	public static final String ASSIGNMENT_ID_KEY = "assignmentid";

	private String backButtonLabel;
	private String titleBarText;
	private int backgroundResourceId;

	private EPIntentExtrasBuilder() {
		this.backButtonLabel = null;
		this.titleBarText = null;
		this.backgroundResourceId = 0;
	}

	private EPIntentExtrasBuilder(String backButtonLabel, String titleBarText, int backgroundResourceId) {
		this.backButtonLabel = backButtonLabel;
		this.titleBarText = titleBarText;
		this.backgroundResourceId = backgroundResourceId;
	}

	public static EPIntentExtrasBuilder getBuilder(String backButtonLabel, String titleBarText, int backgroundResourceId) {
		EPIntentExtrasBuilder builder = new EPIntentExtrasBuilder(backButtonLabel, titleBarText, backgroundResourceId);
		return builder;
	}

	/**
	 * The label and title are null and the resource id is zero, so intents from this builder carry
	 * only the assignment id.
	 */
	public static EPIntentExtrasBuilder getDefaultBuilder() {
		EPIntentExtrasBuilder builder = new EPIntentExtrasBuilder();
		return builder;
	}

	public Intent buildIntentWithExtras(Context context, Class<?> cls,
			int assignmentID) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(ASSIGNMENT_ID_KEY, assignmentID);
		if (backButtonLabel!=null) {
			intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, backButtonLabel);
		}
		if (titleBarText!= null) {
			intent.putExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT, titleBarText);
		}
		// A zero or negative resource id is treated as unset and left out of the intent.
		if (backgroundResourceId > 0) {
			intent.putExtra(AppConstants.INTENT_EXTRA_BACKGROUND_COLOR, backgroundResourceId);
		}
		return intent;
	}

	/**
	 * Adds the same extras as buildIntentWithExtras to an existing intent. A null intent is
	 * returned as null, with nothing added.
	 */
	public Intent updateIntentWithExtras(Intent intent, int assignmentID) {
		if (intent != null) {
			intent.putExtra(ASSIGNMENT_ID_KEY, assignmentID);
			if (backButtonLabel != null) {
				intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT,
						backButtonLabel);
			}
			if (titleBarText != null) {
				intent.putExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT,
						titleBarText);
			}
			if (backgroundResourceId > 0) {
				intent.putExtra(AppConstants.INTENT_EXTRA_BACKGROUND_COLOR,
						backgroundResourceId);
			}
		}
		return intent;
	}

}
