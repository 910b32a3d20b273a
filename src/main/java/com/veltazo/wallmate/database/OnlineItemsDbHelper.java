/*
 * Keeps the same items schema as the local helper but in online_items.db, so AnimationStore can
 * hold online entries apart from local ones. getInstance hands out one shared helper built on the
 * application context. Creation is logged as a warning, and an upgrade drops the table and
 * recreates it empty.
 */
package com.veltazo.wallmate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OnlineItemsDbHelper extends SQLiteOpenHelper {

    private static OnlineItemsDbHelper instance;

    private static final String DATABASE_NAME = "online_items.db";

    /**
     * Raising this makes onUpgrade run on existing installs and erase every stored row.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String TABLE = "items";

    public static synchronized OnlineItemsDbHelper getInstance(Context context) {

        // single shared instance, bound to the application context
        if (instance == null) {
            // The application context lets the helper outlive whatever component first asked for
            // it.
            instance = new OnlineItemsDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private OnlineItemsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.w(OnlineItemsDbHelper.class.getName(),
                "Database created: " + DATABASE_NAME);
        // Columns must stay the same as in ItemsDbHelper, because AnimationStore reads both
        // databases with a single list of column names.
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
        Log.w(OnlineItemsDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every row is lost here, since the table is dropped and rebuilt with no copying of data.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
