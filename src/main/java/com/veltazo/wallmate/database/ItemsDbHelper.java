/*
 * Creates and upgrades items.db, which holds one items table whose columns AnimationStore reads by
 * name. getInstance hands out one shared helper built on the application context. An upgrade drops
 * the table and recreates it empty, so raising DATABASE_VERSION erases all saved rows.
 */
package com.veltazo.wallmate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ItemsDbHelper extends SQLiteOpenHelper {

    private static ItemsDbHelper instance;
    private static final String DATABASE_NAME = "items.db";

    /**
     * Raising this makes onUpgrade run on existing installs and wipe the table.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String TABLE = "items";
    public static synchronized ItemsDbHelper getInstance(Context context) {

        // single shared instance, bound to the application context
        if (instance == null) {
            // Keeping the application context avoids holding the caller's own context for as long
            // as the process lives.
            instance = new ItemsDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ItemsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // _id autoincrements and aName has no unique constraint, so inserting one name twice makes
        // two rows that AnimationStore updates and deletes together.
        database.execSQL("create table " + TABLE + "(" +
                "_id integer primary key autoincrement, " +
                "aName text, " +
                "animID text, " +
                "uid text, " +
                "userID text, " +
                "modified integer, " +
                "userType integer, " +
                "shared integer, " +
                "rating integer" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ItemsDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Nothing is migrated; the old rows are gone once the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
