/*
 * Adapts one discussion thread to an ExpandableListView. Group 0 is the question, taken from
 * _discussion or, if that is null, from _studyGroupDiscussion. Groups 1..n are the entries of
 * _answersData, and the children of an answer group are that answer's comments, looked up in
 * _commentsData by answer identifier. Each row is a recycled genericAssignmentRow that shows
 * either its bottom action bar or a preview of a saved draft, which EPAutoSave finds through
 * EPDiscussionActivity.draftIdentifierForIdentifier. Reply and resume clicks are cast to
 * EPDiscussionActivity and forwarded to it, so the context passed in must be that activity.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPDiscussionActivity;
import com.qualcomm.qlearn.EPUserProfileActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPAutoSave;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPRichTextEditor;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPDiscussionAnswer;
import com.qualcomm.qlearn.objectmodel.EPDiscussionComment;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.view.genericAssignmentRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscussionListAdapter extends EPBaseExpandableListAdapter {
    /**
     * Log tag for the reply-button click messages below.
     */
    private static final String TAG = DiscussionListAdapter.class.getSimpleName();
    
    /**
     * Regular discussion. When it is null, the question row uses _studyGroupDiscussion and
     * getGroupCount skips the initial-post rule.
     */
    EPDiscussion _discussion;
    EPAssignment _discussionAssignment;
    private Context context;
    /**
     * Answers in display order; group i shows element i-1, because group 0 is the question.
     */
    ArrayList<EPDiscussionAnswer> _answersData;
    /**
     * Maps an answer identifier to its comments; a missing key is treated as zero comments
     * everywhere it is read.
     */
    HashMap<String, ArrayList<EPDiscussionComment>> _commentsData;
    /**
     * Resolved once in the constructor from the shared "personID" value. It drives the
     * initial-post rule and the draft avatar and name.
     */
    EPPerson _loginUser;
    EPDBHelper _dbHelper;
    /**
     * May be passed as null; getGroupView then resolves it on first use and caches it here for
     * later binds.
     */
    EPPerson _discussionCreator;
    EPDiscussion _studyGroupDiscussion;
    
    // Key is genericAssignmentRow index, value is full genericAssignmentRow height status
    HashMap<String, Boolean> _cellFullHeightStatus;
    
    /**
     * Swaps in new data and refreshes the list. _discussionCreator and _loginUser are left as they
     * are. initDefaultForStatus only adds missing keys, so status values already stored keep their
     * state. notifyDataSetChanged must come last so the list queries counts against the new data.
     */
    public void updateListView(EPAssignment assignment, EPDiscussion discussion, EPDiscussion studyGroupDiscussion, ArrayList<EPDiscussionAnswer> answersData, HashMap<String, ArrayList<EPDiscussionComment>> commentsData) {
        _discussionAssignment = assignment;
        _discussion = discussion;
        _studyGroupDiscussion = studyGroupDiscussion;
        _answersData = answersData;
        _commentsData = commentsData;
        initDefaultForStatus();
        notifyDataSetChanged();
    }
    
    public DiscussionListAdapter(Context context, EPAssignment discussionAssignment, EPDiscussion discussion, EPDiscussion studyGroupDiscussion, ArrayList<EPDiscussionAnswer> answersData, HashMap<String, ArrayList<EPDiscussionComment>> commentsData, EPPerson discussionCreator) {
        this.context = context;
        _discussionAssignment = discussionAssignment;
        _discussion = discussion;
        _studyGroupDiscussion = studyGroupDiscussion;
        _answersData = answersData;
        _commentsData = commentsData;
        _discussionCreator = discussionCreator;
        // Seeds the status map before anything can ask the adapter for views.
        initDefaultForStatus();
        try {
            // On IOException the trace is printed and _dbHelper stays null, and the next line
            // dereferences it.
            _dbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // The login user's identifier is read from shared storage, then resolved to a full
        // EPPerson through the database.
        String loginUserId = Utilities.getObjFrmShared("personID");
        _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);      
    }
    
    /**
     * Gives every row key a false entry if it has none yet. Group keys are "i" for 0..size;
     * comment keys are "i-j" for comment j of answer group i. Example: two answers, the first with
     * 3 comments, gives "0", "1", "2", "1-0", "1-1", "1-2". Keys already present are never
     * overwritten, so repeated calls from updateListView keep earlier values.
     */
    private void initDefaultForStatus()
    {
        if (_cellFullHeightStatus == null)
        {
            _cellFullHeightStatus = new HashMap<String, Boolean>();
        }

        if (_answersData != null) {
            // The bound is size+1 because index 0 is the question row, which has no answer behind
            // it.
            for (int i = 0; i < (_answersData.size()+1); i++) {
                
                // check if _cellFullHeightStatus set for index
    
                if (_cellFullHeightStatus.get(Integer.toString(i)) == null) {
                    _cellFullHeightStatus.put(Integer.toString(i), Boolean.valueOf(false));
                }
                
                if (i != 0) {
                    // Group i maps to answer i-1. Its comments are looked up by that answer's
                    // identifier, and there are none if the map has no entry.
                    String answerId = _answersData.get(i-1).identifier;
                    ArrayList<EPDiscussionComment> comments = _commentsData.get(answerId);
                    if (comments != null) {
                        for (int j = 0; j < comments.size(); j++) {
                            String key = Integer.toString(i)+"-"+Integer.toString(j);
                            if (_cellFullHeightStatus.get(key) == null) {
                                _cellFullHeightStatus.put(key, Boolean.valueOf(false));
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns 1 (question only) unless answers may be shown, in which case it returns answers+1.
     * When a regular discussion has requireInitialPost and the login user is not an instructor,
     * answers stay hidden until one of them was written by that user. Example: a student, 4
     * answers, none their own gives 1; with one of their own it gives 5. Study-group threads (null
     * _discussion) always show all answers.
     */
    @Override
    public int getGroupCount() {
        int t = 1;
        if (_discussion != null) {
            if (_answersData != null) {
                if (_discussion.requireInitialPost && _loginUser.getPersonType() != EPPerson.EPPersonType.EPPersonTypeInstructor) {
                    boolean everPosted = false;
                    for (EPDiscussionAnswer answer : _answersData) {
                        // Each answer's author is fetched from the database on every call. The
                        // match is on identifier, ignoring case.
                        EPPerson answerPerson = _dbHelper.getPersonForPK(answer.personPK);
                        if (answerPerson.identifier.equalsIgnoreCase(_loginUser.identifier)) {
                            everPosted = true;
                            break;
                        }
                    }
                    
                    // if ever posted, got answers
                    if (everPosted) {
                        t = _answersData.size()+1;
                    }
                } else {
                    t = _answersData.size()+1;
                }
            }
        } else {
            if (_answersData != null) {
                t = _answersData.size()+1;
            }
        }
        
        return t;
    }

    /**
     * The question row never has children. An answer row has as many children as its comment list,
     * or 0 when _commentsData has no entry for it.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int t = 0;
        if (groupPosition == 0) {
            t = 0;
        }
        else {
            // Same group-to-answer offset as elsewhere: group n is answer n-1.
            String answerId = _answersData.get(groupPosition-1).identifier;
            ArrayList<EPDiscussionComment> comments = _commentsData.get(answerId);
            if (comments == null)
            {
                t = 0;
            } else {
                t = comments.size();
            }
        }
        return t;
    }
    
    /**
     * No group or child objects are exposed; the view methods read the fields directly by
     * position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }
    
    /**
     * Ids are plain positions, so child ids repeat across groups. This fits hasStableIds returning
     * false.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
    public int getGroupTypeCount()
    {
        // Two (2) types:  question, answers
        return 2;
    }
    
    @Override
    public int getGroupType(int groupPosition)
    {
        // Question type
        if (groupPosition == 0)
        {
            // Separate types let the list recycle a question row only for the question, and an
            // answer row only for answers.
            return 0;
        }
        // Answer type
        else
        {
            return 1;
        }
    }

    @Override
    public int getChildTypeCount()
    {
        // Comment type
        return 1;
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        // Comment type
        return 0;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is created only when nothing is recycled. A recycled row may hold another
        // row's state, so each branch below sets every visibility and listener again.
        if (convertView == null) {
            convertView = new genericAssignmentRow(this.context);
        }
        final genericAssignmentRow rowView = (genericAssignmentRow)convertView;
        EPDiscussion questionDiscussion;
        // Question
        if (groupPosition == 0) {
            
            // The regular discussion takes priority; the study-group discussion is the fallback.
            // If both are null, the row is returned without being bound.
            if (_discussion != null) {
                questionDiscussion = _discussion;
            } else {
                questionDiscussion = _studyGroupDiscussion;
            }
            
            // Test for empty discussion
            if (questionDiscussion != null) {
	            
	            // Get discussion creator
	            if (_discussionCreator == null) {
	            	// Study group discussion
	            	if (_studyGroupDiscussion != null) {
	                    // For a study group, the creator is the person who posted the study-group
	                    // discussion.
	                    _discussionCreator = _dbHelper.getPersonForPK(_studyGroupDiscussion.personPK);
	            	} else if (_discussionAssignment != null) {
	                    // For an assignment discussion, the creator is the first instructor of the
	                    // section that owns the assignment's module. It stays null if the module
	                    // is not found or the section has no instructors.
	                    EPModule parentModule = _dbHelper.getModuleForPK(_discussionAssignment.modulePK);
	    	            if (parentModule != null) {
	    	                List<EPPerson> instructors = _dbHelper.getSectionForPK(parentModule.sectionPK).getInstructors();
	    	                if (instructors != null && instructors.size() > 0) {
	    	                    _discussionCreator = instructors.get(0);
	    	                }
	    	            }
	            	}
	            }
	            
				// Binds the question text and author using the base adapter's current font size.
				rowView.initView(questionDiscussion, _discussionCreator, super.getFontSize(), "discussionQuestion");
	            rowView.initRowLabel(R.string.question_abbreviation, R.color.assignment_q);
	
	            // Close icon
	            TextView lblDiscussionClose = (TextView) convertView.findViewById(R.id.lbl_discussion_close);
	            // The close label marks a locked discussion. INVISIBLE keeps its space in the
	            // layout, so the row does not shift.
	            if (questionDiscussion.locked) {
	                lblDiscussionClose.setVisibility(View.VISIBLE);
	            } else {
	                lblDiscussionClose.setVisibility(View.INVISIBLE);
	            }
	
	            // The reply count is the full size of _answersData, even when getGroupCount is
	            // hiding those answers.
	            String numberOfRepies = "0";
	            if (_answersData != null) {
	                numberOfRepies = Integer.toString(_answersData.size());
	            }
	            rowView.initComments(numberOfRepies+" "+context.getString(R.string.answers));
	            
	            Button questionReplyButton = rowView.initReplyButton(R.string.reply);
	            // A question reply is delegated to the activity; the question needs no argument
	            // because the activity holds it.
	            questionReplyButton.setOnClickListener(new View.OnClickListener() {
	    
	                @Override
	                public void onClick(View v) {
	                    EPLog.v(TAG, "Discuss Question reply button CLICKED!");
	                    ((EPDiscussionActivity)context).replyToQuestion();
	                }
	            });
	            
	            RelativeLayout bottomContainer = (RelativeLayout)convertView.findViewById(R.id.layout_bottom_container);
	            LinearLayout draftContainerLayout = (LinearLayout)convertView.findViewById(R.id.draft_container);
	            // A recycled row may still hold a draft view inflated for another row. Clearing it
	            // stops previews from stacking up.
	            if (draftContainerLayout.getChildCount() > 0) {
	                draftContainerLayout.removeAllViews();
	            }
	                    
	            // Get Draft info
	            String draftId = EPDiscussionActivity.draftIdentifierForIdentifier(questionDiscussion.identifier);
	            // Drafts are looked up with the application context, under a key derived from the
	            // question's identifier.
	            EPDraft draft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), draftId);
	            // A draft is shown only when its message is non-null and non-empty; otherwise the
	            // normal bottom bar is shown.
	            if (draft != null && draft.message != null && EPHelper.stringIsNotEmpty(draft.message)) {
	                
	                // Inflate draft cell
	                LayoutInflater inflaInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                // Inflated with no parent and then added by hand to the draft container.
	                View draftview = inflaInflater.inflate(R.layout.discussion_draftview_layout, null);
	                draftContainerLayout.addView(draftview);
	                
	                // Draft under shadow
	                ImageView draftUnderShadow = (ImageView) draftview.findViewById(R.id.under_shadow);
	                Resources resources = context.getResources();
	                // The shadow drawable is looked up by name in this package's resources.
	                int underShadowResourceId = resources.getIdentifier("under_shadow", "drawable", context.getPackageName());
	                Bitmap underShadowBitmap = ((BitmapDrawable) resources.getDrawable(underShadowResourceId)).getBitmap();
	                
	                // Get device Dimensions
	                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	                Point realSize = new Point();
	                display.getSize(realSize);
	                // The full screen width in pixels; the shadow is stretched to nearly that
	                // width.
	                int displayWidth = realSize.x;
	                
	                // Adjust drawable width
	                int widthMargin = (int) TypedValue.applyDimension(
	                        TypedValue.COMPLEX_UNIT_DIP, 20,
	                        Resources.getSystem().getDisplayMetrics());
	                
	                // The shadow bitmap is scaled to the screen width minus 20dp, and to 14dp
	                // high, using the system display metrics. Example: density 2.0 on a
	                // 1080px-wide screen gives 1080-40 = 1040 by 28 pixels.
	                int bitmapHeight = (int) TypedValue.applyDimension(
	                        TypedValue.COMPLEX_UNIT_DIP, 14,
	                        Resources.getSystem().getDisplayMetrics());
	                
	                Bitmap resized = Bitmap.createScaledBitmap(underShadowBitmap, displayWidth - widthMargin, bitmapHeight, true);
	                
	                draftUnderShadow.setImageBitmap(resized);
	                
	                // Avatar & Online
	                ImageView personAvatarView = (ImageView) draftview.findViewById(R.id.personAvatar);
	                ImageView onlineStatus = (ImageView)draftview.findViewById(R.id.onlineIndicator);
	                // The draft preview always shows the login user's avatar and online state, not
	                // the question author's.
	                EPHelper.setupAvatar(_loginUser, personAvatarView, onlineStatus);
	                
	                // Title
	                TextView draftName = (TextView) draftview.findViewById(R.id.lbl_name);
	                String draftPersonName = "";
	                if (_loginUser != null) {
	                    // The name becomes the first name in upper case plus the last initial and
	                    // a dot, e.g. "alex" "smith" becomes "ALEX S.". An empty last name gives
	                    // just "ALEX".
	                    draftPersonName = _loginUser.firstName.toUpperCase() + (_loginUser.lastName.isEmpty() ? "" : " " + _loginUser.lastName.substring(0, 1).toUpperCase() + ".");
	                }
	                draftName.setText(draftPersonName);
	                
	                // Message body
	                TextView draftMessage = (TextView) draftview.findViewById(R.id.lbl_message);
	                // The stored draft text is converted by EPRichTextEditor and then parsed as
	                // HTML, so its formatting shows in the preview.
	                draftMessage.setText(Html.fromHtml(EPRichTextEditor.textFromAndroidToiOS(draft.message)));
	                // Keeps the preview at the same font size as the rest of the rows.
	                super.updateTextViewFontSize(draftMessage);
	                
	                // Resume button
	                Button draftQuestionResumeButton = (Button) convertView.findViewById(R.id.button_resume);
	                // Passing null for both the answer and the comment tells the activity to
	                // resume the question's draft.
	                draftQuestionResumeButton.setOnClickListener(new View.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View v) {
	                        ((EPDiscussionActivity)context).resumeButtonClicked(null, null);
	                    }
	                });        
	                
	                // While a draft is shown, the bottom bar is hidden but keeps its space; the
	                // else branch reverses both views.
	                draftContainerLayout.setVisibility(View.VISIBLE);
	                bottomContainer.setVisibility(View.INVISIBLE);
	                
	            } else {
	                bottomContainer.setVisibility(View.VISIBLE);
	                draftContainerLayout.setVisibility(View.INVISIBLE);
	            }
            }
        } else {
        	// Answer
        	final EPDiscussionAnswer answer = _answersData.get(groupPosition-1);
        	// The answer's author is read from the database on each bind.
        	final EPPerson person = _dbHelper.getPersonForPK(answer.personPK);
        	
			// Binds the answer text and author using the base adapter's current font size.
			rowView.initView(answer, person, super.getFontSize(), "discussionAnswer");
			
            rowView.initRowLabel(R.string.answer_abbreviation, R.color.assignment_c);
             
            // Answers are indented one step less than comments (x2 against x3).
            rowView.setLeftIndent(R.dimen.blog_left_marginx2);
            
            ImageView personAvatarView = (ImageView) convertView.findViewById(R.id.personAvatar);
            // Tapping the author's avatar opens their profile, passing the person identifier and
            // "Discuss" as the back-button text.
            personAvatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent userProfileActivityrIntent = new Intent(context, EPUserProfileActivity.class);
                    userProfileActivityrIntent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, "Discuss");
                    userProfileActivityrIntent.putExtra("com.qualcomm.qlearn.PERSON", person.identifier);
                    context.startActivity(userProfileActivityrIntent);
                }
            });

            
            // number of comments
			View.OnClickListener expandArrowClicked = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The group position comes from the tag, not from a captured variable, because
					// one listener is shared by the count label and the arrow. Both get the tag
					// set below.
					int groupP = (Integer)view.getTag();
					((EPDiscussionActivity)context).expandButtonSelected(rowView, groupP);
				}
			};
			
			// A missing comment list counts as "0".
			String numberOfComments = "0";
			ArrayList<EPDiscussionComment> thisAnswerComments = _commentsData.get(answer.identifier);
			if (thisAnswerComments != null) {
				numberOfComments = Integer.toString(thisAnswerComments.size());
			}
			// The count label also works as an expand/collapse control for the answer's comments.
			TextView lblNumberOfComments = rowView.initComments(numberOfComments+" "+"COMMENTS");
			lblNumberOfComments.setTag(groupPosition);
			lblNumberOfComments.setOnClickListener(expandArrowClicked);
			
            
            ImageView commentsArrowImage = rowView.getCommentsArrow();
            // The arrow shows only for answers that have comments; otherwise it is hidden and
            // keeps its space.
            if (thisAnswerComments != null && thisAnswerComments.size() != 0) {
            	commentsArrowImage.setVisibility(View.VISIBLE);
            	
                // activity's ListView
                ExpandableListView expandableLV = (ExpandableListView)parent;
                // Assumes the parent is the ExpandableListView this adapter feeds. The arrow is
                // turned 180 degrees when expanded and 0 when collapsed, so it matches the group
                // state after recycling.
                if (expandableLV.isGroupExpanded(groupPosition)) {
                    commentsArrowImage.setRotation(180);
    			} else {
    				commentsArrowImage.setRotation(0);
    			}
                
            	commentsArrowImage.setTag(groupPosition);
            	commentsArrowImage.setOnClickListener(expandArrowClicked);
            } else {
            	commentsArrowImage.setVisibility(View.INVISIBLE);
            }
                 
            
            // reply button            
            Button answerReplyButton = rowView.initReplyButton(R.string.reply);
            // The answer rides on the button's tag, so the shared listener reads the current row's
            // answer at click time.
            answerReplyButton.setTag(answer);
            answerReplyButton.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    EPLog.v(TAG, "Discuss Answer reply button CLICKED!");
                    EPDiscussionAnswer selectedAnswer = (EPDiscussionAnswer)v.getTag();
                    ((EPDiscussionActivity)context).replyToAnswer(selectedAnswer);
                }
            });
            
            
            // The draft handling is the same as for the question, but keyed by this answer's
            // identifier.
            RelativeLayout bottomContainer = (RelativeLayout)convertView.findViewById(R.id.layout_bottom_container);
            LinearLayout draftContainerLayout = (LinearLayout)convertView.findViewById(R.id.draft_container);
            if (draftContainerLayout.getChildCount() > 0) {
                draftContainerLayout.removeAllViews();
            }
            
            // Get Draft info            
            String draftId = EPDiscussionActivity.draftIdentifierForIdentifier(answer.identifier);
            // Answer drafts use a key derived from the answer identifier, so each answer has its
            // own draft slot.
            EPDraft draft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), draftId);
            if (draft != null && draft.message != null && EPHelper.stringIsNotEmpty(draft.message)) {
                 
                // Inflate draft cell
                LayoutInflater inflaInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View draftview = inflaInflater.inflate(R.layout.discussion_draftview_layout, null);
                draftContainerLayout.addView(draftview);
                
                // Draft under shadow
                ImageView draftUnderShadow = (ImageView) draftview.findViewById(R.id.under_shadow);
                Resources resources = context.getResources();
                int underShadowResourceId = resources.getIdentifier("under_shadow", "drawable", context.getPackageName());
                Bitmap underShadowBitmap = ((BitmapDrawable) resources.getDrawable(underShadowResourceId)).getBitmap();
                
                // Get device Dimensions
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point realSize = new Point();
                display.getSize(realSize);
                int displayWidth = realSize.x;
                
                // Adjust drawable width
                int widthMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20,
                        Resources.getSystem().getDisplayMetrics());
                
                int bitmapHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 14,
                        Resources.getSystem().getDisplayMetrics());
                
                // Same sizing as the question's shadow: screen width minus 20dp, by 14dp high.
                Bitmap resized = Bitmap.createScaledBitmap(underShadowBitmap, displayWidth - widthMargin, bitmapHeight, true);
                
                draftUnderShadow.setImageBitmap(resized);
                
                // Avatar & Online
                ImageView personAvatarView1 = (ImageView) draftview.findViewById(R.id.personAvatar);
                ImageView onlineStatus = (ImageView)draftview.findViewById(R.id.onlineIndicator);
                // As with the question, the draft avatar belongs to the login user.
                EPHelper.setupAvatar(_loginUser, personAvatarView1, onlineStatus);
                
                // Title
                
                TextView draftName = (TextView) draftview.findViewById(R.id.lbl_name);
                String draftPersonName = "";
                if (_loginUser != null) {
                    // Same "FIRST L." name format as the question draft.
                    draftPersonName = _loginUser.firstName.toUpperCase() + (_loginUser.lastName.isEmpty() ? "" : " " + _loginUser.lastName.substring(0, 1).toUpperCase() + ".");
                }
                draftName.setText(draftPersonName);
                
                // Message body
                TextView draftMessage = (TextView) draftview.findViewById(R.id.lbl_message);
                draftMessage.setText(Html.fromHtml(EPRichTextEditor.textFromAndroidToiOS(draft.message)));
                super.updateTextViewFontSize(draftMessage);
                
                // Resume button
                Button draftAnswerResumeButton = (Button) convertView.findViewById(R.id.button_resume);
                // The answer is tagged so the resume click tells the activity which answer's draft
                // to reopen. The comment argument is null.
                draftAnswerResumeButton.setTag(answer);
                draftAnswerResumeButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        EPDiscussionAnswer selectedAnswer = (EPDiscussionAnswer)v.getTag();
                        ((EPDiscussionActivity)context).resumeButtonClicked(selectedAnswer, null);
                    }
                });
                
                // The draft preview replaces the bottom bar; the else branch restores it for rows
                // without a draft.
                draftContainerLayout.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.INVISIBLE);
             
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
                draftContainerLayout.setVisibility(View.INVISIBLE);
            }            
        }
        
    	return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // New comment rows are built from the parent's context, unlike group rows, which use
            // the adapter's context.
            convertView = new genericAssignmentRow(parent.getContext());
        }
        
        final genericAssignmentRow rowView = (genericAssignmentRow)convertView;
        // Comments only exist under answers
        if (groupPosition != 0) {
            final String answerId = _answersData.get(groupPosition-1).identifier;
            // The comment list is non-null here, because getChildrenCount returns a nonzero count
            // only when the list exists.
            final EPDiscussionComment comment = _commentsData.get(answerId).get(childPosition);
            final EPPerson person = _dbHelper.getPersonForPK(comment.personPK);
            
			rowView.initView(comment, person, super.getFontSize(), "discussionComment");
            rowView.initRowLabel(R.string.comment_abbreviation, R.color.assignment_c);
            // Comments get the deepest indent, so they nest visibly under their answer.
            rowView.setLeftIndent(R.dimen.blog_left_marginx3);
            
            // The parent answer is captured for both the reply and the resume listeners; the
            // comment itself comes from the view tag.
            final EPDiscussionAnswer selectedAnswer = _answersData.get(groupPosition-1);
            
         // reply button          
            Button commentReplyButton = rowView.initReplyButton(R.string.reply);
            // The comment is tagged so the listener reads the row's current comment at click time.
            commentReplyButton.setTag(comment);
            commentReplyButton.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    EPLog.v(TAG, "Discuss Comment reply button CLICKED!");
                    EPDiscussionComment selectedComment = (EPDiscussionComment)v.getTag();
                    ((EPDiscussionActivity)context).replyToComment(selectedAnswer, selectedComment);
                }
            });
            
            RelativeLayout bottomContainer = (RelativeLayout)convertView.findViewById(R.id.layout_bottom_container);
            LinearLayout draftContainerLayout = (LinearLayout)convertView.findViewById(R.id.draft_container);
            if (draftContainerLayout.getChildCount() > 0) {
                draftContainerLayout.removeAllViews();
            }
            
            // Get Draft info            
            String draftId = EPDiscussionActivity.draftIdentifierForIdentifier(comment.identifier);
            // Comment drafts are keyed by the comment identifier, separate from the drafts of the
            // answer and the question.
            EPDraft draft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), draftId);
            if (draft != null && draft.message != null && EPHelper.stringIsNotEmpty(draft.message)) {
                 
                // Inflate draft cell
                LayoutInflater inflaInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View draftview = inflaInflater.inflate(R.layout.discussion_draftview_layout, null);
                draftContainerLayout.addView(draftview);
                
                // Draft under shadow
                ImageView draftUnderShadow = (ImageView) draftview.findViewById(R.id.under_shadow);
                Resources resources = context.getResources();
                int underShadowResourceId = resources.getIdentifier("under_shadow", "drawable", context.getPackageName());
                Bitmap underShadowBitmap = ((BitmapDrawable) resources.getDrawable(underShadowResourceId)).getBitmap();
                
                // Get device Dimensions
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point realSize = new Point();
                display.getSize(realSize);
                int displayWidth = realSize.x;
                
                // Adjust drawable width
                int widthMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20,
                        Resources.getSystem().getDisplayMetrics());
                
                int bitmapHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 14,
                        Resources.getSystem().getDisplayMetrics());
                
                // Same shadow sizing as the other rows: screen width minus 20dp, by 14dp high.
                Bitmap resized = Bitmap.createScaledBitmap(underShadowBitmap, displayWidth - widthMargin, bitmapHeight, true);
                
                draftUnderShadow.setImageBitmap(resized);
                // Avatar & Online
                ImageView personAvatarView = (ImageView) draftview.findViewById(R.id.personAvatar);
                ImageView onlineStatus = (ImageView)draftview.findViewById(R.id.onlineIndicator);
                EPHelper.setupAvatar(_loginUser, personAvatarView, onlineStatus);
                
                // Title
                TextView draftName = (TextView) draftview.findViewById(R.id.lbl_name);
                String draftPersonName = "";
                if (_loginUser != null) {
                    // Same "FIRST L." name format as the question and answer drafts.
                    draftPersonName = _loginUser.firstName.toUpperCase() + (_loginUser.lastName.isEmpty() ? "" : " " + _loginUser.lastName.substring(0, 1).toUpperCase() + ".");
                }
                draftName.setText(draftPersonName);
                
                // Message body
                TextView draftMessage = (TextView) draftview.findViewById(R.id.lbl_message);
                draftMessage.setText(Html.fromHtml(EPRichTextEditor.textFromAndroidToiOS(draft.message)));
                
                // Applies the base adapter's font size to the preview text.
                super.updateTextViewFontSize(draftMessage);
                
                // Resume button
                Button draftCommentResumeButton = (Button) convertView.findViewById(R.id.button_resume);
                // Resuming a comment draft passes both the captured answer and the tagged comment
                // to the activity.
                draftCommentResumeButton.setTag(comment);
                draftCommentResumeButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        EPDiscussionComment selectedComment = (EPDiscussionComment)v.getTag();
                        ((EPDiscussionActivity)context).resumeButtonClicked(selectedAnswer, selectedComment);
                    }
                });
                
                // The draft preview hides the bottom bar; the else branch below restores it.
                draftContainerLayout.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.INVISIBLE);
             
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
                draftContainerLayout.setVisibility(View.INVISIBLE);
            }            
        }
        
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Comment rows do not react to list selection; all interaction goes through their buttons.
        return false;
    }

}
