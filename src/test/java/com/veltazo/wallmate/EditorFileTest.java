/*
 * Runs the editor's options menu through a RoboMenu, answers the storage permission request
 * through the shadow activity, and fills in the name dialog. After that it waits for the save
 * thread to write animations/<name>.<key>.bin under the app's files directory. Save asks for
 * permission first and then for a name; once the permission is granted and the animation has a
 * name, the later steps are skipped, so the order of calls within a test matters. The last test
 * reopens the written file in a second harness and compares shapes, frames and timeline lists with
 * copies taken before saving.
 */
package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.timeline.Shape;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's menu: New, and Save / Save As, which ask for storage access and a name and write animations/<name>.<key>.bin. */
@RunWith(RobolectricTestRunner.class)
public class EditorFileTest {
    /**
     * The only permission the save path asks for; answerStorageRequest checks that this is the one
     * requested.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Its files directory holds the animations folder the editor writes into.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final EditorHarness editor = new EditorHarness();

    /** The item of the editor's options menu. */
    private void menu(int id) {
        // A fresh menu on each call; both calls must return true, which shows the menu was built
        // and the item handled.
        Menu menu = new RoboMenu(editor.activity);
        assertTrue(editor.activity.onCreateOptionsMenu(menu));
        assertTrue(editor.activity.onOptionsItemSelected(menu.findItem(id)));
        editor.settle();
    }

    /** The user's answer to the storage request the editor made. */
    private void answerStorageRequest(boolean allow) {
        // The shadow records the last request the activity made, whose code must go back
        // unchanged.
        ShadowActivity.PermissionsRequest request = shadowOf(editor.activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Granted on the application before the result is delivered, so a check the editor makes
        // in the callback already sees it.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        editor.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        editor.settle();
    }

    /** Types the name into the name dialog and taps OK. */
    private void enterName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.settle();
    }

    /** The file the editor writes for name, once its save thread has written it. */
    private File saved(String name) throws InterruptedException {
        // For example, the name "Waves" with key k gives animations/Waves.k.bin; the key comes
        // from the live animation.
        File file = new File(context.getFilesDir(), "animations/" + name + "." + editor.activity.getAnimation().animationKey + ".bin");
        // Polls up to 100 times at 50 ms, five seconds in all, because the save runs on its own
        // thread.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(50);
        assertTrue(file.getPath(), file.exists());
        return file;
    }

    private static String[] list(File dir) {
        String[] names = dir.list();
        // File.list returns null when the folder does not exist yet, which counts here as no
        // files.
        return names == null ? new String[0] : names;
    }

    @Test
    public void newStartsAnEmptyAnimation() {
        editor.addShape(1);
        editor.click(R.id.button_plus);
        String key = editor.activity.getAnimation().animationKey;

        // Even after a shape and a second keyframe, New gives an empty scene, one keyframe and a
        // new key.
        menu(R.id.action_new);
        assertEquals(0, editor.scene().countItems());
        assertEquals(1, editor.timeline().segmentCount);
        assertNotEquals(key, editor.activity.getAnimation().animationKey);
    }

    @Test
    public void saveAsksForStorageAccessThenANameAndWritesTheFile() throws Exception {
        editor.addShape(1);
        File animations = new File(context.getFilesDir(), "animations");

        menu(R.id.action_save);
        answerStorageRequest(false);
        // A denial only shows a toast built from the permission's short name, and nothing is
        // written.
        assertEquals("WRITE_EXTERNAL_STORAGE " + context.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(animations).length);

        menu(R.id.action_save);
        answerStorageRequest(true);
        // An empty name is refused with a toast, and again no file appears.
        enterName("");
        assertEquals(context.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(animations).length);

        // The permission is granted by now, so Save goes straight to the name dialog with no new
        // request.
        menu(R.id.action_save);
        enterName("Waves");
        File file = saved("Waves");
        // Deleted, so the next existence check proves Save As wrote it again.
        assertTrue(file.delete());

        // Once saved, the animation keeps its name: Save As writes the same file without asking.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        menu(R.id.action_save_as);
        // The latest dialog is still the old one, so Save As opened no name dialog.
        assertSame(nameDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(file, saved("Waves"));
        // The same name and key give the same path, so only one file exists.
        assertEquals(1, list(animations).length);
    }

    @Test
    public void savedFileOpensAgainWithTheSameShapesColoursAndKeyframes() throws Exception {
        editor.addShape(1);
        editor.click(R.id.button_color);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_color)).setText("3366CC");
        editor.click(ShadowDialog.getLatestDialog().findViewById(R.id.accept));
        // Three keyframes follow, and the x nudge and tween type 3 go to the third keyframe, the
        // one selected after the last plus.
        editor.addShape(9);
        editor.click(R.id.button_plus);
        editor.click(R.id.button_plus);
        View panel = editor.activity.findViewById(R.id.transform_shape);
        editor.click(panel.findViewById(R.id.button_position_x_plus));
        ((Spinner) panel.findViewById(R.id.spinner_tween_type)).setSelection(3);
        editor.settle();
        // Marks the second keyframe as passed over, so its flag should come back false.
        assertTrue(EditorHarness.row((RecyclerView) editor.activity.findViewById(R.id.recycler_view_timeline), 1).findViewById(R.id.button).performLongClick());
        editor.settle();

        // Granted in advance, so Save skips the request and opens the name dialog directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        menu(R.id.action_save);
        enterName("Round");
        File file = saved("Round");

        List<Integer> types = new ArrayList<>();
        List<List<SpriteFrame>> frames = new ArrayList<>();
        for (int i = 0; i < editor.scene().countItems(); i++) {
            Shape shape = (Shape) editor.scene().getItemAt(i);
            types.add(shape.getType());
            List<SpriteFrame> copies = new ArrayList<>();
            // Copies keep the expected frames fixed whatever happens to the live scene later.
            for (Object frame : shape.getFrames()) copies.add(((SpriteFrame) frame).copy());
            frames.add(copies);
        }
        assertEquals(2, types.size());
        List<Float> durations = new ArrayList<>(editor.timeline().durations);
        List<Boolean> flags = new ArrayList<>(editor.timeline().flags);

        // Opened as the browser's long press on its row opens it.
        EditorHarness reopened = new EditorHarness(file.getName(), Animation2.LOCATION_USER);
        assertEquals(types.size(), reopened.scene().countItems());
        for (int i = 0; i < types.size(); i++) {
            Shape shape = (Shape) reopened.scene().getItemAt(i);
            assertEquals(types.get(i), (Integer) shape.getType());
            assertEquals(3, shape.getFrames().size());
            for (int k = 0; k < 3; k++) assertTrue(frames.get(i).get(k).sameAs((SpriteFrame) shape.getFrames().get(k)));
        }
        assertEquals(durations, reopened.timeline().durations);
        assertEquals(flags, reopened.timeline().flags);
        // Index 1 is false, so a passed-over flag survives the round trip and the list comparison
        // is not trivially all true.
        assertFalse(flags.get(1));
        boolean recoloured = false, moved = false, tweened = false;
        for (List<SpriteFrame> shape : frames) {
            // libGDX Color.toString gives lowercase rrggbbaa hex; each check passes if any shape
            // shows the change, so the order of shapes in the scene does not matter.
            recoloured |= shape.get(0).tint.toString().startsWith("3366cc");
            moved |= shape.get(2).position.x != shape.get(1).position.x;
            tweened |= shape.get(2).getInterval().tweenType == 3;
        }
        assertTrue(recoloured && moved && tweened);
    }
}
