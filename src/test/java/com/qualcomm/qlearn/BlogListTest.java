/*
 * Signs in against a fresh backend and opens the blog assignment of a course. It then reads the
 * blog list's expandable list: group 0's header is the instructor and its children hold the author
 * cells. Some tests first edit the backend's store: an empty instructor last name, no blog posts
 * at all, or Stella's newest post deleted with an older post added. They then check the names
 * shown, the cell count and where a tapped cell leads. The helpers open, cells and
 * deleteStellasNewestPost are package-visible.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The blog list of a blog assignment: the instructor's header, one cell per author (newest visible post), my blog. */
@RunWith(RobolectricTestRunner.class)
public class BlogListTest {

    /**
     * Set before each test so that a test can edit the store before signing in.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void blogListShowsOneCellPerAuthorAndOpensTheirBlogs() {
        EPBlogListActivity blogs = open("sam", "sam-pass", 3);
        ExpandableListView list = blogs.findViewById(R.id.bloglistExpandableListView);
        // Names show as the upper-cased first name and last initial; Stella's cell comes first
        // here.
        AppHost.until("both authors", () -> authors(list).equals(Arrays.asList("STELLA S.", "SAM S.")));
        // a phone: one cell per row
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // The group view is built fresh from the adapter; its header carries the instructor's
        // name.
        View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("IAN I.", ((TextView) header.findViewById(R.id.lbl_name)).getText().toString());

        // Cell 0 is Stella's, whose blog opens with author ID 1002; my blog below opens sam's,
        // 1001.
        cells(list).get(0).performClick();
        assertEquals("1002", AppHost.next(blogs, EPBlogPostActivity.class).getIntent().getStringExtra("authorid"));
        blogs.findViewById(R.id.button_gotomyblog).performClick();
        assertEquals("1001", AppHost.next(blogs, EPBlogPostActivity.class).getIntent().getStringExtra("authorid"));
    }

    @Test
    public void anInstructorWithAnEmptyLastNameIsShownByFirstName() {
        synchronized (backend.store) {
            backend.find("users", "personID", "2001").addProperty("lastName", "");
        }
        EPBlogListActivity blogs = open("sam", "sam-pass", 3);
        ExpandableListView list = blogs.findViewById(R.id.bloglistExpandableListView);
        AppHost.until("the list to settle", () -> !blogs._isLoadingBlogPosts);
        View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        // With an empty last name the header keeps the first name and a trailing space, and adds
        // no initial or period.
        assertEquals("IAN ", ((TextView) header.findViewById(R.id.lbl_name)).getText().toString());
    }

    @Test
    public void aBlogWithNoPostsYetListsNoCells() {
        synchronized (backend.store) {
            // Removing index 1 before index 0 deletes the first two entries. Removing 0 first
            // would shift the old second entry to index 0 and delete the third instead.
            backend.array("blogs").remove(1);
            backend.array("blogs").remove(0);
        }
        EPBlogListActivity blogs = open("sam", "sam-pass", 3);
        // Waiting for the posts request first keeps the loading flag from being read before the
        // fetch has even begun.
        AppHost.until("the posts to be fetched", () -> backend.requests().contains("GET /api/blogs"));
        ExpandableListView list = blogs.findViewById(R.id.bloglistExpandableListView);
        AppHost.until("the list to settle", () -> !blogs._isLoadingBlogPosts);
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /** A deleted post shows only to someone who commented on it, and to the instructor only while it has comments. */
    @Test
    public void aDeletedPostWithoutCommentsIsHiddenFromAClassmate() {
        deleteStellasNewestPost(backend);
        // Stella's deleted newest post has no comments: sam sees her older one
        EPBlogListActivity blogs = open("sam", "sam-pass", 3);
        ExpandableListView list = blogs.findViewById(R.id.bloglistExpandableListView);
        // With Stella's newest post hidden, her visible post is the older one, and her cell now
        // comes after sam's.
        AppHost.until("the authors' visible posts", () -> authors(list).equals(Arrays.asList("SAM S.", "STELLA S.")) && !blogs._isLoadingBlogPosts);
    }

    @Test
    public void aDeletedPostWithoutCommentsIsHiddenFromTheInstructor() {
        deleteStellasNewestPost(backend);
        EPBlogListActivity blogs = open("ian", "ian-pass", 2);
        ExpandableListView list = blogs.findViewById(R.id.bloglistExpandableListView);
        AppHost.until("the authors' visible posts", () -> authors(list).equals(Arrays.asList("SAM S.", "STELLA S.")) && !blogs._isLoadingBlogPosts);
        // For ian, cell 1 is Stella's; her blog shows a single post group, so the deleted post
        // without comments is not among them.
        cells(list).get(1).performClick();
        ExpandableListView stellas = AppHost.next(blogs, EPBlogPostActivity.class).findViewById(R.id.blogPostExpandableListView);
        assertEquals(1, stellas.getExpandableListAdapter().getGroupCount());
    }

    /** Stella's only post, deleted with no comments, and an older one of hers. */
    static void deleteStellasNewestPost(Backend backend) {
        synchronized (backend.store) {
            // Marks the post B-4009-2 deleted by giving it a _deleted time; its comments are left
            // as they are.
            JsonObject stellas = backend.find("blogs", "blogID", "B-4009-2");
            stellas.addProperty("_deleted", "2026-12-18T08:00:00+0000");
            // deepCopy keeps the edits below off B-4009-1 itself. The copy gets its own ID, an
            // earlier time, Stella's person ID 1002 and no comments.
            JsonObject older = backend.find("blogs", "blogID", "B-4009-1").deepCopy();
            older.addProperty("blogID", "B-4009-0");
            older.addProperty("_created", "2026-12-10T18:00:00+0000");
            older.addProperty("_updated", "2026-12-10T18:00:00+0000");
            older.addProperty("personID", "1002");
            older.add("comments", new JsonArray());
            backend.array("blogs").add(older);
        }
    }

    /**
     * Row 0 of the given Courses tab (3 for a student, 2 for an instructor) holds the blog
     * assignment in its second week.
     */
    static EPBlogListActivity open(String user, String password, int coursesTab) {
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced(user, password), coursesTab, 0);
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Blog: My Teaching Week");
        return AppHost.next(course, EPBlogListActivity.class);
    }

    /**
     * Flattens the author cells of group 0 in row order: each child row's container may hold
     * several cells, and on a phone it holds one. Child views are built with no view to reuse, so
     * each call reflects the adapter's current data.
     */
    static List<View> cells(ExpandableListView list) {
        List<View> cells = new ArrayList<>();
        for (int row = 0; row < list.getExpandableListAdapter().getChildrenCount(0); row++) {
            ViewGroup container = list.getExpandableListAdapter().getChildView(0, row, false, null, list).findViewById(R.id.layout_container);
            for (int i = 0; i < container.getChildCount(); i++) cells.add(container.getChildAt(i));
        }
        return cells;
    }

    /**
     * Reads the name label of every cell, in the order that cells returns them.
     */
    private static List<String> authors(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        for (View cell : cells(list)) names.add(((TextView) cell.findViewById(R.id.lbl_name)).getText().toString());
        return names;
    }
}
