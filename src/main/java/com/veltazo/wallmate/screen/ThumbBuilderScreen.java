/*
 * Renders queued animation entries off screen and hands each captured frame back through
 * SceneCallbacks as ARGB pixels. addFilename queues an entry the first time its file name is seen.
 * render waits until the asset registry reports its update done, then reports a corrupted load,
 * starts loading the next entry, or draws and captures the loaded one, sending entries that are
 * not loaded yet to the back of the queue. resize makes this the current screen that render checks
 * for and empties the queue.
 */
package com.veltazo.wallmate.screen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.PathEditorRenderer;
import com.veltazo.wallmate.SceneCallbacks;
import com.veltazo.wallmate.ads.PixmapConverter;
import com.veltazo.wallmate.assets.AnimationLoader;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.timeline.Animation2;
import com.veltazo.wallmate.timeline.SceneEditor;
import com.veltazo.wallmate.timeline.Timeline2;

/**
 * Builds thumbnails one entry at a time. Each render frame moves the queue forward by at most one
 * step: take an entry, load its animation, draw it, and read the frame back. Nothing runs unless
 * AppState.currentScreen is this screen and dispose has not run.
 */
public class ThumbBuilderScreen implements Screen {
    protected AssetRegistry assets;
    /**
     * Entries waiting for a turn; taken from index 0, so they run in the order added, with
     * re-queued entries going to the back.
     */
    private Array<com.veltazo.wallmate.model2.Animation2> queue = new Array<com.veltazo.wallmate.model2.Animation2>();
    /**
     * Every file name accepted by addFilename; neither resize nor dispose clears it, so a name is
     * queued at most once for this screen's lifetime.
     */
    private Array<String> filenames = new Array<String>();
    private boolean disposed = false;
    private SceneCallbacks callbacks;
    private boolean processing;
    /**
     * Entry being loaded or drawn; null lets the next frame take one from the queue.
     */
    private com.veltazo.wallmate.model2.Animation2 current;
    /**
     * The loaded timeline Animation2, a different class from the model2 entries held in the queue.
     */
    private Animation2 animation;
    private SceneEditor scene;
    private PathEditorRenderer sceneRenderer;
    private Timeline2 playback;

    public ThumbBuilderScreen(SceneCallbacks callbacks){
        this.callbacks = callbacks;
        this.queue = new Array<com.veltazo.wallmate.model2.Animation2>();
        this.processing = false;
        this.current = null;
        assets = AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager());
        Logger.log("ThumbBuilderScreen", this);
    }


    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        if(AppState.currentScreen == this && !disposed){
            if( AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager()).assets.update()) {
                // While AppState.fileCorrupted is set, the entry in progress is reported through
                // onThumbnailFailed and the flag is cleared.
                if(AppState.fileCorrupted){
                    com.veltazo.wallmate.model2.Animation2 dst = new com.veltazo.wallmate.model2.Animation2();
                    // With no entry in progress the flag is left set, and this branch runs again
                    // on later frames.
                    if(current != null) {
                        Logger.log("error parsing", current.fileName);
                        // Callbacks get a separate object filled by copyTo, not the queued entry
                        // itself.
                        current.copyTo(dst);
                        callbacks.onThumbnailFailed(dst);
                        current = null;
                        AppState.fileCorrupted = false;
                    }
                } else if(current == null){
                    if(queue.size > 0){
                        current = queue.removeIndex(0);
                        // The load is requested before the corrupted check, so a corrupted entry
                        // is dropped here without any callback.
                        assets.loadAnimation(current.fileName, new AnimationLoader.AnimationParameters(current.fileLocation, false));
                        if(current.corrupted){
                            Logger.log("currentObject is corrupted", current.fileName);
                            current = null;
                        }
                    }
                } else if(assets.tryLoadAnimation(current.fileName)){
                    Logger.log("currentObject", current.fileName, current.fileLocation);
                    animation = assets.animation;
                    scene = animation.getAnimator();
                    // One renderer is built for the first entry and pointed at each later scene
                    // with setEditorState.
                    if(sceneRenderer == null){
                        sceneRenderer = new PathEditorRenderer(scene);
                        sceneRenderer.setOverlaysVisible(false);
                    } else {
                        sceneRenderer.setEditorState(scene);
                        sceneRenderer.setOverlaysVisible(false);
                    }
                    playback = animation.getTimeline();
                    playback.update(delta, false);
                    sceneRenderer.render(delta);
                    // Capture happens only when both screen sides equal
                    // AppState.thumbSize. Otherwise current stays set and the entry is
                    // drawn again next frame.
                    if(PathEditorRenderer.screenWidth == AppState.thumbSize &&  PathEditorRenderer.screenHeight == AppState.thumbSize){
                        // The last argument asks ScreenUtils to flip rows so the top row comes
                        // first; with thumbSize 128 this returns 128 × 128 × 4 = 65536 RGBA bytes,
                        // the same size as the pixmap buffer it is copied into.
                        byte[] resultBytes = ScreenUtils.getFrameBufferPixels(0, 0, AppState.thumbSize, AppState.thumbSize, true);
                        Pixmap pixmap = new Pixmap(AppState.thumbSize, AppState.thumbSize, Pixmap.Format.RGBA8888);
                        // a still transparent first pixel means the frame is not drawn yet
                        if(resultBytes[3] != (byte)0){
                            BufferUtils.copy(resultBytes, 0, pixmap.getPixels(), resultBytes.length );
                            com.veltazo.wallmate.model2.Animation2 dst = new com.veltazo.wallmate.model2.Animation2();
                            current.copyTo(dst);
                            callbacks.onThumbnailReady(PixmapConverter.toArgbPixels(pixmap, false), dst);
                            pixmap.dispose();
                            current = null;
                        } else {
                            // The pixmap is freed on both paths; current stays set, so the entry
                            // is drawn again next frame.
                            pixmap.dispose();
                        }
                    }
                } else {
                    // Not loaded yet: the entry goes to the back, and when it is taken again its
                    // load is requested again.
                    queue.add(current);
                    current = null;
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // The queue is emptied but filenames is not, so entries added before this point cannot be
        // queued again by addFilename.
        queue.clear();
        current = null;
        AppState.currentScreen = this;
        if( sceneRenderer != null ){
            sceneRenderer.init();
            sceneRenderer.setOverlaysVisible(false);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        assets = AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager());
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Set first, so render does nothing from here on, even though addFilename can still add
        // entries.
        disposed = true;
        Logger.log("ThumbScreen dispose");
        if(playback != null) {
            playback.setListener(null);
        }
        if(sceneRenderer != null) {
            sceneRenderer.dispose();
            sceneRenderer = null;
        }
        if(animation != null) {
            animation.dispose();
        }
        scene = null;
        playback = null;
        animation = null;
        if(callbacks != null) {
            callbacks = null;
        }
        assets = null;
    }

    public void addFilename(com.veltazo.wallmate.model2.Animation2 src) {
        Logger.log("addFilename: "+src.fileName, this);
        // contains with identity false compares names with equals, not by reference.
        if(!filenames.contains(src.fileName, false)) {
            Logger.log("addFilename 2: "+src.fileName);
            queue.add(src);
            filenames.add(src.fileName);
        }
    }

    public Animation2 getAnimation() {
        return animation;
    }

}
