/*
 * Drives an expandable list for one peer-review assignment: group 0 is the assignment itself with
 * its description and numbered rubric, groups 1..n are the submissions in _submissionsData shifted
 * by one, and each submission's children are its reviews, looked up in _reviewsData by the
 * submission identifier. The constructor and updateListView take the data, and both reseed the
 * per-cell flag map; updateListView then calls notifyDataSetChanged so the list rebuilds.
 * getGroupView and getChildView bind a genericAssignmentRow for each position, read people from
 * the local database, and write the display text into the model objects' message and created
 * fields. Clicks on a submission's review count, arrow or review button are passed to the hosting
 * EPPeerReviewActivity, so the context must be one.
 */
package com.qualcomm.qlearn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.EPPeerReviewActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPRichTextEditor;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPPeerReview;
import com.qualcomm.qlearn.objectmodel.EPPeerReviewSubmission;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPRubric;
import com.qualcomm.qlearn.view.genericAssignmentRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PeerReviewListAdapter extends EPBaseExpandableListAdapter {

    private static final String TAG = PeerReviewListAdapter.class.getSimpleName();
    /**
     * Must be an EPPeerReviewActivity, because the click listeners in getGroupView cast it to call
     * back into the screen.
     */
    private Context context;
    /**********
     Data Source
     ***********/
    boolean _isInstructor;
    /**
     * Loaded once in the constructor from the stored person id, then compared with submitters and
     * reviewers to decide whether the review button shows.
     */
    EPPerson _loginUser;
    EPDBHelper _dbHelper;
    EPAssignment _peerReviewAssignment;
    ArrayList<EPPeerReviewSubmission> _submissionsData;// Groups 1..n
    HashMap<String, ArrayList<EPPeerReview>> _reviewsData;// Children, keyed by submission identifier
    HashMap<String, Boolean> _cellFullHeightStatus;// The key format: Group position-Child position, we use Separator in between
    /**
     * Shown as the author of the assignment row at group 0.
     */
    EPPerson _peerReviewCreator;

    /**
     * The data sources are kept by reference, and the flag map is seeded before the database
     * helper is opened and the login user is resolved; _isInstructor is true only for the
     * instructor person type.
     */
    public PeerReviewListAdapter(final Context context, EPAssignment assignment, ArrayList<EPPeerReviewSubmission> submissionsData, HashMap<String, ArrayList<EPPeerReview>> reviewsData, EPPerson peerReviewCreator) {
        this.context = context;
        this._peerReviewAssignment = assignment;
        this._submissionsData = submissionsData;
        this._reviewsData = reviewsData;
        this._peerReviewCreator = peerReviewCreator;
        //init the _cellFullHeightStatus
        initDefaultForStatus();
        try {
            this._dbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The signed-in person's id comes from shared preferences and is resolved through the
        // database helper, so the helper must have opened.
        String loginUserId = Utilities.getObjFrmShared("personID");
        _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
        if (_loginUser.getPersonType() == EPPerson.EPPersonType.EPPersonTypeInstructor) {
            _isInstructor = true;
        } else {
            _isInstructor = false;
        }
    }

    /**
     * Replaces all three data sources and reseeds the flags before notifying, so the list's next
     * pass through getGroupCount and getChildrenCount sees the new sizes; the creator and login
     * user are kept as they were.
     */
    public void updateListView(EPAssignment assignment, ArrayList<EPPeerReviewSubmission> submissionsData, HashMap<String, ArrayList<EPPeerReview>> reviewsData) {
        this._peerReviewAssignment = assignment;
        this._submissionsData = submissionsData;
        this._reviewsData = reviewsData;
        //init the _cellFullHeightStatus
        initDefaultForStatus();
        this.notifyDataSetChanged();
    }

    /**
     * Ensures a false entry for every group key "g" and every child key "g-c". Keys already
     * present keep their value, and stale keys are never removed. Example: with two submissions,
     * where the first has no reviews and the second has three, the keys are 0, 1, 2, 2-0, 2-1 and
     * 2-2.
     */
    private void initDefaultForStatus() {
        //init the _cellFullHeightStatus
        String keyString;
        Integer groupP = 0;
        Boolean viewCellWholePost;
        if (_cellFullHeightStatus == null) {
            _cellFullHeightStatus = new HashMap<String, Boolean>();
        }
        if (_submissionsData != null){
            // The bound is size + 1 because group 0 is the assignment row; submission k is read at
            // group k + 1, which is why the body uses groupP - 1.
            for (groupP = 0; groupP < _submissionsData.size() + 1; groupP++) {
                viewCellWholePost = _cellFullHeightStatus.get(Integer.toString(groupP));
                if (viewCellWholePost == null) {
                    viewCellWholePost = false;
                    _cellFullHeightStatus.put(Integer.toString(groupP), viewCellWholePost);
                }
                if (groupP != 0) {
                    String submissionId = _submissionsData.get(groupP - 1).identifier;
                    ArrayList<EPPeerReview> reviews = _reviewsData.get(submissionId);
                    if (reviews != null) {
                        // We will check [0 - reviews.size)
                        for (int i = 0; i < reviews.size(); i++) {
                            keyString = Integer.toString(groupP) + "-" + Integer.toString(i);
                            viewCellWholePost = _cellFullHeightStatus.get(keyString);
                            if (viewCellWholePost == null) {
                                viewCellWholePost = false;
                                _cellFullHeightStatus.put(keyString, viewCellWholePost);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        // With no submissions list the assignment row still shows, so the count never drops below
        // one.
        if (_submissionsData == null) {
            return 1;
        } else {
            return _submissionsData.size() + 1;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (groupPosition == 0) {
            // The Assignment has no child
            count = 0;
        } else {
            // Groups are shifted by one against the submissions list, and a submission with no
            // entry in _reviewsData reports zero children.
            String submissionId = _submissionsData.get(groupPosition - 1).identifier;
            ArrayList<EPPeerReview> reviews = _reviewsData.get(submissionId);
            if (reviews == null) {
                count = 0;
            } else {
                count = reviews.size();
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Rows are bound from positions directly in getGroupView and getChildView, so no group or
        // child object is handed out.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups; hasStableIds reports false
        // to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;// possible values will be in the range [0..getGroupTypeCount()).
    }

    /**
     * Type 0 is the assignment row and type 1 is a submission row, so the list recycles them
     * apart. A submission row, with its indent, arrow and button set, is therefore never reused
     * for group 0, whose binding does not reset them.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (groupPosition == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getChildTypeCount() {
        return 1;// possible values will be in the range [0..getChildTypeCount()).
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Review rows are not selectable; the clicks handled by this adapter are the ones set on views
     * in getGroupView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,  View convertView, ViewGroup parent) {
        EPPerson submissionPerson;
        String message;
        final genericAssignmentRow rowView;

        // Every row, group or child, is a genericAssignmentRow, so a recycled view is cast back
        // and rebound in full.
        if (convertView == null) {
            convertView = new genericAssignmentRow(context);
        }

        rowView = (genericAssignmentRow)convertView;

        if (groupPosition == 0) {
            //We want to get the Assignment and its rubric as this is for the assignment view.
            message = getDescriptionAndRubricStringForAssignment(_peerReviewAssignment);
            // The composed text and the submitted date are written into the shared assignment
            // object before it is handed to initView.
            _peerReviewAssignment.message = message;
            _peerReviewAssignment.created = _peerReviewAssignment.submittedDate; //use the submitted date as for created date
            rowView.initView(_peerReviewAssignment, _peerReviewCreator, super.getFontSize(), "peerreviewAssignment");
            rowView.initRowLabel(R.string.question_abbreviation, R.color.assignment_q);
            // Produces "1 ANSWER" or "3 ANSWERS", and "0 ANSWERS" for an empty list; there is no
            // text when the list is null.
            String numberOfSubmissions = "";
            if (_submissionsData != null) {
                if (_submissionsData.size() == 1) {
                    numberOfSubmissions = Integer.toString(_submissionsData.size()) + " ANSWER";
                } else {
                    numberOfSubmissions = Integer.toString(_submissionsData.size()) + " ANSWERS";
                }
            }
            rowView.initComments(numberOfSubmissions);
        } else {
            EPPeerReviewSubmission submission = _submissionsData.get(groupPosition - 1);
            submissionPerson = _dbHelper.getPersonForIdentifier(submission.personID);
            String submissionMessage = "";
            // Text submissions show their content; file submissions show the file name and the URL
            // on two lines, but only when a name is set; any other type shows nothing.
            if (submission.submissiontype.equals("text")) {
                submissionMessage = submission.content;
            } else if (submission.submissiontype.equals("file")) {
                if (submission.fileName != null && submission.fileName.length() > 0) {
                    submissionMessage = submission.fileName + "\n" + submission.submissionUrl;
                }
            }
            // The chosen text is converted with textFromiOSToAndroid, and the submitted date
            // stands in as the created date, as for the assignment row.
            submission.message = EPRichTextEditor.textFromiOSToAndroid(submissionMessage);
            submission.created = submission.submittedDate;
            rowView.initView(submission, submissionPerson, super.getFontSize(), "peerreviewSubmission");
            rowView.initRowLabel(R.string.answer_abbreviation, R.color.assignment_c);
            rowView.setLeftIndent(R.dimen.blog_left_marginx2);

            // init number of reviews button
            String numberOfReviews = "0 REVIEWS";
            // Stays "0 REVIEWS" when the submission has no entry; otherwise it reads "1 REVIEW" or
            // "N REVIEWS", so an empty list also reads "0 REVIEWS".
            ArrayList<EPPeerReview> thisAnswerReviews = _reviewsData.get(submission.identifier);
            if (thisAnswerReviews != null) {
                if (thisAnswerReviews.size() == 1) {
                    numberOfReviews = Integer.toString(thisAnswerReviews.size()) + " REVIEW";
                } else {
                    numberOfReviews = Integer.toString(thisAnswerReviews.size()) + " REVIEWS";
                }
            }
            // Shared by the count label and the arrow. Each of those views carries the group
            // position as its tag, which the listener reads back and passes, with this row, to
            // expandButtonSelected.
            final View.OnClickListener expandArrowClicked = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EPLog.v(TAG, "PeerReview Submission number of reviews CLICKED!");
                    int groupP = (Integer) view.getTag();
                    ((EPPeerReviewActivity)context).expandButtonSelected(rowView, groupP);
                }
            };
            TextView lblNumberOfReviews = rowView.initComments(numberOfReviews);
            lblNumberOfReviews.setTag(groupPosition);
            lblNumberOfReviews.setOnClickListener(expandArrowClicked);

            // Show the arrow icon if the answer has reviews
            ImageView reviewsArrowImage = rowView.getCommentsArrow();
            // The arrow is turned 180 degrees while the group is expanded, and parent is cast to
            // ExpandableListView to ask. INVISIBLE rather than GONE keeps the row's layout
            // unchanged when there are no reviews.
            if (thisAnswerReviews != null && thisAnswerReviews.size() != 0) {
                reviewsArrowImage.setVisibility(View.VISIBLE);
                ExpandableListView expandableLV = (ExpandableListView) parent;
                if (expandableLV.isGroupExpanded(groupPosition)) {
                    reviewsArrowImage.setRotation(180.0f);
                } else {
                    reviewsArrowImage.setRotation(0.0f);
                }
                reviewsArrowImage.setTag(groupPosition);
                reviewsArrowImage.setOnClickListener(expandArrowClicked);
            }else{
                reviewsArrowImage.setVisibility(View.INVISIBLE);
            }

            // init the peer review button
            final Button submissionReviewButton = rowView.initReplyButton(R.string.review);
            View.OnClickListener reviewButtonClickListener;
            // The submission object itself is the tag, so the listener passes that exact object to
            // reviewToSubmission.
            submissionReviewButton.setTag(submission);
            reviewButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EPPeerReviewSubmission selectedSubmission = (EPPeerReviewSubmission) v.getTag();
                    ((EPPeerReviewActivity)context).reviewToSubmission(selectedSubmission);
                }
            };
            // Ids are compared ignoring case, both here and in
            // checkIfDidPeerReviewForEPPeerReviewSubmission.
            submissionReviewButton.setOnClickListener(reviewButtonClickListener);
            // Show the review button only to a user who didn't make the submission and hasn't reviewed it yet
            if (!_loginUser.identifier.equalsIgnoreCase(submission.personID)
                    && !checkIfDidPeerReviewForEPPeerReviewSubmission(submission)) {
                submissionReviewButton.setVisibility(View.VISIBLE);
            } else {
                submissionReviewButton.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,  View convertView, ViewGroup parent) {
        EPPerson reviewerPerson;
        String message;
        final genericAssignmentRow rowView;

        if (convertView == null) {
            convertView = new genericAssignmentRow(context);
        }

        rowView = (genericAssignmentRow)convertView;

        // Group 0 never has children, so only submission groups are bound. The submission's list
        // in _reviewsData is present whenever a child is asked for, because getChildrenCount
        // reports zero without it.
        if (groupPosition != 0) {
            String submissionId = _submissionsData.get(groupPosition - 1).identifier;
            EPPeerReview peerReview = _reviewsData.get(submissionId).get(childPosition);
            reviewerPerson = _dbHelper.getPersonForIdentifier(peerReview.reviewerPersonID);
            // The review content is reformatted into labelled lines and stored on the review
            // before binding; the deeper indent places reviews below their submission.
            message = getCommentAndRubricStringForPeerReview(peerReview);
            peerReview.message = message;
            rowView.initView(peerReview, reviewerPerson, super.getFontSize(), "peerreview");// ReviewerPerson
            rowView.initRowLabel(R.string.comment_abbreviation, R.color.assignment_c);
            rowView.setLeftIndent(R.dimen.blog_left_marginx3);
        }
        return convertView;
    }

    /**
     * Appends a bold header and one numbered line per rubric to the description. For example,
     * rubrics "Clarity" and "Depth" add the header, then "1. Clarity<br>2. Depth<br>". With null
     * or no rubrics, only the header is added.
     */
    private String getDescriptionAndRubricStringForAssignment(EPAssignment assignment){
        EPRubric rubric;
        String resultString;
        String desc = assignment.baseDescription;
        ArrayList<EPRubric> rubricSetArray;
        String rubricString = "<br><br><b>Rubric Info for Assignment:</b><br>";
        String delimiter = "<br>";
        rubricSetArray = assignment.getRubrics();
        for(int i=0; rubricSetArray != null && i<rubricSetArray.size(); i++){
            rubric = rubricSetArray.get(i);
            // i + 1 is summed as numbers before the string is joined, so the first line is
            // numbered 1.
            String string = i + 1 + ". " + rubric.rubricDescription;
            rubricString = rubricString + string;
            rubricString = rubricString + delimiter;
        }
        resultString = desc + rubricString;
        return resultString;
    }

    /**
     * Turns content made of key::value parts joined by |@&@| into HTML: each part becomes
     * "key:<br>value<br><br>", and the first part whose key contains Comment is moved to the end.
     */
    private String getCommentAndRubricStringForPeerReview(EPPeerReview peerReview){
        String reviewContent = peerReview.reviewContent;
        String lineChar = "<br>";
        String commentAndRubricString = "";
        String str1;
        String str2;
        int index;
        //@'|@&@|'RubricIdentifier::RubricDescription|@&@|RubricIdentifier2::RubricDescription2|@&@|Comment::BlaBlaBla
        String delimiter = "|@&@|";
        ArrayList<String> reviewContentArray = new ArrayList<String>();
        // If the content has no delimiter, the list stays empty and the method returns an empty
        // string. Otherwise the text before each delimiter and the tail after the last one are
        // kept, so "A::x|@&@|Comment::y|@&@|B::z" gives A::x, Comment::y, B::z.
        int delimiterIndex = reviewContent.indexOf(delimiter);

        while (delimiterIndex != -1){
            str1 = reviewContent.substring(0, delimiterIndex);
            reviewContentArray.add(str1);
            str2 =  reviewContent.substring(delimiterIndex + delimiter.length(), reviewContent.length());
            reviewContent = str2;
            delimiterIndex = reviewContent.indexOf(delimiter);
            if(delimiterIndex == -1){
                reviewContentArray.add(reviewContent);
            }
        }

        // Move the comment item to the end
        ArrayList<String>tmpReviewContentArray = new ArrayList<String>(reviewContentArray);
        for(String itemString : reviewContentArray){
            index = itemString.indexOf("::");
            if(index == -1){
                continue;
            }
            String itemkey = itemString.substring(0, index);
            int commentIndex = itemkey.indexOf("Comment");
            if(commentIndex != -1){
                tmpReviewContentArray.remove(itemString);
                tmpReviewContentArray.add(reviewContentArray.size()-1, itemString);
                break;
            }
        }

        ArrayList<String>reviewContentArray1 = new ArrayList<String>(tmpReviewContentArray);
        //RubricIdentifier::RubricDescription
        for(int i=0; i<reviewContentArray1.size(); i++){
            String str = reviewContentArray1.get(i);
            index = str.indexOf("::");
            if(index!=-1){
                str1 = str.substring(0, index);
                str2 = str.substring(index+2, str.length());
                commentAndRubricString += str1 + ":";
                commentAndRubricString += lineChar;
                commentAndRubricString += str2;
                commentAndRubricString += lineChar;
            }
            commentAndRubricString += lineChar;
        }
        return commentAndRubricString;
    }

    /**
     * Checks the submission's own ordered review list, not _reviewsData. It returns true as soon
     * as a reviewer id matches the login user ignoring case, and false when there is no login user
     * or no reviews.
     */
    private boolean checkIfDidPeerReviewForEPPeerReviewSubmission(EPPeerReviewSubmission submission){
        boolean didIt = false;
        ArrayList<EPPeerReview> reviewsArray = submission.getOrderedPeerReviews();
        if(_loginUser == null || reviewsArray == null || reviewsArray.size()==0) {
            didIt = false;
        }
        else{
            for(EPPeerReview review : reviewsArray){
                if(_loginUser.identifier.equalsIgnoreCase(review.reviewerPersonID)){
                    didIt = true;
                    break;
                }
            }
        }
        return didIt;
    }
}
