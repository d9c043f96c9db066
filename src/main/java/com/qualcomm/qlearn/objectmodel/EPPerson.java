/*
 * Models one app user, built from server JSON and persisted through the database helper.
 * personWithJSONObject finds a stored record by personID, or by customerserviceID when the role is
 * Support. It copies the JSON fields onto that record, inserts or updates it, and re-reads an
 * inserted row to get its primary key. It then links the person's sections and starts the avatar
 * fetch. Twitter IDs and interests are stored as single '|'-joined strings and split back into
 * lists on read. Avatars are downloaded once per identifier into a cache directory by an
 * AsyncTask, which marks the person and saves it again when the download finishes.
 */
package com.qualcomm.qlearn.objectmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// EPPerson comprises the basic model for all users of the app.
//

public class EPPerson implements Serializable {

    /**
     * Log tag for every EPLog call in this class and in its download task.
     */
    private static final String TAG = EPPerson.class.getSimpleName();

    // roles...
    public static final String EPPersonRoleStudentString = "Student";
    /**
     * getPersonTypeForRole matches these strings exactly and case-sensitively. The Support string
     * also decides whether personWithJSONObject falls back to the customerserviceID lookup.
     */
    public static final String EPPersonRoleInstructorString = "Instructor";
    public static final String EPPersonRoleCounselorString = "Counselor";
    public static final String EPPersonRoleSupportString = "Support";
    public static final String EPPersonRoleTAString = "TA";

    // personpk
    public int primaryKey;

    // unique identifier
    public String identifier;

    // users role (student, instructor, counselor, support, or TA)
    public String role;

    // first & last name.
    public String firstName;

    public String lastName;

    // username
    public String username;

    // describe yourself
    public String baseDescription;

    // avatar image
    public String avatarURL;
    public String avatarPicturePath;

    // gmail account (google)
    public String gmail;

    // default gdrive folder
    public String gdriveFolder;

    /**
     * Read from google_account_info.gmailVisible; optBoolean makes it false when the key is
     * absent.
     */
    public boolean gmailVisible;

    // twitterID
    public String twitterID;

    // interests
    public String interests;

    // email
    public String email;

    // phone
    public String phone;

    // program of study
    public int programOfStudyPK;

    /**
     * Sent as show_email by serializeToJSONObject but never set from incoming JSON in
     * personWithJSONObject.
     */
    public boolean showEmail = false;

    // Is overall record modified?
    public boolean modified;

    /**
     * Zero means no settings row has been linked yet, so getSettings creates one instead of
     * looking it up.
     */
    public int settingsPK;

    /**
     * serializeToJSONObject parses this string back into a JSONArray, and only when it is
     * non-empty.
     */
    public String educationsData;  // these are a list, kept as the raw JSON array data

    /**
     * Set true only by the download task, after the PNG has been written to the cache file and
     * just before the person is saved again.
     */
    public boolean didSaveAvatarImage;

    /**
     * getPersonTypeForRole maps any unrecognised role string to Unknown, and setPersonType with
     * Unknown leaves the current role unchanged.
     */
    public static enum EPPersonType {
        EPPersonTypeStudent,
        EPPersonTypeInstructor,
        EPPersonTypeSupport,     // NOTE: this is also known as 'helpdesk person', 'customer service person', etc.
        EPPersonTypeCounselor,
        EPPersonTypeTA,
        EPPersonTypeUnknown
    }

    public class InvalidPersonException extends Exception {
    };

