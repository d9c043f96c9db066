/*
 * Base class for screens that share one title bar. The title, background and back-button text come
 * from intent extras or, failing those, from the subclass hooks. It wires the help, settings and
 * notification buttons. The unread badge stays current through a broadcast receiver that is
 * registered in onResume and unregistered in onPause. On devices where isSchoolZoneDevice is true
 * it registers update checks, and when an update is found it applies the ENABLE_UPGRADE remote
 * command to the policy manager before the default handling. jumpToDestinationForNotification
 * opens the screen that matches a notification's type and may then close the notification dialog.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrirel.edu.managementagent.PolicyManager;
import com.fenrirel.edu.managementagent.RemoteCommand;
import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.handlers.EPOnClickHandler;
import com.qualcomm.qlearn.handlers.EPOnClickHandlerBuilder;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNotificationManager;
import com.qualcomm.qlearn.helper.TitleUtils;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;

import java.util.List;

import net.hockeyapp.android.UpdateActivity;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;

public abstract class EPTitleBarActivity extends EPBaseActivity
{
	
	/**
	 * Handles the help and settings buttons for every subclass.
	 */
	final TitleUtils titleUtils = new TitleUtils();
	TextView badgeTextView;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause; each broadcast
	 * refreshes the badge.
	 */
	BroadcastReceiver badgeChangedReceiver;
	private UpdateManagerListener updateListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		// The subclass layout must be set before any findViewById below, and it must contain the
		// shared title bar views.
		this.setContentView(getContentView());
		TextView titleText = (TextView)findViewById(R.id.mytext);
		String titleTextExtra = null;
		if(intent.hasExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT)){
			titleTextExtra = intent.getStringExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT);
	}
		
	// A title passed in the intent overrides the subclass's getTitleText.
	if(titleTextExtra!=null){
			titleText.setText(titleTextExtra);
		}else{
			titleText.setText(getTitleText());
		}
		
		ImageView coverImage = (ImageView)findViewById(R.id.cover_imageview);
		int bgPicture;
		if(intent.hasExtra(AppConstants.INTENT_EXTRA_BACKGROUND_COLOR))
		{
			// The subclass default also serves as getIntExtra's fallback, so both paths end on a
			// valid resource.
			bgPicture = intent.getIntExtra(AppConstants.INTENT_EXTRA_BACKGROUND_COLOR,getBackgroundResourceId());
		}
		else
		{
			bgPicture = getBackgroundResourceId();
		}
		coverImage.setBackgroundResource(bgPicture);
		
		String buttonName = intent.getStringExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT);
		if(buttonName == null)
		{
			buttonName = getBackButtonText();
		}
		
		// Only the text is set here; visibility and click behaviour come from enableBackButton.
		Button backButton = (Button)findViewById(R.id.back_button);
		backButton.setText(buttonName);
		badgeTextView = (TextView) findViewById(R.id.title_layout_badge_text_view);
		
		final ImageView btn_help= (ImageView)findViewById(R.id.button_help);		
		btn_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				titleUtils.handleHelpButton(EPTitleBarActivity.this, btn_help);
			}
		});
		
		final ImageView btn_settings= (ImageView)findViewById(R.id.button_settings);
		
		btn_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleUtils.handleSettingsButton(EPTitleBarActivity.this, btn_settings);
			}
		});
		
		ImageView notificationCenterLayout = (ImageView) findViewById(R.id.notify_imageView);
		notificationCenterLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// Create and show the dialog.
		        FragmentManager fm = getFragmentManager();
		        FragmentTransaction ft = fm.beginTransaction();
		        DialogFragment newFragment = new EPNotificationsDialogFragment();
		                
		        Bundle bundle = new Bundle();
		        // The dialog receives this screen's background resource.
		        bundle.putInt(AppConstants.INTENT_EXTRA_BACKGROUND_COLOR, EPTitleBarActivity.this.getBackgroundResourceId());
		        newFragment.setArguments(bundle);
		        
		        // The tag is this string resource's value; the dismissal in
		        // jumpToDestinationForNotification looks the dialog up by the literal "Create
		        // Notification Center", so the two must match.
		        newFragment.show(ft, getString(R.string.createNotificationCenter));
			}
		});
		
		badgeChangedReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				EPTitleBarActivity.this.updateBadgeCount();
			}
		};
		
		updateListener =  new UpdateManagerListener() {
			@Override
			public Class<? extends UpdateActivity> getUpdateActivityClass() {
				return super.getUpdateActivityClass();
			}
			@Override
			public void onUpdateAvailable() {
				// When there is no policy manager, only the library's default handling runs.
				PolicyManager pm = EPApplication.eduServiceFactory().getPolicyManager();
				if (null != pm) {
					pm.applyRemoteCommand(RemoteCommand.ENABLE_UPGRADE,null);
				}
				super.onUpdateAvailable();
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The badge view is also refreshed directly, so it shows the current count even if no
		// broadcast arrives.
		registerReceiver(badgeChangedReceiver, new IntentFilter(AppConstants.INTENT_BADGE_UPDATED));
		
		EPNotificationManager.getInstance().updateBadgeCount();
		updateBadgeCount();
		
		checkForUpdates();
	}
	
	private void checkForUpdates() {
		if (EPApplication.eduServiceFactory().isSchoolZoneDevice()) {
			// Registration happens on every resume and is paired with UpdateManager.unregister in
			// onPause.
			UpdateManager.register(this, "5c4b0e9d1a2f4e8b9c7d6a5b4c3d2e1f", updateListener, true);
		}
	}
	
	@Override
	protected void onPause() {
	// Must pair with the registration in onResume, or the receiver would outlive the visible
	// screen.
	unregisterReceiver(badgeChangedReceiver);
	UpdateManager.unregister();
	super.onPause();
	}
	
	/**
	 * A count of zero hides the badge with INVISIBLE, which keeps its layout space; for example, a
	 * count of 3 shows "3".
	 */
	protected void updateBadgeCount()
	{
	int numUnreadPushNotifications = EPNotificationManager.getInstance().getBadgeCount();
	
	if (numUnreadPushNotifications == 0) {
	    badgeTextView.setVisibility(View.INVISIBLE);
	} else {
	    String badgeCount = Integer.toString(numUnreadPushNotifications);
	    badgeTextView.setText(badgeCount);
	    badgeTextView.setVisibility(View.VISIBLE);
	}
	}
	
	/**
	 * Subclass hooks that supply the layout, the default background, the title and the back text
	 * used above and in notification routing.
	 */
	protected abstract int getContentView();
	protected abstract int getBackgroundResourceId();
	protected abstract String getTitleText();
	protected abstract String getBackButtonText();
	
	protected void enableBackButton(String backText)
	{
		enableBackButton(backText, null);
	}
	
	/**
	 * With a null backActivity the button only finishes this screen. Otherwise it starts
	 * backActivity first and then finishes, using a left-to-right slide in both cases.
	 */
	protected void enableBackButton(String backText, Class<? extends Activity> backActivity)
	{
		Button backButton = (Button)this.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(backText);
		
		backButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0) 
			{
				if(backActivity != null)
				{
					Intent intent = new Intent(EPTitleBarActivity.this, backActivity);
					EPTitleBarActivity.this.startActivity(intent);
				}
				
				overridePendingTransition(R.anim.animation_enter_fromleft,R.anim.animation_leave_toright);
				EPTitleBarActivity.this.finish();
			}
		});
	}
	
	/**
	 * Routes by notification type. The subtype check for "meeting" comes after the assignment-type
	 * branch, so, for example, a "grade" notification with subtype "meeting" opens nothing.
	 */
	protected void jumpToDestinationForNotification(EPNotification notification, boolean dismissFragment){
		Intent intent;
		// find out the type of the notification and route accordingly
		String notificationType = notification.type.jsonKey;
		
		if(notificationType.equals("announcement")
				|| notificationType.equals("discussion")
				|| notificationType.equals("blog")
				|| notificationType.equals("submission_processed")
				|| notificationType.equals("reminder")){
			// Without both a section and an assignment there is nothing to navigate to.
			if (notification.section != null && notification.assignment != null) {
				// The target screen inherits this screen's back text, title and background.
				EPIntentExtrasBuilder epIntentExtrasBuilder = EPIntentExtrasBuilder.
						getBuilder(getBackButtonText(), getTitleText(), getBackgroundResourceId());
				
				EPOnClickHandler epOnClickHandler = EPOnClickHandlerBuilder.
						build(getApplicationContext(), notification.assignment.type, epIntentExtrasBuilder, EPApplication.dbHelper());
		        epOnClickHandler.startAssignmentActivityOnActivity(this, null, notification.assignment, notification.section.identifier.toString());
			}
			
		}else if("meeting".equals(notification.subtype)){
			// meetings have no destination
		}else if(notificationType.equals("grade")){
			intent = new Intent(EPTitleBarActivity.this, EPGradesActivity.class);
			intent.putExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_GRADE, notification.identifier);
			startActivity(intent);
		}else if(notificationType.equals("grade_comment")){
			intent = new Intent(EPTitleBarActivity.this, EPGradesActivity.class);
			intent.putExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_GRADE_COMMENT, notification.identifier);
			startActivity(intent);
		}else if(notificationType.equals("content_change")){
			if (notification.subRefID != null){
				if (notification.message != null) {
							
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					
					// HTML tags are stripped from the message before it is shown.
					builder.setMessage(EPHelper.stripHTMLTagsFromString(notification.message));
					builder.setPositiveButton("OK", null);
					builder.create().show();
					// Keeps the notification dialog open behind the alert.
					dismissFragment = false;
				}
			}
		}else if(notificationType.equals("meeting")){
			// meetings have no destination
		}else if(notificationType.equals("module_unlocked")){
			intent = new Intent(EPTitleBarActivity.this, EPCourseListActivity.class);
			intent.putExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_MODULE_UNLOCKED, notification.identifier);
			startActivity(intent);
		}else if(notificationType.equals("student_message") || notificationType.equals("instructor_message")){
			intent = new Intent(this, EPMessageActivity.class);
			String supportCounterpart = notification.author.identifier;
			intent.putExtra("com.qualcomm.qlearn.COUNTERPART", supportCounterpart);
			intent.putExtra("com.qualcomm.qlearn.extra_notification_ref_id", notification.refID);
			
			this.startActivity(intent);
		}else if(notificationType.equals("support")){
			intent = new Intent(this, EPSupportCaseActivity.class);
			intent.putExtra(EPSupportCaseActivity.EXTRA_SUPPORT_PERSON, notification.author.identifier);
			this.startActivity(intent);
		}
		else if (notificationType.equals("studygroup_discussion")) {
			// Opens the first study group of the stored person whose assignmentID equals the
			// notification's assignment identifier; if none matches, nothing opens.
			EPPerson loginUser = EPApplication.dbHelper().getPersonForIdentifier(Utilities.getObjFrmShared("personID"));
			List<EPStudyGroup> userStudygroups = loginUser.getStudyGroups();
			
			for(EPStudyGroup group : userStudygroups)
			{
				if(group.assignmentID.equals(notification.assignment.identifier)){
					intent = new Intent(this, EPStudyGroupActivity.class);
					intent.putExtra("com.qualcomm.qlearn.STUDYGROUP", group.identifier);
					this.startActivity(intent);
					break;
				}
			}
		}
		
		// Closes the notification dialog found by its tag once routing is done.
		if(dismissFragment)
		{
			FragmentManager fm = getFragmentManager(); 
			DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("Create Notification Center"); 
			dialogFragment.dismiss();	
		}
	}
}
