package com.veltazo.wallmate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.veltazo.wallmate.editor.WallpaperFragment;
import com.veltazo.wallmate.screen.BaseScreen;
import com.veltazo.wallmate.timeline.SceneEditor;
import com.veltazo.wallmate.timeline.Timeline2;
import device.GLThreadDriver;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** EditorActivity started as the browser's long press starts it, its scene drawn by the GL-thread stand-in. */
final class EditorHarness {
    static final int WIDTH = 480, HEIGHT = 800;
    final org.robolectric.android.controller.ActivityController<EditorActivity> controller;
    final EditorActivity activity;
    final GLThreadDriver gl;

    /** Opens the file as BrowserActivity.startEditorActivity does ("new": an empty animation). */
    EditorHarness(String fileName, int fileLocation) {
        // As for a user who has seen the tutorial; until then the editor hands over to it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putBoolean("firstTime", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("fileName", fileName).putExtra("fileLocation", fileLocation);
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        activity = controller.get();
        gl = GLThreadDriver.of(sceneFragment()).surface(WIDTH, HEIGHT);
        settle();
    }

    EditorHarness() {
        this("new", com.veltazo.wallmate.model2.Animation2.DEFAULT_LOCATION);
    }

    WallpaperFragment sceneFragment() {
        return (WallpaperFragment) activity.getSupportFragmentManager().findFragmentByTag("scene");
    }

    SceneEditor scene() {
        return (SceneEditor) activity.getEditor();
    }

    Timeline2 timeline() {
        return activity.getAnimation().getTimeline();
    }

    /** Lets the GL thread and the main looper run what each posted to the other. */
    void settle() {
        for (int i = 0; i < 4; i++) {
            gl.frames(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap on a view the user can see. */
    void click(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        settle();
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    /** The row at position of a list, laid out first as on screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, WIDTH, HEIGHT);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The layers' add button, then the shape at position in the picker (ShapeList: 14, 0, 3, 4, 5, 6, 10, ...). */
    void addShape(int position) {
        click(row((RecyclerView) activity.findViewById(R.id.recycler_view_add), 0).findViewById(R.id.container));
        click(row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_add), position).findViewById(R.id.container));
    }

    /** The finger stays down for 0.3 s of frames: longer than a press that picks. */
    void hold() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            gl.frames(1);
        }
    }

    /** A finger on the scene's surface at scene coordinates (x, y), as seen through the editor screen's camera. */
    void touch(int action, float x, float y) {
        Vector3 p = camera().project(new Vector3(x, y, 0));
        touchScreen(action, p.x, HEIGHT - p.y);
    }

    /** A finger on the scene's surface at pixel (x, y); the GL thread takes it in with its next frame. */
    void touchScreen(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        sceneFragment().getView().dispatchTouchEvent(event);
        gl.frames(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera camera() {
        try {
            java.lang.reflect.Field renderer = BaseScreen.class.getDeclaredField("sceneRenderer");
            renderer.setAccessible(true);
            Object screen = ((WallpaperGame) sceneFragment().getApplicationListener()).getScreen();
            return ((PathEditorRenderer) renderer.get(screen)).getCamera();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
