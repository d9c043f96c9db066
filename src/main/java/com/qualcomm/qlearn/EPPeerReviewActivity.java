/*
 * Shows one peer-review assignment and lets the user write a rubric-based review of a classmate's
 * submission. On create it reads the assignment and its rubrics from the local database and starts
 * a background fetch of all submissions. It then fills the list from what is already stored, and
 * fills it again when the fetch finishes. Tapping a submission builds a pop-up with one text box
 * per rubric plus an overall comment box. Submitting turns those boxes into a JSON object, posts
 * it, fetches the data again and closes the pop-up. While the pop-up is open, its text and the
 * selected submission are written to the instance state, and after recreation onResume reopens the
 * pop-up one second later with the text refilled.
 */
package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.PeerReviewListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPeerReview;
import com.qualcomm.qlearn.objectmodel.EPPeerReviewSubmission;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPRubric;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.view.genericAssignmentRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public methods expandButtonSelected, mediaThumbnailTapped and reviewToSubmission are entry
 * points for row actions, each taking the row's data. The flag reviewComposePopUpIsShown ties
 * together the back button, state saving and the pop-up buttons.
 */
public class EPPeerReviewActivity extends EPAssignmentBaseActivity {

    private static final String TAG = EPPeerReviewActivity.class.getSimpleName();
    /**
     * Key for the overall comment, used both in the Bundle and in _savedReviewData next to rubric
     * identifiers, so a rubric whose identifier equals this string would overwrite it.
     */
    private static final String EPPEERREVIEW_GENERAL_COMMENT = "EPPEERREVIEW_GENERAL_COMMENT";  // saved generic comment
    /**
     * Bundle key for the selected submission's identifier; onCreate restores typed text only when
     * this key holds a non-empty value.
     */
    private static final String EPPEERREVIEW_SAVED_SELECTEDSUBMISSIONKEY = "EPPEERREVIEW_SAVED_SELECTEDSUBMISSIONKEY"; // Saved Selected Submission Key

    EPDBHelper _dbHelper;
    EPAssignment _peerReviewAssignment;
    EPPerson _loginUser;
    ExpandableListView _expandableListView;
    PeerReviewListAdapter _peerReviewListAdapter;
    /**
     * Submissions in the order the assignment returns them; rebuilt by loadDataForListView after
     * each fetch.
     */
    ArrayList<EPPeerReviewSubmission> _submissionsData;
    /**
     * Reviews of each submission, keyed by submission identifier.
     */
    HashMap<String, ArrayList<EPPeerReview>> _reviewsData;
    /**
     * Maps each rubric identifier to its text box in the current pop-up; replaced each time the
     * pop-up is built.
     */
    HashMap<String, EditText> _reviewComposeData;
    EditText _generalCommentET;
    EPPerson _peerReviewCreator;
    PopupWindow _reviewComposePopUp;
    EPPeerReviewSubmission _selectedPeerReviewSubmission;
    /**
     * Set by getComment: true only when every rubric box and the overall box are empty.
     */
    boolean _isNoComment;
    /**
     * Restored pop-up text keyed by rubric identifier plus EPPEERREVIEW_GENERAL_COMMENT. It is
     * non-null only from onCreate until the delayed runner has refilled the boxes.
     */
    HashMap<String, String> _savedReviewData;
    /**
     * Loaded once from the assignment and reused by the pop-up, state saving and getComment.
     */
    ArrayList<EPRubric> _rubricArray;
    /**
     * True from when the pop-up is shown until cancel or a successful post.
     */
    boolean reviewComposePopUpIsShown;
    /**
     * Created with the activity on the main thread, so the posted runner runs on the UI thread
     * where views may be built.
     */
    Handler _handler = new Handler();

