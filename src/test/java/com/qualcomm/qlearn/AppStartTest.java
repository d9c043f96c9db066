/*
 * Builds the login activity under Robolectric, as the launcher would, and checks that the
 * application has already set up its local database by then. The start button must be visible, the
 * copied database file must exist at its database path, and the helper's database must report
 * version 3 and hold more than 40 tables named with the ZEP prefix.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The launcher opens on the asset database that the application copied and opened. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensOnTheCopiedDatabase() {
        EPLoginActivity login = Robolectric.buildActivity(EPLoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, login.findViewById(R.id.start_button).getVisibility());
        File db = login.getDatabasePath("empoweredu.sqlite");
        assertTrue(db.exists());
        SQLiteDatabase database = EPApplication.dbHelper().getReadableDatabase();
        assertEquals(3, database.getVersion());
        // sqlite_master lists every schema object, so the type filter counts only tables, and LIKE
        // 'ZEP%' keeps those whose names start with ZEP.
        Cursor c = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name LIKE 'ZEP%'", null);
        c.moveToFirst();
        assertTrue(c.getInt(0) > 40);
        c.close();
        assertNotNull(EPApplication.dbHelper().database);
    }
}
