/*
 * Shows one author's blog posts for an assignment as an expandable list, with each post's comments
 * beneath it, and lets the logged-in user add, edit or delete posts and comment on them through a
 * rich text editor fragment. Opening the editor records the mode in _blogPostType, the target post
 * in _selectedBlogPost and a draft key in _idForDraftIdentifier; the later save, cancel and submit
 * callbacks read these three fields. Drafts are kept locally and on the server through EPAutoSave.
 * Network calls run in AsyncTasks, and their results are written to the local database through
 * _dbHelper. The list is then rebuilt by loadDataForListView followed by refreshListView.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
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

import com.qualcomm.qlearn.adapter.BlogPostAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPAutoSave;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPRichTextEditorFragment;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPServerDraft;
import com.qualcomm.qlearn.view.genericAssignmentRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses _dbHelper and _assignment, which are not declared here and are read right after
 * super.onCreate returns, so the base activity must have them ready by then.
 */
public class EPBlogPostActivity extends EPAssignmentBaseActivity {
	private final static String TAG = EPBlogPostActivity.class.getSimpleName();

	/**
	 * These three are the only values _blogPostType takes. submitTapped and PostMessageTask
	 * compare against them with equals to pick the endpoint, the HTTP verb and the payload fields.
	 */
	private final static String EPBLOGPOST_ADDNEWPOST		= "EPBlogPost_AddNewPost";
	private final static String EPBLOGPOST_EDITPOST			= "EPBlogPost_EditPost";
	private final static String EPBLOGPOST_ADDCOMMENT		= "EPBlogPost_AddComment";
	/**
	 * Draft type tag passed to every EPAutoSave call in this class, together with the assignment
	 * identifier as the type id.
	 */
	private final static String EPBLOGPOST_DRAFT_TYPE 		= "blog";
	
	EPPerson _loginUser;
	EPPerson _author;
	String _blogPostType = null; // because I don't have a separate editor view, I need to know which kind of message it is (add, edit, etc.)
	/**
	 * The post being edited or commented on. Its identifier survives recreation through the saved
	 * state and is looked up again in onCreate.
	 */
	EPBlogPost _selectedBlogPost;
	/**
	 * Draft key for whatever the editor is showing. It is set when the editor opens and again in
	 * submitTapped, and dialog callbacks read it when clicked, not when the dialog was built.
	 */
	String _idForDraftIdentifier;
	
	ExpandableListView _expandableListView;
	BlogPostAdapter _blogPostAdapter;
	/**
	 * Holds only the author's posts that pass shouldShowBlogPost; it stays null if
	 * loadDataForListView found no posts or no author.
	 */
	ArrayList<EPBlogPost> _blogPosts;
	/**
	 * Maps each kept post's identifier to its ordered comments; rebuilt from scratch on every
	 * load.
	 */
	HashMap<String,ArrayList<EPBlogComment>> _commentsData;
	/**
	 * Null until the first editor is opened; isComposingMessage depends on that.
	 */
	EPRichTextEditorFragment rteFragment;
	
