/*
 * Tests act on the editor's views the way a user would, through the shape picker dialog, the layer
 * list and the chip rows of the shape and group panels. They check the SceneEditor's item order,
 * where index 0 is the top, as well as the selection, type codes, group counts and the toasts
 * shown at the limits. Picker positions differ from the shape types they create: circle at 1 gives
 * type 0, triangle at 2 gives type 3, square at 3 gives type 4, and star at 9 gives type 13.
 * Groups show up in the item list as a header followed by their shapes.
 */
package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Gdx;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.veltazo.wallmate.adapter.LayersAdapter;
import com.veltazo.wallmate.model2.EditorBase.EditorItem;
import com.veltazo.wallmate.timeline.SceneEditor;
import com.veltazo.wallmate.timeline.Shape;
import com.veltazo.wallmate.timeline.Timeline;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shapes and groups in the editor: the shape picker, the layer list and the chips of the shape and group panels. */
@RunWith(RobolectricTestRunner.class)
public class EditorShapesTest {
    // Picker positions (ShapeList) and chip positions (ShapeEditorPanel, TweenEditorPanel).
    static final int CIRCLE = 1, TRIANGLE = 2, SQUARE = 3, STAR = 9;
    /**
     * Chip positions count from 0 within each panel's own list, so REMOVE and GROUP_REMOVE are
     * both 0 yet press different buttons.
     */
    static final int REMOVE = 0, DUPLICATE = 2, GROUP = 3;
    static final int GROUP_REMOVE = 0, COLLAPSE = 2, GROUP_DUPLICATE = 4, UNGROUP = 5;

    private final EditorHarness editor = new EditorHarness();

    static void chip(EditorHarness editor, int panel, int position) {
        // Both panels hold a recycler_view, so the lookup starts from the panel to pick the right
        // one.
        RecyclerView chips = (RecyclerView) editor.activity.findViewById(panel).findViewById(R.id.recycler_view);
        editor.click(EditorHarness.row(chips, position).findViewById(R.id.button));
    }

    private View layerRow(int position) {
        return EditorHarness.row((RecyclerView) editor.activity.findViewById(R.id.recycler_view_layers), position);
    }

    private SceneEditor scene() {
        return editor.scene();
    }

