/*
 * Each static method opens its own helper on the application context, does one query or write, and
 * closes the helper in a finally block, so no database stays open between calls. getAll reads the
 * whole table; add and remove post the sticky event after the helper is closed, so a subscriber
 * that reloads on the event reads the changed table, and one that registers later still receives
 * the last event. The methods use App.getContext, so they work only after the application's
 * onCreate has run.
 */
package com.privenex.batmax.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.batmax.App;
import com.privenex.batmax.events.ExceptionListChangeddEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that are never closed, in an SQLite table. Each change posts ExceptionListChangeddEvent
 * as a sticky event.
 */
public class ExceptionAppDB extends SQLiteOpenHelper {

    static final String DB_NAME = "exception_apps.db";
    static final String TABLE = "exception_apps";
    static final String COLUMN_PACKAGE = "package";

    ExceptionAppDB(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package name is the primary key, which is what lets add ignore a duplicate.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<AppEntity> getAll() {
        List<AppEntity> result = new ArrayList<>();
        ExceptionAppDB helper = new ExceptionAppDB(App.getContext());
        try {
            // Ordered by package name, so the list comes back sorted by package and not by label.
            Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_PACKAGE},
                    null, null, null, null, COLUMN_PACKAGE);
            while (cursor.moveToNext()) {
                result.add(new AppEntity(cursor.getString(0)));
            }
            cursor.close();
        } finally {
            helper.close();
        }
        return result;
    }

    /**
     * A package that is listed already is not stored twice.
     */
    public static void add(AppEntity app) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, app.getPackage());
        ExceptionAppDB helper = new ExceptionAppDB(App.getContext());
        try {
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            helper.close();
        }
        // Posted even when the insert was ignored as a duplicate.
        EventBus.getDefault().postSticky(new ExceptionListChangeddEvent());
    }

    public static void remove(AppEntity app) {
        ExceptionAppDB helper = new ExceptionAppDB(App.getContext());
        try {
            // A package that is not in the table deletes nothing, and the event is still posted.
            helper.getWritableDatabase().delete(TABLE, COLUMN_PACKAGE + " = ?",
                    new String[]{app.getPackage()});
        } finally {
            helper.close();
        }
        EventBus.getDefault().postSticky(new ExceptionListChangeddEvent());
    }
}
