/*
 * Shows one discussion thread (an assignment discussion or a study group discussion) as an
 * expandable list of answers, each with its comments, and lets the user post new answers and
 * comments through a rich text editor fragment. On startup it restores the reply target from saved
 * state, renders whatever is cached in the database, requests server drafts and starts a network
 * reload whose result refreshes the list. Replying sets a shared reply target
 * (_replyingToQuestion, _replySelectedAnswer, _idForDraftIdentifier), which later decides the
 * draft key, the media key, the POST URL and whether an answer or a comment is sent. Drafts are
 * kept under "Autosave-"-prefixed keys: they are saved on close or after a failed post, removed on
 * submit, and blanked on the server after a successful post.
 */
package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.DiscussionListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPAutoSave;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPRichTextEditorFragment;
import com.qualcomm.qlearn.helper.EPUserDefaults;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPCanvasGroup;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPDiscussionAnswer;
import com.qualcomm.qlearn.objectmodel.EPDiscussionComment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPServerDraft;
import com.qualcomm.qlearn.view.genericAssignmentRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A study group discussion is chosen when the launching intent carries a "discussionId" extra;
 * otherwise the assignment provided by the base activity is used.
 */
public class EPDiscussionActivity extends EPAssignmentBaseActivity {

	private static final String TAG = EPDiscussionActivity.class
			.getSimpleName();

	public static final String TITLE = "Discuss";
	/**
	 * Every draft key is built from this prefix, so saving, removing and posting all reach the
	 * same stored draft.
	 */
	private static final String AUTO_SAVE_PREFIX = "Autosave-";

	/**
	 * Builds the autosave key by plain concatenation, so "123" becomes "Autosave-123" and a null
	 * identifier becomes "Autosave-null".
	 */
	public static String draftIdentifierForIdentifier(String identifier) {
		return AUTO_SAVE_PREFIX + identifier;
	}

	DiscussionListAdapter _discussionListAdapter;
	ExpandableListView _expandableListView;
	/**
	 * The discussion being shown: the cached or network-loaded discussion for the assignment, or
	 * the same object as _studyGroupDiscussion.
	 */
	EPDiscussion _discussion;
	EPDiscussion _studyGroupDiscussion;
	/**
	 * Answers in display order; they are the list's groups.
	 */
	ArrayList<EPDiscussionAnswer> _answersData;
	/**
	 * Comments for each answer, keyed by the answer's identifier; they are the list's children.
	 */
	HashMap<String, ArrayList<EPDiscussionComment>> _commentsData;
	EPPerson _loginUser;
	/**
	 * True when the reply in progress is a new answer to the discussion question rather than a
	 * comment on an answer.
	 */
	boolean _replyingToQuestion;
	EPDiscussionAnswer _replySelectedAnswer;
	EPPerson _discussionCreator;
	/**
	 * Identifier of the item being replied to (discussion, answer or comment); it is the source of
	 * the draft key and the media file key.
	 */
	String _idForDraftIdentifier;
	EPRichTextEditorFragment rteFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rebuilds the reply target after recreation, using the same keys that onSaveInstanceState
		// writes, so that a draft that was open keeps its key.
		if (savedInstanceState != null) {
			this._idForDraftIdentifier = savedInstanceState.getString(
					this.getString(R.string.draftID), null);
			String discussionID = savedInstanceState.getString(
					this.getString(R.string.title_assignment_discuss), null);
			_replyingToQuestion = savedInstanceState.getBoolean(
					this.getString(R.string.question), false);
			// The value restored under the discuss title key is the identifier of the selected
			// answer, not of the discussion.
			_replySelectedAnswer = _dbHelper
					.getDiscussionAnswerForIdentifier(discussionID);
		}

