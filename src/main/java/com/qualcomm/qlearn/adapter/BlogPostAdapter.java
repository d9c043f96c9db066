/*
 * Feeds an ExpandableListView with one author's blog posts for an assignment as groups, and each
 * post's comments, looked up in _commentsData by post identifier, as children. When the logged-in
 * user is the author and a saved new-post draft has a title or message, an extra draft row sits at
 * group 0. Every later group position is then one past its _blogPosts index, and getGroupCount,
 * getChildrenCount, getGroupView and getChildView all apply that offset. Button taps are forwarded
 * to the hosting EPBlogPostActivity.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.qualcomm.qlearn.EPBlogPostActivity;
import com.qualcomm.qlearn.EPProfileActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPAutoSave;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPRichTextEditor;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.view.genericAssignmentRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BlogPostAdapter extends EPBaseExpandableListAdapter {

	private static final String TAG = BlogPostAdapter.class.getSimpleName();

	/**
	 * Cast to EPBlogPostActivity in the click handlers, so it must be that activity.
	 */
	private Context context;
	EPPerson _loginUser;
	EPPerson _author;
	EPAssignment _assignment;
	/**
	 * New-post draft shown as group 0, and only to the author; null when none is saved or it has
	 * neither a title nor a non-blank message.
	 */
	EPDraft _draft;
	ArrayList<EPBlogPost> _blogPosts;
	/**
	 * Comments keyed by blog post identifier; a missing key counts as zero comments.
	 */
	HashMap<String, ArrayList<EPBlogComment>> _commentsData;
    /**
     * Stays null if opening the database throws, as the IOException is only printed.
     */
    EPDBHelper _dbHelper;
    
    /**
     * Per-row flags keyed by post index ("2") or by post index and comment index ("2-0"), each
     * starting false.
     */
    HashMap<String, Boolean> _cellFullHeightStatus;

	public BlogPostAdapter(Context _context, EPPerson loginUser, EPPerson author, EPAssignment assignment, ArrayList<EPBlogPost> blogposts, HashMap<String, ArrayList<EPBlogComment>> commentsData) {
		this.context = _context;
		this._loginUser = loginUser;
		this._author = author;
		this._assignment = assignment;
		this._blogPosts = blogposts;
		this._commentsData = commentsData;
		_draft = null;
		// The draft key is built from the assignment, so _assignment and its identifier must be
		// non-null.
		String identifier = EPBlogPostActivity.draftIdentifierForCreateNewBlogPost(_assignment.identifier.toString());
		EPDraft draft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), identifier);
		if (draft != null) {
			// A draft with a null or empty title and a null or blank message is ignored, leaving
			// _draft null and no draft row.
			if (((draft.title != null && draft.title.length() > 0) || (draft.message != null && EPHelper.stringIsNotEmpty(draft.message)))) {
				_draft = draft;
			}
		}
        // Runs after the data fields are set, since it reads _blogPosts and _commentsData.
        initDefaultForStatus();
        try {
            _dbHelper = new EPDBHelper(_context, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Replaces the data and re-reads the new-post draft from EPAutoSave, so a draft saved or
	 * removed since construction is picked up.
	 */
	public void updateListView(ArrayList<EPBlogPost> blogposts, HashMap<String, ArrayList<EPBlogComment>> commentsData) {
		this._blogPosts = blogposts;
		this._commentsData = commentsData;
		this._draft = null;
		String identifier = EPBlogPostActivity.draftIdentifierForCreateNewBlogPost(_assignment.identifier.toString());
		EPDraft draft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), identifier);
		if (draft != null) {
			if ((draft.title != null && draft.title.length() > 0) || (draft.message != null && EPHelper.stringIsNotEmpty(draft.message))) {
				_draft = draft;
			}
		}
        initDefaultForStatus();
		// Redraws the list so the group count and the draft offset match the new state.
		notifyDataSetChanged();
	}
	
    /**
     * Adds a false entry for each post and each of its comments that has none yet; existing flags
     * are kept, so a refresh keeps state for indexes still present. Example: two posts with 0 and
     * 2 comments give the keys "0", "1", "1-0" and "1-1".
     */
    private void initDefaultForStatus() {
        if (_cellFullHeightStatus == null) {
            _cellFullHeightStatus = new HashMap<String, Boolean>();
        }

        if (_blogPosts != null && _blogPosts.size() > 0) {
            for (int i = 0; i < _blogPosts.size(); i++) {
                if (_cellFullHeightStatus.get(Integer.toString(i)) == null) {
                    _cellFullHeightStatus.put(Integer.toString(i), false);
                }
                String identifier = _blogPosts.get(i).identifier;
                // _commentsData must be non-null whenever there are posts.
                ArrayList<EPBlogComment> comments = _commentsData.get(identifier);
                if (comments != null) {
                    for (int k = 0; k < comments.size(); k++) {
                        String key = Integer.toString(i) + "-" + Integer.toString(k);
                        if (_cellFullHeightStatus.get(key) == null) {
                            _cellFullHeightStatus.put(key, false);
                        }
                    }
                }
            }
        }
    }

	@Override
	public int getGroupCount() {
		// Identifiers are compared ignoring case; only the author gets the draft row.
		if (_loginUser.identifier.equalsIgnoreCase(_author.identifier)) {
			if (_draft == null) {
				return _blogPosts == null ? 0 : _blogPosts.size();
			}
			// Example: 3 posts plus a draft give 4 groups; a draft with a null post list gives 1.
			return _blogPosts == null ? 1 : _blogPosts.size() + 1;
		}
		return _blogPosts == null ? 0 : _blogPosts.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (_loginUser.identifier.equalsIgnoreCase(_author.identifier)) {
			// The draft row never has children.
			if (_draft != null && groupPosition == 0) {
				return 0;
			}
			// Example: with a draft, group 2 maps to _blogPosts index 1.
			int blogposIndex = _draft != null ? groupPosition - 1 : groupPosition;
			EPBlogPost blogpost = _blogPosts.get(blogposIndex);
			String identifier = blogpost.identifier;
			ArrayList<EPBlogComment> comments = _commentsData.get(identifier);
			return comments == null ? 0 : comments.size();
		}
		int blogposIndex = groupPosition;
		String identifier = _blogPosts.get(blogposIndex).identifier;
		ArrayList<EPBlogComment> comments = _commentsData.get(identifier);
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Rows are built straight from the adapter's fields, so no item object is handed out.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Position 0 gets its own view type, apart from the genericAssignmentRow rows that other
		// positions recycle.
		return groupPosition == 0 ? 0 : 1;
	}

	@Override
	public int getChildTypeCount() {
		return 1;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		boolean draftOn = false;
		// The draft row is inflated anew on each call and never takes a recycled view.
		if ((_draft != null && groupPosition == 0 && _loginUser.identifier.equalsIgnoreCase(_author.identifier))) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.blogpost_draftview_layout, null);
			draftOn = true;
		} else {
			// A recycled draft layout is not a genericAssignmentRow, so it is replaced rather than
			// cast.
			if (convertView == null || !(convertView instanceof genericAssignmentRow)) {
				convertView = new genericAssignmentRow(context);
			}
		}
		if (draftOn) {
			ImageView personAvatarView = (ImageView) convertView.findViewById(R.id.personAvatar);
            ImageView onlineStatus = (ImageView) convertView.findViewById(R.id.onlineIndicator);
            EPHelper.setupAvatar(_loginUser, personAvatarView, onlineStatus);

			TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
			String name = "";
			if (_loginUser != null) {
				// Upper-cased first name plus the upper-cased first letter of the last name and a
				// period, left out for an empty last name. This assumes both names are non-null.
				name = _loginUser.firstName.toUpperCase() + (_loginUser.lastName.isEmpty() ? "" : " " + _loginUser.lastName.substring(0, 1).toUpperCase() + ".");
			}
			lbl_name.setText(name);

			TextView lbl_title = (TextView) convertView.findViewById(R.id.lbl_title);
			String title = "";
			if (_draft.title != null) {
				title = _draft.title;
			}
			lbl_title.setText(title);

			TextView lbl_message = (TextView) convertView.findViewById(R.id.lbl_message);
			super.updateTextViewFontSize(lbl_message);
			// The stored message is converted by EPRichTextEditor and then rendered as HTML.
			lbl_message.setText(Html.fromHtml(EPRichTextEditor.textFromAndroidToiOS(_draft.message)));

			Button button_resume = (Button) convertView.findViewById(R.id.button_resume);
			// Resume reopens the new-post editor through the activity.
			button_resume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((EPBlogPostActivity) context).addNewBlogPostButtonTapped();
				}
			});
		} else {
			// From here on, groupPosition indexes _blogPosts; the expand listener and
			// isGroupExpanded take the list's own group position.
			final int listGroupPosition = groupPosition;
			groupPosition = _draft != null && _loginUser.identifier.equalsIgnoreCase(_author.identifier) ? groupPosition - 1 : groupPosition;
			// image view (profile)
			View personAvatarView = convertView.findViewById(R.id.personAvatar);
			// Tapping the avatar opens _author's profile, since every post in this list is shown
			// as written by _author.
			personAvatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, EPProfileActivity.class);
					intent.putExtra("person", _author);
					context.startActivity(intent);
				}
			});

			final genericAssignmentRow rowView = (genericAssignmentRow) convertView;
			// Looked up by the post index after the draft offset, not by the list position.
			final EPBlogPost blogpost = _blogPosts.get(groupPosition);
			EPPerson person = _author;
			// title name person avatar
			rowView.initView(blogpost, person, super.getFontSize(), "blogpost");
			rowView.setLeftIndent(R.dimen.blog_left_marginx1);
			TextView lbl_title = (TextView) convertView.findViewById(R.id.lbl_title);
			lbl_title.setText(blogpost.title);

			// Edit and delete are only available to the author
			Button button_edit = (Button) convertView.findViewById(R.id.button_edit);
			Button button_delete = (Button) convertView.findViewById(R.id.button_delete);
			if (_loginUser.identifier.equalsIgnoreCase(_author.identifier)) {
				button_edit.setVisibility(View.VISIBLE);
				button_delete.setVisibility(View.VISIBLE);
				// The post travels in the button's tag, so a recycled button acts on the post it
				// was last bound to.
				button_edit.setTag(blogpost);
				button_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EPBlogPost toEditBlokpost = (EPBlogPost) v.getTag();
						((EPBlogPostActivity) context).editButtonTapped(toEditBlokpost);
					}
				});
				button_delete.setTag(blogpost);
				button_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EPBlogPost toDeleteBlogpost = (EPBlogPost) v.getTag();
						((EPBlogPostActivity) context).deleteButtonTapped(toDeleteBlogpost);
					}
				});
			} else {
				button_edit.setVisibility(View.INVISIBLE);
				button_delete.setVisibility(View.INVISIBLE);
			}

			final int groupP = listGroupPosition;
			// Expansion is requested with groupP, the list position that counts the draft row,
			// together with this row view.
			View.OnClickListener expandListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((EPBlogPostActivity) context).expandButtonSelected(rowView, groupP);
				}
			};
			
			final TextView lbl_numberofcomments = (TextView) convertView.findViewById(R.id.lbl_numberofcomments);
			ArrayList<EPBlogComment> thisBlogPostComments = _commentsData.get(blogpost.identifier);
			// Hidden for a null or empty comment list; INVISIBLE keeps its space in the layout.
			if (thisBlogPostComments == null || thisBlogPostComments.size() <= 0) {
				lbl_numberofcomments.setVisibility(View.INVISIBLE);
			} else {
				lbl_numberofcomments.setVisibility(View.VISIBLE);
				String comments = Integer.toString(thisBlogPostComments.size());
				comments += " " + "COMMENTS";
				// Example: 1 comment shows "1 COMMENT", while 2 show "2 COMMENTS".
				if (thisBlogPostComments.size() == 1) {
					comments = Integer.toString(thisBlogPostComments.size()) + " " + "COMMENT";
				}
				
				lbl_numberofcomments.setText(comments);
				lbl_numberofcomments.setTag(groupPosition);
				lbl_numberofcomments.setOnClickListener(expandListener);
			}
			ImageView comments_arrow_image = rowView.getCommentsArrow();
			if (thisBlogPostComments == null || thisBlogPostComments.size() == 0) {
				comments_arrow_image.setVisibility(View.INVISIBLE);
			} else {
				comments_arrow_image.setVisibility(View.VISIBLE);
				// arrow points up when the group is expanded
				ExpandableListView eLV = (ExpandableListView) parent;
				// parent must be the ExpandableListView; expansion is checked by list position,
				// not by post index.
				if (eLV.isGroupExpanded(listGroupPosition)) {
					comments_arrow_image.setRotation(180);
				} else {
					comments_arrow_image.setRotation(0);
				}
				comments_arrow_image.setTag(groupPosition);
				comments_arrow_image.setOnClickListener(expandListener);
			}
			
			final Button answer_reply_button = rowView.initReplyButton(R.string.reply);

			// Reply hands the tagged post to the activity.
			answer_reply_button.setTag(blogpost);
			answer_reply_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EPLog.v(BlogPostAdapter.TAG, "Blog Post reply comment button CLICKED!");
					EPBlogPost blogpost = (EPBlogPost) v.getTag();
					((EPBlogPostActivity) context).replyToComment(blogpost);
				}
			});
			
			RelativeLayout layout_bottom = (RelativeLayout) convertView.findViewById(R.id.layout_bottom_container);
			LinearLayout draft_container = (LinearLayout) convertView.findViewById(R.id.draft_container);
			// A recycled row may still hold another post's comment draft, so the container is
			// emptied before a new one is added.
			if (draft_container.getChildCount() > 0) {
				draft_container.removeAllViews();
			}
			
			// Each post has its own saved reply draft, keyed by the post identifier.
			String draftIdentifier = EPBlogPostActivity.draftIdentifierForBlogComment(blogpost.identifier);
			EPDraft draft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), draftIdentifier);
			// Only a non-blank message counts here; the draft title is not checked.
			if (draft != null && draft.message != null && EPHelper.stringIsNotEmpty(draft.message)) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View draftview = infalInflater.inflate(R.layout.discussion_draftview_layout, null);
				draft_container.addView(draftview);
				// add bitmap
				ImageView shawdowimageview = (ImageView) draftview.findViewById(R.id.under_shadow);
				Resources res = context.getResources();
				int resourceId = res.getIdentifier("under_shadow", "drawable", context.getPackageName());
				// The drawable must be a BitmapDrawable for this cast.
				Bitmap bm = ((BitmapDrawable) res.getDrawable(resourceId)).getBitmap();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				// The shadow is scaled to the screen width less 20dp and to 14dp tall, using the
				// system display metrics; e.g. a 1080 px wide screen at density 3 gives 1020 by 42
				// px.
				width = width - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, Resources.getSystem().getDisplayMetrics());
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, Resources.getSystem().getDisplayMetrics());
				bm = Bitmap.createScaledBitmap(bm, width, height, true);
				shawdowimageview.setImageBitmap(bm);

				ImageView personAvatarView2 = (ImageView) draftview.findViewById(R.id.personAvatar);
				ImageView onlineStatus2 = (ImageView) draftview.findViewById(R.id.onlineIndicator);
				EPHelper.setupAvatar(_loginUser, personAvatarView2, onlineStatus2);

				TextView lbl_name = (TextView) draftview.findViewById(R.id.lbl_name);
				String name = "";
				if (_loginUser != null) {
					name = _loginUser.firstName.toUpperCase() + (_loginUser.lastName.isEmpty() ? "" : " " + _loginUser.lastName.substring(0, 1).toUpperCase() + ".");
				}
				lbl_name.setText(name);

				TextView lbl_message = (TextView) draftview.findViewById(R.id.lbl_message);
				super.updateTextViewFontSize(lbl_message);
				lbl_message.setText(Html.fromHtml(EPRichTextEditor.textFromAndroidToiOS(draft.message)));

				Button button_resume = (Button) convertView.findViewById(R.id.button_resume);
				button_resume.setTag(blogpost);
				button_resume.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EPBlogPost selectedBlogPost = (EPBlogPost) v.getTag();
						((EPBlogPostActivity) context).resumeButtonClicked(selectedBlogPost);
					}
				});

				// While a reply draft exists it takes the place of the bottom bar; otherwise the
				// bar shows and the draft container is hidden.
				draft_container.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.INVISIBLE);
			} else {
				layout_bottom.setVisibility(View.VISIBLE);
				draft_container.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// There is one child type, so a recycled child view is one of the genericAssignmentRow
		// instances built here, and the cast below holds.
		if (convertView == null) {
			convertView = new genericAssignmentRow(context);
		}
		genericAssignmentRow rowView = (genericAssignmentRow) convertView;

		// the draft row occupies group 0 for the author
		if (_draft != null && _loginUser.identifier.equalsIgnoreCase(_author.identifier)) {
			groupPosition--;
		}
		final String identifier = _blogPosts.get(groupPosition).identifier;
		// getChildrenCount reported a positive count from this same map entry, so the list exists
		// here.
		final EPBlogComment comment = _commentsData.get(identifier).get(childPosition);
		// The commenter is looked up in the local database by personPK, while group rows always
		// show _author.
		EPPerson person = _dbHelper.getPersonForPK(comment.personPK);
		rowView.initView(comment, person, super.getFontSize(), "blogpostcomment");
		rowView.setLeftIndent(R.dimen.blog_left_marginx2);
		RelativeLayout layout_bottom = (RelativeLayout) convertView.findViewById(R.id.layout_bottom_container);
        // Comment rows get a transparent bottom container.
        layout_bottom.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

}
