package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Undo and redo from the menu, manual mode with the handles on the scene, the square preview, and leaving with work pending. */
@RunWith(RobolectricTestRunner.class)
public class EditorUndoTest {
    private final EditorHarness editor = new EditorHarness();

    /** The item of the options menu as the activity shows it. */
    private MenuItem item(int id) {
        Menu menu = new RoboMenu(editor.activity);
        assertTrue(editor.activity.onCreateOptionsMenu(menu));
        assertTrue(editor.activity.onPrepareOptionsMenu(menu));
        return menu.findItem(id);
    }

    private boolean enabled(int id) {
        return item(id).isEnabled();
    }

    /** Picks an enabled item of the options menu. */
    private void menu(int id) {
        MenuItem item = item(id);
        assertTrue(item.isEnabled());
        assertTrue(editor.activity.onOptionsItemSelected(item));
        editor.settle();
    }

    private SpriteFrame frame() {
        return (SpriteFrame) ((Shape) editor.scene().getItemAt(0)).getFrames().get(0);
    }

    @Test
    public void undoAndRedoAValueChange() {
        assertFalse(enabled(R.id.action_undo));
        editor.addShape(EditorShapesTest.CIRCLE);
        editor.click(R.id.button_scale_plus);
        assertEquals(1.1f, frame().scaleXY.x, 1e-4f);
        assertTrue(enabled(R.id.action_undo));
        assertFalse(enabled(R.id.action_redo));

        menu(R.id.action_undo);
        assertEquals(1f, frame().scaleXY.x, 1e-4f);
        // The selection comes back with the state.
        assertEquals(0, editor.scene().indexOfSelected());
        assertTrue(enabled(R.id.action_redo));

        menu(R.id.action_redo);
        assertEquals(1.1f, frame().scaleXY.x, 1e-4f);
    }

    @Test
    public void undoBringsBackWhatTheChipsChanged() {
        editor.addShape(EditorShapesTest.CIRCLE);
        editor.addShape(EditorShapesTest.TRIANGLE);
        EditorShapesTest.chip(editor, R.id.transform_shape, EditorShapesTest.REMOVE);
        assertEquals(1, editor.scene().countItems());

        menu(R.id.action_undo);
        assertEquals(2, editor.scene().countItems());
        assertEquals(3, editor.scene().getItemAt(0).getType());

        menu(R.id.action_undo);
        assertEquals(1, editor.scene().countItems());
        assertEquals(0, editor.scene().getItemAt(0).getType());
    }

    @Test
    public void manualModeMovesTheShapeWithItsHandleAndShowsTheValues() throws InterruptedException {
        editor.addShape(EditorShapesTest.CIRCLE);
        menu(R.id.action_manual);
        // The shape stays selected, its panel gives way to the handles, the scene takes touches.
        Shape circle = (Shape) editor.scene().getSelected();
        assertSame(circle, editor.scene().getItemAt(0));
        assertEquals(View.GONE, editor.activity.findViewById(R.id.sv).getVisibility());
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.button_zoom).getVisibility());

        // The centre handle, held and dragged to the right: the shape follows and its position is shown.
        editor.touch(MotionEvent.ACTION_DOWN, 0.02f, 0.02f);
        editor.hold();
        editor.touch(MotionEvent.ACTION_MOVE, 0.3f, 0.02f);
        assertEquals("x:\ny:", ((TextView) editor.activity.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.fl_tip).getVisibility());
        editor.touch(MotionEvent.ACTION_UP, 0.3f, 0.02f);
        assertEquals(0.28f, frame().position.x, 0.01f);
        assertEquals(0f, frame().position.y, 0.01f);
        assertSame(circle, editor.scene().getSelected());
        // The menu, built again as the drag changed what undo can do, still marks manual mode.
        assertTrue(item(R.id.action_manual).isChecked());

        // The drag is one undo step.
        menu(R.id.action_undo);
        assertEquals(0f, frame().position.x, 1e-4f);
    }

    @Test
    public void whatTheEditorLeftPendingEndsQuietlyOnceItsViewsAreGone() throws Exception {
        // A custom shape's icon saved (its result posted), undo flags posted by the GL thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor.activity.onShapeIconCaptured(new int[16], "pending");
        Thread glThread = new Thread(() -> editor.sceneFragment().setUndoState(true, false));
        glThread.start();
        glThread.join();

        // Leaving the editor destroys the views; then the looper runs what was posted.
        editor.gl.whileDrawing(() -> editor.controller.pause().stop().destroy());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void squareButtonTogglesTheSquarePreview() {
        View scene = editor.activity.findViewById(R.id.scene), container = (View) scene.getParent();
        assertTrue(container.getWidth() > 0 && container.getHeight() > 0);
        // The flag outlives the activity: two clicks show both states and leave it as found.
        boolean initial = AppState.squareScene;
        for (int i = 0; i < 2; i++) {
            editor.click(R.id.button_zoom);
            assertEquals(i == 0 ? !initial : initial, AppState.squareScene);
            assertEquals(!AppState.squareScene, editor.activity.findViewById(R.id.button_zoom).isSelected());
            int width = container.getWidth() - scene.getPaddingLeft() - scene.getPaddingRight();
            int height = container.getHeight() - scene.getPaddingTop() - scene.getPaddingBottom();
            if (AppState.squareScene) {
                assertEquals(Math.min(container.getWidth(), container.getHeight()), width);
                assertEquals(width, height);
            } else {
                assertEquals(container.getWidth(), width);
                assertEquals(container.getHeight(), height);
            }
        }
    }
}
