package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPTenant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the user's profile for editing.
 */
public class EPEditProfileActivity extends EPBaseActivity {

    // MARK: Static Fields

    private static final String TAG = EPEditProfileActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The two
     * values must stay distinct.
     */
    private static int RESULT_CHOOSE_PICTURE = 1;
    private static int RESULT_TAKE_PICTURE = 2;

    // MARK: Private Fields

    /** If we are talking to the server. */
    boolean talkingToServer;
    /** The database helper. */
    EPDBHelper dbHelper;
    /** The interests box UI elements. */
    LinearLayout _interestsLinearLayout;
    /** The education box UI elements. */
    LinearLayout _educationLinearLayout;
    /** The interests boxes. */
    ArrayList<LinearLayout> interestBoxes;
    /** The education boxes. */
    ArrayList<LinearLayout> educationBoxes;
    /** If editing the picture is disabled. */
    private boolean editPictureDisabled;
    /** If we changed the avatar image. */
    boolean didChangeAvatarImage;
    /** The bitmap of the newly selected avatar. */
    Bitmap avatarBitmap;
    /** The number of items in the interest list at the start. */
    int interestsStartingIndex;

    /**
     * Setup the configuration.
     */
    private void setupConfiguration() {
        // get app configuration information
        PermissionsHelper ph = new PermissionsHelper();
        // Picture editing is disabled only when a profile config exists and explicitly sets
        // editPicture to false. A missing app config or profile section leaves editing enabled.
        EPTenant tenant = ph.getEPTenant();
        EPTenant.AppConfig appConfig = tenant.getAppConfig();
        EPTenant.AppConfig.Profile profileConfig = null;
        if (appConfig != null) {
            profileConfig = appConfig.getProfile();
        }
        editPictureDisabled = false;
        if (profileConfig != null && profileConfig.getEditPicture() == false) {
            editPictureDisabled = true;
        }
    }

