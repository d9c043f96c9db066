/*
 * Builds the views for an expandable list that shows one assignment's blog posts. It has one
 * header group, which it keeps expanded, and one child row per inner list of posts. The header
 * shows the first instructor of the assignment's module section and the assignment description,
 * and sizes its background from the measured text height. Each child row gets one cell per post,
 * sized to the width given through setCellWidth, and tapping a cell passes that post's author to
 * EPBlogListActivity. The EPDBHelper opened in the constructor serves every person, module and
 * section lookup in both view builders.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.EPBlogListActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPImageCache;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.IOException;
import java.util.ArrayList;

public class BlogListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = BlogListAdapter.class.getSimpleName();
    
    private Context context;
    EPDBHelper _dbHelper;
    EPAssignment _assignment;
    /**
     * The outer list holds rows and each inner list holds the posts drawn side by side in that
     * row, so getChildrenCount counts rows, not posts.
     */
    ArrayList<ArrayList<EPBlogPost>> _blogPosts;
    EPPerson _loginUser;

    /**
     * Pixel width for each post cell; 0 means unset, and getChildView then leaves every row empty.
     */
    private int mCellWidth = 0;

    public BlogListAdapter(Context ctx, EPAssignment assignment, ArrayList<ArrayList<EPBlogPost>> blogposts) {
        this.context = ctx;
        _assignment = assignment;
        _blogPosts = blogposts;
        
        try {
            _dbHelper = new EPDBHelper(ctx, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Resolves the logged-in person from the id kept in shared storage, using the database
        // helper opened just above.
        String loginUserId = Utilities.getObjFrmShared("personID");
        _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
    }

    /**
     * Swaps in a new assignment and post rows by reference, not as copies, then asks the list to
     * rebuild every visible view.
     */
    public void updateListView(EPAssignment assignment, ArrayList<ArrayList<EPBlogPost>> blogposts) {
        _assignment = assignment;
        _blogPosts = blogposts;
        notifyDataSetChanged();
    }
    
    public void setCellWidth(int width) {
        // Redraws only when the width really changes, so repeated calls with the same value do not
        // trigger extra refreshes.
        if(mCellWidth != width) {
            mCellWidth = width;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        // The assignment description header is the only group.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list gives zero rows rather than failing.
        return (_blogPosts == null) ? 0 :  _blogPosts.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No item objects are exposed; both view builders read _assignment and _blogPosts
        // directly.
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
        // Ids are plain positions, so they do not follow a row when the data is replaced.
        return false;
    }
    
    // -- GROUP VIEWS --//

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
        ExpandableListView eLV = (ExpandableListView) parent;
        // The group is expanded on every header render, so the rows stay visible and a collapse
        // does not last.
        eLV.expandGroup(groupPosition);
        
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.bloglist_description_layout, null);
        }

        // Follows module to section to instructors; if the module is missing, firstInstructor
        // stays null, the avatar gets null and the name label is blank.
        EPModule currentModule = _dbHelper.getModuleForPK(_assignment.modulePK);
        EPSection currentSection;
        EPPerson firstInstructor = null;
        if (currentModule != null) {
            currentSection = _dbHelper.getSectionForPK(currentModule.sectionPK);
            ArrayList<EPPerson> instructors = _dbHelper.getInstructorsForSection(currentSection);
            if (instructors != null && instructors.size() > 0) {
                firstInstructor = instructors.get(0);
            }
        }

        ImageView personAvatarView = (ImageView) convertView.findViewById(R.id.personAvatar);
        ImageView onlineStatus = (ImageView) convertView.findViewById(R.id.onlineIndicator);
        EPHelper.setupAvatar(firstInstructor, personAvatarView, onlineStatus);

        TextView lblInstructorName = (TextView) convertView.findViewById(R.id.lbl_name);
        String instructorName = "";
        if (firstInstructor != null) {
            // Upper-cases the first name and adds the last initial, so "Jane Doe" becomes "JANE
            // D."; an empty last name leaves "JANE " with a trailing space.
            instructorName = firstInstructor.firstName.toUpperCase() + " "
                           + (firstInstructor.lastName.length() > 0 ? firstInstructor.lastName.substring(0, 1).toUpperCase() + "." : "");
        }
        lblInstructorName.setText(instructorName);

        TextView lblMessage = (TextView) convertView.findViewById(R.id.lbl_message);
        // The description is converted from HTML to plain text for display, and converted the same
        // way again for measurement below.
        lblMessage.setText(Html.fromHtml(_assignment.baseDescription).toString());
        
        // The header text is measured at 20sp against the list's content width, and the label gets
        // exactly that height.
        int measuredTextViewHeight = getTextViewHeight(context, Html.fromHtml(_assignment.baseDescription).toString(), 20, eLV.getWidth() - eLV.getPaddingLeft() - eLV.getPaddingRight());
        lblMessage.setHeight(measuredTextViewHeight);

        View backgroundView = convertView.findViewById(R.id.view_background);
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        // Adds a 60dp margin to the text height for the background; at density 2.0 that is 120px,
        // so 300px of text gives a 420px background.
        int marginheightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, Resources.getSystem().getDisplayMetrics());
        params.height = measuredTextViewHeight + marginheightpx;
        backgroundView.setLayoutParams(params);
        
        return convertView;
    }
    
    //-- CHILD VIEWS --//
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.bloglist_row_layout, null);
        }

        LinearLayout cellsContainerLayout = (LinearLayout) convertView.findViewById(R.id.layout_container);
        // Convert views are recycled, so cells left from an earlier bind are removed before this
        // row is rebuilt.
        if (cellsContainerLayout.getChildCount() > 0) {
            cellsContainerLayout.removeAllViews();
        }
        
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        
        if(mCellWidth != 0) {
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts the row height resource from pixels to dp with the system density and back;
            // 80px at density 2.0 gives 40dp and then 80px again. The cast to int truncates.
            float heightdp = context.getResources().getDimension(R.dimen.blog_row_min_height) / displayMetrics.density;
            int heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightdp, displayMetrics);
            // One params object is shared by every cell in the row, so all cells get the same
            // width and height.
            params.height = heightpx;
            params.width = mCellWidth;

            ArrayList<EPBlogPost> rowItems = _blogPosts.get(childPosition);
            for(int i = 0; i < rowItems.size(); i++) {
                
                EPBlogPost eachblogPost = rowItems.get(i);

                LayoutInflater inflaInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View cellView = inflaInflater.inflate(R.layout.bloglist_cell_layout, null);
                cellView.setLayoutParams(params);
                cellsContainerLayout.addView(cellView);
                
                EPPerson author = _dbHelper.getPersonForPK(eachblogPost.personPK);
                // The author rides on the view's tag so the listener can read it at click time; a
                // null author makes the click do nothing.
                cellView.setTag(author);
                cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EPLog.v(TAG, "Blog post CLICKED!");
                        // The cast in this handler requires the adapter's context to be an
                        // EPBlogListActivity, but it is only reached on a click.
                        EPPerson selectedAuthor = (EPPerson) v.getTag();
                        if(selectedAuthor != null)
                            ((EPBlogListActivity)context).drillDownWithAuthor(selectedAuthor);
                    }
                });

                ImageView personAvatarView = (ImageView) cellView.findViewById(R.id.personAvatar);
                ImageView onlineStatus = (ImageView) cellView.findViewById(R.id.onlineIndicator);
                EPHelper.setupAvatar(author, personAvatarView, onlineStatus);

                TextView lblInstructorName = (TextView) cellView.findViewById(R.id.lbl_name);
                String instructorName = "";
                if (author != null) {
                    instructorName = author.firstName.toUpperCase() + " "
                                   + (author.lastName.length() > 0 ? author.lastName.substring(0, 1).toUpperCase() + "." : "");
                }
                lblInstructorName.setText(instructorName);
                
                
                TextView lblTime = (TextView) cellView.findViewById(R.id.lbl_date);
                // A missing creation date leaves the label blank; otherwise it shows an
                // abbreviated month, a two-digit day and a four-digit year.
                if(eachblogPost.created == null) {
                    lblTime.setText("");
                } else {
                    String dateToString = DateFormat.format("MMM dd, yyyy", eachblogPost.created).toString();
                    lblTime.setText(dateToString);
                }

                LinearLayout mediaContainerLayout = (LinearLayout) cellView.findViewById(R.id.media_container);
                // Each cell is freshly inflated, so this only clears children that the cell layout
                // itself declares.
                if(mediaContainerLayout.getChildCount() > 0) {
                    mediaContainerLayout.removeAllViews();
                }

                ArrayList<EPMediaFile> mediaFilesList = eachblogPost.getOrderedMediaFiles();
                // Only the first media file is shown, as a 156x104dp thumbnail centred in the
                // cell, loaded through the shared image cache.
                if(mediaFilesList != null && mediaFilesList.size() > 0) {
                    
                    EPLog.v(TAG, "MediaFiles found!");
                    
                    LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int thumbnailheightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, displayMetrics);
                    int thumbnailwidthpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156, displayMetrics);
                    thumbnailParams.height = thumbnailheightpx;
                    thumbnailParams.width = thumbnailwidthpx;
                    thumbnailParams.gravity = Gravity.CENTER_HORIZONTAL;

                    EPMediaFile firstMediaFile = mediaFilesList.get(0);
                    ImageView mediaFileThumbnail = new ImageView(context);
                    EPImageCache.getInstance().loadImage(firstMediaFile.thumbnail, mediaFileThumbnail);
                    mediaFileThumbnail.setLayoutParams(thumbnailParams);
                    mediaContainerLayout.addView(mediaFileThumbnail);
                }
                
                TextView lblMessage = (TextView) cellView.findViewById(R.id.lbl_message);
                String title;
                // A null or empty title becomes "No Title"; the HTML body is reduced to text, so
                // title "Week 1" with body "<p>Hi</p>" reads "Week 1 - Hi".
                if(eachblogPost.title == null || eachblogPost.title.length() == 0) {
                    title = "No Title";
                } else {
                    title = eachblogPost.title;
                }
                String body = Html.fromHtml(eachblogPost.message).toString();
                String description = title + " - " + body;
                lblMessage.setText(description);
            }
        }
        
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected as a whole; taps go to the listener set on each cell.
        return false;
    }

    /*
     * Return the height for given text
     */
    public static int getTextViewHeight(Context context, String text, int textSize, int deviceWidth) {

        // Measures a detached TextView that is never shown; the text is parsed as HTML, so plain
        // text passes through unchanged.
        TextView textView = new TextView(context);
        textView.setText(Html.fromHtml(text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // AT_MOST caps the width at the given content width while UNSPECIFIED height lets the text
        // wrap onto as many lines as it needs; the result includes the TextView's own padding.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        return textView.getMeasuredHeight();
    }
}
