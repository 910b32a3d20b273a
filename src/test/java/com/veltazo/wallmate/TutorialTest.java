package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.veltazo.wallmate.editor.WallpaperFragment;
import device.GLThreadDriver;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** TutorialActivity started as the app starts it; each step is taken by the action a user takes on its views. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private TutorialActivity activity;
    private GLThreadDriver gl;

    /** Starts the activity and brings its scene up to the editor screen on the GL-thread stand-in. */
    private void start() {
        activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        gl = GLThreadDriver.of((WallpaperFragment) activity.getSupportFragmentManager().findFragmentByTag("scene")).surface(480, 800);
        settle();
        assertStep(1);
    }

    /** Lets the GL thread and the main looper run what each posted to the other. */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            gl.frames(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertStep(int step) {
        int id = activity.getResources().getIdentifier("tut_" + step, "string", activity.getPackageName());
        assertEquals(activity.getString(id), ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    private void touchScreen() {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        settle();
    }

    private void click(View view) {
        assertTrue(view.performClick());
        settle();
    }

    /** Taps the view with the given id in the row at position of a list (laid out first, as on screen). */
    private void tapRow(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    /** The layers' add button, then the shape at position in the picker (ShapeList: 14, 0, 3, ...). */
    private void addShape(int position) {
        tapRow((RecyclerView) activity.findViewById(R.id.recycler_view_add), 0, R.id.container);
        tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_add), position, R.id.container);
    }

    /** A shape-panel value button, its dialog's fields typed in, OK. */
    private void typeValues(int buttonId, String... values) {
        click(activity.findViewById(R.id.transform_shape).findViewById(buttonId));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < values.length; i++) editTexts(dialog.getWindow().getDecorView(), i).setText(values[i]);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The n-th EditText under v, in layout order. */
    private static EditText editTexts(View v, int n) {
        List<EditText> found = new ArrayList<>();
        ArrayDeque<View> todo = new ArrayDeque<>();
        todo.add(v);
        while (!todo.isEmpty()) {
            View x = todo.pollFirst();
            if (x instanceof EditText) found.add((EditText) x);
            if (x instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) x).getChildCount(); i++) todo.addLast(((ViewGroup) x).getChildAt(i));
        }
        return found.get(n);
    }

    @Test
    public void userActionsLeadToTheLastStep() {
        start();
        touchScreen();
        assertStep(2);
        addShape(1); // circle, type 0
        assertStep(3);
        click(activity.findViewById(R.id.button_minus)); // stop on the keyframe strip
        assertStep(4);
        typeValues(R.id.button_position_y, "3"); // arrow value 3
        assertStep(5);
        tapRow((RecyclerView) activity.findViewById(R.id.recycler_view_timeline), 0, R.id.button);
        assertStep(6);
        typeValues(R.id.button_delay, "6", "30"); // interval start 6
        assertStep(7);
        tapRow((RecyclerView) activity.findViewById(R.id.recycler_view_layers), 0, R.id.container);
        assertStep(8);
        assertFalse(activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("firstTime", true));
        touchScreen();
        assertStep(9);
    }

    @Test
    public void wrongActionsKeepTheStep() {
        start();
        touchScreen();
        touchScreen(); // only steps 1 and 8 take a touch
        assertStep(2);
        addShape(2); // triangle, type 3: step 2 asks for type 0
        assertStep(2);
        addShape(1);
        click(activity.findViewById(R.id.button_plus)); // step 3 asks for stop
        assertStep(3);
        click(activity.findViewById(R.id.button_minus));
        typeValues(R.id.button_position_y, "2"); // arrow value 2
        assertStep(4);
        assertTrue(activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("firstTime", true));
    }
}
