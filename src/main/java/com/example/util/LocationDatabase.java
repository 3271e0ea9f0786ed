package com.example.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The numbering-plan database call2location.db, copied from the assets by DatabaseCopier. Its one
 * table, numbering_plan, holds country_code, prefix, city, country, carrier and state.
 */
public class LocationDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "call2location.db";
    private SQLiteDatabase database;

    public LocationDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getReadableDatabase();
    }

    /**
     * One row for the longest stored prefix of the national number, in the table's column order
     * (2 city, 4 carrier, 5 state); without a match the row's columns are all null.
     */
    public Cursor queryNumberingPlan(int countryCode, String nationalNumber) {
        return database.rawQuery("SELECT p.country_code, p.prefix, p.city, p.country, p.carrier, p.state"
                + " FROM (SELECT 1) LEFT JOIN numbering_plan p ON p.country_code = ?"
                + " AND substr(?, 1, length(p.prefix)) = p.prefix ORDER BY length(p.prefix) DESC LIMIT 1",
                new String[]{String.valueOf(countryCode), nationalNumber});
    }
}
