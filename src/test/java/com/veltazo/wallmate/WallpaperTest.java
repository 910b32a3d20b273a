package com.veltazo.wallmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.badlogic.gdx.graphics.Mesh;
import com.veltazo.wallmate.ads.CircleMeshBuilder;
import com.veltazo.wallmate.ads.StadiumMeshBuilder;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.data.AnimationLocation;
import com.veltazo.wallmate.screen.PlayerScreen;
import com.veltazo.wallmate.timeline.Animation2;
import com.veltazo.wallmate.timeline.SceneEditor;
import com.veltazo.wallmate.timeline.Shape;
import device.GLThreadDriver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live wallpaper (AndroidLauncher) started as Android starts it, its frames drawn by the GL-thread stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    private GLThreadDriver gl;

    /** What BrowserActivity writes when an animation is chosen. */
    private void choose(String fileName, int location) {
        prefs.edit().putString("fileName", fileName).putInt("fileLocation", location).commit();
    }

    /** Starts the service as Android does and draws its first frames. */
    private WallpaperGame start() {
        AndroidLauncher service = Robolectric.buildService(AndroidLauncher.class).create().get();
        gl = GLThreadDriver.wallpaper(service, 480, 800).frames(4);
        shadowOf(Looper.getMainLooper()).idle();
        return (WallpaperGame) service.getLiveWallpaper().getApplicationListener();
    }

    private static Animation2 playing() {
        return AssetRegistry.getInstance(null).animation;
    }

    @Test
    public void playsTheDefaultFileUntilItsIntroHasFaded() throws Exception {
        WallpaperGame game = start();
        assertTrue(game.getScreen() instanceof PlayerScreen);
        assertEquals("Spiral.0000008", playing().category + "." + playing().animationKey);
        // PlayerScreen stops continuous rendering once playback is done and its 1 s flash has faded over the frames.
        Thread.sleep(1100);
        gl.frames(2);
        assertFalse(gl.graphics.isContinuousRendering());
    }

    @Test
    public void defaultFileHasTwoKeyframesInWhichItsShapeStandsDifferently() {
        start();
        Shape shape = (Shape) playing().getAnimator().getItemAt(0);
        assertEquals(2, playing().getTimeline().segmentCount);
        assertFalse(shape.getFrames().get(0).sameAs(shape.getFrames().get(1)));
    }

    /** Hands the engine a touch as the system does: only while its window takes touches. */
    private void touch(int action, float x, float y) {
        try {
            Field flags = WallpaperService.Engine.class.getDeclaredField("mWindowFlags");
            flags.setAccessible(true);
            if ((flags.getInt(gl.engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) return;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long now = SystemClock.uptimeMillis();
        gl.engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aSwipeMovesTheWallpaperToItsNextKeyframe() throws Exception {
        start();
        // PlayerScreen steps on a fling (BaseScreen hands a fling to onTap): a finger pressed and lifted 200 px away.
        touch(MotionEvent.ACTION_DOWN, 340, 400);
        gl.frames(1);
        touch(MotionEvent.ACTION_UP, 140, 400);
        for (int i = 0; i < 40 && playing().getTimeline().currentIndex == 0; i++) {
            gl.frames(1);
            Thread.sleep(50);
        }
        assertEquals(1, playing().getTimeline().currentIndex);
    }

    @Test
    public void missingFileIsReportedAndPreferencesReset() {
        choose("Gone.0000001.bin", AnimationLocation.USER);
        start();
        assertEquals(context.getString(R.string.toast_file_not_exist, "'Gone'"), ShadowToast.getTextOfLatestToast());
        assertDefaultPrefs();
    }

    @Test
    public void corruptedFileIsReportedAndPreferencesReset() throws Exception {
        assertReportedCorrupted("not an animation".getBytes());
    }

    @Test
    public void cutShortCompressedFileIsReportedAndPreferencesReset() throws Exception {
        // A whole zlib header and the start of the data, as a download cut off early leaves it.
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write("an animation that never arrived whole".getBytes());
        }
        assertReportedCorrupted(Arrays.copyOf(deflated.toByteArray(), 10));
    }

    private void assertReportedCorrupted(byte[] content) throws Exception {
        File file = new File(context.getFilesDir(), "animations/Broken.0000002.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        choose(file.getName(), AnimationLocation.USER);
        start();
        assertEquals(context.getString(R.string.toast_file_corrupted, "'Broken'"), ShadowToast.getTextOfLatestToast());
        assertDefaultPrefs();
    }

    @Test
    public void prebuiltModelsAndMeshesHoldAtTheEdgesOfTheirInput() {
        start();
        AssetRegistry assets = AssetRegistry.getInstance(null);
        // Unknown keys: one shorter than "bezier", and a bezier id while no curve model is cached.
        assertNull(assets.getModel("pic"));
        assets.clearCache();
        assertNull(assets.getModel("bezier0000001"));
        // A resolution below 20 is built as 20: the 72 vertices a new star mesh holds.
        assertEquals(72, new CircleMeshBuilder().buildCircle(null, 10, 0.19f, 0.4f).getNumVertices());
        // A stadium 2 high: vertex 1, the top of the left cap, stands at half the height.
        Mesh stadium = new StadiumMeshBuilder().build(1, 2, false);
        float[] vertices = new float[stadium.getNumVertices() * 7];
        stadium.getVertices(vertices);
        assertEquals(1f, vertices[7 + 1], 1e-5f);
    }

    private void assertDefaultPrefs() {
        assertEquals("Spiral.0000008.bin", prefs.getString("fileName", null));
        assertEquals(com.veltazo.wallmate.model2.Animation2.LOCATION_DEFAULT, prefs.getInt("fileLocation", -1));
    }

    @Test
    public void appliedAnimationIsReloadedWithItsShapesAndKeyframes() {
        WallpaperGame game = start();
        // An animation made and saved as the editor does: two shapes, two keyframes, the second one moved.
        Animation2 saved = new Animation2();
        SceneEditor scene = saved.getAnimator();
        scene.setListener((SceneEditor.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SceneEditor.Listener.class}, (proxy, method, args) -> null));
        scene.insertItem(13, null);
        scene.insertItem(10, null);
        saved.getTimeline().addSegment();
        ((Shape) scene.getItemAt(0)).getFrames().get(1).position.set(0.5f, -0.25f, 0);
        saved.save("Test", "Saved");

        // BrowserActivity's part of "apply", then the engine's resume.
        choose("Test." + saved.animationKey + ".bin", AnimationLocation.USER);
        AppState.reloadWallpaper = true;
        gl.whileDrawing(((AndroidLauncher.WallpaperEngine) gl.engine)::onResume).frames(3);

        assertTrue(game.getScreen() instanceof PlayerScreen);
        Animation2 loaded = playing();
        assertEquals("Saved", loaded.name);
        assertEquals(saved.getTimeline().durations, loaded.getTimeline().durations);
        assertEquals(2, loaded.getAnimator().countItems());
        for (int i = 0; i < 2; i++) {
            Shape a = (Shape) scene.getItemAt(i), b = (Shape) loaded.getAnimator().getItemAt(i);
            assertEquals(a.getType(), b.getType());
            assertEquals(2, b.getFrames().size());
            for (int k = 0; k < 2; k++) assertTrue(a.getFrames().get(k).sameAs(b.getFrames().get(k)));
        }
    }
}
