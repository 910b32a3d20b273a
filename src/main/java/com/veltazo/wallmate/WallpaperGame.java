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

/**
 * Mode is fixed at construction and changed only by reloadPlayer. MODE_PREVIEW builds thumbnails
 * and never loads a scene; any other value goes through StartScreen first.
 */
public class WallpaperGame extends Game {
    public static int MODE_PLAYER = 1;
    public static int MODE_WALLPAPER = 2;
    public static int MODE_PREVIEW = 3;
    protected boolean enabled = true;
    protected boolean cacheEnabled = true;
    protected boolean loaded = false;
    private int index;
    protected int mode;
    private String source;
    private SceneCallbacks listener;
    private StartScreen loader;
    private ThumbBuilderScreen screen;

    public WallpaperGame(int mode, String path, int index, boolean cacheEnabled, SceneCallbacks listener) {
        Logger.log("-------- Main", mode, path, this, listener);
        this.mode = mode;
        this.source = path;
        this.index = index;
        this.listener = listener;
        this.cacheEnabled = cacheEnabled;
    }

    // Application start: preview mode shows the thumbnail builder, every other mode loads the scene first.
    @Override
    public void create() {
        Logger.log("create", mode, source);
        // In preview mode the listener is told it is ready right after the screen is set, so
        // listener must be non-null here.
        if (mode == MODE_PREVIEW) {
            screen = new ThumbBuilderScreen(listener);
            setScreen(screen);
            listener.onPreviewReady();
        } else {
            loader = new StartScreen(mode, source, index, cacheEnabled);
            loader.setListener(createLoaderCallback());
            super.setScreen(loader);
        }
        // Runs in both branches, after the first screen has been chosen.
        super.render();
    }

    /**
     * Each StartScreen gets a fresh callback. Once reloadPlayer detaches the old one, only the
     * newest loader can switch screens.
     */
    private StartScreen.Listener createLoaderCallback() {
        return new StartScreen.Listener() {
            @Override
            public void onLoaded() {
                Logger.log("onLoaded");
                loaded = true;
                // Only wallpaper and player modes get a screen after loading. Any other mode value
                // sets loaded but keeps the StartScreen.
                if (mode == WallpaperGame.MODE_WALLPAPER) {
                    setWallpaperScreen();
                } else if (mode == WallpaperGame.MODE_PLAYER) {
                    setPlayerScreen();
                }
            }

            @Override
            public void onMissing(String path) {
                Logger.log(listener);
                listener.onLoadError(AppConstants.modeMove, path);
            }

            @Override
            public void onCorrupted(String path) {
                Logger.log(listener);
                listener.onLoadError(AppConstants.modeSelect, path);
            }

            @Override
            public void onNewerVersion(String path) {
                Logger.log(listener, AppConstants.modeDraw);
                listener.onLoadError(AppConstants.modeDraw, path);
            }
        };
    }

    // Application shutdown: releases the current screen and drops the callbacks.
    @Override
    public void dispose() {
        if (getScreen() != null)
            getScreen().dispose();
        // After this, every path that uses listener, including loader callbacks, needs a new
        // instance to work.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * The order matters. Shared assets are dropped and the current screen released before the new
     * loader starts. loaded stays false until the new onLoaded arrives.
     */
    public void reloadPlayer(int mode, String path, int index) {
        AppState.currentScreen = null;
        if (getScreen() != null)
            getScreen().dispose();
        this.loaded = false;
        Logger.log("-----------reloadPlayer", path, getScreen(), index);
        // Detached so a late onLoaded or error from the replaced loader cannot change screens or
        // report errors.
        if (loader != null)
            loader.setListener(null);
        this.mode = mode;
        this.source = path;
        this.index = index;
        Gdx.graphics.setContinuousRendering(true);
        loader = new StartScreen(mode, path, index, cacheEnabled);
        loader.setListener(createLoaderCallback());
        setScreen(loader);
        Logger.log("setScreen startScreen");
    }

    /**
     * This forwarder and those below act only while f() returns an EditorScreen. In any other
     * state the call is silently ignored.
     */
    public void pausePlayer() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).jumpToEnd();
        }
    }

    public void resumePlayer() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).toggleRepeat();
        }
    }

    public void setMuted(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setLoop(enabled);
        }
    }

    public void setVolumeEnabled(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setReverse(enabled);
        }
    }

    public void stopPlayer() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).stepForward();
        }
    }

    public void restartPlayer() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).stepBackward();
        }
    }

    public void seekStart() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).jumpToStart();
        }
    }

    public void setLooping(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setPlaying(enabled);
        }
    }

    public void showControls() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).startNewAnimation();
        }
    }

    public void hideControls() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).commit();
        }
    }

    public void toggleOverlay() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).undo();
        }
    }

    public void nextItem() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).redo();
        }
    }

    public void previousItem() {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).stopPlayback();
        }
    }

    public void setPlayerScreen() {
        Logger.log("setPlayer", getScreen());
        // A repeated onLoaded keeps the existing PlayerScreen instead of replacing it with a new
        // instance.
        if (!(getScreen() instanceof PlayerScreen)) {
            setScreen(new PlayerScreen());
        }
    }

    public void setWallpaperScreen() {
        if (!(getScreen() instanceof EditorScreen)) {
            setScreen(new EditorScreen(listener));
        }
    }

    /**
     * Returns null while the loader, player or thumbnail screen is showing.
     */
    public EditorBase getPlaybackState() {
        if (getScreen() instanceof EditorScreen) {
            return ((EditorScreen) getScreen()).getScene();
        }
        return null;
    }

    public void setPaused(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).startPreview(enabled);
        }
    }

    /**
     * Returns null unless an EditorScreen or ThumbBuilderScreen is current.
     */
    public com.veltazo.wallmate.timeline.Animation2 getRenderer() {
        if (getScreen() instanceof EditorScreen) {
            return ((EditorScreen) getScreen()).getAnimation();
        } else if (getScreen() instanceof ThumbBuilderScreen) {
            return ((ThumbBuilderScreen) getScreen()).getRenderer();
        }
        return null;
    }

    public void setPreviewSource(Animation2 entry) {
        // The entry is discarded unless the thumbnail builder is current.
        if (getScreen() instanceof ThumbBuilderScreen) {
            ((ThumbBuilderScreen) getScreen()).addFilename(entry);
        }
    }

    public void setDebug(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setInputEnabled(enabled);
        }
    }

    public void setTouchEnabled(boolean enabled) {
        if (getScreen() instanceof EditorScreen) {
            ((EditorScreen) getScreen()).setManualMode(enabled);
        }
    }

}
