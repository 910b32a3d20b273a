package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.timeline.Shape;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Custom shapes: drawn from the shape picker's builder entry and edited point by point with ShapeEditorFragment. */
@RunWith(RobolectricTestRunner.class)
// Native graphics: the layer row of a custom shape decodes the icon PNG the editor saves for it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCustomShapeTest {
    private final EditorHarness editor = new EditorHarness();

    private boolean shown(int id) {
        return editor.activity.findViewById(id).isShown();
    }

    /** Down and up on the scene at (x, y); while drawing, a point within 0.05 of it is selected. */
    private void tap(float x, float y) {
        editor.touch(MotionEvent.ACTION_DOWN, x, y);
        editor.touch(MotionEvent.ACTION_UP, x, y);
        editor.settle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        editor.touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        editor.touch(MotionEvent.ACTION_MOVE, toX, toY);
        editor.touch(MotionEvent.ACTION_UP, toX, toY);
        editor.settle();
    }

    private static void assertPoint(float x, float y, CurvePoint point) {
        assertEquals(x, point.posX, 0.01f);
        assertEquals(y, point.posY, 0.01f);
    }

    @Test
    public void drawsANewShapeWithThePointToolbar() {
        // The builder entry (first in the picker) starts drawing from a circle of four points.
        editor.addShape(0);
        assertTrue(shown(R.id.button_done));
        assertTrue(shown(R.id.button_flip) && shown(R.id.button_add_point));
        assertFalse(shown(R.id.button_remove_point));

        // Add-point mode: a tap on the outline between the first two points inserts one there.
        editor.click(R.id.button_add_point);
        tap(0.35355f, -0.35355f);
        editor.click(R.id.button_add_point);

        // A tap on a point selects it: its buttons replace flip and add-point; its handles can move already.
        tap(0.5f, 0);
        assertTrue(shown(R.id.button_add_c) && shown(R.id.button_add_cc) && shown(R.id.button_remove_controls));
        assertFalse(shown(R.id.button_flip));
        assertFalse(editor.activity.findViewById(R.id.button_add_c).isEnabled());
        editor.click(R.id.button_remove_controls);
        assertTrue(editor.activity.findViewById(R.id.button_add_c).isEnabled());
        editor.click(R.id.button_add_c);
        editor.click(R.id.button_add_cc);
        assertFalse(editor.activity.findViewById(R.id.button_add_cc).isEnabled());

        // Snap (on at the start) pulls a dragged point onto the 0.1 grid; off, it stays where it is let go.
        drag(0.5f, 0, 0.62f, 0.02f);
        editor.click(R.id.button_snap);
        drag(-0.5f, 0, -0.62f, 0.02f);

        tap(0, 0.5f);
        editor.click(R.id.button_remove_point);
        editor.click(R.id.button_flip);
        editor.click(R.id.button_done);

        assertFalse(shown(R.id.button_done));
        assertEquals(1, editor.scene().countItems());
        Shape shape = (Shape) editor.scene().getItemAt(0);
        assertEquals(14, shape.getType());
        List<CurvePoint> points = shape.getShapeData().getPoints();
        assertEquals(4, points.size());
        // Mirrored about the y axis: x is negated.
        assertPoint(-0.6f, 0, points.get(0));
        assertTrue(points.get(0).handleInMovable && points.get(0).handleOutMovable);
        assertPoint(-0.35355f, -0.35355f, points.get(1));
        assertPoint(0, -0.5f, points.get(2));
        assertPoint(0.62f, 0.02f, points.get(3));
    }

    @Test
    public void editsTheSelectedCustomShapeInPlace() {
        editor.addShape(0);
        editor.click(R.id.button_done);
        Shape shape = (Shape) editor.scene().getItemAt(0);
        long seed = shape.getSeed();

        // The selected custom shape's "edit shape" chip opens its points in the toolbar again.
        RecyclerView chips = (RecyclerView) editor.activity.findViewById(R.id.transform_shape).findViewById(R.id.recycler_view);
        editor.click(EditorHarness.row(chips, 4).findViewById(R.id.button));
        assertTrue(shown(R.id.button_done));
        tap(-0.5f, 0);
        editor.click(R.id.button_remove_point);
        editor.click(R.id.button_done);

        assertEquals(1, editor.scene().countItems());
        assertEquals(seed, ((Shape) editor.scene().getItemAt(0)).getSeed());
        List<CurvePoint> points = ((Shape) editor.scene().getItemAt(0)).getShapeData().getPoints();
        assertEquals(3, points.size());
        assertPoint(0.5f, 0, points.get(0));
        assertPoint(0, -0.5f, points.get(1));
        assertPoint(0, 0.5f, points.get(2));
    }
}
