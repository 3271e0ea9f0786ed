package com.example.util;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationDatabaseTest {

    /** As the splash screens do: open and close to make the file, then copy the asset over it. */
    private static LocationDatabase copiedDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationDatabase database = new LocationDatabase(context);
        database.open();
        database.close();
        DatabaseCopier.copyDatabase(context);
        database.open();
        return database;
    }

    @Test
    public void aNumberGetsTheCityCarrierAndStateOfItsAreaCode() throws Exception {
        Cursor row = copiedDatabase().queryNumberingPlan(91, "2212345678");
        assertTrue(row.moveToFirst());
        assertEquals("Mumbai", row.getString(2));
        assertEquals("Landline", row.getString(4));
        assertEquals("Maharashtra", row.getString(5));
    }

    @Test
    public void aNumberOutsideTheStoredPlanGivesOneRowWithoutMatch() throws Exception {
        Cursor row = copiedDatabase().queryNumberingPlan(999, "7700900123");
        assertEquals(1, row.getCount());
        assertTrue(row.moveToFirst());
        assertNull(row.getString(0));
    }
}
