package com.qualcomm.qlearn.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epapyrus.plugpdf.SimpleDocumentReader;
import com.epapyrus.plugpdf.SimpleReaderFactory;
import com.epapyrus.plugpdf.core.viewer.BaseDisplay;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.File;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers for dialogs, text and date formatting, screen metrics and caches; most use the
 * application context from EPApplication, not a caller's context.
 */
public class EPHelper {
    public static final String UNKNOWN_AUTHOR = "Unknown Author";

    public static final String ANONYMOUS_LABEL = "ANONYMOUS";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Shared by every caller: showProgressDialog does nothing while this is non-null, and only
     * dismissProgressDialog sets it back to null.
     */
    public static ProgressDialog _dialogbox;

    private static final String TAG = EPHelper.class.getSimpleName();

    /**
     * Get a unique ID
     *
     * @return
     */
    public static String getUUID() {
        String uniqueID = UUID.randomUUID().toString();
        return uniqueID;
    }

    /**
     * Show a non-cancelable progress dialog with the given message, unless one
     * is already shown.
     *
     * @param context
     * @param message
     */
    public static void showProgressDialog(Context context, String message) {
        // Only one progress dialog at a time; a second call keeps the first dialog and its
        // message.
        if (_dialogbox == null) {
            _dialogbox = new ProgressDialog(context);
            _dialogbox.show();
            _dialogbox.setCancelable(false);
            _dialogbox.setMessage(message);
            _dialogbox.setTitle(null);
        }
    }

    /**
     * Dismiss the progress dialog if it is showing.
     */
    public static void dismissProgressDialog() {
        if (_dialogbox != null) {
            if (_dialogbox.isShowing()) {
                _dialogbox.dismiss();
            }
            // Cleared so the next showProgressDialog builds a new dialog, possibly on a different
            // context.
            _dialogbox = null;
        }
    }

    /**
     * Show Dialog with one button action
     *
     * @param title
     * @param message
     * @param buttonTitle
     * @param buttonListener
     */
    public static void showDialogWithOneButton(Context con, String title,
                                               String message, String buttonTitle,
                                               DialogInterface.OnClickListener buttonListener) {
        // Not cancelable, so back and outside touches do not close it; only the button does, after
        // which the listener runs.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false);
        alertDialogBuilder.setPositiveButton(
                buttonTitle,
                buttonListener);
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Show Dialog with two buttons with completion callbacks for each button
     *
     * @param title
     * @param message
     * @param buttonTitlePos
     * @param buttonTitleNeg
     * @param posListener
     * @param negListener
     */
    public static void showDialogWithTwoButtons(Context con,
                                                String title,
                                                String message,
                                                String buttonTitlePos,
                                                String buttonTitleNeg,
                                                DialogInterface.OnClickListener posListener,
                                                DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false);
        // The platform places negative and positive buttons by role, not by the order they are
        // added here.
        alertDialogBuilder.setNegativeButton(
                buttonTitleNeg,
                negListener
                );

        alertDialogBuilder.setPositiveButton(
                buttonTitlePos,
                posListener);
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Tags are removed before entities are decoded, so escaped markup stays as text: "<b>a
     * &lt;i&gt;</b>" becomes "a <i>". A null string throws.
     */
    public static String stripHTMLTagsFromString(String string) {

        return new String(string).replaceAll("<[^>]+>", "")
                .replaceAll("&amp;", "&").replaceAll("&rsquo;", "'")
                .replaceAll("&lsquo;", "'").replaceAll("&nbsp;", " ")
                .replaceAll("&lt;", "<").replaceAll("&gt;", ">");

    }

    /**
     * Return a flag indicating whether or not the string contains characters
     *
     * @param string
     * @return
     */
    public static boolean stringIsNotEmpty(String string) {
        // Only newlines and plain spaces are removed, so "<p>&nbsp;</p>\n" gives false, while a
        // tab alone gives true.
        return stripHTMLTagsFromString(string).replaceAll("\n", "")
                .replaceAll(" ", "").length() > 0;
    }

    /**
     * Return a int color for a given assignment description type
     *
     * @param assignmentType
     * @return
     */
    public static int colorForAssignmentType(Context context, String assignmentType) {

        Resources res = context.getResources();
        // Unknown types keep the "read" color; matching ignores case, and a null type throws.
        int color = res.getColor(R.color.assignmenttype_read);
        if (assignmentType.equalsIgnoreCase("read")) {
            color = res.getColor(R.color.assignmenttype_read);
        } else if (assignmentType.equalsIgnoreCase("watch")) {
            color = res.getColor(R.color.assignmenttype_watch);
        } else if (assignmentType.equalsIgnoreCase("visit")) {
            color = res.getColor(R.color.assignmenttype_visit);
        } else if (assignmentType.equalsIgnoreCase("discussion")) {
            color = res.getColor(R.color.assignmenttype_discussion);
        } else if (assignmentType.equalsIgnoreCase("write")) {
            color = res.getColor(R.color.assignmenttype_write);
        } else if (assignmentType.equalsIgnoreCase("quiz")) {
            color = res.getColor(R.color.assignmenttype_quiz);
        } else if (assignmentType.equalsIgnoreCase("group")) {
            color = res.getColor(R.color.assignmenttype_group);
        } else if (assignmentType.equalsIgnoreCase("listen")) {
            color = res.getColor(R.color.assignmenttype_listen);
        } else if (assignmentType.equalsIgnoreCase("blog")) {
            color = res.getColor(R.color.assignmenttype_blog);
        }

        return color;
    }

    // Only small and normal screens count as not large
    public static boolean deviceHasLargeScreen() {
        // Starts as true, so an undefined size bucket also counts as large.
        boolean largeScreen = true;

        int screenLayout = EPApplication.getAppContext().getResources().getConfiguration().screenLayout;

        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                largeScreen = false;
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                largeScreen = false;
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                largeScreen = true;
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                largeScreen = true;
                break;

        }
        return largeScreen;
    }


