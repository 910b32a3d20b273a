/*
 * Plays the registry's animation for viewing, with overlays hidden and the renderer built directly
 * on that animation's scene. Each render advances playback and draws; once playback is finished
 * and the renderer is no longer flashing, continuous rendering is switched off so frames stop
 * until one is requested. show and flings switch it back on, and a fling steps playback by -1 for
 * a positive x velocity and +1 for a negative one. Only the screen that last ran resize draws,
 * because resize claims AppState.currentScreen.
 */
package com.veltazo.wallmate.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.PathEditorRenderer;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.timeline.Animation2;
import com.veltazo.wallmate.timeline.SceneEditor;
import com.veltazo.wallmate.timeline.Timeline2;

public class PlayerScreen extends BaseScreen {
    protected AssetRegistry assets;
    private Timeline2 playbackController;
    private SceneEditor scene;
    private final Animation2 animation;
    private float elapsed = 0;
    private boolean active = true;

    public PlayerScreen() {
        Logger.log("PlayerScreen", this);
        assets = AssetRegistry.getInstance(new AssetManager());
        animation = assets.animation;
        scene = animation.getAnimator();
        sceneRenderer = new PathEditorRenderer(scene);
        playbackController = animation.getTimeline();
        Gdx.graphics.setContinuousRendering(true);
        // firstFrame makes the first render after construction or show skip the stop check.
        firstFrame = true;
        sceneRenderer.flash();
        sceneRenderer.setOverlaysVisible(false);
    }

    @Override
    protected void onStep(int direction) {
        playbackController.moveBy(direction);
    }

    @Override
    public void show() {
        Gdx.graphics.setContinuousRendering(true);
        setInputEnabled(true);
        firstFrame = true;
        Logger.log("PlayerScreen show", this);
        active = true;
        super.show();
    }

    /**
     * A fling restores continuous rendering so the step it triggers is drawn.
     */
    @Override
    protected void onFling(float velocityX, float velocityY, int button) {
        Gdx.graphics.setContinuousRendering(true);
        onStep((int) -(velocityX / Math.abs(velocityX)));
    }

    @Override
    public void render(float dt) {
        if (AppState.currentScreen != this) {
            return;
        }
        playbackController.update(dt, false);
        sceneRenderer.render(dt);
        if (firstFrame) {
            firstFrame = false;
        } else {
            // Continuous rendering stays on while playback runs or the flash is still showing.
            if (playbackController.finished && !sceneRenderer.flashing) {
                Logger.log("Gdx.graphics.setContinuousRendering false", elapsed);
                Gdx.graphics.setContinuousRendering(false);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        AppState.currentScreen = this;
        Logger.log("PlayerScreen resize", this, width, height);
        setInputEnabled(true);
        // The renderer is re-initialised for the new size and input is enabled again.
        sceneRenderer.init();
        sceneRenderer.setOverlaysVisible(false);
    }

    @Override
    public void pause() {
        active = false;
        Logger.log("PlayerScreen pause", this);
    }

    @Override
    public void resume() {
        Logger.log("PlayerScreen resume", this);
        assets = AssetRegistry.getInstance(new AssetManager());
    }

    @Override
    public void hide() {
        Logger.log("PlayerScreen hide", this);
    }

    @Override
    public void dispose() {
        Logger.log("PlayerScreen dispose", this);
    }
}
