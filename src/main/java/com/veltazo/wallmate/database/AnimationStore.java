package com.veltazo.wallmate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.veltazo.wallmate.model2.Animation2;

import java.util.ArrayList;

/**
 * Reads and writes animation rows in the items table. Call openWritable or openReadable first,
 * because every query goes through db.
 */
public class AnimationStore {
    public static String TAG = "DataBase";

    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    /**
     * Must only list columns that exist in the items table of both helpers.
     */
    private String[] columns = new String[] { "_id", "aName", "animID", "uid", "userID", "modified", "userType", "shared", "rating"};

    public AnimationStore(Context context){
        this.helper = ItemsDbHelper.getInstance(context);
    }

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

    public void clearAll(){
        db.execSQL("DELETE FROM items");
    }

    /**
     * The helper is a shared singleton, so this closes the database for every store that uses it.
     */
    public void close(){
        helper.close();
    }

    /**
     * Rows are matched by name, so every row with this name is changed.
     */
    public void updateShared(Animation2 s){

        ContentValues value = new ContentValues();
        value.put("shared", s.shared);
        System.out.println("AnimationDBObject shared updated: " + s.fileName + " " + s.shared);
        db.update("items", value, "aName= ? ", new String[] {"" + s.fileName});
    }

    public void update(Animation2 s){

        ContentValues value = new ContentValues();
        value.put("userID", s.userId);
        value.put("modified", s.lastModified);
        value.put("shared", s.shared);
        value.put("rating", s.rating);
        value.put("userType", s.fileLocation);
        value.put("animID", s.animationId);
        value.put("uid", s.uid);
        System.out.println("AnimationDBObject updated: " + s.animationId + " " + s.fileName);
        db.update("items", value, "aName= ? ", new String[] {"" + s.fileName});

    }

    /**
     * Counts rows by loading every row's columns.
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
     * With top true, each row goes to the front, so new rows end up in reverse cursor order ahead
     * of any existing entries.
     */
    public void readAll(ArrayList<Animation2> all, boolean top){
        Cursor cursor = db.query("items",
                columns, null, null, null, null, null);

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
     * Compares names row by row in Java instead of filtering in the query.
     */
    public boolean exists(Animation2 s){
        Cursor cursor = db.query("items",
                columns, null, null, null, null, null);

        cursor.moveToFirst();
        boolean e = false;
        while (!cursor.isAfterLast()) {
            Animation2 item = readItem(cursor);
            if(item.fileName.equals(s.fileName)) {
                e = true;
                break;
            }
            cursor.moveToNext();
        }
        System.out.println("exist: " + e);
        cursor.close();
        return e;
    }

    private Animation2 readItem(Cursor cursor){
        Animation2 item = new Animation2();
        item.fileName =  cursor.getString(cursor.getColumnIndex("aName"));
        item.animationId =  cursor.getString(cursor.getColumnIndex("animID"));
        item.uid =  cursor.getString(cursor.getColumnIndex("uid"));
        item.userId =  cursor.getString(cursor.getColumnIndex("userID"));
        item.lastModified =  cursor.getLong(cursor.getColumnIndex("modified"));
        // Booleans are stored as integers, and any positive value reads back as true.
        item.shared =  cursor.getInt(cursor.getColumnIndex("shared")) > 0;
        item.rating =  cursor.getInt(cursor.getColumnIndex("rating"));
        item.fileLocation =  cursor.getInt(cursor.getColumnIndex("userType"));
        return item;
    }

    /**
     * Deletes every row whose name matches.
     */
    public void delete(Animation2 s){
        System.out.println("AnimationDBObject deleted: " + s.animationId + " " + s.fileName);
        db.delete("items", "aName =? ", new String[] {s.fileName});

    }

    /**
     * Returns the new row id, or -1 if the insert fails, throws, or ending the transaction throws.
     * The transaction is committed only when insert returned a row id.
     */
    public long insert(Animation2 s){
        long l = -1;
        try {
            db.beginTransaction();
            ContentValues item = new ContentValues();
            item.put("animID", s.animationId);
            item.put("uid", s.uid);
            item.put("userID", s.userId);
            item.put("modified", s.lastModified);
            item.put("shared", s.shared);
            item.put("rating", s.rating);
            item.put("userType", s.fileLocation);
            item.put("aName", s.fileName);
            System.out.println("AnimationDBObject inserted: " + s.animationId + " " + s.fileName + " " + s.lastModified + " " + s.shared + " " + s.userType);
            l = db.insert("items", null, item);
            if(l >= 0) db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            l = -1;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e){
                return -1;
            }
        }
        return l;

    }


}
