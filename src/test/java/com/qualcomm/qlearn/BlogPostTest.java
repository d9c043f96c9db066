/*
 * Drives sam's blog through Robolectric against a backend that is started fresh before each test.
 * Each test opens the blog assignment from sam's course list, goes to a blog, acts on its views,
 * and checks both the expandable list adapter and the JSON the backend stored. The app's steps
 * finish asynchronously, so every action is followed by AppHost.until, which polls a condition.
 * The helpers myBlog, row and title are shared by the tests. row builds a group view straight from
 * the adapter, so it shows the adapter's current data, not what is laid out on screen.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

/** My blog: add, edit and delete a post, comment on one, and keep a new post as a draft to resume. */
@RunWith(RobolectricTestRunner.class)
public class BlogPostTest {

    /**
     * Reassigned in setUp. Tests read it to see what the app sent to the server.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void myBlogTakesNewEditedDeletedPostsCommentsAndADraft() {
        // Tab 3 is the Courses tab and section 0 is the first course listed. The same path leads
        // to the blog assignment in each test.
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Blog: My Teaching Week");
        EPBlogListActivity blogs = AppHost.next(course, EPBlogListActivity.class);
        // my blog shows the posts that the list stored ("Loading..." stands over the list until then)
        AppHost.until("the blog list to load", () -> !blogs._isLoadingBlogPosts);
        EPBlogPostActivity blog = myBlog(blogs);
        ExpandableListView posts = blog.findViewById(R.id.blogPostExpandableListView);
        // sam's blog starts with one post, so the group count goes to 2 after adding and back to 1
        // after deleting.
        AppHost.until("my post", () -> posts.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Wait time works", DiscussionTest.text(row(posts, 0), R.id.lbl_title));

        blog.findViewById(R.id.button_add_blogpost).performClick();
        title(blog, "Counting to five");
        AppHost.write(blog, "Five seconds felt long.");
        AppHost.until("the new post", () -> posts.getExpandableListAdapter().getGroupCount() == 2);
        // Later waits read this same object, so they rely on its fields changing as the app
        // updates the server: first the edited content, then the _deleted mark.
        JsonObject added = backend.find("blogs", "title", "Counting to five");
        // The post is stored under sam's person ID, 1001.
        assertEquals("1001", added.get("personID").getAsString());

        // The new post now sits in group 0, ahead of the older one, so editing row 0 edits the
        // post just added.
        row(posts, 0).findViewById(R.id.button_edit).performClick();
        AppHost.write(blog, "Five seconds felt long, but it worked.");
        AppHost.until("the edit to reach the server", () -> added.get("content").getAsString().contains("but it worked"));
        AppHost.until("the edit to show", () -> DiscussionTest.text(row(posts, 0), R.id.lbl_message).contains("but it worked"));

        // Group 1 is now the older post. The comment goes under it, and its child count rises from
        // one to two.
        row(posts, 1).findViewById(R.id.button_comment_reply).performClick();
        AppHost.write(blog, "Thank you, Stella.");
        AppHost.until("the comment", () -> posts.getExpandableListAdapter().getChildrenCount(1) == 2);

        row(posts, 0).findViewById(R.id.button_delete).performClick();
        // The test expects the delete to go ahead on the negative button of the confirmation, as
        // the group count falling back to one shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.until("the post to go", () -> posts.getExpandableListAdapter().getGroupCount() == 1);
        // The server marks the post deleted instead of removing it, so the stored object keeps a
        // non-null _deleted field.
        assertTrue(added.has("_deleted") && !added.get("_deleted").isJsonNull());

        // a new post kept as a draft, offered again on my blog
        blog.findViewById(R.id.button_add_blogpost).performClick();
        title(blog, "Next week");
        ((EditText) blog.findViewById(R.id.EPRichTextEdit)).setText("Plan: one question per lesson.");
        blog.findViewById(R.id.btnSaveAndClose).performClick();
        // The positive answer to the Save & Close dialog keeps the text as a draft, which then
        // reaches the backend's drafts with type blog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the draft to reach the server", () -> backend.find("drafts", "type", "blog") != null);
        // Reopening my blog from the list starts a new activity. There the draft is listed as
        // group 0, above the one remaining post.
        EPBlogPostActivity again = myBlog(blogs);
        ExpandableListView withDraft = again.findViewById(R.id.blogPostExpandableListView);
        AppHost.until("the draft and my post", () -> withDraft.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Next week", DiscussionTest.text(row(withDraft, 0), R.id.lbl_title));
        // the comments arrow of the post under the draft opens that post's comments
        row(withDraft, 1).findViewById(R.id.comments_arrow).performClick();
        assertTrue(withDraft.isGroupExpanded(1));
        // Resume puts the draft back into the editor, refilling the title field with "Next week".
        row(withDraft, 0).findViewById(R.id.button_resume).performClick();
        AppHost.until("the draft in the editor", () -> again.findViewById(R.id.edittext_title) != null
                && ((EditText) again.findViewById(R.id.edittext_title)).getText().toString().equals("Next week"));
    }

    @Test
    public void aNewPostWithAPictureKeptAsADraftKeepsItsTitle() throws Exception {
        // This test repeats the first test's path to sam's blog.
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Blog: My Teaching Week");
        EPBlogListActivity blogs = AppHost.next(course, EPBlogListActivity.class);
        AppHost.until("the blog list to load", () -> !blogs._isLoadingBlogPosts);
        EPBlogPostActivity blog = myBlog(blogs);
        blog.findViewById(R.id.button_add_blogpost).performClick();
        title(blog, "Next week");
        ((EditText) blog.findViewById(R.id.EPRichTextEdit)).setText("Plan: one question per lesson.");
        // Attach > new picture: the camera writes the picture where the app asked
        blog.findViewById(R.id.btnAttach).performClick();
        // The attach button opens a popup menu. Its item listener is called directly with the
        // new-image item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.attach_new_image));
        // Choosing that item starts the camera for a result. EXTRA_OUTPUT names the file the app
        // expects the picture in.
        Intent camera = shadowOf(blog).getNextStartedActivityForResult().intent;
        // Two bytes are written so that the output file exists and is not empty before the result
        // comes back.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
        // The result carries an empty intent, so anything the app takes from the camera has to
        // come from the output file.
        shadowOf(blog).receiveResult(camera, Activity.RESULT_OK, new Intent());

        blog.findViewById(R.id.btnSaveAndClose).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the draft to reach the server", () -> backend.find("drafts", "type", "blog") != null);
        // The draft's data, as a string, still holds the title after the picture was attached.
        assertTrue(backend.find("drafts", "type", "blog").get("data").toString().contains("Next week"));
    }

    @Test
    public void aDeletedPostWithoutCommentsIsLeftOutOfItsAuthorsBlogAndOthersMayNotEditOrDelete() {
        // Stella's newest post is marked deleted on the backend before sam opens the list. It has
        // no comments, so her blog should leave it out.
        BlogListTest.deleteStellasNewestPost(backend);
        EPBlogListActivity blogs = BlogListTest.open("sam", "sam-pass", 3);
        ExpandableListView list = blogs.findViewById(R.id.bloglistExpandableListView);
        // Both conditions are needed: the two cells must exist and the loading flag must be down
        // before the cell is tapped.
        AppHost.until("Stella's older post", () -> BlogListTest.cells(list).size() == 2 && !blogs._isLoadingBlogPosts);
        BlogListTest.cells(list).get(1).performClick();
        EPBlogPostActivity stellas = AppHost.next(blogs, EPBlogPostActivity.class);
        ExpandableListView posts = stellas.findViewById(R.id.blogPostExpandableListView);
        // Only her older post remains.
        assertEquals(1, posts.getExpandableListAdapter().getGroupCount());
        // sam is not the author, so edit and delete are INVISIBLE. INVISIBLE keeps their layout
        // space, unlike GONE.
        assertEquals(View.INVISIBLE, row(posts, 0).findViewById(R.id.button_edit).getVisibility());
        assertEquals(View.INVISIBLE, row(posts, 0).findViewById(R.id.button_delete).getVisibility());
    }

    /**
     * Called a second time, it starts a fresh blog activity that loads posts and drafts again.
     */
    private static EPBlogPostActivity myBlog(EPBlogListActivity blogs) {
        blogs.findViewById(R.id.button_gotomyblog).performClick();
        return AppHost.next(blogs, EPBlogPostActivity.class);
    }

    /**
     * Passing the group's real expanded state keeps the built view's arrow and state in step with
     * the list.
     */
    private static View row(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return adapter.getGroupView(group, list.isGroupExpanded(group), null, list);
    }

    /**
     * The title field exists only once the editor is shown, so this waits for it before setting
     * the text. The body is written separately.
     */
    private static void title(EPBlogPostActivity blog, String title) {
        AppHost.until("the editor to open", () -> blog.findViewById(R.id.edittext_title) != null);
        ((EditText) blog.findViewById(R.id.edittext_title)).setText(title);
    }
}
