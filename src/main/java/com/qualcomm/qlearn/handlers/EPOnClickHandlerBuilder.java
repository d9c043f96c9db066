/*
 * Picks the click handler for an assignment type, comparing the type case-insensitively. The quiz
 * and write types get their own handlers, and every other type gets the default handler bound to
 * an activity class.
 */
package com.qualcomm.qlearn.handlers;

import android.content.Context;

import com.qualcomm.qlearn.EPBlogListActivity;
import com.qualcomm.qlearn.EPDiscussionActivity;
import com.qualcomm.qlearn.EPListenActivity;
import com.qualcomm.qlearn.EPReadVisitActivity;
import com.qualcomm.qlearn.EPWatchActivity;
import com.qualcomm.qlearn.EPWriteActivity;
import com.qualcomm.qlearn.helper.EPDBHelper;

/**
 * 
 * This is a factory class which is responsible for providing onclick handler
 * based on assignment type
 * 
 */

public class EPOnClickHandlerBuilder {

	/**
	 * The same intent builder is passed to whichever handler is returned, so its extras apply to
	 * every assignment type.
	 */
	public static EPOnClickHandler build(Context context, String assignmentType, EPIntentExtrasBuilder intentBuilder, EPDBHelper dbHelper) {
		Class<?> cls;
		if (assignmentType.equalsIgnoreCase("watch")) {
			cls = EPWatchActivity.class;
		} else if (assignmentType.equalsIgnoreCase("listen")) {
			cls = EPListenActivity.class;
		} else if (assignmentType.equalsIgnoreCase("discussion")) {
			cls = EPDiscussionActivity.class;
		} else if (assignmentType.equalsIgnoreCase("blog")) {
			cls = EPBlogListActivity.class;
		}else if(assignmentType.equalsIgnoreCase("quiz")){
			return new EPQuizActivityOnClickHandler(context, intentBuilder, dbHelper); 
		}else if(assignmentType.equalsIgnoreCase("write")){
			return new EPWriteActivityOnClickHandler(dbHelper, intentBuilder, context); 
		}else if(assignmentType.equalsIgnoreCase("group")){
			cls = EPWriteActivity.class;
		}
		else {
			cls = EPReadVisitActivity.class;
		}
		return new EPDefaultActivityOnClickHandler(context, intentBuilder, cls);

	}

}
