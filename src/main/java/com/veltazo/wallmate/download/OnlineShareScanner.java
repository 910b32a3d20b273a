/*
 * Loads one page of shared animations and hands it to a ScanListener, either from the local
 * AnimationStore cache or from the "shares/list" node of the realtime database. doInBackground
 * starts a forced UserDataChecker check, and its OK reply runs onUserChecked, which picks the
 * cache or a server query. The Firebase callbacks then fill items and set result. The background
 * thread only sleeps until result leaves -1, the user goes offline or the task is cancelled, and
 * then onPostExecute reports result, items and startPriority. startPriority is both the paging
 * cursor passed in and the cursor handed back for the next page.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.analytics.Analytics;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.cloud.AuthUtils;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class OnlineShareScanner extends AsyncTask<Void, Void, Void>{

    /**
     * Codes passed to onScanResult. RESULT_FEW means the server page held fewer than PAGE_SIZE
     * children, so no older rows remain. A non-OK code from UserDataChecker or
     * AuthUtils.offlineStatus can also be reported.
     */
    public static int RESULT_EMPTY = 0;
    public static int RESULT_FULL = 1;
    public static int RESULT_ERROR = 2;
    public static int RESULT_FEW = 3;
    /**
     * Maximum children per server page, and also the threshold below which a page counts as the
     * last one.
     */
    private static int PAGE_SIZE = 50;

    public static int MODE_FULL = 0;
    public static int MODE_PARTIAL = 1;

    /**
     * -1 means still running; the poll in doInBackground ends as soon as any callback stores a
     * code here.
     */
    private int result = -1;
    private final Context context;
    /**
     * Paging cursor. Long.MAX_VALUE asks for the newest page; after a load it holds the lowest
     * priority read, so the next page ends just below it.
     */
    private long startPriority;
    private final DatabaseReference database;
    private ScanListener listener;
    private ArrayList<Animation2> items;

    private UserDataChecker checker;
    private Query query;
    private ChildEventListener childListener;

    public interface ScanListener {
        void onScanResult(int result, ArrayList<Animation2> items, long priority);
        void onScanComplete();
    }

    /**
     * The checker listener is wired here so that the check started in doInBackground continues
     * into onUserChecked on whatever thread delivers the result.
     */
    public OnlineShareScanner(Context context, long startPriority) {
        this.context = context;
        this.startPriority = startPriority;
        database = FirebaseDatabase.getInstance().getReference();

        checker = new UserDataChecker(context);
        checker.setListener(new UserDataChecker.CheckListener() {
            @Override
            public void onCheckResult(int res) {
                if(res == UserDataChecker.RESULT_OK){
                    onUserChecked();
                } else {
                    // Any other code ends the poll and is reported as the scan result without
                    // loading anything.
                    result = res;
                }
            }
        });
    }

    public void setListener(ScanListener listener){
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        items = new ArrayList<>();

        // With force set to true, checkUserData answers RESULT_OK synchronously through the
        // listener above, so onUserChecked and the server query start on this background thread.
        checker.checkUserData(true);
        // poll until one of the callbacks sets a result
        while(result == -1) {
            // Going offline replaces a pending result with the shared offline status.
            if(AuthUtils.offline){
                result = AuthUtils.offlineStatus;
                break;
            } else if (!isCancelled()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log("removing listener", this);

                break;
            }
        }
        // Detaches the child listener so that late onChildAdded calls stop appending to items
        // after the loop has ended.
        if(query != null && childListener != null)
            query.removeEventListener(childListener);
        // goOffline is static, so this disconnects the default database connection for every user
        // of it in the app.
        DatabaseReference.goOffline();

        return null;

    }

    private void onUserChecked() {
        // dirty records that the local cache was just wiped, which forces a server query even for
        // the first page.
        boolean dirty = false;
        if(isLoadDue()){
            dirty = true;
            resetLocalShares();
        }
        Logger.log("=-=-=-", startPriority, Long.MAX_VALUE);
        // Only the first page (startPriority still Long.MAX_VALUE) is served from the cache, and
        // only when no reload was due; later pages always go to the server. In the cache case
        // result is set synchronously once scanDatabase has filled items.
        if(!dirty && startPriority == Long.MAX_VALUE){
            scanDatabase();
            result = RESULT_FULL;
        } else {
            // onScanComplete is called before the query is sent, not when it finishes; the final
            // outcome still arrives through onScanResult.
            if(listener != null)
                listener.onScanComplete();
            queryServer();
        }
    }

    /**
     * True when the cache is empty or the last server fill is older than the window. Example: with
     * AppState.failed false the window is 5 * 60 * 60000 = 18,000,000 ms (five hours); with it
     * true, 3,600,000 ms. Math.abs makes a stored time far in the future count as stale too.
     */
    private boolean isLoadDue(){
        int rows = countRows();
        Logger.log("isLoadTime", rows);
        if(rows < 1){
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // lastTime is written by fillDatabase; a missing key reads as 0, which falls far outside
        // either window.
        long ut = prefs.getLong("lastTime", 0);
        long now = new Date().getTime();
        long h = AppState.failed ? 1 : 5;
        long th = h * 60 * 60000;
        Logger.log("delta is", rows, Math.abs(now - ut), th);
        return (Math.abs(now - ut) > th );
    }

    public int countRows(){
        AnimationStore store = new AnimationStore(context, true);
        store.openReadable();
        int i = store.count();
        store.close();
        return i;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        if(query != null && childListener != null)
            query.removeEventListener(childListener);
        if(listener != null) {
            listener.onScanResult(this.result, items, startPriority);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Builds one page query: children of shares/list ordered by priority, ending at startPriority
     * - 1 and limited to the last PAGE_SIZE. Example: startPriority 1000 asks for up to 50
     * children with priority at most 999, taking the 50 highest. A child listener collects the
     * rows, and a single-value listener on the same query decides the result once the page is
     * complete.
     */
    public void queryServer(){
        if(context == null) return;
        DatabaseReference.goOnline();
        query = database.child("shares").child("list")
                .orderByPriority().endAt(startPriority - 1).limitToLast(PAGE_SIZE);
        Logger.log("scanServer from online", startPriority);
        childListener = new ChildEventListener() {
            // Children arrive in ascending priority, so the first one delivered has the page's
            // lowest priority and becomes the next cursor.
            boolean first = true;
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {

                // A cancelled task detaches the listener and drops the row.
                if(isCancelled()){
                    query.removeEventListener(childListener);
                    return;
                }
                Animation2 item = new Animation2();
                // un and uid are the fields that ShareTask.uploadAnimation writes for each share;
                // the snapshot key is turned into the local file name.
                item.userId = dataSnapshot.child("un").getValue(String.class);
                item.fileName = FileNames.toBinName(dataSnapshot.getKey());
                item.uid = dataSnapshot.child("uid").getValue(String.class);
                item.fileLocation = Animation2.LOCATION_ONLINE;

                item.thumbName = FileNames.stripExtension(item.fileName) + ".jpg";
                item.category = Animation2.CATEGORY_DEFAULT;

                // Priorities come back as Double; the server timestamp written by ShareTask
                // becomes lastModified as a long.
                item.lastModified = new Double((double)dataSnapshot.getPriority()).longValue();

                items.add(item);
                if(first) {
                    startPriority = item.lastModified;
                    first = false;
                    Logger.log("startPriority", startPriority);
                }

            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String prevChildKey) {}
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String prevChildKey) {}
            @Override
            public void onCancelled(DatabaseError databaseError) {
                DatabaseReference.goOffline();
                result = RESULT_ERROR;
                FlurryAgent.onError("Firebase backup error list", databaseError.getMessage(), "UserOnlineScanner");

                Bundle bundle = new Bundle();
                bundle.putString("message", databaseError.getMessage());
                Analytics.logEvent(context, "firebase_backup_error_list", bundle);
            }

        };
        query.addChildEventListener(childListener);

        // A query's value event fires after its child_added events, so items holds the whole page
        // when onDataChange runs and the child listener can be detached there.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                query.removeEventListener(childListener);
                if(dataSnapshot.getValue() != null) {
                    DatabaseReference.goOffline();
                    fillDatabase();
                    // Example: a page of 37 children gives RESULT_FEW and marks endOfRows. Exactly
                    // 50 gives RESULT_FULL even when nothing older exists.
                    if (items.size() < PAGE_SIZE) {
                        markEndOfRows();
                        result =  RESULT_FEW;
                    } else {
                        result = RESULT_FULL;
                    }
                } else {
                    // A null snapshot means there are no children below the cursor, so the end is
                    // marked and RESULT_EMPTY is reported.
                    markEndOfRows();
                    DatabaseReference.goOffline();
                    result = RESULT_EMPTY;
                }
                Logger.log("result", result);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
                FlurryAgent.onError("Firebase backup error countChildren", databaseError.getMessage(), "UserOnlineScanner");

                Bundle bundle = new Bundle();
                bundle.putString("message", databaseError.getMessage());
                Analytics.logEvent(context, "firebase_backup_error_count_children_scanner", bundle);

                DatabaseReference.goOffline();
                result = RESULT_ERROR;
            }
        });

    }

    /**
     * Sets endOfRows in the Preferences file; resetLocalShares clears it whenever the cache is
     * rebuilt.
     */
    private void markEndOfRows() {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("endOfRows", true);
        editor.apply();
    }

    /**
     * Clears endOfRows first and then deletes every cached row, so a full reload starts from an
     * empty table.
     */
    private void resetLocalShares() {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("endOfRows", false);
        editor.apply();

        AnimationStore store = new AnimationStore(context, true);
        store.openWritable();
        store.clearAll();
        store.close();
    }

    /**
     * Items arrive lowest priority first, so the loop inserts them from the highest priority down.
     * lastTime is stamped only after the inserts, which restarts the window in isLoadDue. A
     * cancelled task skips the whole step and leaves lastTime unchanged.
     */
    private void fillDatabase(){
        Logger.log("---------fillDB start");
        if(context != null && !isCancelled()) {
            AnimationStore store = new AnimationStore(context, true);
            store.openWritable();
            for(int i = items.size()-1; i >= 0; i--){
                Logger.log("--------- insert", items.get(i).fileName);
                store.insert(items.get(i));
            }
            store.close();

            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastTime", new Date().getTime());
            editor.apply();
        }
        Logger.log("---------fillDB end");
    }

    /**
     * Reads all cached rows into items and sets the fields the store does not supply.
     * startPriority comes from the first row as read, before sorting.
     */
    private void scanDatabase() {
        Logger.log("scanDB online");
        if(context == null || isCancelled()) return;
        AnimationStore store = new AnimationStore(context, true);
        store.openReadable();

        store.readAll(items, true);

        store.close();

        int i = 0;
        for(Animation2 item : items){
            item.thumbName = FileNames.stripExtension(item.fileName) + ".jpg";
            item.fileLocation = Animation2.LOCATION_ONLINE;
            if(i == 0){
                startPriority = item.lastModified;
            }
            i++;
        }
        Logger.log("start sort");
        sortByPriority();
        Logger.log("end sort");

    }
    /**
     * Sorts items ascending by lastModified. Comparing with < and > avoids the overflow that
     * casting a long difference to int could cause. Example: 300, 100, 200 become 100, 200, 300;
     * equal values return 0 and keep their order because Collections.sort is stable.
     */
    private void sortByPriority(){
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTimestamps((Animation2) o1, (Animation2) o2);
            }

            public int compareTimestamps(Animation2 o1, Animation2 o2){
                int result = 0;

                if(o1.lastModified < o2.lastModified){
                    result = -1;
                } else if(o1.lastModified > o2.lastModified) {
                    result = 1;
                }
                return result;
            }

        });

    }

}