    /*
     * HashCode and Equals based on the identifier.
     */
    @Override
    public int hashCode() {
        // Only identifier takes part, matching equals, so two objects for one identifier hash
        // alike even when their other fields differ. A null identifier hashes to 31 (31 * 1 + 0).
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.identifier == null) ? 0 : this.identifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals an
        // EPPerson.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EPPerson person = (EPPerson) obj;
        // Two persons whose identifiers are both null count as equal.
        if (this.identifier == null) {
            if (person.identifier != null) {
                return false;
            }
        } else if (!this.identifier.equals(person.identifier)) {
            return false;
        }
        return true;
    }

    /*
     * Get User using JSON args.
     */
    public static EPPerson personWithJSONObject(JSONObject args) {
        // Defaults to overwriting an existing stored record with the incoming JSON.
        return personWithJSONObject(args, true);
    }

    /*
     * Get User using JSON args.
     */
    public static EPPerson personWithJSONObject(JSONObject args, boolean bUpdateItem) {
        // Returns null when the JSON has neither personID nor a Support role with a
        // customerserviceID.
        EPDBHelper dbHelper = EPApplication.dbHelper();

        String identifier = null;
        try {
            // getString throws when personID is missing, which leaves identifier null and sends
            // control to the helpdesk lookup below.
            identifier = args.getString("personID");
        } catch (JSONException e) {
        }

        EPPerson person = null;
        if (identifier != null) {
            // Null here means the identifier is not stored yet, and a new person is built below.
            person = dbHelper.getPersonForIdentifier(identifier);
        } else {

            // If no 'personID', see if it is a helpdesk (aka 'customerservice')
            String role = null;
            try {
                role = args.getString("role");
            } catch (JSONException e) {
            }

            // if null role, go away
            if (role == null) {
                return null;
            }

            // Only a role of 'Support' (helpdesk) is looked up by customerserviceID
            if (!role.equals(EPPersonRoleSupportString)) {
                return null;
            }

            identifier = null;
            try {
                identifier = args.getString("customerserviceID");
            } catch (JSONException e) {
            }

            // if no identifier found, go away
            if (identifier == null) {
                return null;
            }

            person = dbHelper.getPersonForIdentifier(identifier);
        }

        // New persons are always filled in and saved. With bUpdateItem false, a found person is
        // returned untouched: it is not re-saved, its sections are not re-linked and its avatar is
        // not fetched.
        if ((person == null) || ((person != null) && (bUpdateItem == true))) {

            if (person == null) {
                person = new EPPerson();
                // The identifier is whichever of personID or customerserviceID led to this point.
                person.identifier = identifier;
            }

            try {
                // Each missing key leaves the field's previous value, so an update overwrites only
                // the fields present in the JSON.
                person.email = args.getString("email");
            } catch (JSONException e) {
            }

            try {
                person.firstName = args.getString("firstName");
            } catch (JSONException e) {
            }

            try {
                person.lastName = args.getString("lastName");
            } catch (JSONException e) {
            }

            try {
                person.phone = args.getString("phone");
            } catch (JSONException e) {
            }

            try {
                person.username = args.getString("username");
            } catch (JSONException e) {
            }

            try {
                person.role = args.getString("role");
            } catch (JSONException e) {
            }

            try {
                // If interests arrives as a JSON array, the block further down replaces this value
                // with the '|'-joined form.
                person.interests = args.getString("interests");
            } catch (JSONException e) {
            }

            try {
                person.baseDescription = args.getString("description");
            } catch (JSONException e) {
            }

            try {
                person.avatarURL = args.getString("avatarURL");
            } catch (JSONException e) {

                // This is the only field whose absence gets logged; the other missing fields are
                // skipped silently.
                EPLog.e(TAG, "JSON: bad avatarURL " + e.getMessage() + " for " + person.username);
            }

            // google info block
            JSONObject google_info = args.optJSONObject("google_account_info");
            if (null != google_info) {
                // optString returns an empty string, not null, for an absent key, so these fields
                // become "" when the block lacks them.
                person.gmail = google_info.optString("username");
                person.gdriveFolder = google_info.optString("drive_folder");
                person.gmailVisible = google_info.optBoolean("gmailVisible");
            }

            // twitter info
            JSONArray twitterIDs = args.optJSONArray("twitterID");
            // Non-empty IDs are joined with '|'. For example ["a", "", "b"] gives "a|b", and an
            // array with no usable ID sets twitterID to null.
            if (null != twitterIDs) {
                String result = null;
                for (int i = 0; i < twitterIDs.length(); i++) {
                    String id = twitterIDs.optString(i, null);
                    if (null != id && id.length() > 0) {
                        if (null == result) {
                            result = id;
                        } else {
                            result += "|" + id;
                        }
                    }
                }
                person.twitterID = result;
            }

            // program of study
            try {
                JSONObject programofstudyJSON = null;

                if (args.has("programofstudy")) {

                    // the programofstudy value may arrive either as a JSON array
                    // (whose first entry is used) or as a JSON object.

                    if (args.get("programofstudy") instanceof JSONArray) {
                        // Only the first element is used, so [{programID: 7}, {programID: 9}]
                        // links program 7. An empty array throws JSONException, which is caught,
                        // and then no program is linked.
                        programofstudyJSON = (JSONObject) args.getJSONArray("programofstudy").get(0);
                    } else {
                        programofstudyJSON = args.getJSONObject("programofstudy");
                    }

                    if (programofstudyJSON != null) {

                        Integer pid = null;
                        // A missing programID throws here and skips the program link entirely.
                        pid = (programofstudyJSON.getInt("programID"));

                        EPProgram program = null;
                        // A stored program is linked as it is. Otherwise programWithJSONObject
                        // inserts one and returns the reloaded row, so its primaryKey is set.
                        program = dbHelper.getProgramForIdentifier(pid);
                        if (program == null) {
                            program = EPProgram.programWithJSONObject(programofstudyJSON);
                        }

                        person.programOfStudyPK = program.primaryKey;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // interests "interests" : [ "interest 1", "interest 2", "interest 3" ],
            // single entry into one string
            try {
                // When interests is not an array this throws, and the string read earlier is kept.
                JSONArray interests = args.getJSONArray("interests");

                String interest = null;
                String interests_str = null;

                // Put the interests into a field separated by '|'
                for (int i = 0; i < interests.length(); i++) {

                    interest = interests.getString(i);
                    // For example ["chess", "art"] becomes "chess|art". An empty array leaves
                    // interests_str null, so interests becomes null.
                    if (i == 0) {
                        interests_str = interest;
                    } else {
                        interests_str += "|" + interest;
                    }
                }

                person.interests = interests_str;
            } catch (JSONException e) {
            }

            // education. Store the array as a string block, if present
            try {
                JSONArray educationJSON = args.getJSONArray("education");

                person.educationsData = educationJSON.toString();

            } catch (JSONException e) {
            }

            // A positive primaryKey means the record came from the database. New persons start at
            // 0 and are inserted, then reloaded so that the sections below link to a row with a
            // real key.
            if (person.primaryKey > 0) {
                dbHelper.updatePerson(person);
            }

            // insert item
            else {
                dbHelper.insertPerson(person);

                // Re-load the person object (because it contains the new primaryKey)
                person = dbHelper.getPersonForIdentifier(identifier);
            }

            // sections
            JSONArray sections_array = args.optJSONArray("sections");

            if (null != sections_array) {
                ArrayList<EPSection> sections = new ArrayList<EPSection>();
                ArrayList<EPSection> instructordSections = new ArrayList<EPSection>();

                for (int i = 0; i < sections_array.length(); i++) {
                    EPSection section = null;

                    JSONObject sectionJSON = sections_array.optJSONObject(i);

                    // optInt yields 0 when sectionID is missing or not a number, so such an entry
                    // is looked up as section 0.
                    Integer sid = sectionJSON.optInt("sectionID");

                    if (null != sid) {
                        section = dbHelper.getSectionForIdentifier(sid);
                        if (section == null) {
                            // An unknown section is created from this same JSON entry.
                            section = EPSection.sectionWithJSONObject(sectionJSON);
                        }

                        if (null != section) {
                            // sections where this user is an instructor (sectionRole == instructor)
                            // go to the instructor set, all others to the student set
                            String sectionRole = sectionJSON.optString("sectionRole");

                            // The match is exact and case-sensitive; "Instructor" or a missing
                            // sectionRole puts the section in the student list.
                            if (sectionRole != null && sectionRole.equals("instructor")) {
                                instructordSections.add(section);
                            } else {
                                sections.add(section);
                            }

                        }
                    }
                }

                // associate sections to student
                dbHelper.associateSectionsToStudent(sections, person);

                // associate any sections where this user is an  instructor
                dbHelper.associateSectionsToInstructor(instructordSections, person);
            }


            // load person's avatar
            person.fetchAvatar();
        }
        // On the update path this is the saved, or freshly reloaded, instance.
        return person;
    }


    /**
     * Returns null when no IDs are stored. Otherwise it returns a fixed-size list backed by the
     * split array, so add and remove throw. The pipe is escaped because an unescaped "|" is a
     * regex alternation of empty patterns and would split between every character.
     */
    public List<String> getTwitterIDs() {
        List<String> items = null;
        if (this.twitterID != null) {
            String[] ids = this.twitterID.split("\\|");
            items = Arrays.asList(ids);
        }
        return items;
    }


    public EPProgram getProgramOfStudy() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getProgramForPerson(this);
    }

    /*
     * Get students for this person.
     */
    public List<EPPerson> getStudents() {
        // Each relation getter asks the database helper for a fresh list on every call; nothing is
        // cached on the person.
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getStudentsForPerson(this);
    }

    /*
     * Get instructors for this person.
     */
    public List<EPPerson> getInstructors() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getInstructorsForPerson(this);
    }

    public List<EPPerson> getCustomerServices() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getCustomerServicesForPerson(this);
    }

    /*
     * Get career counselors for this person
     */
    public List<EPPerson> getCareerCounselors() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getCareerCounselorsForPerson(this);
    }

    /*
     * Get career circle for this person
     */
    public List<EPPerson> getCareerCircle() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getCareerCirclesForPerson(this);
    }

    public List<EPStudyGroup> getStudyGroups() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getStudyGroupsForPerson(this);
    }

    public List<EPNotification> getAuthoredNotifications() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getAllNotificationsForAuthor(this);
    }


    /**
     * Splits the same way as getTwitterIDs, so an empty interests string gives a one-element list
     * holding "".
     */
    public List<String> getInterests() {
        List<String> items = null;
        if (this.interests != null) {
            String[] ids = this.interests.split("\\|");
            items = Arrays.asList(ids);
        }

        return items;
    }


    /*
     * Full name.
     */
    public String getFullName() {
        // For example, "Ann" with a null last name gives "Ann " with a trailing space, a null
        // first name with "Lee" gives "Lee", and two nulls give "".
        StringBuilder sb = new StringBuilder();
        if (this.firstName != null) {
            sb.append(this.firstName);
        }

        if (sb.length() > 0) {
            sb.append(" ");
        }

        if (this.lastName != null) {
            sb.append(this.lastName);
        }

        return sb.toString();
    }


    /*
     * New formatter with last name initial...
     */
    public String getNameLastNameInitializedFmt() {
        // Requires a non-null firstName. "Ann" and "lee" give "ANN L.", and an empty lastName "ANN".
        if (this.lastName.isEmpty()) return this.firstName.toUpperCase();
        String lastNameHelper = this.lastName.substring(0, 1);
        lastNameHelper = lastNameHelper.toUpperCase();

        return this.firstName.toUpperCase() + " " + lastNameHelper + ".";
    }


    /**
     * A null list stores null, and so does an empty list, because the loop never runs. For example
     * ["a", "b"] stores "a|b".
     */
    public void setInterests(List<String> list) {
        String interests_str = null;

        if (list == null) {
            this.interests = interests_str;
        } else {

            // Put the interests into a field separated by '|'; this matches the format
            // built from the JSON interests array
            for (String interest : list) {
                if (interests_str == null) {
                    interests_str = interest;
                } else {
                    interests_str += "|" + interest;
                }
            }

            this.interests = interests_str;
        }
    }


    /*
     * Return set type.
     */
    public EPPersonType getPersonType() {
        // getPersonTypeForRole calls equals on the string, so role must be non-null here.
        return getPersonTypeForRole(this.role);
    }


    /*
     * Set the role from a person type.
     */
    public void setPersonType(EPPersonType type) {
        String role = null;

        switch (type) {

            case EPPersonTypeStudent:
                role = EPPersonRoleStudentString;
                break;
            case EPPersonTypeInstructor:
                role = EPPersonRoleInstructorString;
                break;
            case EPPersonTypeCounselor:
                role = EPPersonRoleCounselorString;
                break;
            case EPPersonTypeSupport:
                role = EPPersonRoleSupportString;
                break;
            case EPPersonTypeTA:
                role = EPPersonRoleTAString;
                break;
            case EPPersonTypeUnknown:
                role = this.role;
                break;
        }

        this.role = role;
    }


    /*
     * Map a role string to a personType
     */
    public EPPersonType getPersonTypeForRole(String roleString) {

        // Starts at Unknown, so unrecognised strings, including a different case such as
        // "student", stay Unknown.
        EPPersonType role = EPPersonType.EPPersonTypeUnknown;

        if (roleString.equals(EPPersonRoleStudentString)) {
            role = EPPersonType.EPPersonTypeStudent;
        } else if (roleString.equals(EPPersonRoleInstructorString)) {
            role = EPPersonType.EPPersonTypeInstructor;
        } else if (roleString.equals(EPPersonRoleCounselorString)) {
            role = EPPersonType.EPPersonTypeCounselor;
        } else if (roleString.equals(EPPersonRoleSupportString)) {
            role = EPPersonType.EPPersonTypeSupport;
        } else if (roleString.equals(EPPersonRoleTAString)) {
            role = EPPersonType.EPPersonTypeTA;
        }

        return role;
    }

    // settings are created on first access, otherwise looked up by pk
    public EPSettings getSettings() {

        EPSettings settings = null;
        if (settingsPK == 0) {
            settings = EPSettings.createSettingsOnPerson(this);
        } else {
            // lookup on pk
            EPDBHelper dbHelper = EPApplication.dbHelper();
            settings = dbHelper.getSettingsForPK(settingsPK);
        }

        return settings;
    }


    /*
     * This loads the avatar image on an image view.
     */
    public void loadAvatarImageOnImageView(ImageView imageView) {
        // A null imageView is ignored. The default avatar is shown when there is no usable avatar
        // URL or when the cache file cannot be decoded. That includes calls made while the first
        // download is still running, since fetchAvatar returns the path before the file exists.
        if (null != imageView) {

            File avatarFile = fetchAvatar();
            if (null != avatarFile) {

                // The file is decoded on the calling thread.
                Bitmap bitmapImage = BitmapFactory.decodeFile(avatarFile.getPath());

                if (null != bitmapImage) {
                    imageView.setImageBitmap(bitmapImage);
                } else {
                    Drawable image = EPApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar);

                    imageView.setImageDrawable(image);
                }
            } else {

                Drawable image = EPApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar);

                imageView.setImageDrawable(image);
            }
        }
    }


    /**************************************************************************
     * Avatar management.
     **************************************************************************/

    private static String MY_AVATAR_DIRECTORY_NAME = "Empowered_Avatars";


    /*
     * This holds a deferred image load request (so that it can be done async).
     */
    private static class AvatarLoadingItem {
        public ImageView imageView;
        public String url;
    }

    private static ArrayList<AvatarLoadingItem> pendingAvatarLoadingItems;

    /*
     * This is the ASYNC task to load the image from internet and store it in the cache directory.
     */

    private class DownloadAvatarTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * DownloadAvatarTask is a non-static inner class, so it holds the EPPerson that created
         * it, and onPostExecute marks and saves that same instance.
         */
        AvatarLoadingItem avatarLoadingItem;
        String cacheFilePath;

        public DownloadAvatarTask(AvatarLoadingItem avatarLoadingItem,
                                  String cacheFilePath) {
            this.avatarLoadingItem = avatarLoadingItem;
            this.cacheFilePath = cacheFilePath;
        }

        /**
         * Runs off the main thread. Any failure, including a malformed URL, is logged and yields a
         * null bitmap, which onPostExecute ignores.
         */
        protected Bitmap doInBackground(String... urls) {

            String urldisplay = urls[0];
            Bitmap bitmap = null;
            InputStream in = null;

            try {

                // this makes the request...
                in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                EPLog.e(TAG, "DownloadAvatarTask:doInBackground: exception from " + avatarLoadingItem.url + " for " + username);
                e.printStackTrace();
            } finally {
                // Closes the stream on both success and failure.
                Utilities.closeInputStream(in);
            }

            return bitmap;
        }

        /**
         * Runs on the main thread after doInBackground. Writing to cacheFilePath lets later
         * fetchAvatar calls find the file and skip the download.
         */
        protected void onPostExecute(Bitmap result) {
            if (null != result) {

                // if image is downloaded, cache it
                FileOutputStream out = null;

                try {

                    out = new FileOutputStream(cacheFilePath);
                    // PNG is lossless, so the quality value 90 does not change the output.
                    result.compress(Bitmap.CompressFormat.PNG, 90, out);
                    EPPerson.this.didSaveAvatarImage = true;

                    EPDBHelper dbHelper = EPApplication.dbHelper();
                    // Saves the person again so that didSaveAvatarImage is stored.
                    dbHelper.updatePerson(EPPerson.this);

                    EPLog.v(TAG, "DownloadAvatarTask:onPostExecute: Updated AVATAR for " + avatarLoadingItem.url + " for " + EPPerson.this.username);

                } catch (Exception e) {
                    EPLog.e(TAG, "DownloadAvatarTask:onPostExecute: exception from " + avatarLoadingItem.url + " for " + EPPerson.this.username);
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Throwable ex) {
                            EPLog.e(TAG, "DownloadAvatarTask:Problem closing " + ex.getLocalizedMessage() + " for " + EPPerson.this.username);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        protected void onCancelled(Bitmap result) {
            EPLog.v(TAG, "DownloadAvatarTask:CANCELLED: " + avatarLoadingItem.url + " for " + EPPerson.this.username);
        }
    }


    /**
     * Returns null when avatarURL is null, empty or does not start with "http", or when the cache
     * path cannot be resolved. Otherwise it returns the cache file "avatar-" plus the identifier,
     * first starting a download if that file is missing, so the returned file may not exist yet.
     * The cache is keyed by identifier, not URL, so a changed avatarURL keeps the file already
     * cached.
     */
    public File fetchAvatar() {
        File file = null;

        if ((null != this.avatarURL) && !this.avatarURL.isEmpty() && this.avatarURL.startsWith("http")) {

            AvatarLoadingItem item = new AvatarLoadingItem();
            item.url = this.avatarURL;

            // does it exist in default directory?
            File parentFile = Utilities.directoryForCacheDirectoryName(MY_AVATAR_DIRECTORY_NAME);

            file = new File(parentFile, "avatar-" + this.identifier);

            String filePath = null;

            try {
                filePath = file.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // Existence is the only cache check, so a file that is present is returned without any
            // network request.
            if (!file.exists()) {
                // start async download...

                EPLog.v(TAG, String.format("fetchAvatar:starting download on %s for %s", filePath, username));

                DownloadAvatarTask self = new DownloadAvatarTask(item, filePath);
                // AsyncTask.execute must be called from the main thread.
                self.execute(this.avatarURL);

                file = new File(filePath);
            }
        }
        return file;
    }


    /*
     * Serialize basic properties of user.
     */
    public JSONObject serializeToJSONObject() {
        // Writes only the profile fields the user can edit; identifier, role and username are left
        // out. Interests go out as the '|'-joined string rather than as the array they arrive as.
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are simply absent
            // from the output.
            json.put("firstName", this.firstName);
            json.put("lastName", this.lastName);
            json.put("description", this.baseDescription);
            json.put("phone", this.phone);
            json.put("email", this.email);
            json.put("show_email", this.showEmail);

            // twitter IDs
            json.put("twitterID", new JSONArray(this.getTwitterIDs()));

            // interests
            json.put("interests", this.interests);

            // education
            if (null != this.educationsData && this.educationsData.length() > 0) {
                // A parse failure here is caught by the outer catch, and the returned object keeps
                // the fields put before it.
                json.put("education", new JSONArray(this.educationsData));
            }

        } catch (JSONException e) {
        }

        return json;
    }
}