    /**
     * Clearing _savedReviewData after the rebuild makes later pop-ups opened by a tap start empty
     * instead of refilling old text.
     */
    Runnable createReviewComposeRunner = new Runnable() {
        public void run() {
            // Create pop-up
            createReviewComposePopup();
            _savedReviewData = null;
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Open the QLearn Database
        try {
            _dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reads the signed-in person's id from shared preferences and looks up the matching person
        // record.
        String loginUserId = Utilities.getObjFrmShared("personID");
        _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);

        Button backButton = (Button) this.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving is blocked while the pop-up is open, so typed text is not lost; the
                // dialog only dismisses itself and the user stays on the screen.
                if (EPPeerReviewActivity.this.reviewComposePopUpIsShown) {
                    EPHelper.showDialogWithOneButton(EPPeerReviewActivity.this, "Please close or submit this response", "Before proceeding further, please save this response by tapping close or submit this response by tapping submit. You can always come back to this saved response later to complete it.", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    EPPeerReviewActivity.this.finish();
                }


            }
        });

        Intent intent = getIntent();
        // A missing extra gives -1, which is turned into the string identifier used for the
        // database lookup.
        int assignmentID = intent.getIntExtra("assignmentid", -1);
        String assignmentIdentifier =  Integer.toString(assignmentID);
        _peerReviewAssignment = _dbHelper.getAssignmentForIdentifier(assignmentIdentifier);

        // Rubrics are needed here because the restore loop below reads one saved string per
        // rubric.
        if(_rubricArray == null) {
            _rubricArray = _peerReviewAssignment.getRubrics();
        }

        TextView assignmentTitle = (TextView) findViewById(R.id.lbl_assignment_title);
        assignmentTitle.setText(_peerReviewAssignment.title);

        TextView sectionTitle = (TextView) findViewById(R.id.lbl_course_title);
        sectionTitle.setText(_assignment.getSectionTitle());

        // loadPeerReviewData only starts the async fetch and returns. loadDataForListView then
        // fills the list from stored data, so cached submissions show at once, and the task's
        // onPostExecute reloads them after the fetch.
        loadPeerReviewData();
        loadDataForListView(_peerReviewAssignment);