    /**
     * On create.
     * @param savedInstanceState The saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Must run before the avatar button is wired below, because that step reads
        // editPictureDisabled.
        setupConfiguration();

        TextView titleText = (TextView) findViewById(R.id.mytext);
        titleText.setText("Profile");;

        try {
            this.dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

        EPPerson loginUser = EPProfileManager.personForLoginUser();

        // set labels from account
        TextView userNameLabel = (TextView) findViewById(R.id.name_label);
        userNameLabel.setText(loginUser.firstName);

        // set avatar
        ImageView avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        loginUser.loadAvatarImageOnImageView(avatarImageView);
        Button changeAvatarButton = (Button) findViewById(R.id.change_avatar_button);
        if (this.editPictureDisabled) {
            // INVISIBLE keeps the button's space in the layout, so the surrounding views do not
            // shift.
            changeAvatarButton.setVisibility(View.INVISIBLE);
        } else {
            changeAvatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence[] items = { "Take Photo with Camera", "Choose from Library" };
                    AlertDialog.Builder listBuilder = new AlertDialog.Builder(EPEditProfileActivity.this);
                    listBuilder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position of the selected item
                            if (which == 0) {
                                takePictureWithCamera();
                            } else {
                                choosePictureFromLibrary();
                            }
                        }
                    });
                    AlertDialog alertList = listBuilder.create();
                    alertList.show();
                }
            });
        }
        TextView emailLabel = (TextView) findViewById(R.id.email_label);
        emailLabel.setText(loginUser.email);
        TextView googleEmailLabel = (TextView) findViewById(R.id.google_email_label);
        googleEmailLabel.setText(loginUser.gmail);
        EditText twitterIDEditText = (EditText) findViewById(R.id.twitter_id_editText);
        twitterIDEditText.setText(loginUser.twitterID);
        EditText phoneEditText = (EditText) findViewById(R.id.phone_editText);
        phoneEditText.setText(loginUser.phone);
        EditText profileEditText = (EditText) findViewById(R.id.profileTextView);
        profileEditText.setText(loginUser.baseDescription);
        TextView programOfStudyTextView = (TextView) findViewById(R.id.programOfStudyTextView);
        EPProgram program = loginUser.getProgramOfStudy();
        if (program != null) {
            programOfStudyTextView.setText(program.name);
        }

        // initialize the interests box
        _interestsLinearLayout = (LinearLayout) findViewById(R.id.interests_container);
        // Clearing the container first makes each box's index in interestBoxes equal its child
        // index in the container. The delete tags and removeViewAt depend on that.
        if (_interestsLinearLayout.getChildCount() > 0) {
            _interestsLinearLayout.removeAllViews();
        }
        // This is always 0 here, because the container has just been emptied or was already empty.
        interestsStartingIndex = _interestsLinearLayout.getChildCount();
        List<String> interests = loginUser.getInterests();
        interestBoxes = new ArrayList<LinearLayout>();
        if (interests != null) {
            for (String interest : interests ) {
                addInterestBox(interest);
            }
        }
        // always have one box to start
        if (interestBoxes.isEmpty()) {
            // The interests section always starts with at least one box, even when interests is
            // null or empty. Education has no such minimum.
            addInterestBox(null);
        }

        // setup to trigger a new box for interests
        ImageView addInterestImageView = (ImageView) findViewById(R.id.addInterestImageView);
        addInterestImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addInterestBox(null);
            }
        });

        // setup to trigger a new box for education
        ImageView addEducationImageView = (ImageView) findViewById(R.id.addEducationImageView);
        addEducationImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addEducationBox(null);
            }
        });

        // initialize the education box
        _educationLinearLayout = (LinearLayout) findViewById(R.id.education_container);
        if (_educationLinearLayout.getChildCount() > 0) {
            _educationLinearLayout.removeAllViews();
        }

        // create our inflater for later if we need it
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        educationBoxes = new ArrayList<LinearLayout>();

        // Each element of the JSON array becomes one education box. If parsing fails partway, the
        // boxes already added stay and the rest are skipped.
        if (loginUser.educationsData != null) {
            // try to make a JSONArray of education dicitionaries
            // we'll add all of them
            // for each dictionary, we'll add a box and fill it in
            try {
                // this should be an array of dictionaries
                // so let's interate and process each dictionary
                JSONArray educationArray = new JSONArray(loginUser.educationsData);
                for (int i = 0 ; i < educationArray.length(); i++) {
                    JSONObject educationObj = educationArray.getJSONObject(i);
                    addEducationBox(educationObj);
                }
            } catch (JSONException e) {
                EPLog.e(TAG, "Error parsing JSON data for education");
                EPLog.e(TAG, "JSON: " + loginUser.educationsData);
                EPLog.e(TAG, e.getMessage());
            }
        }

        // cancel button finishes the VC but does NOT save information
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // save button triggers saving information to the server
        Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void addInterestBox(String interest) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout interestBox = (LinearLayout) inflater.inflate(R.layout.profile_interest_entry_box, null);
        ImageView deleteInterestImageView = (ImageView) interestBox.findViewById(R.id.deleteInterestImageView);
        // The tag holds the box's position in interestBoxes. For example, with 3 boxes already
        // present, the new box gets tag 3 and is inserted as child 3.
        deleteInterestImageView.setTag(interestBoxes.size());
        deleteInterestImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Integer index = (Integer) view.getTag();
                removeInterestBox(index);
            }
        });
        EditText interestEditText = (EditText) interestBox.findViewById(R.id.interest_editText);
        interestEditText.setText(interest);
        // Inserting at interestBoxes.size() keeps the list and the container's children in the
        // same order.
        _interestsLinearLayout.addView(interestBox, interestBoxes.size());
        interestBoxes.add(interestBox);

    }

    /**
     * Removes the view and the list entry at the same index, then renumbers every delete tag to
     * its current position. For example, deleting box 1 of boxes 0, 1, 2 leaves two boxes tagged 0
     * and 1. An index at or beyond the child count removes nothing but still renumbers.
     */
    private void removeInterestBox(int index) {
        // count the current boxes
        int totalBoxes = _interestsLinearLayout.getChildCount();
        // remove it
        if (_interestsLinearLayout.getChildCount() > index) {
            _interestsLinearLayout.removeViewAt(index);
            // Taking an int calls List.remove(int), which removes by position. The Integer tag
            // from the click listener is unboxed before this call.
            interestBoxes.remove(index);
        }
        // fix up the rest of the boxes
        for (int i = 0; interestBoxes.size() > i; i++) {
            ImageView deleteInterestImageView = (ImageView) interestBoxes.get(i).findViewById(R.id.deleteInterestImageView);
            deleteInterestImageView.setTag(i);
        }
    }