		String loginUserId = Utilities.getObjFrmShared("personID");
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);

		// A non-null extra switches the whole screen into study group mode, because
		// isStudyGroupDiscussion only checks _studyGroupDiscussion.
		String discussionID = this.getIntent().getStringExtra("discussionId");
		if (discussionID != null) {
			_studyGroupDiscussion = _dbHelper
					.getDiscussionForIdentifier(discussionID);
		}

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Leaving while the editor is visible is blocked so the open response is not lost;
				// the hardware back key in onBackPressed finishes without this check.
				if (isComposingMessage()) {
					EPHelper.showDialogWithOneButton(
							EPDiscussionActivity.this,
							"Please close or submit this response",
							"Before proceeding further, please save this response by tapping close or submit this response by tapping submit. You can always come back to this saved response later to complete it.",
							"OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				} else {
					EPDiscussionActivity.this.finish();
					overridePendingTransition(R.anim.animation_enter_fromleft,
							R.anim.animation_leave_toright);
				}
			}
		});

		if (_assignment != null) {
			TextView assignmentTitle = (TextView) findViewById(R.id.lbl_assignment_title);
			assignmentTitle.setText(_assignment.title);

			TextView sectionTitle = (TextView) findViewById(R.id.lbl_course_title);
			sectionTitle.setText(_assignment.getSectionTitle());
		}

		// Registered here and unregistered in onDestroy; each broadcast with this action rebuilds
		// or refreshes the list.
		registerReceiver(this.onServerDraftDownloadComplete, new IntentFilter(
				"EPServerDraftFoundNotification"));

		// A null assignment is taken to mean study group mode, so the drafts requested are keyed
		// by the study group discussion's identifier.
		if (_assignment == null) {
			EPAutoSave.getDraftsFromServer(EPApplication.getAppContext(),
					"studygroupdiscussion", _studyGroupDiscussion.identifier,
					null, null);
		} else {
			EPAutoSave.getDraftsFromServer(EPApplication.getAppContext(),
					"discussion", _assignment.identifier.toString(), null, null);
		}

		// The network load is asynchronous, and its onPostExecute runs on the main thread only
		// after onCreate returns, so _expandableListView is assigned before refreshListView can
		// use it; the cached data is loaded right away on the next line.
		this.loadDiscussion();
		this.loadDataForListView(_assignment);

		this._expandableListView = (ExpandableListView) findViewById(R.id.discussionExpandableListView);
		_expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false leaves the click unconsumed, so the list view still
						// performs its own expand and collapse handling.
						return false;
					}
				});
		_expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						return false;
					}
				});
		_expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
					}
				});
		_expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
					}
				});

		// Without cached data no adapter is set here, and refreshListView creates it once the
		// network load or a draft broadcast arrives.
		if (this._discussion != null) {
			_discussionListAdapter = new DiscussionListAdapter(this,
					_assignment, _discussion, _studyGroupDiscussion,
					_answersData, _commentsData, _discussionCreator);
			_expandableListView.setAdapter(_discussionListAdapter);
			
			// The helper fragment is added only for assignment discussions.
			if(!isStudyGroupDiscussion()){
				super.addHelperFragment(R.id.assignmentHelperContainer, 7);
			}
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_discussion;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.courses_bg_color;
	}

	@Override
	protected String getTitleText() {
		return TITLE;
	}

	@Override
	protected String getBackButtonText() {
		return "Assignments";
	}

	/**
	 * Finishes with the same slide-out animation as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		this.overridePendingTransition(R.anim.animation_enter_fromleft,
				R.anim.animation_leave_toright);
	}

	@Override
	public void onDestroy() {
		EPLog.v(TAG, "onDestroy");

		// Pairs with the registerReceiver call in onCreate; the receiver has to be removed before
		// the activity goes away.
		this.unregisterReceiver(this.onServerDraftDownloadComplete);

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Only the identifiers are saved; onCreate re-reads the answer object from the database by
		// its identifier.
		if (this._replySelectedAnswer != null) {
			state.putString(this.getString(R.string.title_assignment_discuss),
					this._replySelectedAnswer.identifier);
		}
		
		state.putString(this.getString(R.string.draftID), this._idForDraftIdentifier);
		
		state.putBoolean(this.getString(R.string.question),
				this._replyingToQuestion);
	}

	/**
	 * Refreshes the list when a server draft arrives, so that rows can show the drafts that were
	 * found.
	 */
	private final BroadcastReceiver onServerDraftDownloadComplete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction())
					.equalsIgnoreCase("EPServerDraftFoundNotification")) {
				refreshListView();
			}
		}

	};

	/**
	 * Creates the adapter on first use and afterwards pushes the current fields into the existing
	 * adapter instead of building a new one.
	 */
	private void refreshListView() {
		if (_discussionListAdapter == null) {
			_discussionListAdapter = new DiscussionListAdapter(this,
					_assignment, _discussion, _studyGroupDiscussion,
					_answersData, _commentsData, _discussionCreator);
			_expandableListView.setAdapter(_discussionListAdapter);
		} else {
			_discussionListAdapter.updateListView(_assignment, _discussion,
					_studyGroupDiscussion, _answersData, _commentsData);
		}
	}

	private boolean isStudyGroupDiscussion() {
		return _studyGroupDiscussion != null;
	}

	/**
	 * Fills _discussion, _discussionCreator, _answersData and _commentsData from the database; the
	 * network load calls it again after it succeeds.
	 */
	private void loadDataForListView(EPAssignment assignment) {

		if (isStudyGroupDiscussion()) {
			_discussion = _studyGroupDiscussion;
		} else {
			_discussion = _dbHelper.getDiscussionForAssignment(assignment);
		}
		// No cached discussion: offline shows a message; online shows nothing and waits for
		// loadDiscussion's result.
		if (_discussion == null) {

			if (!EPNetworkUtility.networkAvailable()) {
				EPHelper.showDialogWithOneButton(this, "",
						"This assignment was not cached. Please connect your device to internet.",
						"OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		} else {

			// The creator is the study group discussion's author, or for assignments the first
			// instructor of the section that holds the assignment's module; if any lookup fails it
			// stays null.
			if (isStudyGroupDiscussion()) {
				_discussionCreator = _dbHelper
						.getPersonForPK(_discussion.personPK);
			} else {
				if (assignment != null) {
					EPModule module = _dbHelper
							.getModuleForPK(assignment.modulePK);
					if (module != null) {
						EPSection section = _dbHelper
								.getSectionForPK(module.sectionPK);
						List<EPPerson> instructors = section.getInstructors();
						if (instructors != null && instructors.size() > 0) {
							_discussionCreator = instructors.get(0);
						}
					}
				}
			}

			// Rebuilt from scratch each time so that comments of answers that no longer exist do
			// not remain.
			_commentsData = new HashMap<String, ArrayList<EPDiscussionComment>>();

			_answersData = _discussion.getOrderedDiscussionAnswersForDiscussion();

			if (_answersData != null && _answersData.size() > 0) {
				for (EPDiscussionAnswer eachAnswer : _answersData) {
					ArrayList<EPDiscussionComment> comments = eachAnswer.getOrderedDiscussionCommentsForDiscussionAnswer();
					_commentsData.put(eachAnswer.identifier, comments);
				}
			}
		}
	}

	/**
	 * Does nothing when offline; the URL uses the study group discussion's identifier, or the
	 * assignment's contentID, e.g. contentID 42 gives "<base>/discussions/42".
	 */
	private void loadDiscussion() {
		if (EPNetworkUtility.networkAvailable()) {
			Integer contentID = null;
			String identifier;
			if (isStudyGroupDiscussion()) {
				identifier = _studyGroupDiscussion.identifier;
			} else {
				// contentID is also handed to the task and passed into the parsed discussion; for
				// study groups it stays null.
				contentID = _assignment.contentID;
				identifier = contentID.toString();
			}
			String url = AppConstants.getApiBaseUrl() + "/discussions/"
					+ identifier;
			LoadDiscussionTask runner = new LoadDiscussionTask();
			runner.contentID = contentID;
			runner.execute(url);
		}
	}

	/**
	 * The arrow is rotated to 180 degrees when its group is expanded and back to 0 when it is
	 * collapsed, so it mirrors the group's state.
	 */
	public void expandButtonSelected(genericAssignmentRow v, int groupPos) {

		ImageView imageViewExpandableIndicator = v.getCommentsArrow();

		if (_expandableListView.isGroupExpanded(groupPos)) {

			_expandableListView.collapseGroup(groupPos);
			imageViewExpandableIndicator.setRotation(0);

		} else {

			_expandableListView.expandGroup(groupPos);
			imageViewExpandableIndicator.setRotation(180);
		}

	}

	/**
	 * Both targets null: the reply is a new answer to the discussion question.
	 */
	public void replyToQuestion() {
		EPLog.v(TAG, "Discussion replyToQuestion!");
		if (this.canMakePosting()) {
			this.startComposingReply(null, null);
		}
	}

	/**
	 * Replies to an answer with a new comment; a null answer is ignored.
	 */
	public void replyToAnswer(EPDiscussionAnswer selectedAnswer) {
		EPLog.v(TAG, "Discussion replyToAnswer!");
		if (selectedAnswer != null && this.canMakePosting()) {
			this.startComposingReply(selectedAnswer, null);
		}
	}

	/**
	 * Reply to a comment: the comment is posted under the selected answer, but its draft is keyed
	 * by the comment's identifier.
	 */
	public void replyToComment(EPDiscussionAnswer selectedAnswer,
			EPDiscussionComment selectedComment) {
		EPLog.v(TAG, "Discussion replyToComment!");
		if (selectedAnswer != null && selectedComment != null
				&& this.canMakePosting()) {
			this.startComposingReply(selectedAnswer, selectedComment);
		}
	}

	/**
	 * Reopens a saved draft; the arguments pick the same target, and so the same draft key, that
	 * was used when the draft was written.
	 */
	public void resumeButtonClicked(EPDiscussionAnswer selectedAnswer,
			EPDiscussionComment selectedComment) {
		EPLog.v(TAG, "Discussion resumeButtonClicked!");
		if (this.canMakePosting()) {
			this.startComposingReply(selectedAnswer, selectedComment);
		}
	}

	
	/**
	 * False with no dialog when no user is logged in, false with a dialog for the observer role,
	 * and otherwise true only when no editor is already open.
	 */
	private boolean canMakePosting() {
		boolean postingAllowed = false;
		if (_loginUser != null) {
			
			if (_loginUser.role.equalsIgnoreCase("observer")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						EPDiscussionActivity.this);

				alertDialogBuilder.setTitle("Observer Cannot Post");

				alertDialogBuilder
						.setMessage("Please behave yourself, Observer")
						.setCancelable(false)
						.setNegativeButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show alert
				alertDialog.show();
			} else {
				if (!this.isComposingMessage())
					postingAllowed = true;
			}
		}
		return postingAllowed;
	}

	/**
	 * Composing means the editor fragment exists and reports itself visible; before the first
	 * reply the fragment is null.
	 */
	private boolean isComposingMessage() {
		boolean isComposing = (this.rteFragment != null && this.rteFragment.isRTEVisible);
		return isComposing;
	}

	/**
	 * Resets the reply target, then sets it from the arguments, opens the editor with the draft
	 * for that target and hands it any saved media file path.
	 */
	private void startComposingReply(EPDiscussionAnswer selectedAnswer,
			EPDiscussionComment selectedComment) {
		this._replyingToQuestion = false;
		this._idForDraftIdentifier = null;
		this._replySelectedAnswer = null;

		// Answer with a comment uses the comment's identifier; answer alone uses the answer's
		// identifier; a comment without an answer leaves the identifier null, which gives the key
		// "Autosave-null".
		if (selectedAnswer == null && selectedComment == null) {
			this._replyingToQuestion = true;
			this._idForDraftIdentifier = this._discussion.identifier;
		} else if (selectedAnswer != null && selectedComment != null) {
			this._replySelectedAnswer = selectedAnswer;
			EPDiscussionComment comment = selectedComment;
			this._idForDraftIdentifier = comment.identifier;
		} else if (selectedAnswer != null) {
			this._replySelectedAnswer = selectedAnswer;
			this._idForDraftIdentifier = this._replySelectedAnswer.identifier;
		}

		String draftIdentifier = draftIdentifierForIdentifier(this._idForDraftIdentifier);
		
		View discussionParentView = findViewById(R.id.discuss_parentview);
		// The measured height is 0 if the view has not been laid out yet, and then the offset is 0
		// too.
		int discussionHeight = discussionParentView.getMeasuredHeight();
		
		// The editor offset is a fraction of the screen height, e.g. 1200 px gives 240 on a large
		// screen and 200 (1200 / 6) otherwise.
		int rteOffset = discussionHeight / 5;
		
		if(!EPHelper.deviceHasLargeScreen()){
			rteOffset = discussionHeight / 6;
		}
		// Study group discussions have no assignment, so the editor gets empty page and assignment
		// values.
		String page = "";
		String assignmentId = "";
		if(_assignment != null){
			page = _assignment.title;
			assignmentId = Integer.toString(_assignment.identifier);
		}
		
		rteFragment = EPRichTextEditorFragment
				.newInstance(page, draftIdentifier, assignmentId, false, rteOffset);
		EPHelper.addFragmentToContainer(this.getFragmentManager(),
				R.id.rte_container, this.getString(R.string.rte), rteFragment);

		// check for media file
		String mediaFileKey = mediaFileKeyForIdentifier(_idForDraftIdentifier);
		// Restores the media file attached on an earlier close, if one was stored under this
		// target's key.
		String mediaFilePath = EPUserDefaults.getString(mediaFileKey);

		rteFragment.setMediaFilePath(mediaFilePath);

		EPLog.d(TAG, "media file path set to " + mediaFilePath);
	}

	private String mediaFileKeyForIdentifier(String identifier) {
		return "media_file_" + identifier;
	}

	/**
	 * Called by the editor on close: it hides the editor at once, and only when the message is not
	 * empty does it store the draft and media path, after the user dismisses the confirmation
	 * dialog.
	 */
	public void saveAndCloseTapped(String message, final String mediaFilePath) {

		EPLog.d(TAG, "saveAndCloseTapped called");

		// hide the rte layout
		LinearLayout containerLayout = (LinearLayout) findViewById(R.id.rte_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout
				.getLayoutParams();
		// Setting the container height to 0 collapses the editor area before the fragment is
		// removed.
		params.height = 0;
		containerLayout.setLayoutParams(params);
		rteFragment.dismissRichTextEditor(this.getFragmentManager(),
				this.getString(R.string.rte));

		if (EPHelper.stringIsNotEmpty(message)) {
			final String messageFinal = message;
			EPHelper.showDialogWithOneButton(EPDiscussionActivity.this,
					"All Changes Saved",
					"You can continue editing this message when you return to this screen. Just tap on the \"Resume\" button to continue where you left off.",
					"OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The keys are rebuilt from the current _idForDraftIdentifier when OK
							// is tapped, not when the editor was closed.
							String draftIdentifier = draftIdentifierForIdentifier(_idForDraftIdentifier);
							String mediaFileKey = mediaFileKeyForIdentifier(_idForDraftIdentifier);

							// Assignment drafts are tagged with the assignment's type and
							// identifier, and study group drafts with "studygroupdiscussion" and
							// the discussion identifier.
							if (_studyGroupDiscussion == null) {
								EPAutoSave.setDraftMessage(
										EPApplication.getAppContext(),
										messageFinal,
										draftIdentifier,
										false,
										_assignment.type,
										_assignment.identifier.toString());
							} else {
								EPAutoSave.setDraftMessage(
										EPApplication.getAppContext(),
										messageFinal,
										draftIdentifier,
										false,
										"studygroupdiscussion",
										_studyGroupDiscussion.identifier
												.toString());
							}

							// A null path removes any stored media path, so a later resume does
							// not bring back a removed attachment.
							if (mediaFilePath != null) {
								EPUserDefaults.setString(mediaFileKey,
										mediaFilePath);
								EPLog.d(TAG, "media file path saved: "
										+ mediaFilePath);
							} else {
								EPUserDefaults.removeObjectForKey(mediaFileKey);
								EPLog.d(TAG, "media file path cleared");
							}
						}
					});
		}
	}

	/**
	 * Empty messages are ignored; otherwise the local draft is removed first when a target
	 * identifier exists, and then the message is posted.
	 */
	public void submitTapped(String mediaID, String message) {
		if (EPHelper.stringIsNotEmpty(message)) {
			String draftIdentifier = draftIdentifierForIdentifier(_idForDraftIdentifier);
			if (this._idForDraftIdentifier != null) {
				EPAutoSave.removeDraftForIdentifier(
						EPApplication.getAppContext(), draftIdentifier);
			}
			this.submitMessage(mediaID, message);
		}
	}

	/**
	 * Blanks the first server draft that matches the key and the logged-in user by saving an empty
	 * message to it, using the type and type ID stored with that draft.
	 */
	private void clearServerDraft(String draftIdentifier) {
		ArrayList<EPServerDraft> serverDrafts = _dbHelper
				.getServerDraftsForSubtypeIDAndPersonID(draftIdentifier,
						_loginUser.identifier.toString());

		if (serverDrafts != null && serverDrafts.size() > 0) {
			EPServerDraft serverDraft = serverDrafts.get(0);

			if (serverDraft != null) {
				HashMap<String, String> draftData = new HashMap<String, String>();
				draftData.put("message", "");

				EPAutoSave.saveDraftToServer(
						EPApplication.getAppContext(),
						serverDraft.subtypeID, draftData,
						serverDraft.type, serverDraft.typeID);
			}
		}
	}

	/**
	 * Chooses the endpoint and the analytics event from the reply target, then passes "answer" or
	 * "comment" on to postMessage.
	 */
	private void submitMessage(String mediaID, String message) {
		String url = null;

		if (_studyGroupDiscussion != null) {

			EPCanvasGroup canvasGroup = _dbHelper
					.getCanvasGroupForPK(_studyGroupDiscussion.canvasGroupPK);

			if (this._replyingToQuestion) {

				JSONObject data = new JSONObject();
				try {
					data.put("groupID", String.valueOf(canvasGroup.identifier));
					data.put("discussionID",
							String.valueOf(this._discussion.identifier));
					new EPNetworkUtility().reportEvent(
							"studygroup_discussion_answer", "created", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// E.g. group 7 and discussion 12 give
				// "<base>/studygroups/7/discussions/12/answers".
				url = AppConstants.getApiBaseUrl() + "/studygroups/"
						+ canvasGroup.identifier + "/discussions/"
						+ _discussion.identifier + "/answers";
			} else {

				JSONObject data = new JSONObject();
				try {
					data.put("groupID", String.valueOf(canvasGroup.identifier));
					data.put("discussionID",
							String.valueOf(this._discussion.identifier));
					new EPNetworkUtility().reportEvent(
							"studygroup_discussion_comment", "created", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Comment endpoint: the answer route plus "/<answerID>/comments".
				url = AppConstants.getApiBaseUrl() + "/studygroups/"
						+ canvasGroup.identifier + "/discussions/"
						+ _discussion.identifier + "/answers/"
						+ _replySelectedAnswer.identifier + "/comments";
			}
		} else {
			// Assignment discussions use the plain /discussions route, e.g.
			// "<base>/discussions/12/answers/99/comments" for a comment on answer 99.
			if (this._replyingToQuestion) {
				new EPNetworkUtility()
						.reportEventNonJSON("discussion_answer", "created",
								"assignmentID",
								String.valueOf(_assignment.identifier));
				url = AppConstants.getApiBaseUrl() + "/discussions/"
						+ _discussion.identifier + "/answers";
			} else if (this._replySelectedAnswer != null) {
				new EPNetworkUtility()
						.reportEventNonJSON("discussion_comment", "created",
								"assignmentID",
								String.valueOf(_assignment.identifier));
				url = AppConstants.getApiBaseUrl() + "/discussions/"
						+ _discussion.identifier + "/answers/"
						+ _replySelectedAnswer.identifier + "/comments";
			}
		}

		// An empty media ID becomes null, so the POST body leaves out the mediaID field.
		String localMediaID = null;
		if (mediaID != null && mediaID.length() > 0) {
			localMediaID = mediaID;
		}
		if (this._replyingToQuestion) {
			this.postMessage(message, localMediaID, url, "answer",
					_idForDraftIdentifier, null);
		} else {
			this.postMessage(message, localMediaID, url, "comment",
					_idForDraftIdentifier, _replySelectedAnswer.identifier);
		}
	}

	/**
	 * Shows a progress dialog, which PostMessageTask.onPostExecute dismisses; the argument order
	 * must match the args indexes read in doInBackground.
	 */
	private void postMessage(String message, String mediaID, String url,
			String type, String identifier, String answerID) {
		EPHelper.showProgressDialog(this, "Posting...");
		PostMessageTask runner = new PostMessageTask();
		runner.execute(message, mediaID, url, type, identifier, answerID);
	}

	/**
	 * Result of a successful post, built from the sent values and the IDs that the server returns.
	 */
	private static class EPMessageObject {
		public String discussionID;
		public String answerID;
		public String commentID;
		public String message;
		public String type;
		public JSONObject mediaObject;
		public Date created;
	}

	/**
	 * Sends one answer or comment on a background thread; a null result means failure, and the
	 * message is then saved as a local draft.
	 */
	private class PostMessageTask extends
			AsyncTask<String, Void, EPMessageObject> {

		/**
		 * Set in doInBackground and read in onPostExecute to blank the matching server draft.
		 */
		private String draftIdentifier;

		@Override
		protected EPMessageObject doInBackground(String... args) {

			String message = args[0];
			String mediaID = args[1];
			String url = args[2];
			String type = args[3];
			String identifier = args[4];
			String answerID = args[5];
			// Rebuilt here from the identifier argument so the key matches the one used when the
			// editor was opened.
			draftIdentifier = draftIdentifierForIdentifier(identifier);

			HashMap<String, String> payload = new HashMap<String, String>();

			if (type.equalsIgnoreCase("answer")) {
				String androidId = EPHelper.getUUID();
				// The client generates the new item's ID: "A-" plus a UUID for answers, "C-" plus
				// a UUID for comments.
				String mid = "A-" + androidId;
				payload.put("message", message);
				payload.put("answerID", mid);
			} else if (type.equalsIgnoreCase("comment")) {
				String androidId = EPHelper.getUUID();
				String mid = "C-" + androidId;
				payload.put("message", message);
				payload.put("commentID", mid);
			} else {
				EPLog.v(TAG, "type should be either answer or comment");
			}

			if (mediaID != null) {
				payload.put("mediaID", mediaID);
			}

			JSONObject jsonPayload = new JSONObject(payload);

			try {
				EPNetworkUtility newtworkManager = new EPNetworkUtility();
				String responseBody = newtworkManager
						.getHttpConnectionPostMethod(url, jsonPayload);

				if (responseBody != null) {
					JSONObject result = new JSONObject(responseBody);

					EPMessageObject object = new EPMessageObject();
					// Even with an unparsable or unusual response, any non-null body that parses
					// as JSON counts as success.
					object.discussionID = _discussion.identifier;

					object.message = message;
					object.type = type;
					object.created = new Date();
					// For a comment, answerID holds the parent answer unless the response carries
					// its own answerID.
					if (type.equalsIgnoreCase("comment")) {
						object.answerID = answerID;
					}

					if (result.has("answerID")) {
						object.answerID = result.getString("answerID");
					} else if (result.has("commentID")) {
						object.commentID = result.getString("commentID");
					}

					// A media object is attached only when it has a mediaID; the object is
					// returned in either case.
					if (result.has("media")) {
						JSONObject mediaObject = result.getJSONObject("media");
						if (mediaObject != null
								&& mediaObject.getString("mediaID") != null) {
							object.mediaObject = mediaObject;
							return object;
						}
					}

					return object;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached on a null response or any exception: the message is kept as a draft under
			// the same key so the user can resume it; this runs on the background thread.
			if (_studyGroupDiscussion == null) {
				EPAutoSave.setDraftMessage(EPApplication.getAppContext(),
						message, draftIdentifierForIdentifier(identifier),
						false, "discussion", _assignment.identifier
								.toString());
			} else {
				EPAutoSave.setDraftMessage(EPApplication.getAppContext(),
						message, draftIdentifierForIdentifier(identifier),
						false, "studygroupdiscussion",
						_studyGroupDiscussion.identifier.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(EPMessageObject result) {
			EPLog.v(TAG, "FinishPostingMessage!");

			EPHelper.dismissProgressDialog();

			// On success the editor is closed, the discussion is reloaded and the server draft is
			// blanked; on failure the editor stays open and an error is shown.
			if (result != null) {

				// hide the rte layout
				LinearLayout containerLayout = (LinearLayout) findViewById(R.id.rte_container);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout
						.getLayoutParams();
				params.height = 0;
				containerLayout.setLayoutParams(params);
				rteFragment.dismissRichTextEditor(
						EPDiscussionActivity.this.getFragmentManager(),
						EPDiscussionActivity.this.getString(R.string.rte));

				this.handleSubmittedMessage(result);
				clearServerDraft(draftIdentifier);
			} else {
				EPHelper.showDialogWithOneButton(
						EPDiscussionActivity.this,
						"Error",
						"Could not post your message due to network connectivity issues.",
						"OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		}

		/**
		 * Answers and comments both reload the whole discussion from the network.
		 */
		private void handleSubmittedMessage(EPMessageObject messageObject) {
			if (messageObject.type.equalsIgnoreCase("answer")) {
				EPDiscussionActivity.this.loadDiscussion();
			} else {
				EPDiscussionActivity.this.loadDiscussion();
			}
		}
	}

	/**
	 * Fetches the discussion JSON and parses it off the main thread, then rebuilds the list data
	 * on the main thread.
	 */
	private class LoadDiscussionTask extends
			AsyncTask<String, Void, EPDiscussion> {

		public Integer contentID;

		@Override
		protected EPDiscussion doInBackground(String... args) {
			String url = args[0];
			try {
				EPNetworkUtility newtworkManager = new EPNetworkUtility();
				String responseBody = newtworkManager
						.getHttpConnectionGetMethod(url);

				if (responseBody != null) {
					JSONObject discussionObject = new JSONObject(responseBody);
					// The study group's canvasGroupPK is passed for study groups and 0 otherwise.
					return EPDiscussion.discussionWithJSONObject(
							discussionObject, contentID, isStudyGroupDiscussion() ? _studyGroupDiscussion.canvasGroupPK : 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(EPDiscussion discussion) {
			EPLog.v(TAG, "FinishLoadingDiscussion!");

			// Failures leave the cached data on screen; on success loadDataForListView sets
			// _discussion again, from the database for assignments or from _studyGroupDiscussion
			// for study groups.
			if (discussion != null) {
				EPDiscussionActivity.this._discussion = discussion;
				EPDiscussionActivity.this
						.loadDataForListView(EPDiscussionActivity.this._assignment);
				EPDiscussionActivity.this.refreshListView();
			}
		}
	}
}
