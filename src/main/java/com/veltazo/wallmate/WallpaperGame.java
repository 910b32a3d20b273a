/*
 * Runs as a libGDX Game whose first screen depends on the mode. Preview mode shows a thumbnail
 * builder at once and tells the listener it is ready. Other modes first show a StartScreen that
 * loads the scene, and its callback then switches to the player or editor screen or passes load
 * errors to the listener. reloadPlayer repeats that loading path with a new source, and it updates
 * mode, source and file location first because the callback reads them. Editing and thumbnail
 * calls from outside reach the current screen only while it has the matching type.
 */
package com.veltazo.wallmate;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.screen.EditorScreen;
import com.veltazo.wallmate.screen.PlayerScreen;
import com.veltazo.wallmate.screen.StartScreen;
import com.veltazo.wallmate.screen.ThumbBuilderScreen;

public class WallpaperGame extends Game {
    /**
     * These values are compared with mode: create checks for MODE_PREVIEW, and the loader callback
     * picks a screen for MODE_EDITOR or MODE_PLAYER.
     */
    public static int MODE_PLAYER = 1;
    public static int MODE_EDITOR = 2;
    public static int MODE_PREVIEW = 3;
    protected boolean enabled = true;
    protected boolean forceShadow = true;
    /**
     * Becomes true when the loader reports success and is reset to false by reloadPlayer.
     */
    protected boolean loaded = false;
    private int fileLocation;
    protected int mode;
    private String source;
    private SceneCallbacks listener;
    /**
     * Kept so that reloadPlayer can remove the old loader's callback before replacing it.
     */
    private StartScreen loader;
    private ThumbBuilderScreen screen;

    /**
     * Only stores its arguments. No screen exists until the application calls create.
     */
    public WallpaperGame(int mode, String path, int fileLocation, boolean forceShadow, SceneCallbacks listener) {
        Logger.log("-------- Main", mode, path, this, listener);
        this.mode = mode;
        this.source = path;
        this.fileLocation = fileLocation;
        this.listener = listener;
        this.forceShadow = forceShadow;
    }

    // Application start: preview mode shows the thumbnail builder, every other mode loads the scene first.
    @Override
    public void create() {
        Logger.log("create", mode, source);
        if (mode == MODE_PREVIEW) {
            screen = new ThumbBuilderScreen(listener);
            setScreen(screen);
            // Called after setScreen, so a listener that calls queueThumbnail in response finds
            // the ThumbBuilderScreen already current.
            listener.onPreviewReady();
        } else {
            loader = new StartScreen(mode, source, fileLocation, forceShadow);
            // The callback is attached before setScreen, which calls show() on the loader, so the
            // loader has a listener from its first lifecycle call.
            loader.setListener(createLoaderCallback());
            super.setScreen(loader);
        }
        // Game.render renders the screen that was just set, so one frame is drawn during create.
        super.render();
    }

    /**
     * Each call builds a new callback, and its methods read the game's mode and listener fields
     * when they run, not when the callback is created.
     */
    private StartScreen.Listener createLoaderCallback() {
        return new StartScreen.Listener() {
            @Override
            public void onLoaded() {
                Logger.log("onLoaded");
                loaded = true;
                // Only editor and player modes get a screen after loading. Any other mode value
                // sets loaded but keeps the StartScreen.
                if (mode == WallpaperGame.MODE_EDITOR) {
                    setEditorScreen();
                } else if (mode == WallpaperGame.MODE_PLAYER) {
                    setPlayerScreen();
                }
            }

            @Override
            public void onMissing(String path) {
                Logger.log(listener);
                // Failures are not turned into a screen change; the listener gets an AppConstants
                // error code and the path that failed.
                listener.onLoadError(AppConstants.errorMissing, path);
            }

            @Override
            public void onCorrupted(String path) {
                Logger.log(listener);
                listener.onLoadError(AppConstants.errorCorrupted, path);
            }

            @Override
            public void onNewerVersion(String path) {
                Logger.log(listener, AppConstants.errorNewerVersion);
                listener.onLoadError(AppConstants.errorNewerVersion, path);
            }
        };
    }

