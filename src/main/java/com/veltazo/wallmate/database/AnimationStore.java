/*
 * Reads and writes rows of the items table that describe animations, turning each row into an
 * Animation2 and back. The constructor picks either the local or the online database helper, both
 * single shared instances. openWritable or openReadable must be called before any query, since
 * every query method uses the db field they set. Rows are matched by aName, which holds the
 * animation's fileName.
 */
package com.veltazo.wallmate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.veltazo.wallmate.model2.Animation2;

import java.util.ArrayList;

public class AnimationStore {
    public static String TAG = "DataBase";

    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    /**
     * These names match the table built by both helpers; readItem looks columns up by name, so
     * their order here does not matter.
     */
    private String[] columns = new String[] { "_id", "aName", "animID", "uid", "userID", "modified", "userType", "shared", "rating"};

    public AnimationStore(Context context){
        this.helper = ItemsDbHelper.getInstance(context);
    }

    /**
     * true selects online_items.db and false selects items.db, the same file the one-argument
     * constructor uses.
     */
    public AnimationStore(Context context, boolean isOnline){
        if(isOnline) {
            this.helper = OnlineItemsDbHelper.getInstance(context);
        }else{
            this.helper = ItemsDbHelper.getInstance(context);
        }
    }

    public void openWritable(){
        this.db = helper.getWritableDatabase();
    }

    public void openReadable(){
        this.db = helper.getReadableDatabase();
    }

    /**
     * Deletes every row but keeps the table; needs openWritable first.
     */
    public void clearAll(){
        db.execSQL("DELETE FROM items");
    }

    /**
     * The helper is a shared singleton, so this closes the database for every other store using it
     * as well.
     */
    public void close(){
        helper.close();
    }

    /**
     * Changes only the shared column of each row whose aName equals fileName; a null fileName
     * becomes the string "null" through the concatenation.
     */
    public void updateShared(Animation2 animation){

        ContentValues value = new ContentValues();
        value.put("shared", animation.shared);
        System.out.println("AnimationDBObject shared updated: " + animation.fileName + " " + animation.shared);
        db.update("items", value, "aName= ? ", new String[] {"" + animation.fileName});
    }

    /**
     * Overwrites every column except _id and aName on the matching rows, with fileLocation going
     * into userType; no row is added when none matches.
     */
    public void update(Animation2 animation){

        ContentValues value = new ContentValues();
        value.put("userID", animation.userId);
        value.put("modified", animation.lastModified);
        value.put("shared", animation.shared);
        value.put("rating", animation.rating);
        value.put("userType", animation.fileLocation);
        value.put("animID", animation.animationId);
        value.put("uid", animation.uid);
        System.out.println("AnimationDBObject updated: " + animation.animationId + " " + animation.fileName);
        db.update("items", value, "aName= ? ", new String[] {"" + animation.fileName});

    }

    /**
     * Counts by querying all rows into a cursor and reading its size.
     */
    public int count(){
        Cursor cursor = db.query("items",
                columns, null, null, null, null, null);
        int count  = cursor.getCount();
        cursor.close();
        return count;
    }

    public void readAll(ArrayList<Animation2> all){
        readAll(all, false);
    }

    /**
     * With top true each row is put at the front, so the new rows end up in reverse query order
     * ahead of what the list already held.
     */
    public void readAll(ArrayList<Animation2> all, boolean top){
        Cursor cursor = db.query("items",
                columns, null, null, null, null, null);

        // On an empty table the cursor is already after the last row, so the loop does not run.
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            Animation2 item = readItem(cursor);
            if(top) {
                all.add(0, item);
            }else{
                all.add(item);
            }
            cursor.moveToNext();
            i++;
        }
        System.out.println("Total Records: " + all.size());
        cursor.close();
    }

    /**
     * Loads every row and compares fileName in Java instead of filtering in the query.
     */
    public boolean exists(Animation2 animation){
        Cursor cursor = db.query("items",
                columns, null, null, null, null, null);

        cursor.moveToFirst();
        boolean found = false;
        while (!cursor.isAfterLast()) {
            Animation2 item = readItem(cursor);
            if(item.fileName.equals(animation.fileName)) {
                found = true;
                break;
            }
            cursor.moveToNext();
        }
        System.out.println("exist: " + found);
        cursor.close();
        return found;
    }

    /**
     * Builds a new Animation2 from the current row; shared is true for any stored value above 0,
     * and the userType column fills fileLocation.
     */
    private Animation2 readItem(Cursor cursor){
        Animation2 item = new Animation2();
        item.fileName =  cursor.getString(cursor.getColumnIndex("aName"));
        item.animationId =  cursor.getString(cursor.getColumnIndex("animID"));
        item.uid =  cursor.getString(cursor.getColumnIndex("uid"));
        item.userId =  cursor.getString(cursor.getColumnIndex("userID"));
        item.lastModified =  cursor.getLong(cursor.getColumnIndex("modified"));
        item.shared =  cursor.getInt(cursor.getColumnIndex("shared")) > 0;
        item.rating =  cursor.getInt(cursor.getColumnIndex("rating"));
        item.fileLocation =  cursor.getInt(cursor.getColumnIndex("userType"));
        return item;
    }

    /**
     * Removes every row whose aName equals fileName, duplicates included.
     */
    public void delete(Animation2 animation){
        System.out.println("AnimationDBObject deleted: " + animation.animationId + " " + animation.fileName);
        db.delete("items", "aName =? ", new String[] {animation.fileName});

    }

    /**
     * Returns the new row id, or -1 when the insert fails, throws, or the transaction cannot be
     * ended.
     */
    public long insert(Animation2 animation){
        long id = -1;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("animID", animation.animationId);
            values.put("uid", animation.uid);
            values.put("userID", animation.userId);
            values.put("modified", animation.lastModified);
            values.put("shared", animation.shared);
            values.put("rating", animation.rating);
            values.put("userType", animation.fileLocation);
            values.put("aName", animation.fileName);
            System.out.println("AnimationDBObject inserted: " + animation.animationId + " " + animation.fileName + " " + animation.lastModified + " " + animation.shared + " " + animation.userType);
            id = db.insert("items", null, values);
            // The transaction is marked successful only for a non-negative id, so otherwise
            // endTransaction rolls it back.
            if(id >= 0) db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            id = -1;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e){
                // A return in finally replaces any id already computed.
                return -1;
            }
        }
        return id;

    }


}
