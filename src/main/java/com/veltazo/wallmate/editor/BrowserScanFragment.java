/*
 * Loads and maintains the list of animations shown by the browser activity, and handles sharing,
 * downloading and deleting single items. The private setState switch is the hub: each async task
 * (database scan, backup fetch, file scan, backup download, comparator, share paging) reports
 * through a listener that calls setState with the next state. start(0) runs the full local path of
 * database, backups, files, missing backup downloads and comparison, and any other mode pages
 * through online shares. The steps share the adapter plus the backups, shares and localItems
 * lists, and network calls are wrapped by a static watchdog that sets AuthUtils.offline when the
 * connection stays down.
 */
package com.veltazo.wallmate.editor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.badlogic.gdx.utils.Array;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.BrowserActivity;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.model.AnimationList;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.cloud.AuthUtils;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.download.AnimationScanTask;
import com.veltazo.wallmate.download.DbScanTask;
import com.veltazo.wallmate.download.DownloadManager;
import com.veltazo.wallmate.download.OnlineShareScanner;
import com.veltazo.wallmate.download.ShareTask;
import com.veltazo.wallmate.download.SharesLoader;
import com.veltazo.wallmate.download.SyncTask;
import com.veltazo.wallmate.download.UserDataChecker;
import com.veltazo.wallmate.image.OrphanThumbCleaner;
import com.veltazo.wallmate.image.ThumbSaver;
import com.veltazo.wallmate.model2.Animation2;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every callback reaches the host through getActivity() cast to BrowserActivity, so the host must
 * be that activity.
 */
public class BrowserScanFragment extends Fragment {

    private SharesLoader backupScanTask;//load the user's backups
    private OnlineShareScanner sharesScanTask;//download shares
    private AnimationScanTask scanFilesTask;//scan animations folder for files
    /**
     * Fills the adapter from the local database, then moves the machine to SCAN_DB_END.
     */
    private DbScanTask scanDbTask;
    /**
     * Reconciles localItems with the adapter and reports additions and removals back through
     * SyncListener.
     */
    private SyncTask comparatorTask;
    /**
     * Shared by the backup download and single share downloads; downloadShared replaces it, and
     * its own listener sets it back to null when finished.
     */
    private DownloadManager downloadTask;

    /**
     * Accumulates share pages: scanShares(false) starts a fresh list, and each further page is
     * appended to it.
     */
    private ArrayList<Animation2> shares;
    /**
     * Null means the backups were never fetched, either with no user or after a failed fetch; an
     * empty list means they were fetched and none exist. SCAN_FILES_END relies on this difference.
     */
    private ArrayList<Animation2> backups;
    /**
     * Result of the file scan. scanFiles only rescans when this is null or empty, which is why a
     * successful backup download clears it.
     */
    private ArrayList<Animation2> localItems;

    /**
     * Set by any finished download so that SCAN_FILES_END goes on to the comparison instead of
     * downloading again. scanBackups resets it.
     */
    private boolean backupsDownloaded;

    private AnimationList adapter;

    /**
     * These are constant variables, final with literal initializers, which is what lets setState
     * use them as case labels. Only their distinctness matters.
     */
    private final int stateScanDbStart = 0;
    private final int stateScanDbEnd = 1;
    private final int stateScanBackupStart = 2;
    private final int stateScanBackupEnd = 3;
    private final int stateScanFilesStart = 4;
    private final int stateScanFilesEnd = 5;
    private final int stateCompareStart = 6;
    private final int stateScanSharesEnd = 7;
    private final int stateScanSharesStart = 8;
    private final int stateScanMore = 9;

    /**
     * Offset handed to OnlineShareScanner. Long.MAX_VALUE marks the first page, and only a
     * RESULT_FULL page replaces it with the returned nextOffset.
     */
    private long nextShareOffset = Long.MAX_VALUE;

    /**
     * True while a share page is loading, so loadMoreShares cannot start a second page. Any result
     * and cancelAllRunning clear it.
     */
    private boolean sharesLoading = false;

    private DatabaseReference firebaseRef;
    /**
     * Mode given to start; 0 selects the full local and backup path, and the value is also passed
     * into the database scan, file scan and comparator tasks.
     */
    private int scanMode;
    private boolean pending = false;

