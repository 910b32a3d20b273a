// Stands in (test class path only) for the device's GL thread, which under Robolectric never gets a surface: calls a
// libGDX AndroidGraphics' renderer callbacks (onSurfaceCreated, onSurfaceChanged, onDrawFrame) with the GL10 and
// EGLConfig of the EGL stand-in (javax.microedition.khronos.egl.EGLContext), frames on demand on the calling thread,
// or on a background thread while something waits for a frame (AndroidGraphics.pause()/destroy(), a wallpaper's
// second resume). Also brings a libGDX live wallpaper's first engine up to a visible surface.
package device;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public final class GLThreadDriver {
    public final AndroidGraphics graphics;
    /** The wallpaper engine, when made by {@link #wallpaper}. */
    public WallpaperService.Engine engine;
    private final GL10 gl;
    private final EGLConfig config;

    private GLThreadDriver(AndroidGraphics graphics) {
        this.graphics = graphics;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        gl = (GL10) egl.eglGetCurrentContext().getGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglGetConfigs(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), configs, 1, new int[1]);
        config = configs[0];
    }

    /** For an initialized AndroidFragmentApplication / AndroidApplication / AndroidLiveWallpaper. */
    public static GLThreadDriver of(Application app) {
        return new GLThreadDriver((AndroidGraphics) app.getGraphics());
    }

    /** The surface comes up: onSurfaceCreated, then onSurfaceChanged (the first one runs create(), then resize()). */
    public GLThreadDriver surface(int width, int height) {
        graphics.onSurfaceCreated(gl, config);
        graphics.onSurfaceChanged(gl, width, height);
        return this;
    }

    /** Draws n frames on the calling thread (posted runnables, input, render()). */
    public GLThreadDriver frames(int n) {
        for (int i = 0; i < n; i++) graphics.onDrawFrame(gl);
        return this;
    }

    /** Runs action on the calling thread while a background thread draws frames; rethrows what either threw. */
    public GLThreadDriver whileDrawing(Runnable action) {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread glThread = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    graphics.onDrawFrame(gl);
                    Thread.sleep(5);
                }
            } catch (InterruptedException ignored) {
            } catch (Throwable t) {
                failure.set(t);
            }
        }, "GLThreadDriver");
        glThread.start();
        try {
            action.run();
        } finally {
            glThread.interrupt();
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (failure.get() != null) throw new RuntimeException("GL thread failed", failure.get());
        return this;
    }

    /**
     * Brings a created AndroidLiveWallpaperService's first engine up as the system does: onCreateEngine,
     * onCreate, onSurfaceCreated (the service's onCreateApplication runs here), onSurfaceChanged, onVisibilityChanged(true)
     * (with the framework's mReportedVisible set, else libGDX ignores it), then the surface as in {@link #surface}.
     */
    public static GLThreadDriver wallpaper(AndroidLiveWallpaperService service, int width, int height) {
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        try {
            Field visible = WallpaperService.Engine.class.getDeclaredField("mReportedVisible");
            visible.setAccessible(true);
            visible.setBoolean(engine, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        engine.onVisibilityChanged(true);
        GLThreadDriver driver = of(service.getLiveWallpaper()).surface(width, height);
        driver.engine = engine;
        return driver;
    }
}
