/*
 * Keeps one SQLite table of placed grid items behind a single shared helper. Every row is stamped
 * with the action last set through setAction. Rows whose widget column is not -1 are read back by
 * widgetSlots as label and cell pairs, in insertion order.
 */
package com.calmenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmenia.WidgetSlot;

import java.util.ArrayList;

/**
 * Records each item placed on the screen grid, menu buttons and widgets, with the action that
 * placed it.
 */
public final class MenuDatabase extends SQLiteOpenHelper {
    private static MenuDatabase instance;
    /**
     * Shared by every later insert until changed; stays an empty string until setAction is first
     * called.
     */
    private static String action = "";

    private MenuDatabase(Context context, String name) {
        // Using the application context keeps the long-lived singleton from holding on to the
        // caller's activity or service.
        super(context.getApplicationContext(), name, null, 1);
    }

    /**
     * Synchronized so concurrent first calls create only one helper; the name is used only by the
     * call that creates it, later names are ignored.
     */
    public static synchronized MenuDatabase getInstance(Context context, String name) {
        if (instance == null) {
            instance = new MenuDatabase(context, name);
        }
        return instance;
    }

    /** The action the following inserts are recorded with. */
    public static void setAction(String newAction) {
        action = newAction;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; widget holds -1 for rows that are not
        // widgets, as widgetSlots relies on.
        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, x INTEGER, y INTEGER, icon TEXT,"
                + " category INTEGER, type TEXT, position INTEGER, widget INTEGER, action TEXT)");
    }

    /**
     * The schema version is 1, so nothing needs migrating.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(int x, int y, String icon, int category, String type, int position, int widgetId) {
        ContentValues values = new ContentValues();
        values.put("x", x);
        values.put("y", y);
        values.put("icon", icon);
        values.put("category", category);
        values.put("type", type);
        values.put("position", position);
        values.put("widget", widgetId);
        values.put("action", action);
        // Returns the new row's id, or -1 when the insert fails.
        return getWritableDatabase().insert("items", null, values);
    }

    /** The cells widgets were placed in, by label; a later placement comes after an earlier one. */
    public ArrayList widgetSlots() {
        ArrayList slots = new ArrayList();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT type, position FROM items WHERE widget <> ? ORDER BY _id", new String[] {"-1"});
        while (cursor.moveToNext()) {
            slots.add(new WidgetSlot(cursor.getString(0), cursor.getInt(1)));
        }
        // Closing the cursor releases it before the list is returned.
        cursor.close();
        return slots;
    }
}
