/*
 * Loading screen that waits on the registry's AssetManager and then loads the animation at
 * filePath. Each frame it polls update(); the first time that reports all queued assets loaded, it
 * posts a runnable that queues the animation with slot and autoPlay and, in editor mode, the
 * palettes, and sets started. On each later frame where update() again reports completion, it
 * reports AppState's missing, corrupted and newer-version flags to the listener, calls
 * tryLoadAnimation and, in editor mode, fetchPalettes, then onLoaded. show clears started, so
 * showing the screen again queues the load again.
 */
package com.veltazo.wallmate.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.WallpaperGame;
import com.veltazo.wallmate.assets.AnimationLoader;
import com.veltazo.wallmate.assets.AssetRegistry;

public class StartScreen implements Screen {
    protected AssetRegistry assets;
    private Listener listener;
    private String filePath;
    private final int mode;
    private final int slot;
    private boolean started;
    private boolean autoPlay;

    public interface Listener {
        void onLoaded();
        void onMissing(String fileName);
        void onCorrupted(String fileName);
        void onNewerVersion(String fileName);
    }

    public StartScreen(int mode, String filePath, int slot, boolean autoPlay) {
        Logger.log("StartScreen", slot, filePath);
        this.mode = mode;
        this.filePath = filePath;
        this.slot = slot;
        this.autoPlay = autoPlay;
        Gdx.graphics.setContinuousRendering(true);
    }

    @Override
    public void show() {
        Logger.log("StartScreen show");
        assets = AssetRegistry.getInstance(new AssetManager());
        Gdx.graphics.setContinuousRendering(true);
        started = false;
    }

    @Override
    public void render(float deltaTime) {
        // Continuous rendering is forced on each frame so update() keeps being polled without
        // input events.
        Gdx.graphics.setContinuousRendering(true);
        Logger.log("render 0");
        if (AssetRegistry.getInstance(new AssetManager()).assets.update()) {
            Logger.log("render 1");
            if (!started) {
                Logger.log("render 2");
                // postRunnable runs the queueing on the render thread at the next frame; started
                // is set now, so it is posted once.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        assets.loadAnimation(filePath, new AnimationLoader.AnimationParameters(slot, autoPlay));
                        if (mode == WallpaperGame.MODE_EDITOR) {
                            assets.queuePalettes();
                        }
                    }
                });
                started = true;
            } else {
                Logger.log("render 3");
                // The file name is the text after the last '/', or the whole path when there is
                // none, since lastIndexOf gives -1 and the substring starts at 0. A name of "new"
                // never reports a missing file.
                if (AppState.fileMissing && !filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()).equals("new")) {
                    if (listener != null) {
                        listener.onMissing(filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()));
                    }
                    Logger.log("The file " + filePath + " does not exist");
                    // Clearing each flag after reporting means it is announced once per time it is
                    // set.
                    AppState.fileMissing = false;
                }
                if (AppState.fileCorrupted) {
                    if (listener != null) {
                        listener.onCorrupted(filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()));
                    }
                    Logger.log("The file " + filePath + " is corrupted");
                    AppState.fileCorrupted = false;
                }
                if (AppState.newerVersion) {
                    if (listener != null) {
                        listener.onNewerVersion(filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()));
                    }
                    Logger.log("The file " + filePath + " is newer version");
                    AppState.newerVersion = false;
                }
                AssetRegistry.getInstance(new AssetManager()).tryLoadAnimation(filePath);
                if (mode == WallpaperGame.MODE_EDITOR) {
                    AssetRegistry.getInstance(new AssetManager()).fetchPalettes();
                }
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        assets = AssetRegistry.getInstance(new AssetManager());
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        assets = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
