/*
 * Shows a read-only profile of one person whose identifier arrives in the launching intent. It
 * loads that person's record from the local database and fills in the name, avatar, description,
 * program, interests, phone and an education list parsed from JSON. The tenant's profile
 * configuration and the person's role decide whether a message button or a support-case button is
 * offered, and each button opens another activity with the person's identifier as an extra. A
 * notifications button opens a dialog filtered to this author. An unread-count badge is refreshed
 * on creation and on each badge-updated broadcast received while the activity is resumed.
 */
package com.qualcomm.qlearn;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNotificationManager;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPTenant;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPUserProfileActivity extends EPTitleBarActivity {
	
	/**
	 * Identifier taken from the intent extra; it is used for the database lookup, the message and
	 * support-case extras, and notification filtering.
	 */
	String personID;

	/**
	 * True only when the tenant config has a profile section whose send-message flag is false; a
	 * missing config or profile leaves messaging enabled.
	 */
	boolean sendMessageDisabled;
	
	private void setupConfiguration() {

		// The tenant is used without a null check, while its app config and profile are each
		// checked.
		PermissionsHelper permissions = new PermissionsHelper();
		EPTenant tenant = permissions.getEPTenant();
		EPTenant.AppConfig config = tenant.getAppConfig();
		EPTenant.AppConfig.Profile messageConfig = null;
		if(config != null) {
			messageConfig = config.getProfile();
		}
		// Reset to false first, so only an explicit false from the config disables the message
		// button.
		sendMessageDisabled = false;
		if(messageConfig != null) {
			if(!messageConfig.getSendMessage()){
				sendMessageDisabled = true;
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Must run before the message-button block below, which reads sendMessageDisabled.
		setupConfiguration();
		
		Intent intent = getIntent() ;
		personID = intent.getStringExtra("com.qualcomm.qlearn.PERSON");
		
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		try {
			// The lookup below needs this helper; an IOException here is only printed.
			dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		EPPerson person = dbHelper.getPersonForIdentifier(this.personID);
		
		TextView userNameLabel = (TextView) findViewById(R.id.user_name_label);
		// First and last name are joined with one space and upper-cased, e.g. "jane" and "doe"
		// give "JANE DOE".
		userNameLabel.setText((person.firstName + " " + person.lastName).toUpperCase());
		ImageView avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		person.loadAvatarImageOnImageView(avatarImageView);
		
		TextView profileTextView = (TextView) findViewById(R.id.profileTextView);
		profileTextView.setText(person.baseDescription);
		
		TextView programOfStudyTextView = (TextView) findViewById(R.id.programOfStudyTextView);
		EPProgram program = person.getProgramOfStudy();
		// Without a program, the text view keeps whatever the layout gave it.
		if (program != null) {
			programOfStudyTextView.setText(program.name);
		}
		
		TextView interestsTextView = (TextView) findViewById(R.id.personalInterestsTextView);
		List<String> interests = person.getInterests();
		if (interests != null) {
			// Interests are joined with ", ", e.g. ["chess", "music"] gives "chess, music"; an
			// empty list leaves the string null, which is then set on the view.
			String interestsString = null;
			for (String interest : interests) {
				if (interestsString == null) {
					interestsString = interest;
				} else {
					interestsString = interestsString + ", " + interest;
				}
			}
			interestsTextView.setText(interestsString);
		}

		TextView phoneLabel = (TextView) findViewById(R.id.phone_label);
		phoneLabel.setText(person.phone);
		
		//Set educations
		if(person.educationsData != null) {
			// A JSONException ends parsing silently, and boxes already added for earlier entries
			// stay on screen.
			try {
				// educationsData holds a JSON array; each element becomes one inflated box
				// appended to education_container in array order.
				JSONArray educationArray = new JSONArray(person.educationsData);
				LinearLayout linearLayoutView = (LinearLayout)findViewById(R.id.education_container);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				for (int i=0; i<educationArray.length(); i++) {
					
					JSONObject educationObj = educationArray.getJSONObject(i);
					
					View educationBox = inflater.inflate(R.layout.profile_education_box, null);
					
					if(educationObj.has("name")) {
						TextView schoolNameTextView = (TextView)educationBox.findViewById(R.id.school_name_textView);
						schoolNameTextView.setText(educationObj.getString("name"));						
					}
					
					// Degree and field of study are joined by a space, e.g. "BSc" and "Physics"
					// give "BSc Physics"; either alone is shown as is, and neither gives null
					// text.
					String degree = null;
					if(educationObj.has("degree")) {
						degree = educationObj.getString("degree");	
					}
					
					if(educationObj.has("fieldOfStudy")) {
						if (degree == null)
							degree = educationObj.getString("fieldOfStudy");
						else
							degree = degree + " " + educationObj.getString("fieldOfStudy");
					}
					TextView degreeTextView = (TextView)educationBox.findViewById(R.id.school_degree_textView);
					degreeTextView.setText(degree);
					
					// Years are joined as "from - to", e.g. "2010" and "2014" give "2010 - 2014";
					// a single year is shown alone.
					String period = null;
					if(educationObj.has("yearAttendedFrom")) {
						period = educationObj.getString("yearAttendedFrom");							
					}

					if(educationObj.has("yearAttendedTo")) {
						if (period == null)
							period = educationObj.getString("yearAttendedTo");
						else
							period = period + " - " + educationObj.getString("yearAttendedTo");
					}
					TextView periodTextView = (TextView)educationBox.findViewById(R.id.school_period_textView);
					periodTextView.setText(period);
					
					linearLayoutView.addView(educationBox);
				}
				
			} catch (JSONException e) {
			}
		}
	
		//
		// Message button
		//
		EPPerson loginUser = EPProfileManager.personForLoginUser();
		Button messageButton = (Button) findViewById(R.id.send_message_button);
		// The button is hidden when the tenant disables messaging, when the profile is the
		// logged-in user's own (identifiers compared ignoring case), or when the role is not
		// exactly "Student", "Instructor" or "TA".
		if (sendMessageDisabled) {
			messageButton.setVisibility(View.GONE);
		} else {
			EPHelper.setImageColorToTextColor(messageButton);
			if (loginUser.identifier.equalsIgnoreCase(person.identifier) ||
					(!person.role.equals("Student") && !person.role.equals("Instructor") && !person.role.equals("TA"))) {
				messageButton.setVisibility(View.GONE);
				
			} else {
				messageButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EPUserProfileActivity.this, EPMessageActivity.class);
						// The message screen receives this person as its counterpart.
						intent.putExtra("com.qualcomm.qlearn.COUNTERPART", personID) ;
						startActivity(intent);
					}
				});
			}
		}
		
		//
		// Support Case button
		//
		Button supportCaseButton = (Button) findViewById(R.id.support_case_button);
		EPHelper.setImageColorToTextColor(supportCaseButton);
		// Only the "Support" role gets the support-case button; all other roles have it removed.
		if ( person.role.equals("Support")) {

			supportCaseButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
		        	Intent intent = new Intent(EPUserProfileActivity.this, EPSupportCaseActivity.class);
	        		intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, "Support");
	        		intent.putExtra("com.qualcomm.qlearn.SUPPORT_PERSON", personID) ;
		            startActivity(intent);					
				}
			});
			
			// Student-oriented sections are made INVISIBLE rather than GONE, so they keep their
			// layout space.
			findViewById(R.id.profileTextSeparator).setVisibility(View.INVISIBLE);
			findViewById(R.id.programOfStudyTextLabel).setVisibility(View.INVISIBLE);
			findViewById(R.id.programOfStudyTextView).setVisibility(View.INVISIBLE);
			findViewById(R.id.programOfStudyTextSeparator).setVisibility(View.INVISIBLE);
			findViewById(R.id.personalInterestsTextLabel).setVisibility(View.INVISIBLE);
			findViewById(R.id.personalInterestsTextView).setVisibility(View.INVISIBLE);
			findViewById(R.id.personalInterestsTextSeparator).setVisibility(View.INVISIBLE);
			findViewById(R.id.educationTextLabel).setVisibility(View.INVISIBLE);
			findViewById(R.id.education_container).setVisibility(View.INVISIBLE);
		
		} else {
			supportCaseButton.setVisibility(View.GONE);
		}
		
		// Creates badgeChangedReceiver; onCreate precedes onResume, so the receiver exists before
		// onResume registers it.
		setupNotifications();
	}
	
	private void setupNotifications() {

		Button notificationsButton = (Button) findViewById(R.id.notification_button);
		EPHelper.setImageColorToTextColor(notificationsButton);
		// Each tap builds a new dialog fragment with the activity's background drawable and this
		// person as the author to filter by.
		notificationsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				FragmentManager fm = getFragmentManager();    
				FragmentTransaction ft = fm.beginTransaction();
				
				DialogFragment notificationsDialogFragment = new EPNotificationsDialogFragment();
				
				Bundle extras = new Bundle();
				extras.putInt(AppConstants.INTENT_EXTRA_BACKGROUND_COLOR, getBackgroundResourceId());
				extras.putString("com.qualcomm.qlearn.extra_notification_auther", personID);
				notificationsDialogFragment.setArguments(extras);				
				
				notificationsDialogFragment.show(ft, getString(R.string.createNotificationCenter));				
			}
		});

		// Sets the initial badge; later changes arrive through the receiver.
		updateBadge();
		
		badgeChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateBadge();
			}
		};
	}
	
	/**
	 * Counts unread notifications from this person; a positive count is shown as text, e.g. 3
	 * shows "3", and zero or less hides the badge while keeping its space.
	 */
	private void updateBadge() {
		badge_text_view = (TextView) findViewById(R.id.badge_text_view);
		  
		long badgeNumber = EPNotificationManager.getInstance().unreadNotificationCountFromAuthor(this.personID);
		if (badgeNumber > 0 ) {
			badge_text_view.setText(""+ badgeNumber);
			badge_text_view.setVisibility(View.VISIBLE);
		} else {
			badge_text_view.setVisibility(View.INVISIBLE);		
		}
	}	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed; onPause unregisters the same instance, so the two calls
		// must stay paired.
		registerReceiver(badgeChangedReceiver,
			      new IntentFilter(AppConstants.INTENT_BADGE_UPDATED));
	}


	@Override
	protected void onPause() {
		unregisterReceiver(badgeChangedReceiver);
		super.onPause();
	}

	BroadcastReceiver badgeChangedReceiver;
	TextView badge_text_view;
	
	EPDBHelper dbHelper;

	@Override
	protected int getContentView() {
		return R.layout.activity_user_profile;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.groups_bg_color;
	}

	@Override
	protected String getTitleText() {
        // The caller may supply a title; otherwise "Classmate" is shown.
        String title = getIntent().getStringExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT);
        if (title == null) {
        	title = "Classmate";
        }
		return title;
	}
	
	@Override
	protected String getBackButtonText() {
		return "";
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