    @Test
    public void pickedShapeIsAddedSelectedAndListed() {
        editor.addShape(TRIANGLE);
        assertEquals(1, scene().countItems());
        Shape triangle = (Shape) scene().getItemAt(0);
        // Picker position 2 yields type 3, which shows that position and type are separate
        // numberings.
        assertEquals(3, triangle.getType());
        assertSame(triangle, scene().getSelected());
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.transform_shape).getVisibility());
        assertEquals(1, ((RecyclerView) editor.activity.findViewById(R.id.recycler_view_layers)).getAdapter().getItemCount());

        // A new shape goes above the selected one.
        editor.addShape(STAR);
        // The star goes to index 0 and pushes the triangle, which was selected, down to index 1.
        assertEquals(13, scene().getItemAt(0).getType());
        assertSame(triangle, scene().getItemAt(1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pickerOnAPhoneShowsEveryShapeAndAddsThePickedOnes() {
        for (int position : new int[] {CIRCLE, STAR, SQUARE}) {
            // The picker is reopened from the first row of the add list for every pick.
            editor.click(EditorHarness.row((RecyclerView) editor.activity.findViewById(R.id.recycler_view_add), 0).findViewById(R.id.container));
            // The grid as the dialog's window lays it out: all 15 entries inside it.
            RecyclerView grid = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_add);
            // All 15 cells exist as children at the same time, so none needs scrolling into view.
            assertEquals(15, grid.getChildCount());
            for (int i = 0; i < 15; i++) {
                View cell = grid.getChildAt(i);
                assertTrue(cell.getLeft() >= 0 && cell.getTop() >= 0 && cell.getRight() <= grid.getWidth() && cell.getBottom() <= grid.getHeight());
            }
            // A cell is reached by adapter position, which is the same numbering as CIRCLE, STAR
            // and SQUARE.
            editor.click(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container));
        }
        // Each new shape goes above the selected one: square, star, circle.
        assertEquals(4, scene().getItemAt(0).getType());
        // Picked in the order circle, star, square, each new shape lands above the one before it,
        // so the types read 4, 13, 0 from the top.
        assertEquals(13, scene().getItemAt(1).getType());
        assertEquals(0, scene().getItemAt(2).getType());
    }

    @Test
    public void layerRowTapSelectsAndTapsAgainDeselect() {
        editor.addShape(CIRCLE);
        editor.addShape(TRIANGLE);
        // The triangle was added later and sits on top, so the circle is at index 1.
        EditorItem circle = scene().getItemAt(1);

        editor.click(layerRow(1).findViewById(R.id.container));
        assertSame(circle, scene().getSelected());
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.transform_shape).getVisibility());

        // Tapping the row of the item that is already selected clears the selection and hides the
        // shape panel.
        editor.click(layerRow(1).findViewById(R.id.container));
        assertNull(scene().getSelected());
        assertEquals(View.GONE, editor.activity.findViewById(R.id.transform_shape).getVisibility());
    }

    @Test
    public void tapOnTheSceneSelectsTheShapeUnderTheFinger() {
        editor.addShape(CIRCLE);
        EditorItem circle = scene().getItemAt(0);

        // Away from the shape: the selection goes.
        editor.touch(MotionEvent.ACTION_DOWN, 0.9f, 1.5f);
        // The point (0.9, 1.5) lies off the circle, so releasing there selects nothing.
        editor.touch(MotionEvent.ACTION_UP, 0.9f, 1.5f);
        assertNull(scene().getSelected());

        editor.touch(MotionEvent.ACTION_DOWN, 0.1f, 0.05f);
        // Releasing at (0.1, 0.05), on the circle, selects it.
        editor.touch(MotionEvent.ACTION_UP, 0.1f, 0.05f);
        assertSame(circle, scene().getSelected());
    }

    @Test
    public void tapOnTheEmptySceneDeselectsAfterAHeldDrag() throws InterruptedException {
        // Held for 0.3 s, then dragged: the view pans.
        editor.touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // The finger is held before the move, which turns the drag into a pan rather than a tap.
        editor.hold();
        editor.touch(MotionEvent.ACTION_MOVE, 0.9f, 0.5f);
        editor.touch(MotionEvent.ACTION_UP, 0.9f, 0.5f);
        // The new shape's panel switches the scene's own input off; a tap still reaches the pick.
        editor.addShape(CIRCLE);
        // This runs after the pan and while the shape panel is showing, and the tap still clears
        // the selection.
        editor.touch(MotionEvent.ACTION_DOWN, 0.9f, 1.5f);
        editor.touch(MotionEvent.ACTION_UP, 0.9f, 1.5f);
        assertNull(scene().getSelected());
    }

    @Test
    public void dragInTheLayerListReordersAndSelects() {
        editor.addShape(CIRCLE);
        editor.addShape(TRIANGLE);
        EditorItem triangle = scene().getItemAt(0);

        // The drag-and-drop manager drops the top row on the second: it tells the layers adapter.
        RecyclerView layers = (RecyclerView) editor.activity.findViewById(R.id.recycler_view_layers);
        // The adapter's move callback is called straight away, standing in for a finished drag
        // from row 0 to row 1.
        WrapperAdapterUtils.findWrappedAdapter(layers.getAdapter(), LayersAdapter.class).onMoveItem(0, 1);
        editor.settle();
        // The circle, type 0, is now on top, and the moved triangle stays selected.
        assertEquals(0, scene().getItemAt(0).getType());
        assertSame(triangle, scene().getItemAt(1));
        assertSame(triangle, scene().getSelected());
    }

    @Test
    public void duplicateCopiesTheShapeAndRemoveTakesItAway() {
        editor.addShape(STAR);
        Shape star = (Shape) scene().getItemAt(0);

        // The copy is added and becomes the selection, while its first keyframe equals the star's.
        chip(editor, R.id.transform_shape, DUPLICATE);
        assertEquals(2, scene().countItems());
        Shape copy = (Shape) scene().getSelected();
        assertNotSame(star, copy);
        assertEquals(13, copy.getType());
        assertTrue(copy.getFrames().get(0).sameAs(star.getFrames().get(0)));

        chip(editor, R.id.transform_shape, REMOVE);
        assertEquals(1, scene().countItems());
        assertSame(star, scene().getItemAt(0));
        // Removing the selected copy leaves the original star in place with nothing selected.
        assertNull(scene().getSelected());
    }

    @Test
    public void maskBoxMasksTheShapeAndMarksItsRow() {
        editor.addShape(CIRCLE);
        editor.click(R.id.cb_mask);
        assertTrue(((Shape) scene().getItemAt(0)).isMasked());
        // The masked shape's layer row shows its mask background.
        assertEquals(View.VISIBLE, layerRow(0).findViewById(R.id.mask_bg).getVisibility());

        editor.click(R.id.cb_mask);
        assertFalse(((Shape) scene().getItemAt(0)).isMasked());
    }

    /** Adds count shapes straight on the GL thread, each in its own group, as the picker does. */
    private void fill(int count) {
        Gdx.app.postRunnable(() -> {
            // Each addShape(0) call here makes a group of its own, so count calls give count
            // groups.
            for (int i = 0; i < count; i++) scene().addShape(0);
        });
        // Settling is needed because the shapes are added only when the GL thread runs the posted
        // block.
        editor.settle();
    }

    @Test
    public void objectLimitRefusesAnotherShape() {
        // With 95 groups in the scene, a picked shape is refused and the object_limit toast is
        // shown.
        fill(95);
        editor.addShape(CIRCLE);
        assertEquals(95, scene().getGroupCount());
        assertEquals(editor.activity.getString(R.string.object_limit), ShadowToast.getTextOfLatestToast());

        // The toast is cleared so that the next assertion sees a toast from the duplicate attempt,
        // not the one left over from the add.
        ShadowToast.reset();
        chip(editor, R.id.transform_shape, DUPLICATE);
        assertEquals(95, scene().getGroupCount());
        assertEquals(editor.activity.getString(R.string.object_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupLimitRefusesAnotherShapeInTheGroup() {
        editor.addShape(CIRCLE);
        chip(editor, R.id.transform_shape, GROUP);
        Gdx.app.postRunnable(() -> {
            // The original shape plus 94 copies gives the group 95 nodes.
            for (int i = 0; i < 94; i++) scene().duplicateSelectedShape();
        });
        editor.settle();
        Timeline group = scene().groupOf(scene().getSelected());
        assertEquals(95, group.getNodes().size());

        chip(editor, R.id.transform_shape, DUPLICATE);
        // A 96th node is refused, this time with the group_limit toast.
        assertEquals(95, group.getNodes().size());
        assertEquals(editor.activity.getString(R.string.group_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupChipMakesAGroupThatUngroupSplits() {
        editor.addShape(CIRCLE);
        Shape circle = (Shape) scene().getSelected();
        chip(editor, R.id.transform_shape, GROUP);
        Timeline group = scene().groupOf(circle);
        // A group made with the chip is looped, and its header row comes before its shape.
        assertTrue(group.isLooped());
        assertSame(group, scene().getItemAt(0));
        assertSame(circle, scene().getItemAt(1));

        chip(editor, R.id.transform_shape, DUPLICATE);
        // Duplicating a shape that sits in a group puts the copy in the same group.
        assertEquals(2, group.getNodes().size());

        editor.click(layerRow(0).findViewById(R.id.container));
        // Tapping the header row selects the Timeline itself and brings up the group panel.
        assertSame(group, scene().getSelected());
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.transform_group).getVisibility());
        // Ungrouping splits the two shapes into two groups, neither of them looped.
        chip(editor, R.id.transform_group, UNGROUP);
        assertEquals(2, scene().getGroupCount());
        assertFalse(scene().groupOf(scene().getItemAt(0)).isLooped());
        assertFalse(scene().groupOf(scene().getItemAt(1)).isLooped());
    }

    @Test
    public void groupPanelDuplicatesCollapsesAndRemovesAGroup() {
        editor.addShape(CIRCLE);
        chip(editor, R.id.transform_shape, GROUP);
        editor.click(layerRow(0).findViewById(R.id.container));
        Timeline group = (Timeline) scene().getSelected();

        chip(editor, R.id.transform_group, GROUP_DUPLICATE);
        assertEquals(2, scene().getGroupCount());
        // The duplicated group becomes the selection and holds one node, just like its source.
        Timeline copy = (Timeline) scene().getSelected();
        assertNotSame(group, copy);
        assertEquals(1, copy.getNodes().size());

        chip(editor, R.id.transform_group, COLLAPSE);
        // Collapsing pauses the copy and takes its node row out of the layer list.
        assertTrue(copy.isPaused());
        // The copy's node row is hidden: the list holds the copy's header, the group's header and its node.
        assertEquals(3, ((RecyclerView) editor.activity.findViewById(R.id.recycler_view_layers)).getAdapter().getItemCount());

        chip(editor, R.id.transform_group, GROUP_REMOVE);
        assertEquals(1, scene().getGroupCount());
        // Removing the selected copy leaves only the original group, which is back at index 0.
        assertSame(group, scene().getItemAt(0));
    }
}