    // To return screen size
    public static int screenSize() {
        int screenLayout = EPApplication.getAppContext().getResources().getConfiguration().screenLayout;
        // One of the Configuration.SCREENLAYOUT_SIZE_* values, or SCREENLAYOUT_SIZE_UNDEFINED (0).
        return screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Return a nicely-formatted date for the current time
     *
     * @param updated
     * @return
     */
    public static String socialFormatFromDate(Date updated) {
        // date in now

        Date currenttime = new java.sql.Date(System.currentTimeMillis());

        // get seconds ago

        long seconds = (currenttime.getTime() - updated.getTime()) / 1000;

        // Bands by elapsed seconds: 119 gives "1 minute ago", 7199 gives "1 hour ago", and each
        // full day up to 604800 (7 days) has its own label. Older dates show as "MMM dd, yyyy".
        String timeinfo;
        // Zero or negative, meaning the same second or a future date, reads as "a few seconds
        // ago".
        if (seconds <= 0) {
            timeinfo = "a few seconds ago";
        } else if (seconds < 10) {
            timeinfo = Long.toString(seconds) + " second" + (seconds > 1 ? "s" : "") + " ago";
        } else if (seconds < 50) {
            timeinfo = "a few seconds ago";
        } else if (seconds < 110) {
            timeinfo = "about a minute ago";
        } else if (seconds < 60 * 60) {
            // Minutes and hours are floored, so 3599 seconds gives "59 minutes ago".
            timeinfo = Long.toString(seconds / 60) + " minute" + ((int) (seconds / 60) > 1 ? "s" : "") + " ago";
        } else if (seconds < 24 * 60 * 60) {
            timeinfo = Long.toString(seconds / 3600) + " hour" + ((int) (seconds / 3600) > 1 ? "s" : "") + " ago";
        } else if (seconds < 172800) {
            timeinfo = "1 day ago";
        } else if (seconds < 259200) {
            timeinfo = "2 days ago";
        } else if (seconds < 345600) {
            timeinfo = "3 days ago";
        } else if (seconds < 432000) {
            timeinfo = "4 days ago";
        } else if (seconds < 518400) {
            timeinfo = "5 days ago";
        } else if (seconds < 604800) {
            timeinfo = "6 days ago";
        } else {
            String dervdate = DateFormat.format("MMM dd, yyyy", updated).toString();
            timeinfo = dervdate;
        }

        return timeinfo;
    }

    /**
     * Get the module that ends soonest; otherwise the user's last visited
     * module of the section, or else the first ordered module.
     *
     * @return
     */
    public static EPModule currentModuleOfSection(EPSection section) {
        // Fallback order: the soonest-ending module, then the module stored for this user and
        // section, then the first ordered module. Returns null only when the section is null or
        // has no modules.
        EPModule module = null;
        if (section != null) {
            module = section.soonestEndingModule();
            if (module == null) {
                EPDBHelper dbHelper = EPApplication.dbHelper();

                String loginUserId = Utilities
                        .getObjFrmShared("personID");
                EPPerson loginUser = dbHelper.getPersonForIdentifier(loginUserId);
                // Key format "last-visited-module-<section id>-<person id>", for example
                // "last-visited-module-12-345"; it must match the key written by didVisitModule.
                String key = "last-visited-module-"
                        + Integer.toString(section.identifier.intValue()) + "-"
                        + loginUser.identifier;

                Integer moduleId = EPUserDefaults.getInteger(key);
                // A missing or non-positive stored id means no module was recorded.
                if (moduleId != null && moduleId.intValue() > 0) {
                    module = dbHelper.getModuleForIdentifier(moduleId);

                }
            }
            // Also reached when the stored id no longer resolves to a module.
            if (module == null) {
                ArrayList<EPModule> modules = section.orderedModules();
                if (modules != null && modules.size() > 0) {
                    module = modules.get(0);
                }
            }
        }
        return module;
    }


    /**
     * Set the last-viewed module for the user
     *
     * @param module
     */
    public static void didVisitModule(Context context, EPModule module) {
        if (module != null) {
            EPDBHelper dbHelper = EPApplication.dbHelper();
            EPSection section = dbHelper.getSectionForPK(module.sectionPK);
            // Query logged-in user
            String loginUserId = Utilities
                    .getObjFrmShared("personID");
            EPPerson loginUser = dbHelper.getPersonForIdentifier(loginUserId);
            // Same key format as read in currentModuleOfSection; the section is found from the
            // module's sectionPK, but the key uses the section identifier.
            String key = "last-visited-module-"
                    + Integer.toString(section.identifier.intValue()) + "-"
                    + loginUser.identifier;
            EPUserDefaults.setInteger(key, module.identifier);
        }
    }


    /**
     * Get the directory object for a given cache dir name
     *
     * @param name
     * @return
     */
    public static File directoryForCacheDirectoryName(String name) {
        // Lives under the app's private data directory. mkdir creates only the last level and its
        // result is not checked, so the returned File may still not exist.
        File directory = new File(EPApplication.getAppContext()
                .getApplicationInfo().dataDir + "/" + name);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory;
    }

    /**
     * Deletes both cache directories, the directories included, on a background thread;
     * completionHandler runs afterwards on the main thread and must be non-null.
     */
    private static class RemoveAllOfflineCachesAsyncTask extends
            AsyncTask<Void, Void, Void> {

        public Runnable completionHandler;

        @Override
        protected Void doInBackground(Void... params) {
            // Looking the directory up creates it if missing, so deleteRecursive always gets a
            // path.
            File cacheDir = directoryForCacheDirectoryName("Downloads");
            deleteRecursive(cacheDir);
            File mediaCacheDir = directoryForCacheDirectoryName("media_cache_storage");
            deleteRecursive(mediaCacheDir);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            completionHandler.run();
        }

    }

    /**
     * Remove all offline caches including video caches
     *
     * @param completion
     */
    public static void removeAllOfflineCachesWithCompletion(Runnable completion) {
        RemoveAllOfflineCachesAsyncTask theTask = new RemoveAllOfflineCachesAsyncTask();
        theTask.completionHandler = completion;
        // AsyncTask.execute must be called from the main thread.
        theTask.execute();
    }

    /**
     * Given a person and two image views to load into, this method:
     * loads in the person's user avatar image, computes online
     * status, and sets the visibility of the online status view as appropriate
     * for displaying online/offline information
     *
     * @param person
     * @param avatar
     * @param onlineStatus
     */
    public static void setupAvatar(EPPerson person, ImageView avatar,
                                   ImageView onlineStatus) {
        // Any null argument leaves the views untouched.
        if (person == null || avatar == null || onlineStatus == null) {
            return;
        }
        boolean online = Utilities
                .isPersonWithIDOnline(person.identifier);

        if (online) {
            onlineStatus.setBackgroundResource(R.drawable.btn_status_app_open);
        } else {
            onlineStatus
                    .setBackgroundResource(R.drawable.btn_status_app_not_open);
        }
        // The status icon is always chosen but is shown only for students.
        if (!person.getPersonType().equals(
                EPPerson.EPPersonType.EPPersonTypeStudent)) {
            onlineStatus.setVisibility(View.GONE);
        } else {
            onlineStatus.setVisibility(View.VISIBLE);
        }

        person.loadAvatarImageOnImageView(avatar);
    }


    public static void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete removes only empty directories.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // Failures are only logged, so a partial delete passes unnoticed by callers.
        if (fileOrDirectory.delete()) {
            EPLog.v(TAG, "Delete file succuss, " + fileOrDirectory.getPath());
        } else {
            EPLog.v(TAG, "Delete file fail, " + fileOrDirectory.getPath());
        }
    }