    /**
     * Keys missing from educationObj stay as empty strings. A JSONException stops reading the
     * remaining keys, but the box is still added with the values read so far. Passing null adds a
     * blank box.
     */
    private void addEducationBox(JSONObject educationObj) {
        String name = "";
        String degree = "";
        String fieldOfStudy = "";
        String yearAttendedFrom = "";
        String yearAttendedTo = "";

        if (educationObj != null) {
            try {
                if (educationObj.has("name"))
                    name = educationObj.getString("name");
                if (educationObj.has("degree"))
                    degree = educationObj.getString("degree");
                if (educationObj.has("fieldOfStudy"))
                    fieldOfStudy = educationObj.getString("fieldOfStudy");
                if (educationObj.has("yearAttendedFrom"))
                    yearAttendedFrom = educationObj.getString("yearAttendedFrom");
                if (educationObj.has("yearAttendedTo"))
                    yearAttendedTo = educationObj.getString("yearAttendedTo");
            } catch (JSONException e) {
                EPLog.e(TAG, "Error parsing JSON data for education");
            }
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout educationBox = (LinearLayout) inflater.inflate(R.layout.profile_education_entry_box, null);
        ImageView deleteEducationImageView = (ImageView) educationBox.findViewById(R.id.deleteEducationImageView);
        // Same tagging scheme as the interest boxes: the tag is the box's position in
        // educationBoxes and its child index in the container.
        deleteEducationImageView.setTag(educationBoxes.size());
        deleteEducationImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Integer index = (Integer) view.getTag();
                removeEducationBox(index);
            }
        });
        EditText schoolNameEditText = (EditText) educationBox.findViewById(R.id.school_name_editText);
        schoolNameEditText.setText(name);
        EditText degreeEditText = (EditText) educationBox.findViewById(R.id.degree_editText);
        degreeEditText.setText(degree);
        EditText studyEditText = (EditText) educationBox.findViewById(R.id.study_editText);
        studyEditText.setText(fieldOfStudy);
        EditText startEditText = (EditText) educationBox.findViewById(R.id.start_date_editText);
        startEditText.setText(yearAttendedFrom);
        EditText endEditText = (EditText) educationBox.findViewById(R.id.end_date_editText);
        endEditText.setText(yearAttendedTo);

        _educationLinearLayout.addView(educationBox, educationBoxes.size());
        educationBoxes.add(educationBox);
    }

    /**
     * Mirrors removeInterestBox. After removal, every delete tag is renumbered to its box's
     * current position.
     */
    private void removeEducationBox(int index) {
        // count the current boxes
        int totalBoxes = _educationLinearLayout.getChildCount();
        // remove it
        if (_educationLinearLayout.getChildCount() > index) {
            _educationLinearLayout.removeViewAt(index);
            educationBoxes.remove(index);
        }
        // fix up the rest of the boxes
        for (int i = 0; educationBoxes.size() > i; i++) {
            ImageView deleteEducationImageView = (ImageView) educationBoxes.get(i).findViewById(R.id.deleteEducationImageView);
            deleteEducationImageView.setTag(i);
        }
    }

    private void saveProfile() {
        // don't do anything if we are already talking
        if (this.talkingToServer) { return; }
        this.talkingToServer = true;

        // change the values in our object for this user, marking as modified
        // send the data to the server
        // when done, close this VC and return to the profile page
        String username = Utilities.getObjFrmShared("personID");
        // Reloads the person from the database using the stored personID, rather than reusing the
        // copy read in onCreate. It is marked as modified before the form fields are copied in.
        EPPerson loginUser = this.dbHelper.getPersonForIdentifier(username);
        loginUser.modified = true;

        // collect the most basic information from form - phone, baseDescription and twitter
        EditText profileEditText = (EditText) findViewById(R.id.profileTextView);
        loginUser.baseDescription = profileEditText.getText().toString();
        EditText phoneEditText = (EditText) findViewById(R.id.phone_editText);
        loginUser.phone = phoneEditText.getText().toString();
        EditText twitterIDEditText = (EditText) findViewById(R.id.twitter_id_editText);
        loginUser.twitterID = twitterIDEditText.getText().toString();

        // interest information
        // iterate the interestBoxes
        // grab from each non-empty text field and join an array of strings
        // set interests based on that array
        ArrayList<String> interests = new ArrayList<String>();
        // Empty interest fields are dropped, so the saved list may be empty.
        for (LinearLayout interestBox : interestBoxes) {
            EditText interestEditText = (EditText) interestBox.findViewById(R.id.interest_editText);
            String text = interestEditText.getText().toString();
            if (text != null && text.length() > 0) {
                interests.add(text);
            }
        }
        loginUser.setInterests(interests);

        // education/schools information
        // iterate the educationBoxes
        // for each standard item (name, degree, etc), grab from each non-empty text field
        // add to education dictionary
        // at end of loop all those should be added to a JSONArray - the final JSON object of educations
        // set the JSON string representation to loginUser.educationsData
        JSONArray educations = new JSONArray();
        // Only non-empty fields are put into each education object. A box whose fields are all
        // empty adds no entry, and with no entries educationsData becomes "[]".
        for (LinearLayout educationBox : educationBoxes) {
            JSONObject education = new JSONObject();
            EditText schoolEditText = (EditText) educationBox.findViewById(R.id.school_name_editText);
            String schoolName = schoolEditText.getText().toString();
            if (schoolName != null && schoolName.length() > 0) {
                try {
                    education.put("name", schoolName);
                } catch (JSONException e) {}
            }
            EditText degreeEditText = (EditText) educationBox.findViewById(R.id.degree_editText);
            String degree = degreeEditText.getText().toString();
            if (degree != null && degree.length() > 0) {
                try {
                    education.put("degree", degree);
                } catch (JSONException e) {}
            }
            EditText studyEditText = (EditText) educationBox.findViewById(R.id.study_editText);
            String study = studyEditText.getText().toString();
            if (study != null && study.length() > 0) {
                try {
                    education.put("fieldOfStudy", study);
                } catch (JSONException e) {}
            }
            EditText startEditText = (EditText) educationBox.findViewById(R.id.start_date_editText);
            String startDate = startEditText.getText().toString();
            if (startDate != null && startDate.length() > 0) {
                try {
                    education.put("yearAttendedFrom", startDate);
                } catch (JSONException e) {}
            }
            EditText endEditText = (EditText) educationBox.findViewById(R.id.end_date_editText);
            String endDate = endEditText.getText().toString();
            if (endDate != null && endDate.length() > 0) {
                try {
                    education.put("yearAttendedTo", endDate);
                } catch (JSONException e) {}
            }
            // check if it is non-empty, in which case add it
            if (education.length() > 0) {
                educations.put(education);
            }
        }
        loginUser.educationsData = educations.toString();

        // update our local objects with the info
        // but only for the fields we may have touched here
        this.dbHelper.updatePerson(loginUser);

        // send the info to the server
        JSONObject payload = loginUser.serializeToJSONObject();
        String url = AppConstants.getApiBaseUrl() + "/students/" + loginUser.username + "/profile";
        SaveProfileTask saveTask = new SaveProfileTask();
        saveTask.payload = payload;

        // The PUT runs in the background. The activity stays open until SaveProfileTask's
        // onPostExecute finishes it.
        saveTask.execute(url);

        // send event to server about profile update
        new EPNetworkUtility().reportEvent("profile", "updated", null);
    }

    private void saveAvatarImage() {
        String username = Utilities.getObjFrmShared("personID");
        EPPerson loginUser = this.dbHelper.getPersonForIdentifier(username);
        // The avatar endpoint is per student, built the same way as the profile URL.
        String url = AppConstants.getApiBaseUrl() + "/students/" + loginUser.username + "/avatar";
        new SaveAvatarTask().execute(url, loginUser.username + ".jpg");
    }

    private void takePictureWithCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap in the "data" extra,
        // which onActivityResult reads.
        startActivityForResult(intent, RESULT_TAKE_PICTURE);
    }

    private void choosePictureFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_CHOOSE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results match neither branch, so the current avatar and
        // didChangeAvatarImage stay as they were.
        if (requestCode == RESULT_CHOOSE_PICTURE && resultCode == RESULT_OK && data != null) {
            // Let's read picked image data - its URI
            Uri pickedImage = data.getData();
            // Let's read picked image path using content resolver
            String[] filePath = { MediaStore.Images.Media.DATA };
            // Looks up the file path in the MediaStore DATA column so the image can be decoded
            // from disk.
            Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePath[0]);
            String imagePath = cursor.getString(columnIndex);
            cursor.close();
            // load the image as a bitmap
            this.avatarBitmap = BitmapFactory.decodeFile(imagePath);

            // Now we need to set the GUI ImageView data with data read from the picked file.
            ImageView avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
            avatarImageView.setImageBitmap(this.avatarBitmap);
            didChangeAvatarImage = true;

        } else if (requestCode == RESULT_TAKE_PICTURE && resultCode == RESULT_OK && data != null) {
            // The camera result carries the bitmap itself in the "data" extra, not a file.
            this.avatarBitmap = (Bitmap) data.getExtras().get("data");
            // Now we need to set the GUI ImageView data with data
            ImageView avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
            avatarImageView.setImageBitmap(this.avatarBitmap);
            didChangeAvatarImage = true;
        }
    }

    // MARK: Private Classes

    /**
     * Save profile task.
     */
    private class SaveProfileTask extends AsyncTask<String, Void, String> {

        public JSONObject payload;

        /**
         * Returns "success" only when the PUT call returns without throwing. Any exception yields
         * null, which onPostExecute treats as failure.
         */
        protected String doInBackground(String... args) {
            String url = args[0];

            String successString = null;

            try {
                EPNetworkUtility networkManager = new EPNetworkUtility();

                // use the JSON object we made of all the form data/payload
                networkManager.getHttpConnectionPutMethod(url, this.payload);

                successString = "success";

            } catch(Exception e) {
                e.printStackTrace();
            }

            return successString;
        }

        protected void onPostExecute(String successString) {
            // did we fail to upload the data to the server?
            if (successString == null || EPEditProfileActivity.this.didChangeAvatarImage == false) {
                // no longer talking to the server
                EPEditProfileActivity.this.talkingToServer = false;
                // Pop this view controller.
                finish();
            } else {
                // upload the photo
                saveAvatarImage();
            }
        }

    }

    /**
     * Save avatar task.
     */
    private class SaveAvatarTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... args) {
            // Expects two arguments: args[0] is the upload URL and args[1] is the file name sent
            // to the backend.
            String url = args[0];
            String fileName = args[1];  // the name for the file, sent to backend

            String successString = null;

            try {
                // get the image byte stream
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG quality 50 on the 0 to 100 scale trades detail for a smaller upload.
                EPEditProfileActivity.this.avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                byte[] data = bos.toByteArray();

                // get network manager, send data
                EPNetworkUtility networkManager = new EPNetworkUtility();
                networkManager.postMultipartFormData(data, "avatar", fileName, null, url);
                successString = "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return successString;
        }

        /**
         * Finishes the activity whatever the upload result was.
         */
        @Override
        protected void onPostExecute(String result) {
            // no longer talking to the server
            EPEditProfileActivity.this.talkingToServer = false;
            // Pop this view controller.
            finish();
        }
    }
}
