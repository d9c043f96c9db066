/*
 * Shows an assignment's blog posts in an expandable list whose rows hold one, two or three posts,
 * depending on screen size and orientation. loadDataForListView filters the assignment's ordered
 * posts (one per author, with deleted posts judged by shouldShowBlogPost) and chunks them into
 * rows in _blogPosts. onCreate builds the adapter from posts already on the assignment. Each
 * onResume fetches posts from the blogs API, parses them against _assignment, rebuilds the rows
 * and refreshes the adapter. A layout listener sets the adapter's cell width to match the row
 * count, and the "my blog" button opens EPBlogPostActivity for the logged-in user.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.BlogListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPBlogListActivity extends EPAssignmentBaseActivity {

	private static final String TAG = EPBlogListActivity.class.getSimpleName();

	/**
	 * The outer list holds rows and each inner list holds the posts in one row; it stays null
	 * until loadDataForListView finds posts.
	 */
	ArrayList<ArrayList<EPBlogPost>> _blogPosts;
	
	BlogListAdapter _blogListAdapter;

	ExpandableListView _expandableListView;

    /**
     * Set while a fetch is in flight so that a later onResume does not start a second request;
     * cleared at the start of the response callback.
     */
    boolean _isLoadingBlogPosts;
    EPPerson _loginUser;

	@SuppressLint("InlinedApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        try {
    		_dbHelper = new EPDBHelper(this, AppConstants.DB_NAME );
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	    String loginUserId = Utilities.getObjFrmShared("personID");
		// shouldShowBlogPost uses _loginUser to decide whether deleted posts are visible, and the
		// "my blog" button opens this user's blog.
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
	    
		// Call Back button
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	//go back to assignment list
            	EPBlogListActivity.this.finish();
            	// Closes this screen with a left-to-right transition back to the assignment list.
            	overridePendingTransition(R.anim.animation_enter_fromleft,
    					R.anim.animation_leave_toright);
            }
        });

        TextView assignmentTitle = (TextView) findViewById(R.id.lbl_assignment_title);
        assignmentTitle.setText(_assignment.title);

        TextView sectionTitle = (TextView) findViewById(R.id.lbl_course_title);
        sectionTitle.setText(_assignment.getSectionTitle());
        
        // Runs before the adapter is created below, so the first display uses posts already stored
        // on the assignment; fetched posts arrive later through onResume.
        loadDataForListView(_assignment);
        
        Button btn_goToMyBlog  = (Button) findViewById(R.id.button_gotomyblog);
		btn_goToMyBlog.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
					goToMyBlogButtonTapped();
			}
		});
		
		_expandableListView = (ExpandableListView) findViewById(R.id.bloglistExpandableListView);
		// Returning false from the group and child click listeners leaves the list's default
		// expand and click handling in place.
		_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
                return false;
			}
		});
		_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		_expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
			}
		});
		_expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});
		_blogListAdapter = new BlogListAdapter(this, _assignment, _blogPosts);
		_expandableListView.setAdapter(_blogListAdapter);

        _expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                /** Set cell width depending on device width and orientation **/

                // get cellMargin and convert the units from dp to pixel
                Integer cellsMargin = 10;
                // Converts 10dp to pixels; at a display density of 2.0 this is 20px.
                int cellsMarginPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellsMargin, Resources.getSystem().getDisplayMetrics());

                Boolean isLandscapMode;
                // get orientation
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                Point displayPoint = getDisplaySize(display);
                // A width equal to the height counts as portrait.
                if (displayPoint.x > displayPoint.y) {
                    // landscape
                    isLandscapMode = true;
                } else {
                    // portrait
                    isLandscapMode = false;
                }

                // get total width of ExpandableListView and set width depending if the device is large or small and its orientation
                int listViewWidth = _expandableListView.getWidth();

                // These divisors match the 3/2/1 row counts in loadDataForListView. For example,
                // on a large screen in landscape with a 1000px list and a 20px margin, (1000 - 20)
                // / 3 is integer division and gives 326, so Math.floor has nothing left to round.
                int cellWidth;
                if (EPHelper.deviceHasLargeScreen()) {
                    if (isLandscapMode) {
                        // large device
                        cellWidth = (int) Math.floor((listViewWidth - cellsMarginPX) / 3);
                    } else {
                        // large device
                        cellWidth = (int) Math.floor((listViewWidth - cellsMarginPX) / 2);
                    }
                } else {
                    // small device
                    cellWidth = (int) Math.floor(listViewWidth - cellsMarginPX);
                }

                // Runs on every global layout pass, so the cell width follows rotation and
                // resizing.
                _blogListAdapter.setCellWidth(cellWidth);
            }
        });
	}

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            // Display.getSize does not exist on older platforms; the NoSuchMethodError branch
            // falls back to the deprecated width and height getters.
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    protected void onResume(){
    	super.onResume();

        // Fetch the latest blog posts
        loadBlogPosts();		
    }
    
    @Override
    protected int getContentView()
    {
    	return R.layout.activity_blog_list;
    }
    
    @Override
    protected int getBackgroundResourceId()
    {
        return R.drawable.courses_bg_color;
    }
    
    @Override
    protected String getTitleText()
    {
        return "Blog";
    }
    
    @Override
    protected String getBackButtonText()
    {
        return "Assignments";
    }
    
    private void loadDataForListView(EPAssignment assignment){
        ArrayList<EPBlogPost> blogPosts = assignment.getOrderedBlogPosts();
        // When the assignment has no ordered posts, _blogPosts keeps its previous value.
        if(blogPosts != null){

            ArrayList<EPBlogPost> postList = new ArrayList<EPBlogPost>();

            // one post per author
            HashSet<String> TSet = new HashSet<String>();

            for(EPBlogPost post : blogPosts){
                if (shouldShowBlogPost(post))
                {
                    if(!TSet.contains(Integer.toString(post.personPK))){

                        postList.add(post);
                        TSet.add(Integer.toString(post.personPK));
                    }
                }
            }

            //number of posts per row depends on the screen size and orientation
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point displayPoint = getDisplaySize(display);
            Boolean isLandscapMode;

            if (displayPoint.x > displayPoint.y) {
                // landscape
                isLandscapMode = true;
            } else {
                // portrait
                isLandscapMode = false;
            }


            int numberForEachRow;
            if(!EPHelper.deviceHasLargeScreen()){
                numberForEachRow = 1;
            }else if(isLandscapMode){
                numberForEachRow = 3;
            }else{
                numberForEachRow = 2;
            }

            _blogPosts = new ArrayList<ArrayList<EPBlogPost>>();
            ArrayList<EPBlogPost> container = null;

            // flag counts the posts in the open row. When it reaches numberForEachRow, the row is
            // stored and a new one is started, and the last post always stores the open row. For
            // example, five posts at two per row give [A,B], [C,D], [E]. An empty postList gives
            // an empty row list.
            int flag = 0;
            for(int i = 0; i < postList.size(); i++){
                EPBlogPost post = postList.get(i);
                if (flag < numberForEachRow){
                    if (container == null){
                        container = new ArrayList<EPBlogPost>();
                    }
                    container.add(post);
                    flag ++;
                    if(i == postList.size() -1){
                        _blogPosts.add(container);
                    }

                }else{
                    flag = 0;
                    _blogPosts.add(container);
                    container = new ArrayList<EPBlogPost>();
                    container.add(post);
                    flag ++;
                    if(i == postList.size() -1){
                        _blogPosts.add(container);
                    }
                }
            }
        }
    }
    
    private void refreshListView(){
    	EPLog.v(TAG, "refreshListView-blogPosts: " + (_blogPosts == null ? 0 : _blogPosts.size()));
    	// Creates the adapter if none exists; otherwise it hands the existing adapter the rebuilt
    	// rows.
    	if(_blogListAdapter == null){
    		_blogListAdapter = new BlogListAdapter(this, _assignment, _blogPosts);
    		_expandableListView.setAdapter(_blogListAdapter);
    	}else{
    		_blogListAdapter.updateListView(_assignment, _blogPosts);
    	}    		
    }
    
    /**
     * A post not marked deleted is always shown, and a deleted post is hidden if its module is not
     * found. For a non-instructor, a deleted post is hidden if it is their own, and otherwise
     * shown only if they commented on it. For an instructor, it is shown unless its comment list
     * is null.
     */
    private boolean shouldShowBlogPost(EPBlogPost post){

        boolean isInstructor = false;

        if (post.deleted) {

            EPModule currentModule = _dbHelper.getModuleForPK(_assignment.modulePK);
            if (currentModule == null) {
                return false;
            }
            EPSection currentSection = _dbHelper.getSectionForPK(currentModule.sectionPK);

            // The user counts as an instructor only when both the section's role and the user's
            // own role equal "instructor", ignoring case.
            isInstructor = currentSection.sectionRole.equalsIgnoreCase("instructor") &&
                    _loginUser.role.equalsIgnoreCase("instructor");

            if (!isInstructor) {

                if(post.personPK == _loginUser.primaryKey)
                {
                    return false;
                }

                ArrayList<EPBlogComment> comments = post.getBlogCommentsWithOrder(false);

                for (EPBlogComment comment : comments == null ? new ArrayList<EPBlogComment>() : comments) {
                    if (comment.personPK == _loginUser.primaryKey)
                        return true;
                }
                return false;
            } else if (post.getBlogCommentsWithOrder(false) == null) {
                return false;
            }
        }
        return true;
    }

    public void goToMyBlogButtonTapped(){
        EPLog.v(TAG, "Go To My Blog Button Clicked!");
    	
        drillDownWithAuthor(_loginUser);
    }
    
    private void loadBlogPosts(){

        // Skips the fetch when one is already running.
        if (!_isLoadingBlogPosts){
            EPHelper.showProgressDialog(EPBlogListActivity.this, "Loading...");
            // Requests posts filtered by the assignment identifier.
            String url = AppConstants.getApiBaseUrl()  + "/blogs?assignmentID=" + _assignment.identifier;

            _isLoadingBlogPosts = true;
            EPNetworkUtility networkUtility = new EPNetworkUtility();
            networkUtility.getUrl(url, new EPNetworkUtility.JSONHandler() {
                public void handleJson(Object json,
                                       HttpResponse response, String errorMessage) {

                    // The progress dialog is dismissed on every response, but only a JSONArray
                    // body triggers parsing and a refresh; any other response leaves the list
                    // unchanged.
                    _isLoadingBlogPosts = false;
                    EPHelper.dismissProgressDialog();

                    if (json != null && json instanceof JSONArray){
                        JSONArray blogPostsArray = (JSONArray)json;
                        didFinishLoadingBlogPosts(blogPostsArray);
                    }
                }
            });
        }
    }
    
    private void didFinishLoadingBlogPosts(JSONArray blogPostsArray)
    {
        if (blogPostsArray != null && blogPostsArray instanceof JSONArray)
        {
            // An entry that is not a JSON object throws JSONException and is skipped, so one bad
            // entry does not stop the rest.
            for (int i = 0; i < blogPostsArray.length(); i++) {

                try {
                    JSONObject jsonObj = blogPostsArray.getJSONObject(i);
                    {
                        // The return value is not kept; the rows are rebuilt from _assignment once
                        // the loop ends.
                        EPBlogPost.blogPostWithJSONObject(jsonObj, _assignment);
                    }
                } catch (JSONException e) {
                    continue;
                }
            }

            loadDataForListView(_assignment);

            refreshListView();
        }
    }
    
	/**
	 * Passes the assignment and author identifiers to EPBlogPostActivity under the "assignmentid"
	 * and "authorid" extras.
	 */
	public void drillDownWithAuthor(EPPerson author){
		 
    	Intent blogpostIntent = new Intent(EPBlogListActivity.this, EPBlogPostActivity.class);
    	blogpostIntent.putExtra("assignmentid", _assignment.identifier);
    	blogpostIntent.putExtra("authorid", author.identifier);
    	startActivity(blogpostIntent);
            
	}
}
