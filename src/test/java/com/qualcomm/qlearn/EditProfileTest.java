/*
 * Signs in, opens the edit screen from my profile and changes the text fields, the interests and
 * an education end year. It then picks the camera option for the avatar, returns a red bitmap as
 * the camera result and taps Save. Once the edit screen finishes, the test checks the user record
 * and the avatars array in the backend, then the reopened profile screen.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Base64;

import backend.Backend;

/** Edit my profile (phone, description, twitter, interests, education) and take a new avatar; Save sends both. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Started before each test; the assertions read the user and avatars saved through it.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void savedFieldsAndAvatarReachTheServerAndMyProfile() {
        Activity screen = AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        AppHost.myProfile(screen).findViewById(R.id.edit_button).performClick();
        EPEditProfileActivity edit = AppHost.next(screen, EPEditProfileActivity.class);

        ((EditText) edit.findViewById(R.id.phone_editText)).setText("555-0199");
        ((EditText) edit.findViewById(R.id.profileTextView)).setText("Third-year student teacher.");
        ((EditText) edit.findViewById(R.id.twitter_id_editText)).setText("sam_teaches");
        LinearLayout interests = edit.findViewById(R.id.interests_container);
        // Removing the first interest leaves Robotics at index 0, so the row added next sits at
        // index 1 and is filled with Chess.
        interests.getChildAt(0).findViewById(R.id.deleteInterestImageView).performClick();
        edit.findViewById(R.id.addInterestImageView).performClick();
        ((EditText) interests.getChildAt(1).findViewById(R.id.interest_editText)).setText("Chess");
        LinearLayout education = edit.findViewById(R.id.education_container);
        ((EditText) education.getChildAt(0).findViewById(R.id.end_date_editText)).setText("2025");

        edit.findViewById(R.id.change_avatar_button).performClick();
        // Item 0 of the avatar dialog is the option that starts the camera, as the action check
        // below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40x40 bitmap is returned as the "data" extra, the thumbnail form that
        // ACTION_IMAGE_CAPTURE results use.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        edit.findViewById(R.id.save_button).performClick();
        // Finishing the screen is the signal that both the profile and the avatar requests have
        // completed.
        AppHost.until("the profile and the avatar to be saved", edit::isFinishing);
        JsonObject sam = backend.user("1001");
        assertEquals("555-0199", sam.get("phone").getAsString());
        assertEquals("Third-year student teacher.", sam.get("description").getAsString());
        // The twitter id is stored as a one-element JSON array rather than as a plain string.
        assertEquals("[\"sam_teaches\"]", sam.get("twitterID").toString());
        assertEquals("[\"Robotics\",\"Chess\"]", sam.get("interests").toString());
        assertEquals("2025", sam.getAsJsonArray("education").get(0).getAsJsonObject().get("yearAttendedTo").getAsString());
        JsonArray avatars = backend.array("avatars");
        assertEquals(1, avatars.size());
        byte[] jpeg = Base64.getDecoder().decode(avatars.get(0).getAsJsonObject().get("data").getAsString());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the avatar was sent as a base64-encoded
        // JPEG.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // Reopening my profile shows that the saved values reach the local copy as well as the
        // server.
        EPProfileActivity profile = AppHost.myProfile(screen);
        assertEquals("555-0199", MyProfileTest.text(profile, R.id.phone_label));
        assertEquals("sam_teaches", MyProfileTest.text(profile, R.id.twitter_id_label));
        assertEquals("Robotics, Chess", MyProfileTest.text(profile, R.id.personalInterestsTextView));
    }
}
