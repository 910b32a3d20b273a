// Start command for the app's three activities under Robolectric (not a test: surefire's default name patterns leave
// it out):
//   mvn -B test -Dtest=StartActivities -Dsurefire.failIfNoSpecifiedTests=false            (all three)
//   mvn -B test -Dtest=StartActivities#browser -Dsurefire.failIfNoSpecifiedTests=false    (the launcher)
//   mvn -B test -Dtest=StartActivities#editor -Dsurefire.failIfNoSpecifiedTests=false
//       [-Deditor.file=<fileName> -Deditor.location=<n>]
//   mvn -B test -Dtest=StartActivities#tutorial -Dsurefire.failIfNoSpecifiedTests=false
// Plays Android's part: grants storage access as a user would, starts the activity (the editor with the extras the
// browser's long press passes, "fileName" and "fileLocation", default "new"), brings its scene fragment's surface up
// on the GL-thread stand-in and draws frames for three seconds, then prints the visible views (class, id name, text,
// size; and a dialog on top, if any) and writes target/screenshots/<name>.png (the decor view drawn into a bitmap; the
// GL surface's content is not in it).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.veltazo.wallmate.BrowserActivity;
import com.veltazo.wallmate.EditorActivity;
import com.veltazo.wallmate.TutorialActivity;
import com.veltazo.wallmate.model2.Animation2;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartActivities {
    @Test
    public void browser() throws IOException, InterruptedException {
        show("browser", Robolectric.buildActivity(BrowserActivity.class));
    }

    @Test
    public void editor() throws IOException, InterruptedException {
        // As for a user who has seen the tutorial; until then the editor hands over to it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putBoolean("firstTime", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("fileName", System.getProperty("editor.file", "new"));
        intent.putExtra("fileLocation", Integer.getInteger("editor.location", Animation2.DEFAULT_LOCATION));
        show("editor", Robolectric.buildActivity(EditorActivity.class, intent));
    }

    @Test
    public void tutorial() throws IOException, InterruptedException {
        show("tutorial", Robolectric.buildActivity(TutorialActivity.class));
    }

    private static void show(String name, ActivityController<? extends AppCompatActivity> controller) throws IOException, InterruptedException {
        // As on a device where the user has already allowed storage access (else the browser's list waits on its dialog).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity activity = controller.setup().get();
        idle();
        AndroidFragmentApplication scene = (AndroidFragmentApplication) activity.getSupportFragmentManager().findFragmentByTag("scene");
        View sceneView = scene.getView();
        GLThreadDriver gl = GLThreadDriver.of(scene).surface(Math.max(1, sceneView.getWidth()), Math.max(1, sceneView.getHeight()));
        // Three seconds of frames, the main looper idled after each, so background loads and their results land.
        for (int i = 0; i < 60; i++) {
            gl.frames(1);
            idle();
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ", title '" + activity.getTitle() + "'");
        walk(name, decor, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[" + name + "] dialog on top:");
            walk(name, dialog.getWindow().getDecorView(), 1);
        }

        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screenshot: " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each shown view, indented by depth: class, id name, text, size. */
    private static void walk(String name, View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("[" + name + "] ");
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" '").append(((TextView) view).getText()).append("'");
        }
        line.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(name, group.getChildAt(i), depth + 1);
        }
    }
}