    // Application shutdown: releases the current screen and drops the callbacks.
    @Override
    public void dispose() {
        // Game's default dispose only hides the screen; this override releases its resources
        // instead.
        if (getScreen() != null)
            getScreen().dispose();
        if (listener != null) {
            listener = null;
        }
    }

    public void reloadPlayer(int mode, String path, int fileLocation) {
        // Clears the shared screen reference before the old screen is disposed.
        AppState.currentScreen = null;
        if (getScreen() != null)
            getScreen().dispose();
        this.loaded = false;
        Logger.log("-----------reloadPlayer", path, getScreen(), fileLocation);
        // Removes the old loader's callback, so only the new loader created below is wired to this
        // game.
        if (loader != null)
            loader.setListener(null);
        // These fields are set before the new callback exists, so onLoaded chooses the screen for
        // the new mode.
        this.mode = mode;
        this.source = path;
        this.fileLocation = fileLocation;
        // Turns on per-frame rendering, so the new loader is drawn every frame and not only when a
        // redraw is requested.
        Gdx.graphics.setContinuousRendering(true);
        loader = new StartScreen(mode, path, fileLocation, forceShadow);
        loader.setListener(createLoaderCallback());
        setScreen(loader);
        Logger.log("setScreen startScreen");
    }

    /**
     * This forwarder and those below act only while getScreen() returns an EditorScreen. In any other
     * state the call is silently ignored.
     */
    public void removePoint() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).removePoint();
        }
    }

    public void flip() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).flip();
        }
    }

    public void setAddPointMode(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setAddPointMode(enabled);
        }
    }

    public void setSnapActive(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setSnapActive(enabled);
        }
    }

    public void addHandleIn() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).addHandleIn();
        }
    }

    public void addHandleOut() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).addHandleOut();
        }
    }

    public void removeControls() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).removeControls();
        }
    }

    public void finishDrawing(boolean keep) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).finishDrawing(keep);
        }
    }

    public void startNewAnimation() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).startNewAnimation();
        }
    }

    public void commit() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).commit();
        }
    }

    public void undo() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).undo();
        }
    }

    public void redo() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).redo();
        }
    }

    public void resetView() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).resetView();
        }
    }

    public void setPlayerScreen() {
        Logger.log("setPlayer", getScreen());
        // Replaces the screen only if the current one is not already a PlayerScreen, so repeated
        // calls do not rebuild it.
        if (!(getScreen() instanceof PlayerScreen)) {
            setScreen(new PlayerScreen());
        }
    }

    public void setEditorScreen() {
        if (!(getScreen() instanceof EditorScreen)) {
            // The editor gets the same listener that receives load errors.
            setScreen(new EditorScreen(listener));
        }
    }

    /**
     * Returns null whenever the editor is not the current screen.
     */
    public EditorBase getEditor() {
        if (getScreen() instanceof EditorScreen) {
            return ((EditorScreen) getScreen()).getScene();
        }
        return null;
    }

    public void startDrawing(boolean isNew) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).startDrawing(isNew);
        }
    }

    /**
     * This returns the timeline Animation2 type, which differs from the imported model2 Animation2
     * that queueThumbnail accepts. Both screen types can supply it; otherwise the result is null.
     */
    public com.veltazo.wallmate.timeline.Animation2 getAnimation() {
        if (getScreen() instanceof EditorScreen) {
            return ((EditorScreen) getScreen()).getAnimation();
        } else if (getScreen() instanceof ThumbBuilderScreen) {
            return ((ThumbBuilderScreen) getScreen()).getAnimation();
        }
        return null;
    }

    /**
     * The entry is queued only while the thumbnail builder is current; in any other state it is
     * dropped without notice.
     */
    public void queueThumbnail(Animation2 entry) {
        if (getScreen() instanceof ThumbBuilderScreen) {
            ((ThumbBuilderScreen) getScreen()).addFilename(entry);
        }
    }

    public void setInputEnabled(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setInputEnabled(enabled);
        }
    }

    public void setManualMode(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setManualMode(enabled);
        }
    }

}
