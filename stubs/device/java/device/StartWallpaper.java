// Start command for the live wallpaper under Robolectric (not a test: surefire's default name patterns leave it out):
//   mvn -B test -Dtest=StartWallpaper -Dsurefire.failIfNoSpecifiedTests=false [-Dwallpaper.file=<file in assets/animations>]
// Plays Android's part: creates the service com.veltazo.wallmate.AndroidLauncher (with -Dwallpaper.file, first points the
// "Preferences" store at that bundled file), its engine, a 1080x1920 surface and visibility, then draws frames for two
// seconds on the GL-thread stand-in, and prints what the app reports: the current screen, the animation loaded, toasts.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import com.badlogic.gdx.Game;
import com.veltazo.wallmate.AndroidLauncher;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.timeline.Animation2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
    @Test
    public void start() throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        if (System.getProperty("wallpaper.file") != null) {
            prefs.edit().putString("fileName", System.getProperty("wallpaper.file"))
                    .putInt("fileLocation", com.veltazo.wallmate.model2.Animation2.LOCATION_BUNDLED).commit();
        }
        AndroidLauncher service = Robolectric.buildService(AndroidLauncher.class).create().get();
        GLThreadDriver gl = GLThreadDriver.wallpaper(service, 1080, 1920);
        for (int i = 0; i < 60; i++) {
            gl.frames(1);
            Thread.sleep(33);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Animation2 animation = AssetRegistry.getInstance(null).animation;
        System.out.println("[wallpaper] screen: " + ((Game) service.getLiveWallpaper().getApplicationListener()).getScreen().getClass().getSimpleName());
        System.out.println("[wallpaper] animation: " + (animation == null ? "none" : "'" + animation.category + "."
                + animation.animationKey + "', " + animation.getAnimator().countItems() + " shapes, "
                + animation.getTimeline().segmentCount + " keyframes"));
        System.out.println("[wallpaper] still animating: " + gl.graphics.isContinuousRendering());
        System.out.println("[wallpaper] toast: " + (ShadowToast.shownToastCount() == 0 ? "none" : ShadowToast.getTextOfLatestToast()));
        System.out.println("[wallpaper] preferences now: " + prefs.getAll());
    }
}