	/**
	 * Rebinds the current lists to the adapter when a found-server-draft broadcast arrives; it
	 * does not re-query the database.
	 */
	private final BroadcastReceiver onServerDraftDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if (intent.getAction().equalsIgnoreCase("EPServerDraftFoundNotification")){
        			refreshListView();
        	}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation, restore the editor mode and re-fetch the selected post by its saved
		// identifier. The keys are string resources, and they must match the ones written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			_blogPostType = savedInstanceState.getString(getString(R.string.title_assignment_blog), null);
			String blogID = savedInstanceState.getString(getString(R.string.selected), null);
			_selectedBlogPost = _dbHelper.getBlogPostForIdentifier(blogID);
		}
		// get the logged-in user
		String loginUserId = Utilities.getObjFrmShared("personID");
		// Resolves the logged-in person from the id kept in shared storage under "personID"; later
		// checks compare against its role, identifier and primary key.
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
		
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			// handler for button back click
			@Override
			public void onClick(View arg0) {
				// While an editor is open, leaving is refused with a one-button notice, and the
				// activity stays on screen.
				if (isComposingMessage()) {
					// Cannot go back without finishing editing the draft
                    String title = "Please close or submit this response";
                    String message = "Before proceeding further, please save this response by tapping close or submit this response by tapping submit. You can always come back to this saved response later to complete it.";
                    String btnTitle = "OK";
					
					EPHelper.showDialogWithOneButton(EPBlogPostActivity.this, title, message, btnTitle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					finish();
					// The exit animation slides this screen out to the right.
					overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
				}
			}
		});

		// get the author
		String authorID = getIntent().getStringExtra("authorid");
		// The author whose blog is shown comes from the "authorid" intent extra and may differ
		// from the logged-in user.
		_author = _dbHelper.getPersonForIdentifier(authorID);
		TextView assignmentTitle = (TextView) findViewById(R.id.lbl_assignment_title);
		String authorName = "";
		if (_author != null) {
			// For example, "Ann" and "Lee" become "ANN L."; an empty last name gives "ANN".
			authorName = _author.firstName.toUpperCase()+(_author.lastName.isEmpty() ? "" : " "+_author.lastName.substring(0, 1).toUpperCase() + ".");
		}
		// Stays an empty string when the author lookup returns null.
		assignmentTitle.setText(authorName);
		TextView sectionTitle = (TextView) findViewById(R.id.lbl_course_title);
		sectionTitle.setText(_assignment.getSectionTitle());

	    // The receiver is registered before the server draft fetch starts below and unregistered
	    // in onDestroy; the two calls must stay paired.
	    registerReceiver(onServerDraftDownloadComplete,
	    		new IntentFilter("EPServerDraftFoundNotification"));
	    
	    // Requests this assignment's blog-type drafts from the server, keyed by the assignment
	    // identifier.
	    EPAutoSave.getDraftsFromServer(EPApplication.getAppContext(), EPBLOGPOST_DRAFT_TYPE, _assignment.identifier.toString(), null, null);
		// get blog posts for this student
	    loadDataForListView();

		// disable or enable add my own post
		Button btn_addNewBlogPost = (Button) findViewById(R.id.button_add_blogpost);
		// Only the author viewing their own blog gets the add-post button. For anyone else it is
		// INVISIBLE, so it keeps its layout space.
		if (_loginUser.identifier.equalsIgnoreCase(_author.identifier)) {
			btn_addNewBlogPost.setVisibility(View.VISIBLE);
			btn_addNewBlogPost.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi") @Override
				public void onClick(View v) {
					addNewBlogPostButtonTapped();
				}
			});
		} else {
			btn_addNewBlogPost.setVisibility(View.INVISIBLE);
		}

		// get the view list
		_expandableListView = (ExpandableListView) findViewById(R.id.blogPostExpandableListView);
		// Returning false leaves the list's default group click handling in place; the arrow on
		// each row also toggles groups through expandButtonSelected.
		_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// do nothing
				return false;
			}
		});
		_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		_expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// do nothing
			}
		});
		_expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// do nothing
			}
		});
		// build, attach adapter to view list
		_blogPostAdapter = new BlogPostAdapter(this, _loginUser, _author, _assignment, _blogPosts, _commentsData);
		// The adapter receives _blogPosts and _commentsData as loadDataForListView left them
		// above. Later reloads reach it through refreshListView.
		_expandableListView.setAdapter(_blogPostAdapter);

	// Set up the helper fragment container
		super.addHelperFragment(R.id.assignmentHelperContainer, 7);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_blog_post;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.courses_bg_color;
	}
	@Override
	protected String getTitleText() {
		return "Blog";
	}

	@Override
	protected String getBackButtonText() {
		return "Blog";
	}

	@Override
	public void onDestroy() {
		EPLog.v(TAG, "onDestroy");
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(onServerDraftDownloadComplete);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putString(getString(R.string.title_assignment_blog), _blogPostType);
		// Written only when a post is selected; otherwise onCreate reads null for this key.
		if (_selectedBlogPost != null) {
			state.putString(getString(R.string.selected), _selectedBlogPost.identifier);
		}
	}
	
	/**
	 * Reuses the existing adapter by handing it the current field lists, and creates one only if
	 * missing. It does not reload data, so callers that changed the database run
	 * loadDataForListView first.
	 */
	private void refreshListView() {
		if (_blogPostAdapter == null) {
			_blogPostAdapter = new BlogPostAdapter(this, _loginUser, _author, _assignment, _blogPosts, _commentsData);
			_expandableListView.setAdapter(_blogPostAdapter);
		} else {
			_blogPostAdapter.updateListView(_blogPosts, _commentsData);
		}
	}
	
	/**
	 * Keeps the assignment's ordered posts that belong to _author and pass shouldShowBlogPost,
	 * then fetches each kept post's comments in order. Example: five posts, three by the author,
	 * one of them deleted and rejected by shouldShowBlogPost, give two posts and two map entries.
	 */
	private void loadDataForListView() {
		// get blog posts for this student
		ArrayList<EPBlogPost>blogPosts = _assignment.getOrderedBlogPosts();
		// When either is null, both fields keep their previous values, which may be null on the
		// first load.
		if (blogPosts != null && _author != null) {
			// keep the author's blog posts that should be shown to the logged-in user
			ArrayList<EPBlogPost> blogPostsFromTheAuthor = new ArrayList<EPBlogPost>();
			for (EPBlogPost blogPost : blogPosts) {
				if (_author.primaryKey == blogPost.personPK) {
					if (shouldShowBlogPost(blogPost)) {
						blogPostsFromTheAuthor.add(blogPost);
					}
				}
			}
			// Replaced, not appended to, so posts that no longer qualify drop out on reload.
			_blogPosts = blogPostsFromTheAuthor;
			// for each blog post, get any comment
			_commentsData = new HashMap<String,ArrayList<EPBlogComment>>();
			for (EPBlogPost blogPost : _blogPosts) {
				ArrayList<EPBlogComment> orderedComments = blogPost.getBlogCommentsWithOrder(true);
				// Every kept post gets an entry, even when its comment getter returns nothing.
				_commentsData.put(blogPost.identifier,orderedComments);
			}
		}
	}
	
	/**
	 * A non-deleted post always shows. For a deleted post the role comes from the assignment's
	 * module and section. An instructor in an instructor section sees it when its comment list is
	 * non-null; anyone else sees it only if another person wrote it and they commented on it. If
	 * no module is found, it is hidden.
	 */
	private boolean shouldShowBlogPost(EPBlogPost blogPost) {
		/*
		Student: if (not deleted) OR (deleted AND posted by someone else AND has at least one comment by the student)

		Instructor: if (not deleted) OR (deleted AND has at least one comment)
		 */
		if (blogPost.deleted == false) {
			return true;
		} else {
			EPModule module = _dbHelper.getModuleForPK(_assignment.modulePK);
			if (module != null) {
				EPSection section = _dbHelper.getSectionForPK(module.sectionPK);
				// check to see if user is instructor
				if (section.sectionRole.equalsIgnoreCase("instructor") && _loginUser.role.equalsIgnoreCase("instructor")) {
					// A non-null comment list is taken here as the post having comments.
					if (blogPost.getBlogCommentsWithOrder(false) != null) {
						return true;
					} else {
						return false;
					}
				} else {
					// for students, check if the blog post was uploaded by him 
					if (blogPost.personPK == _loginUser.primaryKey) {
						// A student's own deleted post stays hidden even if it has comments.
						return false;
					} else {
						// check to see if the user has comments in this post
						ArrayList<EPBlogComment> myBlogComments = blogPost.getBlogCommentsWithOrder(false);
						// A null comment list is iterated as an empty one, so the loop falls
						// through to false.
						for (EPBlogComment blogComment : myBlogComments == null ? new ArrayList<EPBlogComment>() : myBlogComments) {
							if (blogComment.personPK == _loginUser.primaryKey) {
								return true;
							}
						}
						return false;
					}
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Toggles the group at groupPos from a row's arrow and turns the arrow to match: 180 degrees
	 * while expanded, 0 when collapsed.
	 */
	public void expandButtonSelected(genericAssignmentRow v,int groupPos) {
		ImageView imageViewExpandableIndicator = v.getCommentsArrow();
		// The list's own expanded state decides the direction, so repeated taps alternate.
		if (_expandableListView.isGroupExpanded(groupPos)) {
			_expandableListView.collapseGroup(groupPos);
			
			imageViewExpandableIndicator.setRotation(0);
		} else {
			_expandableListView.expandGroup(groupPos);
			
			imageViewExpandableIndicator.setRotation(180);
		}
	}
	
	@Override
	public void mediaThumbnailTapped(EPMediaFile selectedMediaFile) {
		EPLog.v(TAG, "Blog Post mediaThumbnailTapped!");
		if (selectedMediaFile != null) {
			// Connectivity is checked first, so a cached copy is used only when offline.
			if (EPNetworkUtility.networkAvailable()) {
				// if we have network access, streaming URL should work
				Intent fullScreenIntent = new Intent(AppConstants.context, EPFullScreenActivity.class);
				fullScreenIntent.putExtra("url",selectedMediaFile.streamURL);
				startActivity(fullScreenIntent);
			} else {
				// if no network, check if we have media cached
				if (selectedMediaFile.cacheExists()) {
					// if media is image, play image
					// if it is video, play video
					if (selectedMediaFile.type.equalsIgnoreCase("image")) {
						Intent intent = new Intent(AppConstants.context, EPFullScreenActivity.class);
						String streamURL = "file://" + selectedMediaFile.cacheFile().getAbsolutePath();
						intent.putExtra("url", streamURL);
						startActivity(intent);
												
					} else {
						Intent intent = new Intent(AppConstants.context, EPFullScreenActivity.class);
						String path = "file://" + selectedMediaFile.cacheFile().getAbsolutePath();
						intent.putExtra("url", path);
						startActivity(intent);
					}
				} else {
					// show an alert saying you need the connection anyway
					EPHelper.showDialogWithOneButton(EPBlogPostActivity.this, "", "Please make sure you have Internet connection and try again", "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

				}
			}
		}
	}
	
	// draft methods for author
	public static String draftIdentifierForCreateNewBlogPost(String identifier) {
		// One new-post draft per assignment: assignment 42 gives "blog-post-42".
		return "blog-post-"+identifier;
	}
	public static String draftIdentifierForEditBlogPost(String identifier) {
		// Keyed by assignment, not by post, so edits to different posts in one assignment share
		// the same draft key.
		return "edit-blog-post-"+identifier;
	}
	// draft methods for poster
	public static String draftIdentifierForBlogComment(String identifier) {
		// One comment draft per post, keyed by the post's identifier: post p7 gives "Autosave-p7".
		return "Autosave-"+identifier;
	}
	// check if user can make a post
	private boolean canMakePosting() {
		// Returns true only for a known user who is not an observer and has no editor open.
		// Observers get a blocking dialog. With the editor open it returns false without any
		// message, and a null user also gives false.
		boolean result = false;
		if (_loginUser != null) {
			if (_loginUser.role.equalsIgnoreCase("observer")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Observer Cannot Post");
				alertDialogBuilder.setMessage("Please behave yourself, Observer")
				.setCancelable(false)
				.setNegativeButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else if (isComposingMessage()) {
				// another message is being composed, posting is not allowed
			} else {
				result = true;
			}
		}
		return result;
	}
	// check if any message is on the way but not finished yet (add new, comment, etc.)
	private boolean isComposingMessage() {
		// False until an editor fragment has been created, and afterwards it is whatever the
		// fragment reports.
		return (rteFragment != null && rteFragment.isRTEVisible());
	}

	/**
	 * Sets the mode and the draft key before creating the editor, so save and submit callbacks can
	 * read them later. No post is passed, so the editor starts empty, and a title is required.
	 */
	public void addNewBlogPostButtonTapped() {
		EPLog.v(TAG, "Add New Blog Post!");
		// check if composing any other content (e.g., comment, edit...)
		// show alert to stop composing other content first
		if (canMakePosting()) {
			_blogPostType = EPBLOGPOST_ADDNEWPOST;
			
			String draftIdentifier = EPBlogPostActivity.draftIdentifierForCreateNewBlogPost(_assignment.identifier.toString());
			_idForDraftIdentifier = draftIdentifier;
			createEditor(draftIdentifier, null, true);
		}
	}
	public void editButtonTapped(EPBlogPost selectedBlogPost) {
		EPLog.v(TAG, "editButtonTapped!");
		if (canMakePosting()) {
			_blogPostType = EPBLOGPOST_EDITPOST;
			_selectedBlogPost = selectedBlogPost; // save data for this so can post this blog's id along to the api
			
			// The edit draft key comes from the assignment, so it is the same whichever post is
			// edited.
			String draftIdentifier = EPBlogPostActivity.draftIdentifierForEditBlogPost(_assignment.identifier.toString());
			_idForDraftIdentifier = draftIdentifier;
			// Passing the post lets createEditor prefill its title and message and attach the post
			// to the fragment.
			createEditor(draftIdentifier, _selectedBlogPost, true);
		}		
	}
	/**
	 * Asks for confirmation first. "Delete" is wired to the dialog's negative button and "Cancel"
	 * to the positive one, so changing button roles moves them.
	 */
	public void deleteButtonTapped(EPBlogPost selectedBlogPost) {
		EPLog.v(TAG, "deleteButtonTapped!");
		if (canMakePosting()) {
			// The anonymous listener below needs a final local to reach the post.
			final EPBlogPost copiedSelectedBlogPost = selectedBlogPost;

			AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
			confirmDialogBuilder.setTitle("");
			confirmDialogBuilder.setMessage("Do you want to delete the post?")
			.setCancelable(false)
			.setNegativeButton("Delete",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					deleteMessage(copiedSelectedBlogPost);
				}
			})
			.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = confirmDialogBuilder.create();
			alertDialog.show();
		}
	}
	// resume, reply, cancel, save draft, edit, delete
	public void resumeButtonClicked(EPBlogPost selectedPost) {
		// A resume always goes through replyToComment, so it opens in comment mode with the post's
		// comment draft key; canMakePosting is checked again there.
		EPLog.v(TAG, "Blog resumeButtonClicked!");
		if (canMakePosting()) {
			if (selectedPost != null) {
				replyToComment(selectedPost);
			}
		}
	}
	/**
	 * Comment mode: no title is required, and the post is kept in _selectedBlogPost so
	 * submitTapped can build the comments URL from its identifier.
	 */
	public void replyToComment(EPBlogPost selectedBlogPost) {
		// check if composing any other content (e.g., comment, edit...)
		if (canMakePosting()) {
			_blogPostType = EPBLOGPOST_ADDCOMMENT;
			_selectedBlogPost = selectedBlogPost;

			String draftIdentifier = EPBlogPostActivity.draftIdentifierForBlogComment(selectedBlogPost.identifier);
			_idForDraftIdentifier = draftIdentifier;
			createEditor(draftIdentifier, _selectedBlogPost, false);
		}
	}
	
	/**
	 * Creates a new editor fragment for the given draft key and places it in rte_container. Its
	 * offset is a fraction of the parent view's measured height, which is 0 if that view has not
	 * been measured yet.
	 */
	private void createEditor(String draftIdentifier, EPBlogPost selectedBlogPost, Boolean titleRequired) {
		View blogPostParentView = findViewById(R.id.blogpost_parentview);

		// the editor's offset depends on the parent view's height and the screen size
		int bpParentHeight = blogPostParentView.getMeasuredHeight();
		// A fifth of the height on large screens and a sixth otherwise: a 1200-pixel parent gives
		// 240 or 200.
		int rteOffset = bpParentHeight/5;
		if (!EPHelper.deviceHasLargeScreen()) {
			rteOffset = bpParentHeight/6;
		}
		// The assignment identifier goes to the fragment as its integer string.
		rteFragment = EPRichTextEditorFragment.newInstance(getString(R.string.title_assignment_blog), draftIdentifier, Integer.toString(_assignment.identifier.intValue()), titleRequired, rteOffset);
		EPHelper.addFragmentToContainer(getFragmentManager(), R.id.rte_container, getString(R.string.rte), rteFragment);

		// Without a post, the prefill fields are left at whatever the fragment sets itself.
		if (selectedBlogPost != null) {
			rteFragment.initialBodyText = selectedBlogPost.message;
			rteFragment.initialSubject = selectedBlogPost.title;
			rteFragment.editedBlogPost = selectedBlogPost;
		}
	}

	/**
	 * Shrinks the container to height 0, then lets the fragment remove itself. It needs
	 * rteFragment to exist, and the container's params are RelativeLayout params.
	 */
	private void dismissRichTextEditor() {
		LinearLayout containerLayout = (LinearLayout) findViewById(R.id.rte_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
		params.height = 0;
		containerLayout.setLayoutParams(params);

		rteFragment.dismissRichTextEditor(getFragmentManager(), getString(R.string.rte));
	}

	/**
	 * Variant with a message only: it closes the editor at once. A non-empty message gets a
	 * notice, and its OK saves the message locally under the current draft key. An empty message
	 * closes the editor with nothing saved.
	 */
	public void saveAndCloseTapped(String message, String mediaFilePath) {
		// close the editor and save the message as a draft
		dismissRichTextEditor();
        if (EPHelper.stringIsNotEmpty(message)) {
    		// The message parameter is reused below for the dialog text, so the draft text is
    		// captured here first.
    		final String messageFinal = message;//save
            String title = "All Changes Saved";
            message = "You can continue editing this message when you return to this screen. Just tap on the \"Resume\" button to continue where you left off.";
            String btnTitle = "OK";
    		
    		EPHelper.showDialogWithOneButton(this, title, message, btnTitle, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				// The save runs only on OK, and it uses _idForDraftIdentifier as it is at that
    				// moment.
    				EPAutoSave.setDraftMessage(EPApplication.getAppContext(), messageFinal, _idForDraftIdentifier, false, EPBLOGPOST_DRAFT_TYPE, _assignment.identifier.toString());

    			}
    		});
        }		

	}

	/**
	 * For a new post (isEditBlog false) the editor closes at once, and the user chooses to keep or
	 * discard the draft. The dialog is skipped only if the title, the message and any stored
	 * new-post draft are all empty. For an edit, it asks to confirm cancelling and closes only on
	 * Yes, saving nothing.
	 */
	public void saveAndCloseTapped(String title, String message, String mediaFilePath, boolean isEditBlog) {
		EPLog.v(TAG, "saveAndCloseTapped2!");
		if (isEditBlog == false) {
			// dismissing the editor, the draft is handled below
			dismissRichTextEditor();

			String draftId = EPBlogPostActivity.draftIdentifierForCreateNewBlogPost(_assignment.identifier.toString());

			EPDraft foundDraft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), draftId);

			// A stored draft with a non-empty title or message still forces the prompt, so a user
			// who cleared the editor can still delete the old draft.
			boolean isFoundDraft = (foundDraft != null && ((foundDraft.title != null  && foundDraft.title.length() > 0) ||
					(foundDraft.message != null && EPHelper.stringIsNotEmpty(foundDraft.message))));
			String messageTemp = "Do you want to save the draft for later use?";

			// if title is empty and the message is empty, don't require
			if (title.length() == 0 && !EPHelper.stringIsNotEmpty(message) && !isFoundDraft) {
				// Nothing to save or delete, so the list is only rebound; the title must be
				// non-null to get here.
				refreshListView();
			} else {
				final String titleFinal = title;
				final String messageFinal = message;
				EPHelper.showDialogWithTwoButtons(this, "", messageTemp, "Save Draft", "Delete Draft", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EPLog.v(TAG, "saveAndCloseTapped2! _idForDraftIdentifier");
						if (_idForDraftIdentifier != null) {
							EPLog.v(TAG, "saveAndCloseTapped2! _idForDraftIdentifier!!!");
							// Save stores the title and message locally, then pushes the same pair
							// to the server under the same key.
							EPAutoSave.setDraftTitleAndMessage(EPApplication.getAppContext(), titleFinal, messageFinal, _idForDraftIdentifier, false, EPBLOGPOST_DRAFT_TYPE, _assignment.identifier.toString());
							HashMap<String, String> draftData = new HashMap<String, String>();
							draftData.put("title", titleFinal);
							draftData.put("message", messageFinal);
							EPLog.v(TAG, "title: "+titleFinal+"; message: " + messageFinal);
							EPAutoSave.saveDraftToServer(EPApplication.getAppContext(), _idForDraftIdentifier, draftData,EPBLOGPOST_DRAFT_TYPE, _assignment.identifier.toString());
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (_idForDraftIdentifier != null) {
							// Delete drops the local draft, then blanks the first matching server
							// draft by saving an empty title and message to it.
							EPAutoSave.removeDraftForIdentifier(EPApplication.getAppContext(), _idForDraftIdentifier);
							// remove server draft
							ArrayList<EPServerDraft> serverDrafts = _dbHelper.getServerDraftsForSubtypeIDAndPersonID(_idForDraftIdentifier, _loginUser.identifier.toString());
							if (serverDrafts != null && serverDrafts.size() > 0) {
								EPServerDraft serverDraft = serverDrafts.get(0);
								if (serverDraft != null && serverDraft != null) {
									HashMap<String, String> draftData = new HashMap<String, String>();
									draftData.put("title", "");
									draftData.put("message", "");
									// The server draft's own subtype id, type and type id are
									// reused, so the blank overwrites that same record.
									EPAutoSave.saveDraftToServer(EPApplication.getAppContext(), serverDraft.subtypeID, draftData, serverDraft.type, serverDraft.typeID);
								}
							}
						}
					}
				});
			}
		} else {
			// Editing keeps no draft here: Yes closes the editor and No keeps it open.
			String msg = "Are you sure you want to cancel? All changes will be lost if you tap Yes.";
			EPHelper.showDialogWithTwoButtons(this, "", msg, "Yes", "No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dismissRichTextEditor();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	public void submitTapped(String mediaID, String message)
    {
		submitTapped(mediaID, "", message);
    }
	
	public void submitTapped(String mediaID, String title, String message)
    {
    	final String titleFinal = title;
    	final String messageFinal = message;

        // An empty message does nothing. The message must be non-null, and _blogPostType must be
        // set, because it is compared next.
        if (message.length() > 0) {
                String url = null;
                String draftIdentifier = null;
            	// Cleared before the mode branches, so a mode matching none of them leaves no
            	// draft key behind.
            	_idForDraftIdentifier = null;
                // The mode picks the endpoint: <base>/blogs to add a post, <base>/blogs/<post id>
                // to edit one, and <base>/blogs/<post id>/comments to comment.
                if (_blogPostType.equals(EPBLOGPOST_ADDNEWPOST)) {
                    url = AppConstants.getApiBaseUrl()+ "/blogs";
                    draftIdentifier = EPBlogPostActivity.draftIdentifierForCreateNewBlogPost(Integer.toString(_assignment.identifier.intValue()));
                } else if (_blogPostType.equals(EPBLOGPOST_EDITPOST)) {
                    url = AppConstants.getApiBaseUrl()+ "/blogs/"+_selectedBlogPost.identifier;
                    draftIdentifier = EPBlogPostActivity.draftIdentifierForEditBlogPost(Integer.toString(_assignment.identifier.intValue()));
                } else if (_blogPostType.equals(EPBLOGPOST_ADDCOMMENT)) {
                    url = AppConstants.getApiBaseUrl()+ "/blogs/"+_selectedBlogPost.identifier+"/comments";
                    draftIdentifier = EPBlogPostActivity.draftIdentifierForBlogComment(_selectedBlogPost.identifier);
                }
                _idForDraftIdentifier = draftIdentifier;
                // Offline, nothing is sent; the draft is saved when the notice is dismissed.
                boolean networkAvailable = EPNetworkUtility.networkAvailable();
                // show different things depending on the network vailability
                if (networkAvailable == false) {
                    // show alert saying failed to connect
                    EPHelper.showDialogWithOneButton(this, "", "Your network connection seems to be offline. Your message is all saved. Please come back later and submit again", "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
		    				if (_idForDraftIdentifier != null) {
		    					EPAutoSave.setDraftTitleAndMessage(EPApplication.getAppContext(), titleFinal, messageFinal, _idForDraftIdentifier, false, EPBLOGPOST_DRAFT_TYPE, _assignment.identifier.toString());
		    				}
						}
					});
                } else {
                	// Online, the local and server drafts are cleared before the request. If it
                	// then gets no response, PostMessageTask saves the text again under this same
                	// key.
                	if (_idForDraftIdentifier != null) {
    					EPAutoSave.removeDraftForIdentifier(EPApplication.getAppContext(), _idForDraftIdentifier);
						// remove server draft
						ArrayList<EPServerDraft> serverDrafts = _dbHelper.getServerDraftsForSubtypeIDAndPersonID(_idForDraftIdentifier, _loginUser.identifier.toString());
						if (serverDrafts != null && serverDrafts.size() > 0) {
							EPServerDraft serverDraft = serverDrafts.get(0);
							if (serverDraft != null && serverDraft != null) {
								HashMap<String, String> draftData = new HashMap<String, String>();
								draftData.put("title", "");
								draftData.put("message", "");
								EPAutoSave.saveDraftToServer(EPApplication.getAppContext(), serverDraft.subtypeID, draftData, serverDraft.type, serverDraft.typeID);
							}
						}
    				}
                    // network is up, post the new message
                    mediaID = (mediaID != null && mediaID.length() > 0)?mediaID:null;
                    // The event is reported before the request starts, so it is reported even if
                    // the request fails.
                    if (_blogPostType.equals(EPBLOGPOST_ADDNEWPOST)) {
                    	new EPNetworkUtility().reportEventNonJSON("blog", "created", "assignmentID", String.valueOf(_assignment.identifier));
                        postMessage(message, title, mediaID, url, _blogPostType, draftIdentifier, null);
                    } else if (_blogPostType.equals(EPBLOGPOST_EDITPOST)) {
                    	new EPNetworkUtility().reportEventNonJSON("blog", "updated", "assignmentID", String.valueOf(_assignment.identifier));
                        putMessage(message, title, mediaID, url, _blogPostType, draftIdentifier, _selectedBlogPost.identifier);
                    } else if (_blogPostType.equals(EPBLOGPOST_ADDCOMMENT)) {
                    	new EPNetworkUtility().reportEventNonJSON("blogcomment", "created", "assignmentID", String.valueOf(_assignment.identifier));
                    	// Comments send no title, and the post identifier rides along as blogID.
                    	postMessage(message, null, mediaID, url, _blogPostType, draftIdentifier, _selectedBlogPost.identifier);
                    }
                }
            }
    }

	/**
	 * Shows a progress dialog and hands the seven values to PostMessageTask in the order
	 * doInBackground reads them. A mediaID that was empty arrives here as null, so the task leaves
	 * it out of the payload.
	 */
	private void postMessage(final String message, final String title, String mediaID, String url, final String type, final String identifier, final String blogID) {
        
        // run a thread to start the network request
		EPHelper.showProgressDialog(EPBlogPostActivity.this, "Posting...");
		PostMessageTask runner = new PostMessageTask();
        runner.execute(message, title, mediaID, url, type, identifier, blogID);
    }
	
	/**
	 * Same as postMessage; the task itself picks PUT because the type is the edit mode.
	 */
	private void putMessage(final String message, final String title, String mediaID, String url, final String type, final String identifier, final String blogID) {
		EPHelper.showProgressDialog(EPBlogPostActivity.this, "Posting...");

		PostMessageTask runner = new PostMessageTask();
        runner.execute(message, title, mediaID, url, type, identifier, blogID);
	}

	private void deleteMessage(final EPBlogPost selectedBlogPost)   {
        EPLog.v(TAG,"deleteMessage method!");
        EPHelper.showProgressDialog(EPBlogPostActivity.this, "Deleting...");

        // The event is reported before the request starts, so it is reported even when the delete
        // fails.
        new EPNetworkUtility().reportEventNonJSON("blog", "deleted", "assignmentID", String.valueOf(_assignment.identifier));

        String url = AppConstants.getApiBaseUrl()+ "/blogs/"+selectedBlogPost.identifier;
        DeleteMessageTask runner = new DeleteMessageTask();
        runner.execute(url);
    }
	
	/**
	 * Runs the HTTP DELETE off the main thread and returns the raw response body, or null if any
	 * exception is thrown.
	 */
	private class DeleteMessageTask extends AsyncTask<String,Void, String> {
        
        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            String result = null;
            try {
                EPNetworkUtility newtworkManager = new EPNetworkUtility();
                result = newtworkManager.getHttpConnectionDeleteMethod(url);
            } catch (Exception e) {
            	e.printStackTrace();
            }            
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            EPLog.v(TAG,"FinishDeletingMessage!");
            EPHelper.dismissProgressDialog();
            // A null body, a success value other than the string "true", or a missing blogID
            // leaves the list as it was. An exception while parsing is printed and ignored.
            if (result != null) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    if (resultObject.has("success") && resultObject.getString("success").equals("true")) {
                        if (resultObject != null) {
                            if (resultObject.has("blogID")) {
                                String blogID = resultObject.getString("blogID");
                                EPBlogPost blogPost = _dbHelper.getBlogPostForIdentifier(blogID);
                                // Only a post with a positive primary key is deleted. The list is
                                // then rebuilt from the database either way.
                                if (blogPost.primaryKey > 0) {
	                               _dbHelper.deleteBlogPost(blogPost);
                                }

								loadDataForListView();
								refreshListView();
                            }
                        }                        
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * Builds a JSON payload for the mode, sends it, and turns the response into an
	 * EPMessageObject. With no response body it saves the text as a draft locally and on the
	 * server and returns null. onPostExecute shows that as a network error.
	 */
	private class PostMessageTask extends AsyncTask<String,Void,EPMessageObject> {
        
        @Override
        protected EPMessageObject doInBackground(String... args) {
            String message = args[0];
            String title = args[1];
            String mediaID = args[2];
            String url = args[3];
            String type = args[4];
            String identifier = args[5];
            String blogID = args[6];
            HashMap<String,String> payload = new HashMap<String,String>();
            // depending on the type of the message
            if (type.equals(EPBLOGPOST_ADDNEWPOST)) {
                // New posts and comments get an id made on the device: "B-" or "BC-" followed by
                // the UUID.
                String androidId = EPHelper.getUUID();
                String bid = "B-"+androidId;
                payload.put("title", title);
                payload.put("content", message);
                payload.put("assignmentID", Integer.toString(_assignment.identifier.intValue()));
                payload.put("blogID", bid);
            } else if (type.equals(EPBLOGPOST_EDITPOST)) {
                payload.put("title", title);
                payload.put("content", message);
            } else if (type.equals(EPBLOGPOST_ADDCOMMENT)) {
                String androidId = EPHelper.getUUID();
                String bcid = "BC-"+androidId;
                payload.put("content", message);
                payload.put("commentID", bcid);
            }
            // add mediaID when it exists
            if (mediaID != null) {
                // Present only when submitTapped passed a non-empty media id.
                payload.put("mediaID", mediaID);
            }
            JSONObject jsonPayload = new JSONObject(payload);
            try {
                EPNetworkUtility newtworkManager = new EPNetworkUtility();
                String responseBody;
                // Only edits use PUT; new posts and comments use POST.
                if (type.equals(EPBLOGPOST_EDITPOST)) {
                    responseBody = newtworkManager.getHttpConnectionPutMethod(url, jsonPayload);
                } else {
                    responseBody = newtworkManager.getHttpConnectionPostMethod(url, jsonPayload);
                }
                // a null response means the request failed
                if (responseBody != null) {
                    // A body that is not valid JSON throws, is caught below, and ends in null, so
                    // the user sees the error dialog.
                    JSONObject result = new JSONObject(responseBody);
                    EPMessageObject messageObject = new EPMessageObject();
                    // The ids kept locally come from the response, not from the payload, and one
                    // missing from the response stays null.
                    if (result.has("blogID")) {
                    	messageObject.blogID = result.getString("blogID");
                    }
                    if (result.has("commentID")) {
                    	messageObject.commentID = result.getString("commentID");
                    }
                    messageObject.content = message;
                    messageObject.type = type;
                    if (type.equals(EPBLOGPOST_ADDNEWPOST)) {
                        // Timestamps are the device's clock when the response arrives.
                        messageObject.created = new Date();
                        messageObject.title = title;
                    } else if (type.equals(EPBLOGPOST_EDITPOST)) {
                        messageObject.updated = new Date();
                        messageObject.title = title;
                    } else if (type.equals(EPBLOGPOST_ADDCOMMENT)) {
                        messageObject.created = new Date();
                    }
                    // The whole media array is kept as soon as one entry has a mediaID value.
                    if (result.has("media")) {
                        JSONArray mediaObjectJsonArray = result.getJSONArray("media");
                        for (int k=0;k<mediaObjectJsonArray.length();k++) {
                            JSONObject mediaObject = mediaObjectJsonArray.getJSONObject(k);
                            if (mediaObject != null) {
                                if (mediaObject.getString("mediaID") != null) {
                                	messageObject.mediaObjectArray = mediaObjectJsonArray;
                                    break;
                                }
                            }
                        }
                    }
                    
                    return messageObject;
                } else {
                    // save it locally and on the server as a draft
                    EPAutoSave.setDraftTitleAndMessage(EPApplication.getAppContext(), title, message, identifier, false, EPBLOGPOST_DRAFT_TYPE, _assignment.identifier.toString());
					// The draft key passed in from submitTapped is reused, so the failed text
					// comes back as the same draft.
					HashMap<String, String> draftData = new HashMap<String, String>();
					draftData.put("title", title);
					draftData.put("message", message);
                    EPAutoSave.saveDraftToServer(EPApplication.getAppContext(), identifier, draftData, EPBLOGPOST_DRAFT_TYPE, _assignment.identifier.toString());
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }            
            // Reached after an exception or a null response body.
            return null;
        }
        
        @Override
        protected void onPostExecute(EPMessageObject result) {
            EPLog.v(TAG,"FinishPostingMessage!");
            EPHelper.dismissProgressDialog();
            // The editor closes only on success; on failure it stays open with the text.
            if (result != null) {
            	dismissRichTextEditor();
            	handleSubmittedMessage(result);
            } else {
                EPHelper.showDialogWithOneButton(EPBlogPostActivity.this, "Error", "Could not post your message due to network connectivity issues.", "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
            }
        }
        
        /**
         * Writes the server result into the local database by mode, then rebuilds the lists. Each
         * branch finds the record by the returned id and updates it when primaryKey is above 0,
         * inserting it otherwise. It then re-reads the record and attaches any returned media to
         * its primary key.
         */
        private void handleSubmittedMessage(EPMessageObject messageObject)
        {
            String type = messageObject.type;
            if (_loginUser.identifier == _author.identifier) {
            }
            // A new post is created locally when no post with the returned blogID exists yet.
            if (type.equals(EPBLOGPOST_ADDNEWPOST)) {
                // store the new blog post
                EPBlogPost blogPost = _dbHelper.getBlogPostForIdentifier(messageObject.blogID);
                if (blogPost == null) {
                	blogPost = new EPBlogPost();
                	blogPost.identifier = messageObject.blogID;
                }
                blogPost.title = messageObject.title;
                blogPost.message = messageObject.content;
                blogPost.created = messageObject.created;
                blogPost.deleted = false;
                blogPost.personPK = _loginUser.primaryKey;
                blogPost.assignmentPK = _assignment.primaryKey;
                
                // A post built just above has no positive primary key, so it is inserted.
                if (blogPost.primaryKey > 0) {
                	_dbHelper.updateBlogPost(blogPost);
                } else {
                	_dbHelper.insertBlogPost(blogPost);
                }
                // Re-read so a freshly inserted post carries its database primary key for the
                // media link.
                blogPost = _dbHelper.getBlogPostForIdentifier(messageObject.blogID);
                // add my current session's media to store and the data array
                if (messageObject.mediaObjectArray != null && messageObject.mediaObjectArray.length() > 0) {
	                EPMediaFile.mediaSetWithJSONArray(messageObject.mediaObjectArray, "blogPost", blogPost.primaryKey);
                }
            } else if (type.equals(EPBLOGPOST_EDITPOST)) {
                EPBlogPost blogPost = _dbHelper.getBlogPostForIdentifier(messageObject.blogID);
                if (blogPost != null) {
                    // update title, content, and the modified date
	                blogPost.title = messageObject.title;
	                blogPost.message = messageObject.content;
	                blogPost.updated = messageObject.updated;
	                blogPost.deleted = false;
	                // Ownership of the edited post is set to the logged-in user.
	                blogPost.personPK = _loginUser.primaryKey;
	                blogPost.assignmentPK = _assignment.primaryKey;

	                if (blogPost.primaryKey > 0) {
	                	_dbHelper.updateBlogPost(blogPost);
	                } else {
	                	_dbHelper.insertBlogPost(blogPost);
	                }
	                blogPost = _dbHelper.getBlogPostForIdentifier(messageObject.blogID);
                    // remove old media and add the new ones
	                ArrayList<EPMediaFile> mediaFiles = blogPost.getOrderedMediaFiles();
	                // The post's old media is deleted first, so after the edit it holds only the
	                // media returned by the server.
	                if (mediaFiles != null && mediaFiles.size() > 0) {
	                    for (EPMediaFile media : mediaFiles) {
	                    	_dbHelper.deleteMediaFile(media);
	                    }
	                }
	                if (messageObject.mediaObjectArray != null && messageObject.mediaObjectArray.length() > 0) {
	                	EPMediaFile.mediaSetWithJSONArray(messageObject.mediaObjectArray, "blogPost", blogPost.primaryKey);
	                }
                }
            } else if (type.equals(EPBLOGPOST_ADDCOMMENT)) {
                String commentID = messageObject.commentID;
                // Without a returned commentID nothing is stored for the comment, but the list is
                // still rebuilt below.
                if (commentID != null && commentID.length() > 0) {
                    EPBlogComment blogComment = _dbHelper.getBlogCommentForIdentifier(commentID);
                    if (blogComment == null) {
                    	blogComment = new EPBlogComment();
                    	blogComment.identifier = commentID;
                    }
                    blogComment.message = messageObject.content;
                    blogComment.created = messageObject.created;
                    blogComment.personPK = _loginUser.primaryKey;
                    // update blogPostPK
                    EPBlogPost blogPost = _dbHelper.getBlogPostForIdentifier(messageObject.blogID);
                    // The comment is linked to the post named by the response's blogID.
                    blogComment.blogPostPK = blogPost.primaryKey;

	                if (blogComment.primaryKey > 0) {
	                	_dbHelper.updateBlogComment(blogComment);
	                } else {
	                	_dbHelper.insertBlogComment(blogComment);
	                }
	                blogComment = _dbHelper.getBlogCommentForIdentifier(commentID);
                    if (messageObject.mediaObjectArray != null && messageObject.mediaObjectArray.length() > 0) {
    	                EPMediaFile.mediaSetWithJSONArray(messageObject.mediaObjectArray, "blogComment", blogComment.primaryKey);
                    }
                }
            }
            // Always runs, whichever mode was handled, so the list reflects the database.
            loadDataForListView();
            refreshListView();
        }
        
    }
    
    /**
     * Carries one server result from the background thread to onPostExecute. Fields the mode does
     * not set stay null: a comment has no title, and a new post has no updated date.
     */
    private static class EPMessageObject {
    	public String blogID;
    	public String commentID;
    	public String content;
    	public Date created;
    	public JSONArray mediaObjectArray;
    	public String title;
    	public String type;
    	public Date updated;
    }
}
