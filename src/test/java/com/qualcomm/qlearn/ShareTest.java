/*
 * Robolectric tests of the share popups on the grades tab and on a visit page, clicked by
 * TitleUtils item ids. E-mail is checked from the chooser's inner intent. For grades it is also
 * checked by querying the FileProvider URI and reading the gradebook HTML the app wrote. Print is
 * checked through a PrintManager shadow that records the job name. The visit test also feeds page
 * HTML through the JavaScript interface, then checks the mail text, the clipboard and the browser
 * intent.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.qualcomm.qlearn.helper.TitleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The share menus (TitleUtils) e-mail a FileProvider attachment, print, copy the link and open it in the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.PrintSpooler.class)
public class ShareTest {

    /** The device's print spooler: keeps the name of the job the app hands to PrintManager. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static so a test can read it after the app's print call returns.
         */
        static String lastJob;

        /**
         * Replaces PrintManager.print. It returns no PrintJob and runs no layout, so only the job
         * name is observed.
         */
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            lastJob = printJobName;
            return null;
        }
    }

    @Before
    public void setUp() {
        AppHost.start();
        // Cleared for each test so a name left by an earlier test cannot satisfy a print
        // assertion.
        PrintSpooler.lastJob = null;
    }

    @Test
    public void gradebookIsMailedAsAFileProviderAttachmentAndPrinted() throws Exception {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        // Tab 2 holds the grades screen, whose share button is opened next.
        tabs.getTabHost().setCurrentTab(2);
        Activity grades = tabs.getCurrentActivity();
        PopupMenu menu = openShareMenu(grades, R.id.grade_button_share);
        click(menu, TitleUtils.SHARE_EMAIL_BUTTON);

        // The e-mail item wraps an ACTION_SEND intent in a chooser; the real intent is carried in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(grades).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The read-grant flag lets the receiving mail app open the content URI.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.qualcomm.qlearn.fileprovider/files/gradebook.html", attachment.toString());

        // The mail app asks the FileProvider about the attachment: it names the gradebook file the app wrote.
        File written = new File(grades.getFilesDir(), "gradebook.html");
        // The provider's single row must report the same size as the file on disk, which ties the
        // attachment to the file just written.
        try (Cursor c = grades.getContentResolver().query(attachment, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("gradebook.html", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(written.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        String html = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("Sam Student") && html.contains("Classroom Practice") && html.contains("IAN I.") && html.contains("8/10"));
        // the column widths are plain CSS percentages
        assertTrue(html.contains("width:100%;") && !html.contains("%%"));

        // Printing waits for the gradebook page to load in the app's print WebView
        click(openShareMenu(grades, R.id.grade_button_share), TitleUtils.SHARE_PRINT_BUTTON);
        // The WebView is read by reflection from the activity's titleUtils field and then its
        // _webView field, so renaming either field breaks this test.
        android.webkit.WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(grades, "titleUtils"), "_webView");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Write: Your First Lesson Plan"));
        // the device's WebView reports the page loaded (Robolectric's loads nothing)
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        // This is the same job name the visit page uses for its print in the last test.
        assertEquals("EmpoweredU GradeBook Printjob", PrintSpooler.lastJob);
    }

    @Test
    public void gradebookListsEachModulesOwnAssignmentsWhereIdsJoinAlike() throws Exception {
        // AppHost.start is called again here, as in setUp. Its Backend goes to
        // GradesTest.courseJoiningLikeWeekOne to reshape the course before sign-in.
        GradesTest.courseJoiningLikeWeekOne(AppHost.start());
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        tabs.getTabHost().setCurrentTab(2);
        Activity grades = tabs.getCurrentActivity();
        click(openShareMenu(grades, R.id.grade_button_share), TitleUtils.SHARE_PRINT_BUTTON);
        android.webkit.WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(grades, "titleUtils"), "_webView");
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Only the page handed to the WebView is checked. No onPageFinished is sent, so no print
        // job is expected here.
        assertTrue(html.contains("Write: Your First Lesson Plan") && html.contains("8/10"));
    }

    @Test
    public void visitPagePrintsCopiesAndOpensItsLink() throws Exception {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        // Tab 3 holds the courses list; clicking its first section opens the assignment list.
        tabs.getTabHost().setCurrentTab(3);
        Activity courses = tabs.getCurrentActivity();
        ListView sections = (ListView) courses.findViewById(R.id.courses_listView);
        sections.performItemClick(sections.getAdapter().getView(0, null, sections), 0, 0);
        EPAssignmentListActivity assignments = AppHost.next(courses, EPAssignmentListActivity.class);
        // Week 1 is chosen by its spinner title. The list fills later, so the test waits for more
        // than one assignment, and row 1 must be the visit.
        assignments._menuListSpinner.setSelection(assignments._menuTitleList.indexOf("WEEK 1: PLANNING A LESSON"));
        AppHost.until("week 1 to be listed", () -> assignments._currentAssignments.size() > 1);
        assertEquals("visit", assignments._currentAssignments.get(1).type);
        ListView rows = (ListView) assignments.findViewById(R.id.assignment_listView);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        EPReadVisitActivity visit = AppHost.next(assignments, EPReadVisitActivity.class);
        String link = visit._assignment.resourceURL;

        PopupMenu menu = openShareMenu(visit, R.id.button_share);
        // Four items: e-mail, print, copy and open in browser, and each is clicked below.
        assertEquals(4, menu.getMenu().size());
        // The device's WebView hands the loaded page to the app's JavaScript interface; Robolectric's runs no script.
        AppHost.until("the page to load", () -> shadowOf(visit._webView).getJavascriptInterface("HTMLOUT") != null);
        Object htmlOut = shadowOf(visit._webView).getJavascriptInterface("HTMLOUT");
        htmlOut.getClass().getMethod("processHTML", String.class).invoke(htmlOut, "<html><body><p>Visit the museum</p></body></html>");
        // The menu is opened again after the HTML arrives. The e-mail body is the page's text with
        // the markup dropped, trimmed before comparing.
        menu = openShareMenu(visit, R.id.button_share);
        click(menu, TitleUtils.SHARE_EMAIL_BUTTON);
        Intent email = shadowOf(visit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), email.getData());
        assertEquals("Visit the museum", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        click(menu, TitleUtils.SHARE_PRINT_BUTTON);
        // The visit page prints under the gradebook's job name, and here no onPageFinished call
        // comes before the check.
        assertEquals("EmpoweredU GradeBook Printjob", PrintSpooler.lastJob);

        // The same menu object serves the remaining clicks. Copy puts the assignment's resourceURL
        // on the clipboard as the first item's text.
        click(menu, TitleUtils.SHARE_COPY_BUTTON);
        ClipboardManager clipboard = (ClipboardManager) visit.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(menu, TitleUtils.SHARE_OPENINBROWSE_BUTTON);
        Intent browser = shadowOf(visit).getNextStartedActivity();
        // The intent names an explicit browser activity component and carries the resource link as
        // its data.
        assertEquals(new ComponentName("com.android.chrome", "com.android.chrome.Main"), browser.getComponent());
        assertEquals(link, browser.getDataString());
    }

    /**
     * Clicks the share button and returns the popup Robolectric recorded last.
     */
    private static PopupMenu openShareMenu(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void click(PopupMenu menu, int item) {
        // Finds the item by its TitleUtils id and asserts that the listener reports the click
        // handled.
        assertTrue(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item)));
    }
}
