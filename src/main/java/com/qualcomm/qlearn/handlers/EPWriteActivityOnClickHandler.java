/*
 * Routes a click on a write assignment to the peer-review, read/visit or write screen. It first
 * records the assignment in AppConstants and reports it as read. For peer-review assignments it
 * chooses a screen by the logged-in person's type, their role in the current section and whether
 * the assignment has been submitted. Without peer review, an assignment that doesn't allow text
 * entry opens the read/visit screen, and any other opens the write screen.
 */
package com.qualcomm.qlearn.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qualcomm.qlearn.EPPeerReviewActivity;
import com.qualcomm.qlearn.EPReadVisitActivity;
import com.qualcomm.qlearn.EPWriteActivity;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

public class EPWriteActivityOnClickHandler extends EPOnClickHandler {

	private EPDBHelper dbHelper;
	private EPIntentExtrasBuilder intentBuilder;
	private Context context;

	public EPWriteActivityOnClickHandler(EPDBHelper dbHelper, EPIntentExtrasBuilder intentBuilder, Context context) {
		this.dbHelper = dbHelper;
		this.intentBuilder = intentBuilder;
		this.context = context;
	}

	@Override
	public void startAssignmentActivityOnActivity(Activity targetActivity, View clickedView, EPAssignment assignment, String sectionId) 
	{
		String personID;
		
		if(assignment != null){
			AppConstants.weeklyModuleType = "";AppConstants.weeklyModuleTitle="";
			AppConstants.weeklyOffline = "";AppConstants.weeklyArchivekeyFile = "";
			
			AppConstants.weeklyModuleType = assignment.type;
			AppConstants.weeklyModuleTitle = assignment.title;
			AppConstants.weeklyOffline = assignment.offline + "";
			AppConstants.weeklyArchivekeyFile = assignment.archiveKeyFile;
			AppConstants.sectionId = sectionId;
			
			assignment.saveReadStatusToServer(true);
			
			// This write-screen intent is built up front because several branches below fall back
			// to it.
			Intent assignmentDetail = intentBuilder.buildIntentWithExtras(context, EPWriteActivity.class, assignment.identifier);
			Integer assignmentID = assignment.identifier;
			//Check for Assignment type is Peer review assignment OR not
			if( assignment.requirePeerReview() )
			{
				// The logged-in person's id is read from stored preferences and resolved to a
				// person through the local database.
				personID = Utilities.getObjFrmShared("personID");
				EPPerson loginUser = dbHelper.getPersonForIdentifier(personID);
				//checking for person type (Student,Instructor,Observer)
				if(loginUser.getPersonType() == EPPerson.EPPersonType.EPPersonTypeStudent)
				{//if logged in user is student
					// A student goes to peer review once the assignment has been submitted, and
					// otherwise to the write screen to submit it.
					if(assignment.peerReviewAssignmentSubmitted()) 
						{
							Intent peerReviewIntent = intentBuilder.buildIntentWithExtras(context, EPPeerReviewActivity.class, assignmentID);
							targetActivity.startActivity(peerReviewIntent);
						}
					else{
						targetActivity.startActivity(assignmentDetail);
					}

				}
				else if(loginUser.getPersonType() == EPPerson.EPPersonType.EPPersonTypeInstructor)
				{	//if user is instructor, check the role in current section
					// sectionId must be a numeric string here because it is parsed as an int; a
					// non-numeric value throws NumberFormatException.
					EPSection currentSection = dbHelper.getSectionForIdentifier( Integer.parseInt(sectionId) );
					
					String sectionRole = currentSection.sectionRole;
					// An instructor who holds the student role in this section is routed like a
					// student; any other section role opens peer review.
					if(sectionRole.equalsIgnoreCase("student")){
						if(assignment.peerReviewAssignmentSubmitted())
						{
							Intent peerReviewIntent = intentBuilder.buildIntentWithExtras(context, EPPeerReviewActivity.class, assignmentID);
							targetActivity.startActivity(peerReviewIntent);
						}
						else{
							targetActivity.startActivity(assignmentDetail);
						}
					}
					else{
						Intent peerReviewIntent = intentBuilder.buildIntentWithExtras(context, EPPeerReviewActivity.class, assignmentID);
						targetActivity.startActivity(peerReviewIntent);
					}
				}
				else if (loginUser.role.equalsIgnoreCase("Observer")){
					Intent peerReviewIntent = intentBuilder.buildIntentWithExtras(context, EPPeerReviewActivity.class, assignmentID);
					targetActivity.startActivity(peerReviewIntent);
				}
			}
			else if (!assignment.allowsTextEntry)
			{
				Intent readVisitIntent = intentBuilder.buildIntentWithExtras(context, EPReadVisitActivity.class, assignmentID);
				targetActivity.startActivity(readVisitIntent);
			}
			else{
				targetActivity.startActivity(assignmentDetail);
			}

		}

	}

}
