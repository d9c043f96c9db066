/*
 * Shows a person's profile screen. onCreate picks the person from the "person" extra, or else
 * looks up the logged-in user's ID from shared storage, and hands it to populateContentView. That
 * method re-reads the person from the database and fills the name, avatar, contact fields, program
 * and interests. It then appends one inflated box per entry of the JSON education data under the
 * education container. onPause sets a flag so that onResume removes the appended education boxes
 * and repopulates, which shows fresh database data without duplicating boxes.
 */
package com.qualcomm.qlearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPProfileActivity extends EPBaseActivity {
	
	/**
	 * Used by onCreate and by every populateContentView call to look people up by identifier.
	 */
	EPDBHelper dbHelper;
	
	/**
	 * Person being shown; onResume repopulates from its identifier.
	 */
	EPPerson _person;
	/**
	 * Set in onPause and cleared in onResume, so the first onResume after onCreate skips the
	 * rebuild of a view that was just populated.
	 */
	boolean hasBeenPaused;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		TextView title=(TextView)findViewById(R.id.mytext);
		title.setText("Profile");
		
		Button btnDone=(Button)findViewById(R.id.button_done);
		btnDone.setText("Done");
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				EPProfileActivity.this.finish();
			
			}
		});
		
		try {
			dbHelper=new EPDBHelper(this,AppConstants.DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Bundle extras=getIntent().getExtras();
		
		if(extras!=null) {
			_person=(EPPerson)extras.getSerializable("person");
			populateContentView(_person);
		} else {
			// Without extras, the screen shows the logged-in user, whose ID is stored under the
			// shared key "personID".
			String loginUserId=Utilities.getObjFrmShared("personID");
			_person=dbHelper.getPersonForIdentifier(loginUserId);
			populateContentView(_person);
		}
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hasBeenPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(hasBeenPaused) {
			hasBeenPaused = false;
			TextView educationBoxHeader = (TextView) findViewById(R.id.education_box_header);
			
			LinearLayout containerLayout = (LinearLayout) findViewById(R.id.education_container);
			// Every child after the header is an education box added by populateContentView.
			int index = containerLayout.indexOfChild( educationBoxHeader );
			
			// For example, with the header at index 3 and 6 children, index 4 is removed twice,
			// leaving 4 children and only the header's predecessors plus the header.
			while( containerLayout.getChildCount() > index + 1) {
				containerLayout.removeViewAt(index + 1);
			}
			
			populateContentView(_person);
		}
	}
	

	private void populateContentView(EPPerson person)
	{
		String personID = person.identifier;
		
		// Fields are re-read from the database by identifier, so the latest stored values show
		// rather than those of the object passed in.
		EPPerson profilePerson = dbHelper.getPersonForIdentifier(personID);
		
		//name
		TextView userNameLabel = (TextView)findViewById(R.id.name_label);
		userNameLabel.setText(profilePerson.firstName);

		ImageView avatarImageView = (ImageView)findViewById(R.id.avatarImageView);
		
		profilePerson.loadAvatarImageOnImageView(avatarImageView);
		
		//edit button
		Button editButton = (Button)findViewById(R.id.edit_button);
		// Each repopulation sets a new listener, replacing the previous one on the same button.
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(EPProfileActivity.this, EPEditProfileActivity.class));
			}
		});
		
		//email
		TextView emailLabel = (TextView)findViewById(R.id.email_label);
		emailLabel.setText(profilePerson.email);
		
		//google email
		TextView googleEmailLabel = (TextView)findViewById(R.id.google_email_label);
		googleEmailLabel.setText(profilePerson.gmail);
		
		//twitter id
		TextView twitterIDLabel = (TextView)findViewById(R.id.twitter_id_label);
		twitterIDLabel.setText(profilePerson.twitterID);
		
		//phone
		TextView phoneLabel = (TextView)findViewById(R.id.phone_label);
		phoneLabel.setText(profilePerson.phone);
		
		//base description
		TextView profileTextView = (TextView)findViewById(R.id.profileTextView);
		profileTextView.setText(profilePerson.baseDescription);
		
		//program of study
		TextView programOfStudyTextView = (TextView)findViewById(R.id.programOfStudyTextView);
		EPProgram program = profilePerson.getProgramOfStudy();
		// With no program, the text view keeps whatever it showed before.
		if(program != null) {
			programOfStudyTextView.setText(program.name);
		}
		
		//personal interests
		TextView interestsTextView = (TextView)findViewById(R.id.personalInterestsTextView);
		List<String> interests = profilePerson.getInterests();
		
		if(interests != null) {
			// Joins with ", ": ["chess", "hiking"] gives "chess, hiking". An empty list leaves the
			// string null, so the view shows no text.
			String interestsString = null;
			for(String interest : interests) {
				if(interestsString == null) {
					interestsString = interest;
				} else {
					interestsString = interestsString + ", " + interest;
				}
			}
			interestsTextView.setText(interestsString);
		}
		
		
		//education
		if(profilePerson.educationsData != null) {
			// A parse or getString failure ends the loop early; boxes already added stay in the
			// container.
			try {
				JSONArray educationArray = new JSONArray(profilePerson.educationsData); // Create the JSONArray here, to use in loop
				
				LinearLayout linearLayoutView = (LinearLayout)findViewById(R.id.education_container);
				
				LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				for(int i = 0; i < educationArray.length(); i++) {
					JSONObject educationObj = educationArray.getJSONObject(i);
					
					// Inflated without a parent; the addView call below attaches it to the
					// container after its fields are set.
					View educationBox = inflater.inflate(R.layout.profile_education_box, null);
					
					//school name
					if(educationObj.has("name")) {
						TextView schoolNameTextView = (TextView) educationBox.findViewById(R.id.school_name_textView);
						schoolNameTextView.setText(educationObj.getString("name"));
					}
					
					//degree text
					String degree = null;
					
					if(educationObj.has("degree")) {
						degree = educationObj.getString("degree");
					}
					
					// "BSc" with "Physics" gives "BSc Physics"; only a field of study gives
					// "Physics"; neither key leaves the text null.
					if(educationObj.has("fieldOfStudy")) {
						if(degree == null) {
							degree = educationObj.getString("fieldOfStudy");
						} else {
							degree = degree + " " + educationObj.getString("fieldOfStudy");
						}
					}
					
					TextView degreeTextView = (TextView) educationBox.findViewById(R.id.school_degree_textView);
					degreeTextView.setText(degree);
					
					//period text
					String period = null;
					
					if(educationObj.has("yearAttendedFrom")) {
						period = educationObj.getString("yearAttendedFrom");
					}
					
					// 2005 and 2009 give "2005 - 2009"; a lone end year is shown without the dash.
					if(educationObj.has("yearAttendedTo")) {
						if(period == null) {
							period = educationObj.getString("yearAttendedTo");
						} else {
							period = period + " - " + educationObj.getString("yearAttendedTo");
						}
					}
					
					TextView periodTextView = (TextView) educationBox.findViewById(R.id.school_period_textView);
					periodTextView.setText(period);
					
					linearLayoutView.addView(educationBox);
				}
				
			} catch (JSONException e) {
				// malformed education data: stop adding education boxes
			}
		}
	}
}
