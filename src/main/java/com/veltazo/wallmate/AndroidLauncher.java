package com.veltazo.wallmate;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.Gdx;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.model2.EditorBase;

/**
 * Wallpaper service that plays the file named in the "Preferences" store. Every editor callback is
 * empty here, since the wallpaper only runs in player mode.
 */
public class AndroidLauncher extends AndroidLiveWallpaperService implements SceneCallbacks {

    private GdxWallpaper wallpaper;
    Handler handler = new Handler();
    private String fileName;
    private int fileLocation;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        Logger.log(this);

        SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);
        // These defaults must match the ones written by resetPrefs and read by WallpaperEngine.onResume.
        // Otherwise a reset would point at a different file.
        fileName = pref.getString("fileName", "Spiral.0000008.bin");
        fileLocation = pref.getInt("fileLocation", Animation2.LOCATION_DEFAULT);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.numSamples = 2;
        config.r = 8;
        config.g = 8;
        config.b = 8;
        config.a = 8;
        config.stencil = 8;
        config.useAccelerometer = false;
        config.useCompass = false;
        config.getTouchEventsForLiveWallpaper = true;

        // The wallpaper starts in player mode with firstRun false and reports back to this
        // launcher.
        wallpaper = new GdxWallpaper(WallpaperGame.MODE_PLAYER, fileName, fileLocation, false, this);
        initialize(wallpaper, config);
        Gdx.graphics.setGL20(new AndroidGL20Compat());
    }

    @Override
    public void setUndoState(boolean canUndo, boolean canRedo) {

    }

    @Override
    public void refreshPanels() {

    }

    @Override
    public void refreshControls() {

    }

    @Override
    public void onPreviewReady() {

    }

    @Override
    public void applyScreenshot(int[] pixels, int width, int height) {

    }

    @Override
    public void refreshStructure() {

    }

    @Override
    public void setSelectedItem(EditorBase.EditorItem item) {

    }

    @Override
    public void onDrawFinished() {

    }

    public void showToast(final String text) {
        // Posted through the handler so the toast appears on the thread that built this service,
        // whichever thread calls showToast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onLoadError(int code, String filename) {
        String text;

        // errorCorrupted shows the corrupted-file text and errorMissing the missing-file text, both with
        // the quoted name from FileNames.getBeforeDot. Any other code shows the update text.
        if (code == AppConstants.errorCorrupted) {
            filename = "'" + FileNames.getBeforeDot(filename) + "'";
            text = String.format(getResources().getString(R.string.toast_file_corrupted), filename);
        } else if (code == AppConstants.errorMissing) {
            filename = "'" + FileNames.getBeforeDot(filename) + "'";
            text = String.format(getResources().getString(R.string.toast_file_not_exist), filename);
        } else {
            text = getResources().getString(R.string.toast_update);
        }
        // Runs for every code, so the next load falls back to the default file instead of the one
        // that failed.
        resetPrefs();
        showToast(text);
    }

    public static class GdxWallpaper extends WallpaperGame implements AndroidWallpaperListener{

        public GdxWallpaper(int mode, String filename, int fileLocation, boolean firstRun, AndroidLauncher launcher) {
            super(mode, filename, fileLocation, firstRun, launcher);
        }

        @Override
        public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        }

        @Override
        public void previewStateChange(boolean isPreview) {
            // Calls arriving before loading has finished are ignored.
            if (loaded) {
                setPlayerScreen();
            }
        }

        @Override
        public void iconDropped(int x, int y) {

        }
    }

    /**
     * Writes the same defaults that onCreateApplication and WallpaperEngine.onResume fall back to. apply() stores them
     * asynchronously.
     */
    public void resetPrefs() {
		    Logger.log("-------------------resetPrefs--------------------");
        SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fileName", "Spiral.0000008.bin");
        editor.putInt("fileLocation", Animation2.LOCATION_DEFAULT);
        editor.apply();
    }

    @Override
    public void onThumbnailFailed(Animation2 animation) {

    }

    @Override
    public void onThumbnailReady(int[] pixels, Animation2 animation) {

    }

    @Override
    public void showCurvePoint(CurvePoint actionPoint) {

    }

    @Override
    public void onDrawStarted() {

    }

    @Override
    public void onKeyframeLimitReached() {

    }

    @Override
    public void applyPixels(int[] pixels, String name) {

    }

    @Override
    public void showLabel(String labels, String values) {
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends AndroidWallpaperEngine {
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onResume() {
            // Preferences are read again on every call, because BrowserActivity may have changed
            // them since the wallpaper was created.
            SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);
            String fileName = pref.getString("fileName", "Spiral.0000008.bin");
            int location = pref.getInt("fileLocation", Animation2.LOCATION_DEFAULT);

            if (Gdx.graphics != null) {
                Gdx.graphics.setContinuousRendering(true);
            }

            Logger.log("------------------------------- onResume", location);

            // BrowserActivity sets AppState.reloadWallpaper when an animation is applied. Clearing it
            // here makes each application trigger exactly one reload.
            if (AppState.reloadWallpaper && wallpaper != null) {
                wallpaper.reloadPlayer(WallpaperGame.MODE_PLAYER, fileName, location);
                AppState.reloadWallpaper = false;
            }
            super.onResume();
        }
    }
}
