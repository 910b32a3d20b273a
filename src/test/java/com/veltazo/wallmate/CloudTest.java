package com.veltazo.wallmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.veltazo.wallmate.cloud.AuthUtils;
import com.veltazo.wallmate.cloud.ShareLinks;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.editor.WallpaperFragment;
import com.veltazo.wallmate.model2.Animation2;
import device.GLThreadDriver;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser's cloud jobs (sign-in, share, online list, download, backup sync, licence check) from BrowserActivity,
 * against the in-process database, storage and sign-in stand-ins. Those keep their data for the whole run, so each
 * test uses its own account and file names.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    private BrowserActivity activity;
    private GLThreadDriver gl;
    /** AsyncTasks from execute() until their result is posted to the main looper (the app only uses execute()). */
    private final AtomicInteger tasksPending = new AtomicInteger();

    @Before
    public void signedOut() {
        // The sign-in stand-ins keep their account in process, like a device: each test starts signed out.
        Auth.GoogleSignInApi.signOut(null);
        AuthUtils.signOut();
        // Counted from execute() on: the pool's active count misses a task queued behind another or handed over but
        // not yet started, so settle() could end while the reload after sign-in had its next task still to run.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasksPending.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasksPending.decrementAndGet();
                }
            });
        });
    }

    private File saveUserFile(String name) throws Exception {
        File file = new File(context.getFilesDir(), "animations/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("animations/Spiral.0000008.bin")) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    /** Opens the browser as the launcher does; with preview, its scene surface comes up and the first load runs. */
    private void open(boolean preview) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        gl = null;
        if (preview) showPreview();
    }

    private void showPreview() {
        WallpaperFragment scene = (WallpaperFragment) activity.getSupportFragmentManager().findFragmentByTag("scene");
        gl = GLThreadDriver.of(scene).surface(300, 300);
    }

    /** Opens the browser and waits until the local list shows these rows with their thumbnails. */
    private void start(String... titles) {
        open(true);
        waitFor("rows with thumbnails", () -> {
            for (String title : titles) if (!showsBitmap(title)) return false;
            return true;
        });
        settle();
    }

    /** Runs the main looper (and draws frames) until the condition holds; background tasks run on their own threads. */
    private void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (gl != null) gl.frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until no AsyncTask is pending and the main looper is empty, several times in a row. */
    private void settle() {
        int[] quiet = {0};
        waitFor("background tasks done", () -> {
            // Pending first: a task posts its result before it stops counting.
            boolean idle = tasksPending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 10;
        });
    }

    private View row(String title) {
        return BrowserRows.row(activity, title);
    }

    private boolean showsBitmap(String title) {
        return BrowserRows.showsBitmap(activity, title);
    }

    private boolean menuShows(int id) {
        // AppCompat rebuilds the options menu on the next animation frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        MenuItem item = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
        return item != null && item.isVisible();
    }

    private boolean loginShown() {
        Fragment login = activity.getSupportFragmentManager().findFragmentByTag("login");
        return login != null && login.isVisible();
    }

    /** Signs in from the menu: the login screen's Google button, then the account picked on the sign-in screen. */
    private String signIn(String email, String name) {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        waitFor("login screen", this::loginShown);
        activity.findViewById(R.id.login_with_google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("displayName", name));
        waitFor("signed in", () -> AuthUtils.getCurrentUser() != null && menuShows(R.id.action_logout));
        settle();
        return AuthUtils.getCurrentUser().getUid();
    }

    private void signOut() {
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        waitFor("signed out", () -> AuthUtils.getCurrentUser() == null && menuShows(R.id.action_login));
        settle();
    }

    /** The row once the list shows it again: signing in or out reloads the list. */
    private View shownRow(String title) {
        waitFor("row " + title, () -> row(title) != null);
        return row(title);
    }

    private View shareButton(String title) {
        return shownRow(title).findViewById(R.id.button_share);
    }

    /** The share button, then OK in the share dialog. */
    private void share(String title) {
        shareButton(title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.share), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("shared", () -> shareButton(title).isSelected());
        settle();
    }

    /** A value in the cloud database, read as the app reads it. */
    private Object cloud(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        boolean[] read = {false};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        waitFor("database read", () -> read[0]);
        return value.get();
    }

    /** An object in cloud storage, or null. */
    private static byte[] stored(String path) throws Exception {
        try {
            return Tasks.await(ShareLinks.StorageRef.getRoot().child(path).getStream()).getStream().readAllBytes();
        } catch (java.util.concurrent.ExecutionException e) {
            return null;
        }
    }

    private Animation2 storedRow(String fileName) {
        ArrayList<Animation2> rows = new ArrayList<>();
        AnimationStore store = new AnimationStore(context);
        store.openReadable();
        store.readAll(rows);
        store.close();
        for (Animation2 row : rows) if (row.fileName.equals(fileName)) return row;
        return null;
    }

    @Test
    public void signInFromTheMenuOrFromSharingAndSignOut() throws Exception {
        saveUserFile("Solo.0000011.bin");
        start("Solo");
        assertTrue(menuShows(R.id.action_login));
        assertFalse(menuShows(R.id.action_logout));

        // Sharing without a user opens the login screen instead.
        shareButton("Solo").performClick();
        waitFor("login screen", this::loginShown);
        activity.onBackPressed();
        waitFor("login screen closed", () -> !loginShown());

        signIn("solo@example.com", "Solo User");
        assertEquals("Logged in as solo@example.com", ShadowToast.getTextOfLatestToast());
        assertFalse(loginShown());
        assertFalse(menuShows(R.id.action_login));

        signOut();
        assertNull(AuthUtils.getCurrentUser());
        assertFalse(menuShows(R.id.action_logout));
    }

    @Test
    public void shareUploadsFileAndThumbnailAndEntryAndMarksTheItem() throws Exception {
        File file = saveUserFile("Mine.0000042.bin");
        start("Mine");
        String uid = signIn("sharer@example.com", "Sharer");
        share("Mine");

        assertEquals(context.getString(R.string.share_file, "'Mine'"), ShadowToast.getTextOfLatestToast());
        Map<?, ?> entry = (Map<?, ?>) cloud("shares/list/Mine_0000042");
        assertEquals(uid, entry.get("uid"));
        assertEquals("Sharer", entry.get("un"));
        assertEquals(String.valueOf(file.lastModified()), cloud("users/" + uid + "/dates/shares/Mine_0000042/modified"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), stored(uid + "/share/Mine.0000042.bin"));
        assertArrayEquals(Files.readAllBytes(BrowserRows.thumb("Mine.0000042.jpg").toPath()), stored(uid + "/Mine.0000042.jpg"));
        assertTrue(storedRow("Mine.0000042.bin").shared);
    }

    @Test
    public void unshareRemovesEntryAndFilesAndClearsTheFlag() throws Exception {
        saveUserFile("Gone.0000043.bin");
        start("Gone");
        String uid = signIn("unsharer@example.com", "Unsharer");
        share("Gone");

        shareButton("Gone").performClick();
        waitFor("unshared", () -> !shareButton("Gone").isSelected());
        settle();

        assertEquals(context.getString(R.string.un_share_file, "'Gone'"), ShadowToast.getTextOfLatestToast());
        assertNull(cloud("shares/list/Gone_0000043"));
        assertNull(cloud("users/" + uid + "/dates/shares/Gone_0000043"));
        waitFor("stored files deleted", () -> {
            try {
                return stored(uid + "/share/Gone.0000043.bin") == null && stored(uid + "/Gone.0000043.jpg") == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(storedRow("Gone.0000043.bin").shared);
    }

    @Test
    public void onlineTabListsAShareWithItsThumbnailAndATapDownloadsAndAppliesIt() throws Exception {
        File file = saveUserFile("Theirs.0000077.bin");
        start("Theirs");
        String uid = signIn("author@example.com", "Author");
        share("Theirs");
        byte[] shared = Files.readAllBytes(file.toPath());
        long modified = file.lastModified();
        // Signed out, the local copy is removed without unsharing it.
        signOut();
        shownRow("Theirs").findViewById(R.id.button_remove).performClick();
        waitFor("local copy removed", () -> row("Theirs") == null);
        assertFalse(file.exists());

        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        waitFor("online row with thumbnail", () -> showsBitmap("Theirs"));
        assertEquals("Author", ((TextView) row("Theirs").findViewById(R.id.user_name)).getText().toString());

        row("Theirs").performClick();
        waitFor("applied", activity::isFinishing);
        File downloaded = new File(context.getFilesDir(), "onlineanimations/Theirs.0000077.bin");
        assertArrayEquals(shared, Files.readAllBytes(downloaded.toPath()));
        assertEquals(modified, downloaded.lastModified());
        assertEquals("Theirs.0000077.bin", prefs.getString("fileName", null));
        assertEquals(Animation2.LOCATION_SHARED, prefs.getInt("fileLocation", -1));
        assertEquals(uid, storedRow("Theirs.0000077.bin").uid);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void syncBringsABackedUpFileBackAfterTheAppDataIsLost() throws Exception {
        File file = saveUserFile("Kept.0000055.bin");
        start("Kept");
        signIn("keeper@example.com", "Keeper");
        share("Kept");
        long modified = file.lastModified();

        // The file and the app's preferences are lost (the backup list is read from the server only when the last read
        // is over an hour old); the account stays signed in.
        assertTrue(file.delete());
        prefs.edit().clear().commit();
        start("Kept");
        waitFor("file downloaded", file::exists);
        settle();
        assertEquals(modified, file.lastModified());
        shownRow("Kept");
    }

    @Test
    public void aSharedItemStaysMarkedWhenTheBrowserOpensAgainWithinTheHour() throws Exception {
        saveUserFile("Stay.0000044.bin");
        start("Stay");
        signIn("stayer@example.com", "Stayer");
        share("Stay");

        // The next browser reads the user's shares from the server; the one after it, within the hour, from the store.
        prefs.edit().remove("lastTime2").commit();
        start("Stay");
        assertTrue(prefs.getLong("lastTime2", 0) > 0);
        assertTrue(shareButton("Stay").isSelected());
        start("Stay");
        assertTrue(shareButton("Stay").isSelected());
        assertTrue(storedRow("Stay.0000044.bin").shared);
    }

    @Test
    public void aLostBackupIsFetchedAndListedAfterTappingAShareWhoseVersionIsHere() throws Exception {
        File lost = saveUserFile("Lost.0000046.bin");
        saveUserFile("Here.0000047.bin");
        start("Lost", "Here");
        signIn("twice@example.com", "Twice");
        share("Lost");
        share("Here");
        signOut();
        assertTrue(lost.delete());

        // Signed out, the online row of the share whose version is here downloads nothing.
        start("Here");
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(1).select();
        waitFor("online row", () -> row("Here") != null
                && "Twice".equals(((TextView) row("Here").findViewById(R.id.user_name)).getText().toString()));
        row("Here").performClick();
        waitFor("version exists", () -> ShadowToast.showedToast(context.getString(R.string.share_is_exist)));
        settle();
        // Signed in, the local tab reads the backups and brings the lost one back into the list.
        signIn("twice@example.com", "Twice");
        tabs.getTabAt(0).select();
        waitFor("backup downloaded", lost::exists);
        settle();
        assertFalse(activity.isFinishing());
        shownRow("Lost");
    }

    @Test
    public void illegitimateLicenceShowsNotLegitAndStopsLoading() throws Exception {
        // An order id that starts with a digit is not legit (UserDataChecker); the answer is stored for the user.
        prefs.edit().putString("orderId", "1234.5678.9012").commit();
        saveUserFile("Held.0000066.bin");
        // Signed in before the preview is up, the sign-in's load is the first one.
        open(false);
        String uid = signIn("pirate@example.com", "Pirate");

        waitFor("not_legit shown", () -> ShadowToast.showedToast(context.getString(R.string.not_legit)));
        assertEquals(Boolean.FALSE, cloud("users/" + uid + "/legit"));
        assertEquals("1234.5678.9012", cloud("users/" + uid + "/orderId"));
        // Loading stopped before the file scan: the saved file is not listed.
        assertNull(row("Held"));
    }
}