    /**
     * Show the person's avatar and name, or an anonymous placeholder when
     * there is no person, or when anonymity is enabled and the login user is
     * neither an instructor nor that person.
     */
    @SuppressLint("DefaultLocale")
    public static void configurePersonPhotoAndName(EPPerson submissionOrReviewerPerson, EPPerson loginUser, ImageView personAvatarView, TextView lblName, boolean anonymousEnabled, Drawable defaultAvatar) {
        // When a person is given, loginUser must be non-null. Instructors and the person
        // themselves always see the real identity.
        if (submissionOrReviewerPerson != null) {
            boolean isLoginUser = loginUser.identifier.equals(submissionOrReviewerPerson.identifier);
            boolean isInstructor = loginUser.getPersonType() == EPPerson.EPPersonType.EPPersonTypeInstructor;
            if (isInstructor || isLoginUser || !anonymousEnabled) {
                submissionOrReviewerPerson.loadAvatarImageOnImageView(personAvatarView);
                if (submissionOrReviewerPerson.lastName.length() == 0) {
                    lblName.setText(UNKNOWN_AUTHOR);
                } else {
                    // First name upper-cased plus the initial of the last name: "Jane", "Doe"
                    // gives "JANE D.". Upper-casing uses the default locale.
                    String personName = submissionOrReviewerPerson.firstName.toUpperCase() + " " + submissionOrReviewerPerson.lastName.substring(0, 1).toUpperCase() + ".";
                    lblName.setText(personName);
                }
            } else {
                personAvatarView.setImageDrawable(defaultAvatar);
                lblName.setText(ANONYMOUS_LABEL);
            }
        } else {
            personAvatarView.setImageDrawable(defaultAvatar);
            lblName.setText(ANONYMOUS_LABEL);
        }
    }