        _expandableListView = (ExpandableListView) findViewById(R.id.peerreviewExpandableListView);
        _expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves group clicks to the list's default expand and collapse
                // handling.
                return false;
            }
        });

        _expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false marks child clicks as not handled here.
                return false;
            }
        });

        _expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }


        });

        _expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });


        // Built with the data loaded just above; refreshListView later updates this same adapter
        // rather than replacing it.
        _peerReviewListAdapter = new PeerReviewListAdapter(this, _peerReviewAssignment, _submissionsData, _reviewsData, _peerReviewCreator);
        _expandableListView.setAdapter(_peerReviewListAdapter);

        // restore data from previous saved
        _savedReviewData = null;
        // onSaveInstanceState writes the submission key only while the pop-up was shown with a
        // submission selected, so this branch runs only when a pop-up was open.
        if (savedInstanceState != null) {
            // get saved submission key
            String savedSelectedSubmissionID = savedInstanceState.getString(EPPEERREVIEW_SAVED_SELECTEDSUBMISSIONKEY);
            if (savedSelectedSubmissionID != null && savedSelectedSubmissionID.length() > 0) {
                _selectedPeerReviewSubmission = _dbHelper.getPeerReviewSubmissionForIdentifier(savedSelectedSubmissionID);
                _savedReviewData = new HashMap<String,String>();
                // Each rubric's text is read back under its identifier, matching how
                // onSaveInstanceState stored it.
                for (int i = 0; i < _rubricArray.size(); i++) {
                    EPRubric rubric = _rubricArray.get(i);
                    String savedRubricString = savedInstanceState.getString(rubric.identifier);
                    _savedReviewData.put(rubric.identifier, savedRubricString);
                }
                // overall comment
                String savedGeneralCommentString = savedInstanceState.getString(EPPEERREVIEW_GENERAL_COMMENT);
                _savedReviewData.put(EPPEERREVIEW_GENERAL_COMMENT, savedGeneralCommentString);
            }
        }

        super.addHelperFragment(R.id.assignmentHelperContainer, 7);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restore from saved state
        if (_savedReviewData != null) {
            Handler h = _handler;
            // The rebuild runs one second after resume, not directly. onPause removes the runner,
            // so it never fires while the activity is paused.
            h.postDelayed(createReviewComposeRunner, 1000);
        }
    }

    @Override
    protected void onPause() {
        _handler.removeCallbacks(createReviewComposeRunner);
        super.onPause();
    }

    // get xml layout file name to show
    @Override
    protected int getContentView() {
        return R.layout.activity_peerreview;
    }

    @Override
    protected int getBackgroundResourceId() {
        return  R.drawable.courses_bg_color;
    }

    // title for the page
    @Override
    protected String getTitleText() {
        return getString(R.string.title_activity_peerReview);
    }

    // get back button text in the header
    @Override
    protected String getBackButtonText() {
        return "Assignments";
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Reads the box for every rubric by identifier, which relies on createReviewComposePopup
        // having put one box per rubric into _reviewComposeData.
        if (reviewComposePopUpIsShown) {
            for (int i = 0; i < _rubricArray.size(); i++) {
                EPRubric rubric = _rubricArray.get(i);
                EditText rubricET = _reviewComposeData.get(rubric.identifier);
                String rubricString = rubricET.getText().toString();
                savedInstanceState.putString(rubric.identifier, rubricString);
            }
            // overall comment
            String generalCommentString = _generalCommentET.getText().toString();
            savedInstanceState.putString(EPPEERREVIEW_GENERAL_COMMENT, generalCommentString);
            // save submission key
            if (_selectedPeerReviewSubmission != null) {
                // Stored last so onCreate can look the submission up again and decide whether to
                // restore the text above.
                savedInstanceState.putString(EPPEERREVIEW_SAVED_SELECTEDSUBMISSIONKEY, _selectedPeerReviewSubmission.identifier);
            }
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * refresh list view
     */
    private void refreshListView() {
        // Creates the adapter only if none exists; otherwise it passes the rebuilt data to the
        // existing adapter.
        if (_peerReviewListAdapter == null) {
            _peerReviewListAdapter = new PeerReviewListAdapter(this, _peerReviewAssignment, _submissionsData, _reviewsData, _peerReviewCreator);
            _expandableListView.setAdapter(_peerReviewListAdapter);
        } else {
            _peerReviewListAdapter.updateListView(_peerReviewAssignment, _submissionsData, _reviewsData);
        }
    }

    /**
     * load data related to assignment
     * @param assignment
     */
    private void loadDataForListView(EPAssignment assignment) {
        // The review creator is the first instructor of the section that owns the assignment's
        // module. It keeps its previous value when the module is missing or the section has no
        // instructors.
        EPModule module = _dbHelper.getModuleForPK(assignment.modulePK);
        if (module != null) {
            EPSection section = _dbHelper.getSectionForPK(module.sectionPK);
            List<EPPerson> instructors = section.getInstructors();
            if (instructors != null && instructors.size() > 0)
                _peerReviewCreator = instructors.get(0);
        }
        // The map is rebuilt on every call, so reviews of submissions no longer returned
        // disappear; an empty or null submission list leaves it empty.
        _submissionsData = _peerReviewAssignment.getOrderedPeerReviewSubmissions();
        _reviewsData = new HashMap<String, ArrayList<EPPeerReview>>();
        if (_submissionsData != null && _submissionsData.size() > 0) {
            for (EPPeerReviewSubmission eachSubmission : _submissionsData) {
                ArrayList<EPPeerReview> reviews = eachSubmission.getOrderedPeerReviews();
                _reviewsData.put(eachSubmission.identifier, reviews);
            }
        }
    }

    /**
     * load peer review data related to assignment from webservice
     */
    private void loadPeerReviewData() {
        // For assignment identifier 42 this gives the base URL followed by
        // "/assignments/42/submissions/all".
        String url = AppConstants.getApiBaseUrl() + "/assignments/" + _peerReviewAssignment.identifier + "/submissions/all";
        LoadPeerReviewDataTask runner = new LoadPeerReviewDataTask();
        runner.execute(url);
    }

    /**
     * load peer review data related to assignment from webservice
     */
    private class LoadPeerReviewDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            String url = args[0];
            String result = null;
            try {
                EPNetworkUtility newtworkManager = new EPNetworkUtility();
                // call
                result = newtworkManager.getHttpConnectionGetMethod(url);

                // if success
                if (result != null) {
                    // The response must be a JSON array. Each element with a non-null assignmentID
                    // is parsed and stored against this assignment, and the others are skipped.
                    JSONArray jsonArray = new JSONArray(result);
                    // got the data from server, if the length of Array > 0
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            if (jsonObj.has("assignmentID") && !jsonObj.isNull("assignmentID")) {
                                // parse related data and save to SQLite
                                EPPeerReviewSubmission.peerReviewSubmissionWithJSONObject(jsonObj, _peerReviewAssignment);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any parse or network error makes the result null, so onPostExecute keeps the
                // current list; elements handled before the error remain stored.
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String results) {
            EPLog.v(TAG, "FinishLoadingPeerReview!");
            // Runs on the UI thread, so it can reload from the database and update the adapter
            // directly.
            if (results != null) {
                // reload data
                loadDataForListView(_peerReviewAssignment);
                refreshListView();
            }
        }
    }

    /**
     * when expand button is selected; expand the child list or collapse them
     * @param v         assignmentRow layout
     * @param groupPos  current selected cell
     */
    public void expandButtonSelected(genericAssignmentRow v, int groupPos) {
        // The arrow is turned 180 degrees when the group expands and back to 0 when it collapses,
        // following the group's state.
        ImageView imageViewExpandableIndicator = v.getCommentsArrow();

        if (_expandableListView.isGroupExpanded(groupPos)) {
            _expandableListView.collapseGroup(groupPos);
            imageViewExpandableIndicator.setRotation(0);
        }
        else {
            _expandableListView.expandGroup(groupPos);
            imageViewExpandableIndicator.setRotation(180);
        }

    }

    @Override
    public void mediaThumbnailTapped(EPMediaFile selectedMediaFile) {
        EPLog.v(TAG, "PeerReview mediaThumbnailTapped!");

        // A null media file is ignored; otherwise its stream URL is opened in the full-screen
        // screen.
        if (selectedMediaFile != null) {
            Intent fullScreenIntent = new Intent(AppConstants.context, EPFullScreenActivity.class);
            fullScreenIntent.putExtra("url", selectedMediaFile.streamURL);
            startActivity(fullScreenIntent);
        }
    }

    /**
     * when user tapped on a submission cell, on the top row
     * @param selectedSubmission
     */
    public void reviewToSubmission(EPPeerReviewSubmission selectedSubmission) {
        EPLog.v(TAG, "PeerReview reviewToSubmission!");

        if (selectedSubmission != null) {
            // Remembered so the post can name the reviewed person and state saving can store the
            // submission key.
            _selectedPeerReviewSubmission = selectedSubmission;
            createReviewComposePopup();
        }

    }

    /**
     * create pop-up dialog view
     * Listeners' callbacks work with this dialog, like onClick()
     */
    private void createReviewComposePopup() {

        // set 10dp away from the left and right side

        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Sizing example: on a 1080px-wide screen at density 3, the 10dp margin is 30px, so the
        // pop-up is 1020px wide and 500dp, or 1500px, tall. Each rubric row is then 1020 - 60 =
        // 960px wide.
        int heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, Resources.getSystem().getDisplayMetrics());
        int marginpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Resources.getSystem().getDisplayMetrics());

        int widthpx = screenSize.x - (marginpx * 2);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.peerreview_composecomment_layout, null);

        // The fourth argument makes the pop-up focusable, so its text boxes can take keyboard
        // input.
        _reviewComposePopUp = new PopupWindow(popupView, widthpx, heightpx, true);

        LinearLayout rubricContainerLayout = (LinearLayout) popupView.findViewById(R.id.layout_rubric_container);

        // remove all subviews first
        if (rubricContainerLayout.getChildCount() > 0 ) {
            rubricContainerLayout.removeAllViews();
        }

        // load rubrics
        if(_rubricArray == null) {
            _rubricArray = _peerReviewAssignment.getRubrics();
        }
        _reviewComposeData = null;
        // A new map on each build drops the boxes of any earlier pop-up.
        _reviewComposeData = new HashMap<String, EditText>();
        if (_rubricArray != null && _rubricArray.size() > 0) {
            for (int i = 0; i < _rubricArray.size(); i++) {
                EPRubric rubric = _rubricArray.get(i);

                // linear layout for TextView
                LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int textViewWidthpx = (widthpx - (marginpx * 2));
                // The label height is measured at 18sp, the same size set on the label, so the
                // wrapped description fits its fixed height.
                int textViewHeightpx = getTextViewHeight(this, rubric.rubricDescription, 18, textViewWidthpx);
                paramsTextView.width = textViewWidthpx;
                paramsTextView.height = textViewHeightpx;
                TextView textView = new TextView(this);
                textView.setText(rubric.rubricDescription);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setTextColor(Color.BLACK);
                textView.setLayoutParams(paramsTextView);
                rubricContainerLayout.addView(textView);

                // linear layout for EditText
                LinearLayout.LayoutParams paramsEditView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int editViewWidthpx = (widthpx - (marginpx * 2));
                int editViewHeightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, Resources.getSystem().getDisplayMetrics());
                paramsEditView.width = editViewWidthpx;
                paramsEditView.height = editViewHeightpx;
                EditText edText = new EditText(this);
                // Tags the box with its rubric identifier, the same key used in
                // _reviewComposeData.
                edText.setTag(rubric.identifier);
                edText.setBackgroundColor(0xFFE6E6E6);//set the background color of EditText
                edText.setGravity(Gravity.TOP);
                edText.setLayoutParams(paramsEditView);
                edText.setTextColor(Color.BLACK);
                rubricContainerLayout.addView(edText);
                _reviewComposeData.put(rubric.identifier, edText);


                // restore from saved state
                if (_savedReviewData != null) {
                    // A rubric with no saved entry gets null here.
                    String savedString = _savedReviewData.get(rubric.identifier);
                    edText.setText(savedString);
                }
            }
        }


        // cancel
        Button btn_cancel = (Button) popupView.findViewById(R.id.button_cancel);
        // Cancel discards the pop-up and its text, and clears the flag so the back button and
        // state saving act normally again.
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                _reviewComposePopUp.dismiss();
                _reviewComposePopUp = null;
                EPPeerReviewActivity.this.reviewComposePopUpIsShown = false;
            }
        });

        // submit
        Button btn_submit = (Button) popupView.findViewById(R.id.button_submit);
        // The pop-up stays open after submit until the post returns a non-null result.
        btn_submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                postComment();
            }
        });

        // general comment
        _generalCommentET = (EditText) popupView.findViewById(R.id.edittext_comment);

        // restore from saved state
        if (_savedReviewData != null) {
            String savedString = _savedReviewData.get(EPPEERREVIEW_GENERAL_COMMENT);
            _generalCommentET.setText(savedString);
        }

        // Shown centred over the list view, shifted by 10px on each axis, and only then marked as
        // shown.
        _reviewComposePopUp.showAtLocation((View) findViewById(R.id.peerreviewExpandableListView), Gravity.CENTER, 10, 10);
        this.reviewComposePopUpIsShown = true;

    }

    /**
     * post comment's content callback
     */
    public void postComment() {
        // getComment must run first, because it sets _isNoComment, which is read next.
        JSONObject commentsDict = getComment();
        // check error
        if (_isNoComment) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder
                    .setMessage("Please leave some comments!")
                    .setCancelable(false)
                    .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else {
            // send to server
            String url = AppConstants.getApiBaseUrl() + "/peerreviews/assignment/" + _peerReviewAssignment.identifier;
            PostReviewCommentsAsyncTaskRunner runner = new PostReviewCommentsAsyncTaskRunner();
            // The payload is handed over through a field before execute; without it the task
            // returns null and sends nothing.
            runner.commentsDict = commentsDict;
            runner.execute(url);
        }
    }

    /**
     * get comments related to peer rubric
     * @return
     */
    private JSONObject getComment() {
        // Starts as true and is cleared by any non-empty box. Empty boxes are sent as "None".
        // Example: rubrics "Clarity" empty and "Depth" with "good", plus an empty overall box,
        // give {"Clarity":"None","Depth":"good","Overall Comment":"None"} and a false flag.
        _isNoComment = true;
        JSONObject commentsDict = new JSONObject();
        for (int i = 0; i < _rubricArray.size(); i++) {
            EPRubric rubric = _rubricArray.get(i);
            EditText rubricET = _reviewComposeData.get(rubric.identifier);
            String rubricString = rubricET.getText().toString();
            if (rubricString.length() == 0) {
                try {
                    // Keys are rubric descriptions, so two rubrics with the same description share
                    // one key and the later one wins.
                    commentsDict.put(rubric.rubricDescription, "None");
                } catch (JSONException e) {

                }
            } else {
                _isNoComment = false;
                try {
                    commentsDict.put(rubric.rubricDescription, rubricString);
                } catch (JSONException e) {

                }
            }
        }
        String generalCommentString = _generalCommentET.getText().toString();
        if (generalCommentString.length() == 0) {
            try {
                commentsDict.put("Overall Comment", "None");
            } catch (JSONException e) {

            }
        } else {
            _isNoComment = false;
            try {
                commentsDict.put("Overall Comment", generalCommentString);
            } catch (JSONException e) {

            }
        }
        return commentsDict;
    }

    /**
     * get the height of a textview
     * @param ctx  context
     * @param text  text used to set
     * @param textSizes text size for textview
     * @param tvWidth  width for text view
     * @return  height of textview
     */
    public static int getTextViewHeight(Context ctx, String text, int textSizes, int tvWidth)
    {
        // Measures a throwaway TextView that is never attached to the screen.
        TextView tv = new TextView(ctx) ;

        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes);
        // AT_MOST makes the text wrap at tvWidth, and UNSPECIFIED lets the height grow to fit
        // every wrapped line, so the result is the full text height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(tvWidth,
                View.MeasureSpec.AT_MOST) ;
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED) ;
        tv.measure( widthMeasureSpec, heightMeasureSpec) ;

        return tv.getMeasuredHeight() ;
    }

    /**
     * post comment to webservice
     */
    protected class PostReviewCommentsAsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * Set by postComment before execute; a null value makes doInBackground return at once.
         */
        JSONObject commentsDict = null;

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String url = params[0];
            if (commentsDict == null) {
                return result;
            }
            else {
                // create json object
                JSONObject jsonPayload = new JSONObject();
                try {
                    // The body names the owner of the selected submission and nests the rubric
                    // comments under review_content.
                    jsonPayload.put("reviewed_personID", _selectedPeerReviewSubmission.personID);
                    jsonPayload.put("review_content", commentsDict);

                } catch (JSONException e) {
                }

                try {
                    EPNetworkUtility _newtworkManager = new EPNetworkUtility();
                    // call
                    result = _newtworkManager.getHttpConnectionPostMethod(url, jsonPayload);

                    // if success
                    if (result != null) {
                        // Only a non-null server reply counts as success; a null reply or an
                        // exception returns null.
                        return result;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

        }


        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(String result) {
            EPLog.v(EPPeerReviewActivity.TAG, "FinishPostingReviewComments!");
            // On success the submissions are fetched again, the pop-up is closed and the flag
            // cleared. On failure the pop-up stays open with its text, so it can be submitted
            // again.
            if(result != null) {
                try {
                    loadPeerReviewData();
                    _reviewComposePopUp.dismiss();
                    _reviewComposePopUp = null;
                    EPPeerReviewActivity.this.reviewComposePopUpIsShown = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
