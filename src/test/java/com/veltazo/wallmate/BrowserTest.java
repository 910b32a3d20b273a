/*
 * Robolectric tests of BrowserActivity's local tab, run from an emptied AnimationStore with
 * storage permission granted. A test may first write a user animation into files/animations, then
 * launch() opens the browser, brings up its preview surface through GLThreadDriver and waits for
 * the named rows. waitFor() is the shared polling loop: it idles the main looper, checks its
 * condition, draws one frame and sleeps. It needs gl, so launch() must run before any other
 * waitFor. Checks read list rows and thumbnails through BrowserRows, store rows through stored(),
 * plus preferences, result codes and started intents.
 */
package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.editor.WallpaperFragment;
import com.veltazo.wallmate.model2.Animation2;
import device.GLThreadDriver;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browser (BrowserActivity, the launcher) on its local tab, its preview scene drawn by the GL-thread stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BrowserActivity activity;
    private GLThreadDriver gl;

    /** A fresh install with storage access granted (the store's helper is a process-wide singleton: empty it). */
    @Before
    public void freshInstall() {
        AnimationStore store = new AnimationStore(context);
        store.openWritable();
        store.clearAll();
        store.close();
        // The list writes thumbnails under external storage (BrowserRows.thumb), so this
        // permission is granted before any launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user's saved animation in files/animations: a copy of the bundled one, or the given bytes. */
    private File saveUserFile(String name, byte[] bytes) throws Exception {
        // Null bytes copy the bundled Spiral file, giving a user file that loads as a valid
        // animation; the list titles Mine.0000042.bin as Mine.
        if (bytes == null) {
            try (InputStream in = context.getAssets().open("animations/Spiral.0000008.bin")) {
                bytes = in.readAllBytes();
            }
        }
        File file = new File(context.getFilesDir(), "animations/" + name);
        // files/animations may not exist yet on a fresh install.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Launches the browser, brings its preview surface up at the scene view's laid-out size, waits for these rows. */
    private void launch(String... titles) {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WallpaperFragment scene = (WallpaperFragment) activity.getSupportFragmentManager().findFragmentByTag("scene");
        // The surface takes the scene view's laid-out size, so it is read only after setup() has
        // laid the activity out. gl is set here because waitFor draws frames through it.
        gl = GLThreadDriver.of(scene).surface(scene.getView().getWidth(), scene.getView().getHeight());
        waitFor("rows " + String.join(", ", titles), () -> {
            // The first missing title makes the whole condition false, so every listed title must
            // show at once.
            for (String title : titles) if (row(title) == null) return false;
            return true;
        });
    }

    /** Runs the main looper and draws frames until the condition holds (AsyncTasks and the image loader use threads). */
    private void waitFor(String what, BooleanSupplier condition) {
        // Up to 1000 rounds, each sleeping 5 ms, so a test fails after at least about 5 seconds
        // without the condition holding.
        for (int i = 0; i < 1000; i++) {
            // Idling first lets results posted by background threads reach the UI before the
            // check. The frame drawn after a failed check advances the preview scene.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            gl.frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private View row(String title) {
        return BrowserRows.row(activity, title);
    }

    private boolean showsThumbnail(String title) {
        return BrowserRows.showsBitmap(activity, title);
    }

    private boolean stored(String fileName) {
        ArrayList<Animation2> rows = new ArrayList<>();
        // Up to 51 attempts: tries 0 to 50. The failure caught when tries is 50 is rethrown.
        for (int tries = 0; ; tries++) {
            AnimationStore store = new AnimationStore(context);
            try {
                store.openReadable();
                store.readAll(rows);
                store.close();
                break;
            } catch (IllegalStateException e) {
                // The app's tasks close the shared database helper when they finish; a read caught by that is read again.
                if (tries == 50) throw e;
                // A read interrupted part way can leave rows behind, and keeping them would
                // duplicate entries on the next attempt.
                rows.clear();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException interrupted) {
                    throw new AssertionError(interrupted);
                }
            }
        }
        // Matches the full file name, extension included.
        for (Animation2 row : rows) if (row.fileName.equals(fileName)) return true;
        return false;
    }

    @Test
    public void listsBundledAndSavedAnimationsWithRenderedThumbnails() throws Exception {
        saveUserFile("Mine.0000042.bin", null);
        launch("Spiral", "Mine");
        waitFor("thumbnails shown", () -> showsThumbnail("Spiral") && showsThumbnail("Mine"));

        // Each thumbnail is named after its .bin file with a .jpg extension. A length above 0
        // shows it was written with content.
        assertTrue(BrowserRows.thumb("Spiral.0000008.jpg").length() > 0);
        assertTrue(BrowserRows.thumb("Mine.0000042.jpg").length() > 0);
        assertTrue(stored("Spiral.0000008.bin") && stored("Mine.0000042.bin"));
    }

    @Test
    public void tapOnARowListedFromTheStoreAppliesItAndClosesWithOk() {
        launch("Spiral");
        // The first browser puts the rows into the store. The second launch then lists them from
        // the store, which is the case under test.
        waitFor("rows stored", () -> stored("Spiral.0000008.bin"));
        launch("Spiral");
        // Cleared first, so the assertion below can only pass if the tap set it.
        AppState.reloadWallpaper = false;
        row("Spiral").performClick();

        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        assertEquals("Spiral.0000008.bin", prefs.getString("fileName", null));
        // The id is the digit run in the file name.
        assertEquals("0000008", prefs.getString("animationID", null));
        // A bundled file has no owner, so no user id is saved.
        assertNull(prefs.getString("userID", null));
        assertEquals(Animation2.LOCATION_BUNDLED, prefs.getInt("fileLocation", -1));
        assertEquals(0, prefs.getLong("modified", -1));
        assertTrue(AppState.reloadWallpaper);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeDeletesFileThumbnailAndRowAndDropsItFromTheList() throws Exception {
        File file = saveUserFile("Mine.0000042.bin", null);
        launch("Spiral", "Mine");
        waitFor("thumbnail written, row stored", () -> BrowserRows.thumb("Mine.0000042.jpg").exists() && stored("Mine.0000042.bin"));
        View remove = row("Mine").findViewById(R.id.button_remove);
        // Tapped twice: the second tap lands while the row is on its way out and does nothing.
        remove.performClick();
        // Two taps check that the removal still completes once.
        remove.performClick();
        // Removal is asynchronous, so the checks below wait until the row has left the list.
        waitFor("row gone", () -> row("Mine") == null);

        assertFalse(file.exists());
        assertFalse(BrowserRows.thumb("Mine.0000042.jpg").exists());
        assertFalse(stored("Mine.0000042.bin"));
        assertNotNull(row("Spiral"));
    }

    @Test
    public void editOpensTheEditorWithFileNameAndLocation() {
        launch("Spiral");
        row("Spiral").findViewById(R.id.button_edit).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Spiral.0000008.bin", started.getStringExtra("fileName"));
        assertEquals(Animation2.LOCATION_BUNDLED, started.getIntExtra("fileLocation", -1));
        // Opening the editor finishes the browser without setting an OK result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editBringsUpTheTutorialUntilItHasBeenSeen() {
        launch("Spiral");
        row("Spiral").findViewById(R.id.button_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();

        // Only create() runs. With fresh preferences, firstTime is unset, so the editor starts the
        // tutorial and finishes itself.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).create().get();
        Intent tutorial = shadowOf(editor).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("Spiral.0000008.bin", tutorial.getStringExtra("fileName"));
        assertTrue(editor.isFinishing());

        // commit() writes synchronously, so the second editor sees the flag.
        activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("firstTime", false).commit();
        editor = Robolectric.buildActivity(EditorActivity.class, edit).create().get();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void fileThatFailsToLoadIsMarkedCorruptedAndRemoved() throws Exception {
        File broken = saveUserFile("Broken.0000002.bin", "not an animation".getBytes());
        launch("Spiral", "Broken");
        // launch already waited for Broken to show, so this waits for its load failure to remove
        // it from the list.
        waitFor("corrupted file dropped from the list", () -> row("Broken") == null);

        // The failed load deletes the file itself, not just its row.
        assertFalse(broken.exists());
        assertFalse(stored("Broken.0000002.bin"));
        assertNotNull(row("Spiral"));
    }
}