    /**
     * Get the number of pixels for a given dimension size
     *
     * @param dimensionID
     * @return
     */
    public static int getPxFromDimen(int dimensionID) {
        Context context = EPApplication.getAppContext();
        // getDimension already returns pixels for the app's density. Dividing by the system
        // density and converting back gives the same pixels, truncated, when both densities match:
        // 16dp at density 2.0 is 32px, then 16, then 32.
        DisplayMetrics dMetrics = Resources.getSystem().getDisplayMetrics();
        float valDp = context.getResources().getDimension(dimensionID)
                / dMetrics.density;
        int valPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, valDp, dMetrics);
        return valPx;
    }

    /**
     * Converts a value expressed as dp into the corresponding integer px value.
     *
     * @param dp Value in dp.
     * @return Integer value of dp in screen pixels.
     */
    public static int convertDpToPixel(int dp) {
        DisplayMetrics metrics = EPApplication.getAppContext().getResources().getDisplayMetrics();
        // Scales against the 160 dpi baseline and truncates: 10dp at 480 dpi gives 30px.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Get the appropriate points (and point modifier word) for the passed in
     * assignment.
     *
     * @param assignment
     * @param useLargeScreen
     * @return
     */
    public static String generatePointsStringFromAssignmentAndScreenSize(EPAssignment assignment, boolean useLargeScreen) {
        // Examples with 10 points possible: not submitted gives "10 POINTS", score 8 gives "8/10
        // POINTS", and on a small screen "8/10 Pts". A null assignment gives "".
        StringBuilder sb = new StringBuilder("");

        if (assignment != null) {
            if (assignment.submittedDate == null) {
                // %.0f rounds to whole points.
                sb.append(String.format("%.0f", assignment.pointsPossible));
            } else if (assignment.score == 0) {

                // After submission a score of exactly 0 shows as "--".
                sb.append(String.format("--/%.0f", assignment.pointsPossible));
            } else {
                sb.append(String.format("%.0f/%.0f", assignment.score,
                        assignment.pointsPossible));
            }

            if (useLargeScreen) {
                // Singular only when exactly 1 point is possible.
                sb.append(" POINT").append(assignment.pointsPossible != 1 ? "S" : "");
            } else {
                sb.append(" Pts");
            }
        }

        return sb.toString();
    }

    /**
     * Adds a fragment to a container
     *
     * @param container
     * @param fragment
     */
    public static void addFragmentToContainer(FragmentManager fm, int container, String fragTag, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(container, fragment, fragTag);
        // commit is applied later on the main thread and throws IllegalStateException if the
        // activity state has already been saved.
        fragmentTransaction.commit();
    }

    /**
     * Given a button, find all of its images and set the color for the images
     *
     * @param button
     */
    public static void setImageColorToTextColor(Button button) {
        // Left, top, right and bottom drawables; empty slots are null.
        for (Drawable image : button.getCompoundDrawables()) {
            if (image != null) {
                int color = button.getCurrentTextColor();

                //calculate the red, green, and blue
                int red = (0xff0000 & color) / 0xffff;
                int green = (0xff00 & color) / 0xff;
                int blue = 0xff & color;

                // The matrix zeroes the source red, green and blue and puts the text color in the
                // offset column, while alpha passes through unchanged. Each drawable becomes a
                // flat shape in the text color.
                float[] matrix = {0, 0, 0, 0, red
                        , 0, 0, 0, 0, green
                        , 0, 0, 0, 0, blue
                        , 0, 0, 0, 1, 0};

                ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                image.setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Return the resources for the app
     *
     * @return resources
     */
    public static Resources getResources() {
        return EPApplication.getAppContext().getResources();
    }

    // Open a PDF inside the container, or in a simple reader when there is no container
    public static void viewPdf(String file, String passwd, Activity activity, View container) {

        // The container is cast, so it must be a RelativeLayout.
        if (container != null) {
            // The file is opened before the viewer is added, and the jump to the first page
            // happens after it is attached.
            ReaderView pdfViewer = new ReaderView(activity);
            pdfViewer.openFile(file, passwd);

            RelativeLayout parentView = ((RelativeLayout) container);
            pdfViewer.setPageDisplayMode(BaseDisplay.PageDisplayMode.CONTINUOS);
            parentView.addView(pdfViewer);
            pdfViewer.goToPage(0);
        } else {
            SimpleDocumentReader pdfViewer = SimpleReaderFactory.createSimpleViewer(activity, null);
            pdfViewer.openFile(file, passwd);
            pdfViewer.setPageDisplayMode(BaseDisplay.PageDisplayMode.CONTINUOS);

        }
    }

    /**
     * Return a formatted date from a long representing time
     *
     * @param dateAsLong
     * @return
     */
    public static String convertLongToFormattedDate(String dateFmt,
                                                    long dateAsLong) {

        // Milliseconds since the epoch, formatted in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFmt,
                Locale.getDefault());
        Date lastSyncTimeAsDate = new Date(dateAsLong);
        StringBuffer sb = sdf.format(lastSyncTimeAsDate, new StringBuffer(),
                new FieldPosition(0));
        return sb.toString();
    }

    public static Date convertFormattedDateToDate(String formattedDate) {
        // A new formatter per call, since SimpleDateFormat is not safe to share between threads.
        // The Z pattern expects an offset such as "+0000", not a literal "Z".
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,
                Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(formattedDate);
        } catch (ParseException e) {
            EPLog.e(TAG, "Error parsing date: " + formattedDate);
        }
        return date;
    }
}
