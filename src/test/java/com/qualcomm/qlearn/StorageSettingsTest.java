/*
 * Robolectric test of the storage settings screen. It puts a large, incompressible page into the
 * current week's module, opens the screen from settings, and checks the labels. It waits for the
 * server's offline-size reply and for the viewed and updated events. Then it checks that the
 * support button builds a mailto intent.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import backend.Backend;

/** The storage settings show the free space, the current courses and the server's size of their offline archives
 *  for the chosen weeks, report the visit, and can e-mail a size summary to support. */
@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

    @Test
    public void offlineSizeOfTheCurrentWeeksAndTheSupportMail() {
        Backend backend = AppHost.start();
        // a large page in this week's module (week 2 of section 301): about 3 MB that gzip cannot shrink
        byte[] noise = new byte[3000000];
        // Seed 1 gives the same 3,000,000 bytes on every run. Base64 turns them into 4,000,000
        // characters of six random bits each, so compressed they are still about 3 MB, which the
        // screen shows as 3MB.
        new Random(1).nextBytes(noise);
        // The content is replaced in the backend before sign-in, so the size request later counts
        // it.
        backend.find("assignments", "assignmentID", "4006").addProperty("content", java.util.Base64.getEncoder().encodeToString(noise));
        EPSettingsActivity settings = AppHost.settingsScreen("sam", "sam-pass");
        settings.findViewById(R.id.storage_settings).performClick();
        EPStorageSettingsActivity storage = AppHost.next(settings, EPStorageSettingsActivity.class);

        // Free space depends on the machine running the test, so only the sentence's shape is
        // checked.
        assertTrue(text(storage, R.id.tvAvailableInfo).matches("This device has \\d+ MB of storage available\\."));
        assertEquals("Current (2)", text(storage, R.id.tvCurrent));
        assertEquals("prev 1 module", text(storage, R.id.tvPrevModules));
        // The size arrives later, so the test waits for the label before checking that the backend
        // logged the size request.
        AppHost.until("the size of the current weeks", () -> text(storage, R.id.tvCurrentNewSize).equals("3MB"));
        assertTrue(backend.requests().contains("GET /api/assignments/offline/size"));
        // Both a viewed and an updated event for settings_storage must have been posted.
        AppHost.until("the visit to be reported", () -> reported(backend, "settings_storage", "viewed") && reported(backend, "settings_storage", "updated"));

        storage.findViewById(R.id.btnEmailToSupprt).performClick();
        // The mail is the chooser's EXTRA_INTENT: an ACTION_SENDTO whose mailto URI carries the
        // support address as its scheme-specific part.
        Intent mail = shadowOf(storage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("storage-support@company.example", mail.getData().getSchemeSpecificPart());
    }

    private static String text(EPStorageSettingsActivity storage, int id) {
        return ((TextView) storage.findViewById(id)).getText().toString();
    }

    /**
     * True once one event has both the category and the action. It scans afresh on each call so
     * AppHost.until can poll it.
     */
    private static boolean reported(Backend backend, String category, String action) {
        for (JsonElement e : backend.array("events")) {
            if (category.equals(e.getAsJsonObject().get("category").getAsString()) && action.equals(e.getAsJsonObject().get("action").getAsString())) return true;
        }
        return false;
    }
}