    /**
     * Static, so all instances share the same watchdog handler and ping time. startConnectionWatch
     * creates a new Handler on the calling thread's Looper each time.
     */
    private static Handler handler;
    /**
     * Wall-clock milliseconds of the last moment the connection was seen, or of the start of the
     * watch.
     */
    private static long lastPingTime;
    /**
     * Polls every 100 ms. While AuthUtils.connected stays true the ping time keeps moving forward.
     * Once more than 20000 ms pass without a refresh, it sets AuthUtils.offline and stops. For
     * example, if connected turns false at t=0, the first tick after t=20 s gives up, roughly 200
     * ticks later.
     */
    Runnable connectionWatchdog = new Runnable() {
        @Override
        public void run() {
            if (AuthUtils.connected) {
                lastPingTime = new Date().getTime();
            }
            // Time is measured from lastPingTime, which startConnectionWatch also sets. A fresh
            // watch therefore gets the full 20 s even before the connection listener has reported
            // connected.
            if ((new Date().getTime() - lastPingTime) > 20000) {

                // The chain is not re-posted after this, so the watchdog ends here until
                // startConnectionWatch runs again.
                AuthUtils.offline = true;
                stopConnectionWatch();
            } else {
                // Re-posts itself, so the chain keeps running until stopConnectionWatch removes it
                // or the timeout fires.
                handler.postDelayed(connectionWatchdog, 100);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity re-creation, so running tasks, cached lists and the
        // adapter are kept, and onCreate runs only once per instance.
        setRetainInstance(true);
        firebaseRef = FirebaseDatabase.getInstance().getReference();

        // The listener is attached only when a user exists; it is the only place here that sets
        // AuthUtils.connected.
        if (AuthUtils.getCurrentUser() != null) {
            // ".info/connected" is the Realtime Database location that reports whether this client
            // is connected. Nothing here removes this listener.
            firebaseRef.child(".info").child("connected").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot  snapshot) {
                    if (snapshot.getValue(Boolean.class)) {
                        AuthUtils.connected = true;
                    } else {
                        AuthUtils.connected = false;
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    System.err.println("Listener was cancelled");
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing before the adapter has been created.
     */
    public void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Without force, an already loaded list is reused and the network is skipped. FOUND and EMPTY
     * continue to BACKUP_END. FAILED and offlineStatus skip to the file scan with backups unchanged.
     * RESULT_ILLEGITIMATE only shows a toast, so no further state follows.
     */
    public void scanBackups(boolean force) {
        Logger.log("FDPF", "scanUserOnline", backups, force);

        if (backups != null && !force) {
            setState(stateScanBackupEnd);
            return;
        }

        // A forced refetch drops the cached list and marks the adapter unsorted; SCAN_BACKUP_END
        // sets sorted back to true.
        if (force && backups != null) {
            backups.clear();
            adapter.sorted = false;
            ((BrowserActivity) getActivity()).refreshBrowser();
        }
        // Reset so that, once this fetch ends, SCAN_FILES_END downloads any backups that are still
        // missing.
        backupsDownloaded = false;
        backupScanTask = new SharesLoader(getContext());
        backupScanTask.setListener(new SharesLoader.ResultListener() {
            @Override
            public void onResult(int result, ArrayList<Animation2> list) {
                // Each outcome disconnects the database client and stops the watchdog before it
                // picks the next state.
                DatabaseReference.goOffline();
                stopConnectionWatch();
                Logger.log("FDPF", "scanUserOnline onPostExecute", result);
                if (result == SharesLoader.RESULT_FOUND) {
                    // A fresh list is built because populateBackups only appends; its do-while
                    // reads element 0, so a FOUND result must carry at least one item.
                    backups = new ArrayList<>();
                    populateBackups(list);
                    setState(stateScanBackupEnd);
                } else if (result == SharesLoader.RESULT_FAILED) {
                    Toast.makeText(getContext(), getResources().getString(R.string.backup_load_error), Toast.LENGTH_LONG).show();
                    setState(stateScanFilesStart);
                } else if (result == SharesLoader.RESULT_EMPTY){
                    backups = new ArrayList<>();
                    setState(stateScanBackupEnd);
                } else if (result == UserDataChecker.RESULT_ILLEGITIMATE){
                    Toast.makeText(getContext(), getResources().getString(R.string.not_legit), Toast.LENGTH_LONG).show();
                } else if (result == AuthUtils.offlineStatus){
                    Toast.makeText(getContext(), getResources().getString(R.string.cannot_connect), Toast.LENGTH_LONG).show();
                    setState(stateScanFilesStart);
                }
            }
        });
        // Started before execute. Without an active network this sets AuthUtils.offline at once
        // instead of polling.
        startConnectionWatch();
        backupScanTask.execute();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no active default network, which counts as not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnected();
        } else {
            return false;
        }
    }

    public void startConnectionWatch() {
        if (isNetworkConnected()) {
            AuthUtils.offline = false;
            // Setting the ping time first means the synchronous first tick below cannot time out.
            lastPingTime = new Date().getTime();
            handler = new Handler();
            // Runs the first tick on this thread, and that tick posts the next one 100 ms later.
            connectionWatchdog.run();
        } else {
            AuthUtils.offline = true;
        }
    }

    public void stopConnectionWatch() {
        // Does nothing if no watch was ever started.
        if (handler != null) {
            handler.removeCallbacks(connectionWatchdog);
        }
    }

    public void loadMoreShares() {
        // When the stored "endOfRows" flag is true no further pages are requested; otherwise
        // SCAN_MORE continues from nextShareOffset.
        SharedPreferences prefs = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        boolean noMoreRows = prefs.getBoolean("endOfRows", false);
        Logger.log("FDPF", "loadMoreShares", sharesLoading, noMoreRows);
        if (noMoreRows) {
            return;
        }
        if (sharesLoading) {
            return;
        }
        setState(stateScanMore);
    }

    public void scanShares(boolean more) {
        // A first page resets both the accumulated list and the offset back to the start marker.
        if (!more) {
            shares = new ArrayList<>();
            nextShareOffset = Long.MAX_VALUE;
        }
        if (shares != null && !more && shares.size() != 0) {
            setState(stateScanSharesEnd);
            return;
        }

        Logger.log("FDPF", "scanShares");
        // Set before the task starts, so loadMoreShares ignores requests until a result arrives.
        sharesLoading = true;
        sharesScanTask = new OnlineShareScanner(getContext(), nextShareOffset);
        sharesScanTask.setListener(new OnlineShareScanner.ScanListener() {
            @Override
            public void onScanResult(int result, ArrayList<Animation2> list, long nextOffset) {
                Logger.log("FDPF", "scanShares onPostExecute", result);
                stopConnectionWatch();
                DatabaseReference.goOffline();
                ((BrowserActivity) getActivity()).dismissProgressDialog();
                sharesLoading = false;
                if (result == OnlineShareScanner.RESULT_FULL) {
                    // Only a full page advances the offset. A RESULT_FEW page is appended without
                    // moving it, and the endOfRows flag is what stops further paging.
                    nextShareOffset = nextOffset;
                    Logger.log("FDPF", "scanShares onPostExecute", nextShareOffset);
                    // populateShares reads the last element first, so a FULL result must hold at
                    // least one item.
                    populateShares(list);
                    setState(stateScanSharesEnd);
                } else if (result == OnlineShareScanner.RESULT_ERROR) {
                    Toast.makeText(getContext(), getResources().getString(R.string.backup_load_error), Toast.LENGTH_LONG).show();
                } else if (result == OnlineShareScanner.RESULT_EMPTY){

                } else if (result == OnlineShareScanner.RESULT_FEW){
                    // A short page may be empty, and populateShares cannot take an empty list, so
                    // it is skipped here while the adapter is still rebuilt.
                    if (list.size() > 0) {
                        populateShares(list);
                    }
                    setState(stateScanSharesEnd);
                } else if (result == UserDataChecker.RESULT_ILLEGITIMATE){
                    Toast.makeText(getContext(), getResources().getString(R.string.not_legit), Toast.LENGTH_LONG).show();
                } else if (result == AuthUtils.offlineStatus){
                    Toast.makeText(getContext(), getResources().getString(R.string.cannot_connect), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onScanComplete() {
                // The scanner calls this off the UI thread, so the dialog is posted to it;
                // onScanResult dismisses the dialog.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BrowserActivity) getActivity()).showProgressDialog("", "Loading...");
                    }
                });
            }
        });
        startConnectionWatch();
        sharesScanTask.execute();
    }

    private void populateShares(ArrayList<Animation2> list) {
        // Marks entries matching the user's shared backups before they are stored.
        markDownloadedShares(list);

        // Appends in reverse order: a page [a, b, c] is added as c, b, a. An empty list would read
        // index -1, so callers must check the size first.
        int i = list.size() - 1;
        do {
            Animation2 share = list.get(i);
            shares.add(share);
            i--;
        } while (i >= 0);
        Logger.log("FDPF", "populateShares", list.size(), shares.size());
    }

    private void markDownloadedShares(ArrayList<Animation2> list) {
        // Without fetched backups nothing can be matched, so shares stay unmarked.
        if (list == null || backups == null) {
            return;
        }
        for (Animation2 backup : backups) {
            if (backup.shared) {
                for (Animation2 share : list) {
                    // A share counts as downloaded only when both name and lastModified match. For
                    // example a.anim at 100 matches a backup a.anim at 100, but not one at 120.
                    if (share.fileName.equals(backup.fileName) && share.lastModified == backup.lastModified) {
                        share.downloaded = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the adapter from the whole accumulated shares list each time. After pages of 20 and
     * 15 items, the second call clears the adapter and adds all 35.
     */
    private void copySharesToAdapter() {
        if (adapter != null) {
            adapter.clear();
            ((BrowserActivity) getActivity()).refreshBrowser();
        } else {
            adapter = new AnimationList();
        }
        if (shares != null && shares.size() > 0) {
            for (int i = 0; i < shares.size(); i++){
                Animation2 share = shares.get(i);
                if (adapter != null) {
                    adapter.addAnimation(share);
                }
            }
            Logger.log("FDPF", "copySharesToProvider", shares.size(), adapter);
        }
        // Resets the browser view and then refreshes it after the adapter has been refilled.
        refreshActivityList();
        ((BrowserActivity) getActivity()).refreshBrowser();
    }

    private void populateBackups(ArrayList<Animation2> list) {
        markDownloadedShares(list);
        // Appends in original order. Its do-while reads element 0 before any size check, so the
        // list must not be empty.
        int i = 0;
        do {
            Animation2 backup = list.get(i);
            backups.add(backup);
            i++;
        } while (i < list.size());
        Logger.log("populateBackups", list.size(), backups.size());
    }

    /**
     * Aligns each adapter item's shared flag with the backups. Every flag change is written to the
     * database and the row is redrawn.
     */
    private void updateDownloadedBackup() {
        Logger.log("FDPF", "updateDownloadedBackup", backups);
        if (backups != null) {
            Logger.log("updateDownloadedBackup", backups.size());
            for (Animation2 backup : backups) {

                // Requires the adapter to exist, and compares every adapter item with the same
                // fileName against this backup.
                for (int i = 0; i < adapter.getSize(); i++) {
                    Animation2 item = adapter.getAnimation(i);
                    if (item.fileName.equals(backup.fileName)) {
                        Logger.log("updateDownloadedBackup", item.lastModified, backup.lastModified, backup.syncStamp, item.syncStamp);

                        // Same version: a shared backup marks the item shared, and the search for
                        // this backup stops. Backup a.anim at 100 shared plus item a.anim at 100
                        // unshared gives a shared item.
                        if (item.lastModified == backup.lastModified) {
                            if (backup.shared && !item.shared) {
                                item.shared = true;
                                persistItem(item);
                                ((BrowserActivity) getActivity()).notifyItemChanged(i);
                            }
                            break;
                        } else if (backup.shared && item.shared){
                            item.shared = false;
                            persistItem(item);
                            ((BrowserActivity) getActivity()).notifyItemChanged(i);
                        }
                    }
                }
            }
            // With no backups on the server, no local item can be shared, so every flagged item is
            // cleared.
            if (backups.size() == 0) {
                for (int i = 0; i < adapter.getSize(); i++) {
                    Animation2 item = adapter.getAnimation(i);
                    if (item.shared) {
                        item.shared = false;
                        persistItem(item);
                        ((BrowserActivity) getActivity()).notifyItemChanged(i);
                    }
                }
            }
        }
    }

    private void persistItem(Animation2 item) {
        // Each call opens and closes its own store, writing only the shared flag of this item.
        AnimationStore store = new AnimationStore(getContext());
        store.openWritable();
        store.updateShared(item);
        store.close();
    }

    public void scanDb() {
        // Detaches and cancels all earlier tasks first, so their late results cannot push the
        // machine forward over this new scan.
        cancelAllRunning();
        if (adapter == null) {
            adapter = new AnimationList();
        } else {
            // The existing adapter is reused but emptied, and the view is refreshed before the
            // task refills it.
            clearAdapter();
            ((BrowserActivity) getActivity()).refreshBrowser();
        }
        scanDbTask = new DbScanTask(getContext(), adapter, scanMode);
        scanDbTask.setListener(new DbScanTask.ScanListener() {
            @Override
            public void onScanFinished() {
                Logger.log("FDPF", "scanDB.onPostExecute", adapter.getSize(), scanMode);
                setState(stateScanDbEnd);
            }
        });
        scanDbTask.execute();
    }

    public void cancelAllRunning() {
        ((BrowserActivity) getActivity()).dismissProgressDialog();
        Logger.log("FDPF", "cancelAllRunning", comparatorTask);

        sharesLoading = false;

        if (sharesScanTask != null) {
            // The listener is detached before cancelling, so a task that finishes at the same
            // moment cannot call back into setState.
            sharesScanTask.setListener(null);
            // A finished task is only detached; cancel is called only while it is pending or
            // running.
            if (sharesScanTask.getStatus() != AsyncTask.Status.FINISHED) {
                sharesScanTask.cancel(true);
            }
        }
        if (scanDbTask != null) {
            scanDbTask.setListener(null);
            if (scanDbTask.getStatus() != AsyncTask.Status.FINISHED) {
                scanDbTask.cancel(true);
            }
        }
        if (scanFilesTask != null) {
            scanFilesTask.setListener(null);
            if (scanFilesTask.getStatus() != AsyncTask.Status.FINISHED) {
                scanFilesTask.cancel(true);
            }
        }

        if (backupScanTask != null) {
            backupScanTask.setListener(null);
            if (backupScanTask.getStatus() != AsyncTask.Status.FINISHED) {
                backupScanTask.cancel(true);
            }
        }

        if (comparatorTask != null) {
            comparatorTask.setListener(null);
            if (comparatorTask.getStatus() != AsyncTask.Status.FINISHED) {
                comparatorTask.cancel(true);
            }
        }

        // Disconnects the database client only when a user is signed in.
        if (AuthUtils.getCurrentUser() != null) {
            DatabaseReference.goOffline();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("FDPF", "onDestroy");
        super.onDestroy();
        // Stops the watchdog and cancels every task with its listener detached before dropping
        // references, so nothing calls back into this fragment afterwards.
        stopConnectionWatch();
        cancelAllRunning();
        releaseDownloadTask();

        scanDbTask = null;
        scanFilesTask = null;
        backupScanTask = null;
        comparatorTask = null;
        sharesScanTask = null;
        downloadTask = null;

        adapter = null;
        shares = null;
        backups = null;
        localItems = null;
    }

    private void releaseDownloadTask() {
        if (downloadTask != null) {
            // The listener is removed first, so the cancelled download does not report back.
            downloadTask.setListener(null);
            downloadTask.cancelDownload();
        }
    }

    public AnimationList getAdapter() {
        return adapter;
    }

    public void start(int mode) {
        Logger.log("FDPF", "start");
        scanMode = mode;

        // Mode 0 takes the local database path; every other value goes straight to the online
        // share list.
        if (mode == 0) {
            setState(stateScanDbStart);
        } else {
            setState(stateScanSharesStart);
        }
    }

    /**
     * State machine driving the load. Mode 0 runs DB_START, DB_END, BACKUP_START (only with a
     * user), BACKUP_END, FILES_START, the permission check, FILES_END, optionally a backup
     * download, then COMPARE_START. Other modes run SHARES_START, SHARES_END, and SCAN_MORE for
     * later pages. When getActivity() yields null it returns at once, so late callbacks drive no further
     * state.
     */
    private void setState(int state) {
        // A null activity means the fragment is detached, and every state needs the activity, so
        // nothing further runs.
        if (getActivity() == null) {
            return;
        }

        switch (state) {
            case stateScanDbStart:
                Logger.log("FDPF", "setState SCAN_DB_START");
                scanDb();
                break;
            case stateScanDbEnd:
                Logger.log("FDPF", "setState SCAN_DB_END");

                refreshActivityList();
                // With a user, only mode 0 continues to the backups; for other modes the chain
                // ends here.
                if (AuthUtils.getCurrentUser() != null) {
                    if (scanMode == 0) {
                        setState(stateScanBackupStart);
                    }
                } else {
                    // Without a user there are no backups to merge, so the list counts as sorted
                    // and the file scan follows at once.
                    adapter.sorted = true;
                    setState(stateScanFilesStart);
                }
                break;
            case stateScanBackupStart:
                Logger.log("FDPF", "setState SCAN_BACKUP_START");
                scanBackups(false);
                break;
            case stateScanBackupEnd:
                Logger.log("FDPF", "setState SCAN_BACKUP_END");
                // Marks the adapter sorted before syncing shared flags with the backups.
                adapter.sorted = true;
                updateDownloadedBackup();
                ((BrowserActivity) getActivity()).refreshBrowser();
                setState(stateScanFilesStart);
                break;
            case stateScanFilesStart:
                Logger.log("FDPF", "setState SCAN_FILES_START");
                requestStoragePermission();
                break;
            case stateScanFilesEnd:
                Logger.log("FDPF", "setState SCAN_FILES_END");
                // Goes straight to the comparison when a download already ran, when backups are
                // null or empty, or for any mode other than 0; otherwise missing backups are
                // downloaded first.
                if (backupsDownloaded || backups == null || backups.size() == 0 || scanMode != 0) {
                    setState(stateCompareStart);
                } else {
                    downloadBackedUp();
                }
                break;
            case stateCompareStart:
                Logger.log("FDPF", "setState COMPARE_START");
                runComparator();
                break;
            case stateScanSharesEnd:
                Logger.log("FDPF", "setState SCAN_SHARES_END");

                copySharesToAdapter();
                break;
            case stateScanSharesStart:
                Logger.log("FDPF", "setState SCAN_SHARES_START");
                // The list is emptied before the first page so that old entries do not show while
                // loading.
                clearAdapter();
                ((BrowserActivity) getActivity()).refreshBrowser();
                scanShares(false);
                break;
            case stateScanMore:
                Logger.log("FDPF", "setState SCAN_MORE");
                scanShares(true);
                break;
        }
    }

    private void refreshActivityList() {
        ((BrowserActivity) getActivity()).resetBrowser();
    }

    private void scanFiles() {
        if (localItems == null || localItems.size() == 0) {
            // The second argument is true only when the database scan left the adapter empty.
            scanFilesTask = new AnimationScanTask(getContext(), adapter.getSize() <= 0, scanMode);
            scanFilesTask.setListener(new AnimationScanTask.ScanResultListener() {
                @Override
                public void onScanned(ArrayList<Animation2> list) {
                    localItems = list;
                    setState(stateScanFilesEnd);
                }
            });
            scanFilesTask.execute();
        } else {
            ((BrowserActivity) getActivity()).refreshBrowser();
            setState(stateScanFilesEnd);
        }
    }

    /**
     * Queues every backup that has no local TYPE_ANIMATION item with the same fileName. All queued
     * items share one DownloadManager created with lastModTime 0. On success localItems is cleared
     * so the rescan picks up the new files. NOT_FOUND refetches the backups, while an error or
     * offlineStatus compares with whatever is local.
     */
    private void downloadBackedUp() {
        Logger.log("FDPF", "downloadBackedUp");
        if (backups != null) {
            for (Animation2 backup : backups) {
                boolean found = false;
                // localItems is not null here because SCAN_FILES_END is only reached after a file
                // scan or with the cached list.
                for (Animation2 local : localItems) {
                    if (local.fileLocation == Animation2.TYPE_ANIMATION && backup.fileName.equals(local.fileName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Created once and reused for every missing backup, so all of them download
                    // together in one run.
                    if (downloadTask == null) {
                        downloadTask = new DownloadManager(getContext(), 0);
                        downloadTask.setListener(new DownloadManager.DownloadListener() {
                            @Override
                            public void onDownloadFinished(int status) {
                                Logger.log("onPostExecute", status);
                                stopConnectionWatch();
                                ((BrowserActivity) getActivity()).dismissProgressDialog();
                                backupsDownloaded = true;
                                if (status == DownloadManager.STATE_ERROR) {
                                    Logger.log("Starting rescan", scanFilesTask.getStatus() == AsyncTask.Status.FINISHED);
                                    setState(stateCompareStart);
                                } else if (status == DownloadManager.STATE_NOT_FOUND) {
                                    Logger.log("Starting rescan", scanFilesTask.getStatus() == AsyncTask.Status.FINISHED);
                                    // The server no longer has a listed backup, so the list is
                                    // fetched again; that resets backupsDownloaded and, after the
                                    // next file scan, leads to another download pass.
                                    scanBackups(true);
                                } else if (status == AuthUtils.offlineStatus){
                                    Toast.makeText(getContext(), getResources().getString(R.string.cannot_connect), Toast.LENGTH_LONG).show();
                                    setState(stateCompareStart);
                                } else {
                                    // Success forces a rescan. Since backupsDownloaded is now
                                    // true, the following SCAN_FILES_END goes on to the
                                    // comparison. For example, backups a and b with only a local
                                    // queue b, then rescan, then compare.
                                    localItems.clear();
                                    setState(stateScanFilesStart);
                                }
                            }

                        });
                    }
                    downloadTask.addItem(backup);

                    ((BrowserActivity) getActivity()).showProgressDialog("Backup", "Loading from server...");
                }
            }
        }
        // Nothing was queued when every backup already exists locally, so the comparison follows
        // directly.
        if (downloadTask == null || downloadTask.pendingCount() == 0) {
            setState(stateCompareStart);
            return;
        }

        // The watchdog starts after the download, and its status reaches the listener above.
        downloadTask.startDownload();
        startConnectionWatch();
    }

    /**
     * Picks the lastModTime handed to DownloadManager: the local item's lastModified when
     * localItems has the same fileName, otherwise 0. Before any file scan it looks in the
     * onlineanimations folder instead.
     */
    public void downloadAnimation(Animation2 animation) {
        if (localItems != null) {
            boolean found = false;
            for (Animation2 local : localItems) {
                if (local.fileName.equals(animation.fileName)) {
                    found = true;
                    downloadShared(animation, local.lastModified);
                    break;
                }
            }
            if (!found) {
                downloadShared(animation, 0);
            }
        } else {
            File dir = new File(getContext().getFilesDir().getPath() + "/onlineanimations");
            // Null when the folder is missing, which findInFiles treats as not found.
            File[] files = dir.listFiles();
            boolean found = findInFiles(animation, files);
            if (!found) {
                downloadShared(animation, 0);
            }
        }
    }

    /**
     * Starts the download itself on the first name match, using the file's modification time, and
     * returns true. Null or unmatched files give false with nothing started.
     */
    public boolean findInFiles(Animation2 animation, File[] files) {
        boolean found = false;
        if (files != null) {
            for (int k = 0; k < files.length; k++) {
                File file = files[k];
                if (file.getName().equals(animation.fileName)) {
                    found = true;
                    Logger.log(" FOUND IN FILES ");
                    // Wrapping in a Date and reading getTime back returns the same millisecond
                    // value.
                    downloadShared(animation, new Date(file.lastModified()).getTime());
                    break;
                }
            }
        }
        return found;
    }

    public void downloadShared(Animation2 animation, long lastModTime) {
        Logger.log("FDPF", "downloadShared");
        // Each call replaces the shared manager, so only the newest download keeps its reference.
        downloadTask = new DownloadManager(getContext(), lastModTime);
        downloadTask.setListener(new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadFinished(int status) {
                Logger.log("onPostExecute", status);
                stopConnectionWatch();
                ((BrowserActivity) getActivity()).dismissProgressDialog();
                backupsDownloaded = true;
                // This manager is done; a backup download must not reuse it with this listener.
                downloadTask = null;
                if (status == DownloadManager.STATE_ERROR) {
                    Toast.makeText(getContext(), getResources().getString(R.string.backup_load_error), Toast.LENGTH_LONG).show();
                    Logger.log("Error downloadShared");
                } else if (status == DownloadManager.STATE_SKIPPED) {
                    Toast.makeText(getContext(), getResources().getString(R.string.share_is_users), Toast.LENGTH_LONG).show();
                } else if (status == AuthUtils.offlineStatus){
                    Toast.makeText(getContext(), getResources().getString(R.string.cannot_connect), Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATE_VERSION_EXISTS){
                    Toast.makeText(getContext(), getResources().getString(R.string.share_is_exist), Toast.LENGTH_LONG).show();
                } else {
                    if (getActivity() != null) {
                        ((BrowserActivity) getActivity()).applySharedAnimation(animation);
                    }
                }
            }
        });
        downloadTask.addItem(animation);

        ((BrowserActivity) getActivity()).showProgressDialog(FileNames.getHeadSegment(animation), "Loading from server...");
        downloadTask.startDownload();
        startConnectionWatch();
    }

    private void runComparator() {
        Logger.log("FDPF", "runDataComparatorTask", scanMode);
        // The comparator gets the scanned files, the adapter it may change, and the mode.
        comparatorTask = new SyncTask(getContext(), localItems, adapter, scanMode);
        comparatorTask.setListener(new SyncTask.SyncListener() {
            @Override
            public void onFinished() {
                try {
                    if (getContext() != null) {
                        // Deletes items the comparator marked, then launches a thumbnail clean-up
                        // that receives the current localItems list.
                        removeMarkedItems();
                        OrphanThumbCleaner cleaner = new OrphanThumbCleaner(getContext(), localItems);
                        cleaner.execute();
                    }

                    // Only mode 0 with a user has fetched backups, so only then are shared flags
                    // resynced after the comparison.
                    if (AuthUtils.getCurrentUser() != null && scanMode == 0) {
                        updateDownloadedBackup();
                    }
                } catch (Exception e) {
                    //errors are ignored here
                }
            }

            @Override
            public void onItemRemoved(int position) {
                // Re-sorts the adapter and redraws the list on the UI thread.
                adapter.sortByPriority();
                ((BrowserActivity) getActivity()).notifySort();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BrowserActivity) getActivity()).notifySort();
                        }
                    });
                }
            }

            @Override
            public void onRemovedBatch(Array<Integer> positionArray) {
                // Removes from the highest collected position down so earlier positions stay
                // valid; positions [2, 5] remove 5, then 2.
                for (int i = positionArray.size-1; i>= 0; i--) {

                    adapter.removeAnimation(positionArray.get(i));
                    int position = positionArray.get(i);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BrowserActivity) getActivity()).notifySort();
                            }
                        });
                    }
                }
            }

            @Override
            public void onItemAdded(Animation2 animation, int position) {
                // Inserts at the position the comparator chose, then posts a redraw to the UI
                // thread.
                adapter.insertAnimation(position, animation);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BrowserActivity) getActivity()).notifySort();
                        }
                    });
                }
            }
        });
        comparatorTask.execute();
    }

    private void requestStoragePermission() {
        // From API 23 storage access is a runtime permission; older versions grant it at install,
        // so the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission
                    (Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is due, an own dialog explains the need first; its accept
                // button sends the request. Cancel sends nothing, so the load stops at this step.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(getString(R.string.storage_access), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.log("clck");
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, storagePermissionRequest);
                        }
                    });
                } else {
                    // The answer arrives in onRequestPermissionsResult under
                    // storagePermissionRequest.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            storagePermissionRequest);
                }
            }
            else {
                scanFiles();
            }
        } else {
            scanFiles();
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton(getString(R.string.accept), onClickListener)
                .setNegativeButton(getString(R.string.cancel), null).create();

        // Button colors are set on show because the dialog's buttons are not available before it
        // is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // Context.getColor exists from API 23; older versions use the Resources variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getColor(R.color.accent));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getColor(R.color.accent));
                } else {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.accent));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.accent));
                }
            }
        });

        dialog.show();
    }

    /**
     * Request code matched in onRequestPermissionsResult; being a constant lets it serve as a case
     * label.
     */
    private final int storagePermissionRequest = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequest: {
                // An empty result array, as from an interrupted request, counts as denial. Denial
                // shows a toast and the load sequence does not get past the file scan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanFiles();
                } else {

                    Toast.makeText(getContext(), "WRITE_EXTERNAL_STORAGE " + getResources().getString(R.string.permission_denied),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onScreenshotTaken(int[] pixels, final Animation2 animation) {
        Logger.log("onScreenShotTaken", animation.thumbStamp);
        ThumbSaver saver = new ThumbSaver(getContext(), pixels, animation);
        // Captured before the async save, so the callback evicts the path of the thumbnail that
        // was just saved.
        final String thumbName = animation.thumbName;
        saver.setListener(new ThumbSaver.ThumbSaveListener() {
            @Override
            public void onThumbSaved(String animationId) {
                if (getActivity() != null) {
                    try {
                        // The item may have moved or been removed while saving; -1 means it is
                        // gone and nothing is updated.
                        int position = adapter.indexOfAnimationId(animationId);
                        if (position != -1) {
                            adapter.getAnimation(position).thumbStamp = animation.thumbStamp;

                            String folderName = Environment.getExternalStorageDirectory().toString() + "/"
                                    + getContext().getResources().getString(R.string.app_name) + "/" + ".thumbs/";
                            File f = new File(folderName + thumbName);

                            // Evicts both the memory and the disk cache entry for the file URI so
                            // that the next redraw loads the new thumbnail.
                            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + f.getPath(), ImageLoader.getInstance().getMemoryCache());
                            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + f.getPath(), ImageLoader.getInstance().getDiskCache());
                            ((BrowserActivity) getActivity()).notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        //errors are ignored here
                    }
                }
            }
        });
        saver.execute();
    }

    private void removeMarkedItems() {
        // Collects positions in ascending order while deleting files and records, then removes the
        // rows in a separate pass.
        Array<Integer> indices = new Array<>();
        for (int i = 0; i < adapter.getSize(); i++) {
            if (adapter.getAnimation(i).markedForDelete) {
                indices.add(Integer.valueOf(i));
                // Also removes matching entries from localItems, so the later comparator and
                // thumbnail clean-up no longer see the file.
                removeAnimation(adapter.getAnimation(i));
            }
        }
        //remove from the end so the collected positions stay valid
        for (int i = indices.size - 1; i >= 0; i--) {
            int position = indices.get(i);
            adapter.removeAnimation(position);
            ((BrowserActivity) getActivity()).notifyItemRemoved(position);
        }
    }

    public void markForDelete(Animation2 animation) {
        if (localItems != null) {
            for (Animation2 local : localItems) {
                if (local.fileName.equals(animation.fileName)) {
                    local.markedForDelete = true;
                }
            }
        }
        // The adapter is searched by fileName through indexOfAnimationId.
        int position = adapter.indexOfAnimationId(animation.fileName);
        if (position != -1) {
            adapter.getAnimation(position).markedForDelete = true;
        }
        // Deletion is immediate: the marked item, and any item marked earlier, is removed from
        // disk, database and adapter here.
        removeMarkedItems();
    }

    /**
     * Deletes the thumbnail, then the file under onlineanimations for TYPE_DOWNLOADED or under
     * animations otherwise, then the database record. Finally it drops matching entries from
     * localItems.
     */
    public void removeAnimation(Animation2 animation) {
        String folderName = Environment.getExternalStorageDirectory().toString() + "/"
                + getContext().getResources().getString(R.string.app_name) + "/" + ".thumbs/";
        File thumb = new File(folderName + animation.thumbName);
        // A missing thumbnail is ignored; delete just returns false.
        thumb.delete();

        File file = null;
        if (animation.fileLocation == Animation2.TYPE_DOWNLOADED) {
            file = new File(getContext().getFilesDir().getPath() + "/onlineanimations/" + animation.fileName);
        } else {
            file = new File(getContext().getFilesDir().getPath() + "/animations/" + animation.fileName);
        }

        Logger.log(this, "removeAnimation", file.getPath());

        file.delete();
        deleteItemRecord(animation);

        if (localItems != null) {
            // Iterates backwards so a removal does not shift the next index; matches at 1 and 3
            // are removed as 3, then 1.
            for (int i = localItems.size() - 1; i >= 0; i--) {
                if (localItems.get(i).fileName.equals(animation.fileName)) {
                    localItems.remove(i);
                }
            }
        }
    }

    public void share(Animation2 animation) {
        shareAnimation(animation, false, false);
    }

    public void unshare(Animation2 animation) {
        shareAnimation(animation, true, false);
    }
    public void adminDelete(Animation2 animation) {
        Logger.log("adminDelete", animation.uid);
        shareAnimation(animation, true, true);
    }

    /**
     * unshare true uses ACTION_UNSHARE_OFFLINE, otherwise ACTION_CHECK_MODIFIED.
     * adminDelete overrides either with action 4. Without a current user nothing happens.
     */
    private void shareAnimation(final Animation2 animation, boolean unshare, boolean adminDelete) {

        if (AuthUtils.getCurrentUser() != null) {
            // Any load still running is cancelled with its listener detached, and this method does
            // not restart it.
            cancelAllRunning();

            Logger.log("FDPF", "shareAnimation", animation.thumbStamp, animation.fileName, backups);
            int action = (unshare ? ShareTask.ACTION_UNSHARE_OFFLINE : ShareTask.ACTION_CHECK_MODIFIED);
            if (adminDelete) {
                action = 4;
            }
            ShareTask task = new ShareTask(getContext(), animation, action);

            // Captured before the task runs, so the callback uses these values even if the item
            // changes.
            final String fileName = animation.fileName;
            final String name = FileNames.getHeadSegment(animation);

            task.setListener(new ShareTask.ShareListener() {
                @Override
                public void onShareResult(int result) {
                    Logger.log("shareAnimation onPostExecute", result);

                    stopConnectionWatch();
                    if (getActivity() != null) {
                        // Stays empty for results not listed below, yet the toast is still shown.
                        String msg = "";
                        if (result == ShareTask.STATUS_SAVED) {
                            String q = "'" + name + "'";
                            msg = String.format(getResources().getString(R.string.share_file), q);
                            // Both a new upload and an unchanged one leave the item marked shared.
                            updateItemShare(fileName, true);
                        } else if (result == ShareTask.STATUS_UNCHANGED) {
                            String q = "'" + name + "'";
                            msg = String.format(getResources().getString(R.string.shared_already), q);
                            updateItemShare(fileName, true);
                        } else if (result == ShareTask.STATUS_UPLOAD_FAILED) {
                            msg = getResources().getString(R.string.share_error);
                        } else if (result == ShareTask.STATUS_REMOVED){
                            String q = "'" + name + "'";

                            msg = String.format(getResources().getString(R.string.un_share_file), q);
                            updateItemShare(fileName, false);
                        } else if (result == ShareTask.STATUS_FAILED) {
                            msg = getResources().getString(R.string.share_error);
                        } else if (result == AuthUtils.offlineStatus){
                            msg = getResources().getString(R.string.cannot_connect);
                        }

                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        ((BrowserActivity) getActivity()).dismissProgressDialog();
                    }
                }
            });
            startConnectionWatch();
            task.execute();

            // The progress dialog opens after execute and is dismissed in the listener only while
            // attached.
            if (unshare) {
                ((BrowserActivity) getActivity()).showProgressDialog("Share", "Removing...");
            } else {
                ((BrowserActivity) getActivity()).showProgressDialog("Share", "Uploading...");
            }
        }
    }

    /**
     * Updates and persists the adapter item's flag, then empties the cached shares. Unsharing
     * drops the first backup with that fileName. Sharing copies the item into the first matching
     * backup, or adds the item to backups if none matches. backups not fetched yet stays null.
     */
    private void updateItemShare(String fileName, boolean shared) {
        int pos = adapter.indexOfAnimationId(fileName);
        Logger.log("FDPF", "updateItemShare", pos);
        Animation2 item = null;
        if (pos != -1) {
            item = adapter.getAnimation(pos);
        }
        if (item != null) {
            item.shared = shared;
            persistItem(item);
            if (getActivity() != null) {
                ((BrowserActivity) getActivity()).notifyItemChanged(pos);
            }
        }
        if (shares != null) {
            // Emptied so that the share list is reloaded rather than shown with a stale flag.
            shares.clear();
        }
        if (backups == null) {
            return;
        }

        if(!shared) {
            for (Animation2 backup : backups) {
                if (backup.fileName.equals(fileName)){
                    // Removing inside the for-each is followed by break at once, so the iterator
                    // is not advanced afterwards and no concurrent modification error occurs.
                    backups.remove(backup);
                    break;
                }
            }
        } else {
            if (item != null) {
                boolean updated = false;
                for (Animation2 backup : backups) {
                    if (backup.fileName.equals(item.fileName)) {
                        backup.copyFrom(item);
                        updated = true;
                        break;
                    }
                }
                if (!updated) {
                    // The adapter item itself is added, so backups and the adapter then hold the
                    // same instance.
                    backups.add(item);
                }
            }
        }
    }

    private void deleteItemRecord(Animation2 animation) {
        // Opens its own store for one deletion and closes it again.
        AnimationStore store = new AnimationStore(getContext());
        store.openWritable();
        store.delete(animation);
        store.close();
    }
}
