/*
 * Robolectric test of a study group opened from the Groups tab. It reads the title, the member
 * names and the assignment description by walking the view tree for ids, then edits sam's roles
 * through the role editor and own-role dialogs. It also creates a discussion, checks the meeting
 * link and its VIEW intent, and reopens the group to see that the roles were kept. Dialog
 * fragments are found by tag, with AppHost.until waiting until each has made its dialog.
 * StudyGroupDiscussionTest reuses open.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** A study group from the Groups tab: members, my roles through the role editor, its discussions, the meeting link. */
@RunWith(RobolectricTestRunner.class)
public class StudyGroupTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void studyGroupShowsMembersRolesDiscussionsAndMeeting() {
        EPGroupsActivity groups = AppHost.groupsTab("sam", "sam-pass");
        EPStudyGroupActivity group = open(groups);
        assertEquals("Classroom Practice", ((TextView) group.findViewById(R.id.course_title_label)).getText().toString());
        // Both members are listed in layout order, sam first.
        assertEquals(Arrays.asList("Sam Student", "Stella Student"), texts(group.findViewById(R.id.membersSection), R.id.name_label));
        assertEquals("With your study group, design a three-lesson unit and submit one shared plan.",
                texts(group.findViewById(R.id.container), R.id.assignment_description_label).get(0).trim());
        // Cell 0 is sam's, in member order. Its children are the avatar, one role and Change, so
        // child 2 below is the Change button that opens the role editor.
        LinearLayout samsRoles = roleCell(group, 0);
        assertEquals(Arrays.asList("Facilitator", "Change"), labels(samsRoles));
        assertEquals(Arrays.asList("Note taker", "Timekeeper"), labels(roleCell(group, 1)));

        // add Secretary and a role of my own to my roles
        samsRoles.getChildAt(2).performClick();
        AlertDialog roles = dialog(group, "EPStudyGroupRoleEditorFragment");
        // Checks list item 1, which the result shows to be Secretary. The neutral button then
        // opens the own-role dialog.
        roles.getListView().performItemClick(null, 1, 1);
        roles.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog ownRole = dialog(group, "AddYourOwnRoleDialogFrament");
        ((EditText) ownRole.findViewById(R.id.role_field)).setText("Chair");
        ownRole.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the own-role dialog closes, a new editor dialog appears under the same tag.
        // Waiting for an object other than roles makes the positive button below hit the fresh
        // dialog.
        AppHost.until("the role editor again", () -> dialog(group, "EPStudyGroupRoleEditorFragment") != roles);
        dialog(group, "EPStudyGroupRoleEditorFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Secretary comes first and the own role sits before Change. The backend stores the roles
        // comma-joined under sam's id 1001 in group 8001, without Change.
        AppHost.until("the new roles to show", () -> labels(samsRoles).equals(Arrays.asList("Secretary", "Facilitator", "Chair", "Change")));
        assertEquals("Secretary,Facilitator,Chair", backend.find("studygroups", "studygroupID", "8001").getAsJsonObject("roles").get("1001").getAsString());

        LinearLayout discussions = group.findViewById(R.id.discussions_section);
        // One discussion exists at first, and the section's last child opens the new-discussion
        // dialog.
        AppHost.until("the discussions to load", () -> texts(discussions, R.id.title_label).equals(Arrays.asList("Splitting the unit")));
        discussions.getChildAt(discussions.getChildCount() - 1).performClick();
        AlertDialog newDiscussion = dialog(group, "NewDiscussionDialogFrament");
        ((EditText) newDiscussion.findViewById(R.id.subject_field)).setText("Timing");
        ((EditText) newDiscussion.findViewById(R.id.body_message)).setText("Who keeps the clock?");
        newDiscussion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the new discussion to show", () -> texts(discussions, R.id.title_label).equals(Arrays.asList("Splitting the unit", "Timing")));

        ImageView icon = group.findViewById(R.id.meeting_icon);
        // The icon arrives later; a BitmapDrawable marks that it has loaded.
        AppHost.until("the meeting icon to arrive", () -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals("https://learning.example/zoom/8301", ((TextView) group.findViewById(R.id.meeting_url)).getText().toString());
        group.findViewById(R.id.goto_meeting_button).performClick();
        Intent meeting = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        assertEquals("https://learning.example/zoom/8301", meeting.getDataString());

        // Back must finish the group screen; the groups screen stays and is used to reopen the
        // group.
        group.onBackPressed();
        assertTrue(group.isFinishing());
        // my roles stay as I set them when the group is opened again
        assertEquals(Arrays.asList("Secretary", "Facilitator", "Chair", "Change"), labels(roleCell(open(groups), 0)));
    }

    /** The dialog of the fragment with the tag, once it shows. */
    private static AlertDialog dialog(EPStudyGroupActivity group, String tag) {
        // Waits until the tagged fragment exists and has created its dialog; the tag must name a
        // DialogFragment whose dialog is an AlertDialog.
        AppHost.until(tag, () -> group.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) group.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) group.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static EPStudyGroupActivity open(EPGroupsActivity groups) {
        // Clicks child 0 of group 1. getFlatListPosition turns the packed position into the row
        // index performItemClick needs, which also counts group headers.
        ExpandableListView list = groups.findViewById(R.id.group_list);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        return AppHost.next(groups, EPStudyGroupActivity.class);
    }

    /** The role cell of the member (in member order) under the group's assignment. */
    private static LinearLayout roleCell(EPStudyGroupActivity group, int member) {
        // Cells are gathered depth-first, so a member's index follows layout order.
        List<View> cells = new ArrayList<>();
        collect(group.findViewById(R.id.container), cells);
        return (LinearLayout) cells.get(member);
    }

    private static void collect(View view, List<View> cells) {
        // A cell is a LinearLayout whose first child is the small avatar. A matched cell is not
        // searched further, so cells inside it are not counted.
        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() > 0 && ((LinearLayout) view).getChildAt(0).getId() == R.id.avatar_image_small) {
            cells.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cells);
        }
    }

    /** The texts after the avatar in a role cell. */
    private static List<String> labels(LinearLayout cell) {
        List<String> labels = new ArrayList<>();
        // Starts at 1 to skip the avatar, and every later child must be a TextView.
        for (int i = 1; i < cell.getChildCount(); i++) labels.add(((TextView) cell.getChildAt(i)).getText().toString());
        return labels;
    }

    private static List<String> texts(View in, int id) {
        // Gathers the text of every view with the id, depth-first in layout order.
        List<String> texts = new ArrayList<>();
        collectTexts(in, id, texts);
        return texts;
    }

    private static void collectTexts(View view, int id, List<String> texts) {
        // A view with the id must be a TextView, and its own children are not searched.
        if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
