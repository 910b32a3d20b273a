/*
 * Drives the editor through EditorHarness with taps, long presses, spinner selections and touches
 * on the scene, then reads the state behind the screen: the Timeline2 fields (segmentCount,
 * currentIndex, durations, flags, finished, uniform) and the frames of each shape or group. A
 * Timeline2 keyframe and a shape's frame list grow and shrink together, and a tween chosen in a
 * panel lands on the frame of the selected keyframe only. Calls that bypass the harness's click,
 * such as performLongClick and Spinner.setSelection, are followed by settle so the posted listener
 * work runs before the asserts.
 */
package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Shape;
import com.veltazo.wallmate.timeline.Timeline;
import com.veltazo.wallmate.timeline.Timeline2;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Animation in the editor: the keyframe strip, the timeline settings panel and a keyframe's tween. */
@RunWith(RobolectricTestRunner.class)
public class EditorAnimationTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from its own freshly opened
     * empty animation.
     */
    private final EditorHarness editor = new EditorHarness();

    /**
     * Lays the keyframe strip out first, so the view holder at position exists, and returns that
     * row's button.
     */
    private View keyframe(int position) {
        return EditorHarness.row((RecyclerView) editor.activity.findViewById(R.id.recycler_view_timeline), position).findViewById(R.id.button);
    }

    @Test
    public void keyframeStripAddsSelectsMarksAndRemovesKeyframes() {
        editor.addShape(1);
        Shape circle = (Shape) editor.scene().getItemAt(0);
        Timeline2 timeline = editor.timeline();

        // Each plus adds a keyframe after one that already exists, so two presses give three
        // keyframes; the newest (index 2) becomes the selected one, and each new keyframe lasts 1
        // s.
        editor.click(R.id.button_plus);
        editor.click(R.id.button_plus);
        assertEquals(3, timeline.segmentCount);
        assertEquals(2, timeline.currentIndex);
        assertEquals(Arrays.asList(1f, 1f, 1f), timeline.durations);
        // The shape holds one frame per keyframe, and the strip shows one row per keyframe.
        assertEquals(3, circle.getFrames().size());
        assertEquals(3, ((RecyclerView) editor.activity.findViewById(R.id.recycler_view_timeline)).getAdapter().getItemCount());

        editor.click(keyframe(0));
        assertEquals(0, timeline.currentIndex);

        // A long press makes keyframe 2 one that a move passes over instead of stopping at.
        assertTrue(keyframe(1).performLongClick());
        // performLongClick does not settle the way click does, so the work it posted is run here.
        editor.settle();
        // True marks a keyframe a move stops at; index 1, the second keyframe, is now false.
        assertEquals(Arrays.asList(true, false, true), timeline.flags);

        editor.click(R.id.button_minus);
        assertEquals(2, timeline.segmentCount);
        assertEquals(2, circle.getFrames().size());
        // The two flags left are both true, so the passed-over keyframe is the one gone.
        assertEquals(Arrays.asList(true, true), timeline.flags);
    }

    @Test
    public void swipeOnTheScenePlaysToTheNextStopAndStopsThere() throws InterruptedException {
        editor.click(R.id.button_plus);
        editor.click(R.id.button_plus);
        // Same layout as above: three keyframes with the middle one passed over, and the first
        // selected so the move starts there.
        assertTrue(keyframe(1).performLongClick());
        editor.click(keyframe(0));
        Timeline2 timeline = editor.timeline();

        // Pixel coordinates: a left-to-right swipe across the scene view, with each event taken in
        // on the next GL frame.
        editor.touchScreen(MotionEvent.ACTION_DOWN, 100, 400);
        editor.touchScreen(MotionEvent.ACTION_MOVE, 200, 400);
        editor.touchScreen(MotionEvent.ACTION_UP, 300, 400);
        // Right after release the move is still playing.
        assertFalse(timeline.finished);
        // Keyframes 1 and 2 last one second each; keyframe 2 is passed over, the move stops at 3.
        Thread.sleep(2100);
        // 2100 ms covers the two 1 s segments plus 100 ms of margin; settle then runs the frames
        // that see the end.
        editor.settle();
        assertTrue(timeline.finished);
        assertEquals(2, timeline.currentIndex);
    }

    @Test
    public void timelinePanelSetsDurationLoopingAndClosed() {
        editor.click(R.id.button_plus);
        Timeline2 timeline = editor.timeline();
        editor.click(R.id.button_settings);
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.transform_timeline).getVisibility());

        // One duration for all keyframes while the "same duration" box is checked.
        editor.click(R.id.button_duration_plus);
        assertEquals(Arrays.asList(1.1f, 1.1f), timeline.durations);

        editor.click(R.id.checkBox);
        assertTrue(timeline.isClosed());
        // Turning on back-and-forth clears closed, so the two modes exclude each other.
        editor.click(R.id.allowBackwardTrue);
        assertTrue(timeline.isBackAndForth());
        assertFalse(timeline.isClosed());

        // Unchecked, only the selected keyframe's duration changes.
        editor.click(R.id.cb_duration);
        assertFalse(timeline.uniform);
        // Only index 1, the keyframe the plus made and still selected, goes down: 1.1 becomes 1.0
        // while index 0 keeps 1.1.
        editor.click(R.id.button_duration_minus);
        assertEquals(Arrays.asList(1.1f, 1.0f), timeline.durations);
    }

    @Test
    public void tweenAndEasingAreSetPerKeyframeOfAShapeAndOfAGroup() {
        editor.addShape(1);
        editor.click(R.id.button_plus);
        Shape circle = (Shape) editor.scene().getItemAt(0);
        // One plus leaves the new second keyframe selected, so the tween below goes to frame 1.
        assertEquals(1, editor.timeline().currentIndex);

        View panel = editor.activity.findViewById(R.id.transform_shape);
        ((Spinner) panel.findViewById(R.id.spinner_tween_type)).setSelection(5);
        // Setting the selection only posts the spinner's listener; settle lets it run.
        editor.settle();
        ((Spinner) panel.findViewById(R.id.spinner_tween_function)).setSelection(2);
        editor.settle();

        SpriteFrame first = (SpriteFrame) circle.getFrames().get(0), second = (SpriteFrame) circle.getFrames().get(1);
        assertEquals(5, second.getInterval().tweenType);
        assertEquals(2, second.getInterval().tweenFunction);
        // The first frame keeps 0 for both the tween type and the function.
        assertEquals(0, first.getInterval().tweenType);
        assertEquals(0, first.getInterval().tweenFunction);

        // A group's keyframe has its own tween, set in the group panel: the "group" chip, then the group's layer row.
        editor.click(EditorHarness.row((RecyclerView) panel.findViewById(R.id.recycler_view), 3).findViewById(R.id.button));
        // Selecting the group's layer row shows the group panel in place of the shape panel.
        editor.click(EditorHarness.row((RecyclerView) editor.activity.findViewById(R.id.recycler_view_layers), 0).findViewById(R.id.container));
        View groupPanel = editor.activity.findViewById(R.id.transform_group);
        ((Spinner) groupPanel.findViewById(R.id.spinner_tween_type)).setSelection(7);
        editor.settle();
        ((Spinner) groupPanel.findViewById(R.id.spinner_tween_function)).setSelection(1);
        editor.settle();
        Timeline group = (Timeline) editor.scene().getSelected();
        assertEquals(7, ((KeyFrame) group.getFrames().get(1)).getInterval().tweenType);
        assertEquals(1, ((KeyFrame) group.getFrames().get(1)).getInterval().tweenFunction);
        // As with the shape, only the selected keyframe's frame changes; frame 0 stays at 0.
        assertEquals(0, ((KeyFrame) group.getFrames().get(0)).getInterval().tweenType);
    }

    @Test
    public void timelineCallsPastTheLastKeyframeOrAfterResetKeepTheListsInStep() {
        editor.addShape(1);
        editor.click(R.id.button_plus);
        Shape circle = (Shape) editor.scene().getItemAt(0);
        // An index one past the last keyframe is ignored, as the group's setFrameAt ignores it.
        circle.setFrameAt(circle.getFrames().get(0).copy(), 2);
        assertEquals(2, circle.getFrames().size());

        Timeline2 timeline = editor.timeline();
        // After a reset the timeline keeps a single keyframe, and both lists hold one entry to
        // match it.
        timeline.reset();
        assertEquals(Arrays.asList(1f), timeline.durations);
        assertEquals(Arrays.asList(true), timeline.flags);
    }
}
