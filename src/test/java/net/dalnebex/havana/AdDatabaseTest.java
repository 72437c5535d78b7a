/*
 * Exercises AdDatabase directly rather than through a ContentResolver. Insert, query, update and
 * delete are called on the object with the ads table URI, and the row count each returns is
 * checked.
 */
package net.dalnebex.havana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDatabaseTest {
    private static final Uri ADS = Uri.parse("content://" + AdDatabase.AUTHORITY + "/" + AdDatabase.BASE_PATH1);

    @Test
    public void storesUpdatesAndDeletesAds() {
        AdDatabase db = new AdDatabase(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put(AdDatabase.COLUMN_ITEM_SERIAL, "ad-1");
        values.put(AdDatabase.COLUMN_ITEM_TITLE, "First ad");
        // Only the serial and title are given. The returned item URI is then used to read back
        // that single row.
        Uri item = db.insert(ADS, values);

        try (Cursor c = db.query(item, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("First ad", c.getString(c.getColumnIndex(AdDatabase.COLUMN_ITEM_TITLE)));
            // The state column was not set, so the insert is expected to have stored NOT_VIEWED's
            // value.
            assertEquals(AdDatabase.AdState.NOT_VIEWED.getValue(), c.getInt(c.getColumnIndex(AdDatabase.COLUMN_ITEM_STATE)));
        }

        ContentValues viewed = new ContentValues();
        viewed.put(AdDatabase.COLUMN_ITEM_STATE, AdDatabase.AdState.VIEWED.getValue());
        assertEquals(1, db.update(ADS, viewed, AdDatabase.COLUMN_ITEM_SERIAL + "=?", new String[] {"ad-1"}));
        // Deletes by state "1", which matches only if VIEWED's value is 1. The one row just
        // updated is removed, leaving the table empty.
        assertEquals(1, db.delete(ADS, AdDatabase.COLUMN_ITEM_STATE + "=?", new String[] {"1"}));
        try (Cursor c = db.query(ADS, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownUri() {
        // An authority other than AdDatabase.AUTHORITY must be rejected with
        // IllegalArgumentException.
        new AdDatabase(RuntimeEnvironment.getApplication()).query(Uri.parse("content://other/x"), null, null, null, null);
    }
}
