/*
 * Runs the animation editor on its own Animation2, rebuilt from the registry's animation, and
 * listens to that animation's SceneEditor and Timeline2. Gestures become selection, view pan and
 * zoom, or drags on the selected item's rotate, scale and move handles. Edits are checkpointed as
 * serialized FlatBuffer snapshots in an UndoStack, and undo or redo rebuilds the whole animation
 * from a snapshot and rewires each listener and the renderer to it. While a path is drawn, a
 * DrawController takes the input and its own undo history, and finishDrawing writes its document
 * back into the scene. Each render advances playback, draws, and hands any pending icon capture to
 * the UI.
 */
package com.veltazo.wallmate.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.PathEditorRenderer;
import com.veltazo.wallmate.SceneCallbacks;
import com.veltazo.wallmate.ads.UndoStack;
import com.veltazo.wallmate.assets.AnimationLoader;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.curve.Geometry;
import com.veltazo.wallmate.input.DrawController;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Animation2;
import com.veltazo.wallmate.timeline.SceneEditor;
import com.veltazo.wallmate.timeline.Shape;
import com.veltazo.wallmate.timeline.Timeline;
import com.veltazo.wallmate.timeline.Timeline2;

import java.util.Arrays;

public class EditorScreen extends BaseScreen implements SceneEditor.Listener, Timeline2.Listener {
    private SceneCallbacks ui;
    protected AssetRegistry assets;
    /**
     * playback, scene and animation always come from one Animation2; the constructor,
     * loadAnimation and startNewAnimation set all three together and register this screen as
     * listener on scene and playback.
     */
    private Timeline2 playback;
    private SceneEditor scene;
    private Animation2 animation;
    private boolean disposed = false;
    /**
     * Holds Snapshot objects, which are cast back to Snapshot when read.
     */
    private UndoStack history = new UndoStack(20);
    /**
     * Written by startDrawing and read by finishDrawing.
     */
    private long editedSeed;

    /**
     * One undo entry. selectedIndex holds the selected item's index, where -1 means nothing was
     * selected. playbackIndex holds the playback position.
     */
    public class Snapshot {
        /**
         * Set by saveState after construction, so it can be null; loadAnimation applies it only
         * when it is non-empty.
         */
        public Array<Integer> collapsedGroups;
        public int playbackIndex = 0;
        public int selectedIndex = -1;
        /**
         * FlatBuffer bytes of the whole animation, which loadAnimation parses into a fresh
         * Animation2.
         */
        public byte[] data;

        public Snapshot(int selectedIndex, byte[] serializedData, int playbackIndex) {
            this.playbackIndex = playbackIndex;
            this.selectedIndex = selectedIndex;
            data = serializedData;
        }
    }

    private int inputMode = 0;
    private DrawController drawController;

    /**
     * The editor works on an Animation2 parsed back from the serialized registry animation, and
     * the renderer is built around its SceneEditor before playback is hooked up. The history is
     * emptied last, so the editor starts with no undo or redo entries.
     */
    public EditorScreen(SceneCallbacks listener) {
        Logger.log("EditorScreen", this);
        ui = listener;
        assets = AssetRegistry.getInstance(new AssetManager());
        assets.clearCache();
        animation = reloadAnimation(assets.animation);
        scene = animation.getAnimator();
        scene.setListener(this);
        sceneRenderer = new PathEditorRenderer(scene);
        sceneRenderer.setOverlaysVisible(true);

        playback = animation.getTimeline();
        playback.setListener(this);

        history.reset();
    }

    public Animation2 getAnimation() {
        return animation;
    }

    @Override
    public void onChange() {
        ui.refreshPanels();
    }

    /**
     * A non-null selection gets its manipulator laid out for the current zoom before the UI is
     * told; null is passed on to the UI unchanged.
     */
    @Override
    public void onSelect(EditorBase.EditorItem item) {
        if (item != null) {
            sceneRenderer.manipulator.updateLayout(item, scene.groupOf(item), sceneRenderer.zoom);
        }
        ui.setSelectedItem(item);
    }

    @Override
    public void onCaptureBounds(com.badlogic.gdx.math.collision.BoundingBox ray) {
        // The ray is turned into pixels later, in render, through sendPendingIcon.
        iconPending = true;
        sceneRenderer.setCaptureBounds(ray);
    }

    @Override
    public void onRefresh() {
        ui.refreshControls();
    }

    @Override
    public void onStructureChanged() {
        ui.refreshStructure();
    }

    private boolean manualMode = false;

    /**
     * Manual mode shows the manipulator, and with it onTouchDown and onPan drag the selected
     * item's handles. The layout is refreshed from the current selection and its group first, so
     * the handles are placed correctly when they appear.
     */
    public void setManualMode(boolean v) {
        Logger.log("setManualMode", v);
        manualMode = v;
        EditorBase.EditorItem selected = scene.getSelected();
        Timeline parent = scene.groupOf(selected);
        sceneRenderer.manipulator.updateLayout(selected, parent, sceneRenderer.zoom);
        sceneRenderer.setShowManipulator(manualMode);
    }

    /**
     * Records the current state as an undo point, then clears the redo side because a new edit
     * starts a new line of history.
     */
    public void commit() {
        saveState(false);
        history.clearRedo();
        updateButtons();
    }

    /**
     * Round-trips the animation through a FlatBuffer: serialize into a builder that starts at size
     * 0 and grows as needed, finish it, and parse the exact-length bytes from sizedByteArray into
     * a separate Animation2.
     */
    private Animation2 reloadAnimation(Animation2 original) {
        com.google.flatbuffers.FlatBufferBuilder builder = new com.google.flatbuffers.FlatBufferBuilder(0);
        builder.finish(original.serialize(builder));
        return AnimationLoader.parseFlatBuffer(builder.sizedByteArray(), true);
    }

    /**
     * If toRedo is true the snapshot goes onto the redo stack, otherwise onto the undo stack. A
     * snapshot whose bytes match the undo entry at undoCount-1 is dropped, so repeated commits
     * without changes add nothing.
     */
    private void saveState(boolean toRedo) {
        byte[] data;
        {
            // The builder lives only inside this block; sizedByteArray copies out just the
            // finished bytes.
            com.google.flatbuffers.FlatBufferBuilder builder = new com.google.flatbuffers.FlatBufferBuilder(0);
            builder.finish(animation.serialize(builder));
            data = builder.sizedByteArray();
        }
        // An index rather than the item is stored, because loadAnimation resolves it again in the
        // rebuilt scene through setActive.
        final int selectedIndex = scene.indexOfSelected();
        Snapshot snapshot = new Snapshot(selectedIndex, data, playback.currentIndex);
        snapshot.collapsedGroups = scene.getCollapsedGroups();
        int undoCount = history.undoCount();
        // topUndoState stays null on an empty stack; the undoCount == 0 test below short-circuits
        // before it is dereferenced.
        Snapshot topUndoState = undoCount > 0 ? (Snapshot) history.getUndoAt(undoCount - 1) : null;
        // Only the data bytes are compared, so a change to selection, playback position or
        // collapsed groups alone adds no entry.
        if (undoCount == 0 || !Arrays.equals(snapshot.data, topUndoState.data)) {
            if (toRedo) {
                history.pushRedo(snapshot);
            } else {
                history.pushUndo(snapshot);
            }
        }
        updateButtons();
    }

    public void undo() {
        // While drawing, undo acts on the DrawController's own history, not on snapshots.
        if (drawController != null) {
            drawController.undo();
        } else {
            // Outside drawing, the current state goes onto the redo side first so redo can return
            // to it. If pop then returns null the animation is left as is, though that redo entry
            // has already been pushed.
            saveState(true);
            final Snapshot state = (Snapshot) history.pop(false);
            if (state != null) {
                // The old animation's listeners are detached and it is disposed before
                // loadAnimation replaces the fields.
                disposeCurrentAnimation();
                loadAnimation(state);
                updateButtons();
            }
        }
    }

    public void redo() {
        if (drawController != null) {
            drawController.redo();
        } else {
            // Mirror of undo: the current state goes onto the undo side, without clearing redo as
            // commit does, before the redo snapshot is popped and loaded.
            saveState(false);
            final Snapshot state = (Snapshot) history.pop(true);
            if (state != null) {
                disposeCurrentAnimation();
                loadAnimation(state);
                updateButtons();
            }
        }
    }

    public void resetView() {
        sceneRenderer.resetView();
    }

    /**
     * Reflects the snapshot history only; while drawing, the DrawController listener sends its own
     * state, and stopDrawing calls this to switch back.
     */
    private void updateButtons() {
        ui.setUndoState(history.undoCount() > 0, history.redoCount() > 0);
    }

    /**
     * Rebuilds the animation from the snapshot bytes and reconnects scene, renderer and playback
     * in the same steps as startNewAnimation. Listeners are attached before groups are restored,
     * the selection is reapplied and playback jumps, so any listener events from those calls reach
     * this screen; the UI is refreshed last with the restored selection.
     */
    private void loadAnimation(Snapshot snapshot) {
        int index = snapshot.selectedIndex;
        animation = AnimationLoader.parseFlatBuffer(snapshot.data, true);
        scene = animation.getAnimator();
        scene.setListener(this);
        sceneRenderer.setEditorState(scene);
        sceneRenderer.setOverlaysVisible(true);
        playback = animation.getTimeline();
        playback.setListener(this);
        // An empty or missing list leaves the collapsed state parsed from the bytes untouched.
        if (snapshot.collapsedGroups != null && snapshot.collapsedGroups.size > 0) {
            scene.setCollapsedGroups(snapshot.collapsedGroups);
        }
        // -1 means nothing was selected, so no item is activated.
        if (index != -1) {
            scene.setActive(index, false);
        }
        playback.jumpTo(snapshot.playbackIndex);
        ui.refreshPanels();
        ui.refreshControls();
        ui.setSelectedItem(scene.getSelected());
    }

    /**
     * These delegate to the DrawController. drawController is set only between startDrawing and
     * stopDrawing, and is null outside that span.
     */
    public void setAddPointMode(boolean value) {
        drawController.setAddPointMode(value);
    }

    public void setSnapActive(boolean value) {
        drawController.setSnapActive(value);
    }

    public void addHandleIn() {
        drawController.addHandleIn();
    }

    public void addHandleOut() {
        drawController.addHandleOut();
    }

    public void removeControls() {
        drawController.removeControls();
    }

    public void removePoint() {
        drawController.removePoint();
    }

    public void flip() {
        drawController.flip();
    }

    /**
     * Passing false only leaves drawing. Passing true commits the drawn document when isBroken()
     * is false. editedSeed -1, set by startDrawing for a new shape, inserts a new item. Any other
     * value replaces the data of the shape with that seed.
     */
    public void finishDrawing(boolean save) {
        if (!save) {
            stopDrawing();
        } else {
            // A broken document is neither saved nor closed: drawing stays active and no UI
            // callback fires.
            if (!drawController.isBroken()) {
                sceneRenderer.zoom = 4;

                if (editedSeed == -1) {
                    scene.insertItem(14, drawController.getDocument());
                    playback.jumpTo(0);
                } else {
                    scene.setShapeData(editedSeed, drawController.getDocument());
                }
                stopDrawing();
                ui.onDrawFinished();
            }
        }
    }

    /**
     * Gesture input is handed back to the screen. The controller's document is disposed and its
     * listener cleared before drawController is nulled.
     */
    public void stopDrawing() {
        Gdx.input.setInputProcessor(gestureDetector);
        // The null check lets stopDrawing run when no drawing is active.
        if (drawController != null) {
            drawController.getDocument().dispose();
            drawController.setListener(null);
        }
        sceneRenderer.reset();
        drawController = null;
        updateButtons();
    }

    /**
     * An existing shape is edited through a copy of its data. The seed is remembered so finishDrawing
     * can write the copy back to the right item.
     */
    public void startDrawing(boolean isNew) {
        // For an existing item the selection must be a Shape, as it is cast without a check.
        drawController = new DrawController(isNew ? null : ((Shape) scene.getSelected()).getShapeData().copy());
        if (isNew) {
            editedSeed = -1;
        } else {
            editedSeed = ((Shape) scene.getSelected()).getSeed();
        }
        sceneRenderer.setPath(drawController);
        // Point selection and the controller's undo state go to the UI, so the undo buttons follow
        // the drawing history until stopDrawing.
        drawController.setListener(new DrawController.UndoListener() {
            @Override
            public void onSelectionChanged(final CurvePoint hit) {
                ui.showCurvePoint(hit);
            }

            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                ui.setUndoState(canUndo, canRedo);
            }
        });
        drawController.resetHistory();
        ui.onDrawStarted();
    }

    /**
     * Listeners are detached before dispose so the disposed objects no longer call this screen.
     * The fields keep referring to the disposed objects until a caller replaces them.
     */
    public void disposeCurrentAnimation() {
        Logger.log("disposeCurrentAnimation", this);
        if (animation != null) {
            scene.setListener(null);
            playback.setListener(null);
            animation.dispose();
        }
    }

    /**
     * Replaces the animation with an empty Animation2 after resetting the view, clearing asset
     * caches and disposing the old one, then wires scene, renderer and playback as loadAnimation
     * does. The history is reset last, before updateButtons refreshes the undo and redo buttons
     * from it.
     */
    public void startNewAnimation() {
        Logger.log("startNewAnimation", this);
        resetView();
        assets.clearCache();
        disposeCurrentAnimation();
        animation = new Animation2();
        scene = animation.getAnimator();
        scene.setListener(this);
        sceneRenderer.setEditorState(scene);
        sceneRenderer.setOverlaysVisible(true);
        playback = animation.getTimeline();
        playback.setListener(this);
        ui.refreshPanels();
        ui.refreshControls();
        ui.setSelectedItem(null);
        history.reset();
        updateButtons();
    }

    @Override
    protected void onStep(int direction) {
        playback.moveBy(direction);
    }

    public EditorBase getScene() {
        return scene;
    }

    @Override
    public void show() {
        super.show();
        Logger.log("EditorScreen Show");
        ui.refreshPanels();
        ui.refreshControls();
    }

    /**
     * True from touch-down until onTap; render adds frame time to holdTime only while it is set.
     */
    private boolean touching;
    /**
     * Base values captured at touch-down; onPan multiplies scaleX and scaleY by distance ratios.
     */
    private float scaleX;
    private float scaleY;
    private float rotation;
    // 0 none, 1 rotate, 2-4 scale, 5-7 move
    private int dragMode;
    /**
     * World-space point of the touch-down; rotate drags advance it on each pan, scale drags keep
     * it fixed as their reference.
     */
    private Vector3 dragStart;

    /**
     * holdTime counts seconds held. Only a press shorter than 0.2 s picks an
     * item.
     */
    @Override
    protected void onTouchUp(float x, float y) {
        if (holdTime < 0.2f) {
            Vector3 touchPoint = new Vector3(x, y, 0);
            // unproject turns the screen point into world coordinates, so picking matches the
            // zoomed and panned view.
            sceneRenderer.getCamera().unproject(touchPoint);
            scene.pickAt(touchPoint);
        }
    }

    /**
     * -(velocityX/|velocityX|) gives -1 for a positive and +1 for a negative velocity. At 0 the
     * result is NaN, which casts to 0, so there is no step.
     */
    @Override
    protected void onFling(float velocityX, float velocityY, int button) {
        if (holdTime < 0.2f && !pinching) {
            if (scene.getSelected() == null) {
                onStep((int) -(velocityX / Math.abs(velocityX)));
            }
        }
    }

    private float holdTime;

    /**
     * Every touch restarts the hold timer and marks the manipulator changed. In manual mode with a
     * selection, the hit handle sets dragMode, and rotate, scale and move drags show the current
     * values and commit the pre-drag state before onPan alters anything, so one undo reverts a
     * whole drag.
     */
    @Override
    protected void onTouchDown(float x, float y) {
        touching = true;
        holdTime = 0;
        sceneRenderer.manipulator.changed = true;
        if (manualMode && scene.getSelected() != null) {
            dragStart = new Vector3(x, y, 0);
            sceneRenderer.getCamera().unproject(dragStart);
            // hitTest works in world units, so dragStart is unprojected first.
            dragMode = sceneRenderer.manipulator.hitTest(dragStart.x, dragStart.y);
            if (dragMode != 2 && dragMode != 3 && dragMode != 4) {
                if (dragMode == 1) {
                    final EditorBase.EditorItem selected = scene.getSelected();
                    if (selected instanceof Shape) {
                        rotation = ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).rotation;
                    } else {
                        rotation = ((KeyFrame) ((Timeline) selected).getFrames().get(playback.currentIndex)).rotation;
                    }
                    updateLabel(selected, 1);
                    commit();
                } else if (dragMode == 0) {
                    sceneRenderer.manipulator.changed = false;
                } else {
                    updateLabel(scene.getSelected(), 5);
                    commit();
                }
            } else {
                final EditorBase.EditorItem selected = scene.getSelected();
                if (selected instanceof Shape) {
                    scaleX = ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).scaleXY.x;
                    scaleY = ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).scaleXY.y;
                    // A floor of 0.01 keeps a zero scale from staying zero, because onPan
                    // multiplies these bases by a ratio.
                    scaleX = Math.max(scaleX, 0.01f);
                    scaleY = Math.max(scaleY, 0.01f);
                } else {
                    // A group's KeyFrame has one scale value, so the single-axis handles 3 and 4
                    // fall back to mode 0 and only uniform scaling (mode 2) remains.
                    if (dragMode == 3 || dragMode == 4) {
                        dragMode = 0;
                    }
                    scaleX = ((KeyFrame) ((Timeline) selected).getFrames().get(playback.currentIndex)).scale;
                    scaleX = Math.max(scaleX, 0.01f);
                }
                updateLabel(selected, 2);
                commit();
            }
        }
        // endPan runs on every touch-down, including ones that start a handle drag.
        sceneRenderer.endPan();
    }

    /**
     * iconPending is cleared only once pixel data exists, so the call repeats every frame until
     * it does.
     */
    private void sendPendingIcon() {
        int[] buffer = sceneRenderer.getPixelData();
        if (buffer != null) {
            sceneRenderer.setCaptureBounds(null);
            iconPending = false;
            ui.applyPixels(buffer, scene.getCaptureName());
            scene.finishIconCapture();
        }
    }

    @Override
    public void render(float dt) {
        // Only the screen that last ran resize sets AppState.currentScreen, so any other screen
        // skips drawing.
        if (disposed || AppState.currentScreen != this) {
            return;
        }
        if (touching) {
            holdTime += dt;
        }
        // Playback advances before drawing, so the frame shows the new position.
        playback.update(dt, true);
        sceneRenderer.render(dt);
        // The pending icon is read after sceneRenderer.render, once this frame has been drawn with
        // the capture bounds set.
        if (iconPending) {
            sendPendingIcon();
        }
    }

    private boolean iconPending;

    @Override
    public void resize(int width, int height) {
        // Claiming AppState.currentScreen here is what lets render draw this screen; the renderer
        // is then re-initialised for the new size with overlays on.
        AppState.currentScreen = this;
        Logger.log("Editor resize", width, height);
        if (sceneRenderer != null) {
            sceneRenderer.init();
            sceneRenderer.setOverlaysVisible(true);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Sets AppState.reloadWallpaper and fetches the registry again; the animation being edited
        // is not reloaded.
        AppState.reloadWallpaper = true;
        Logger.log("EditorScreen resume", scene, animation);
        assets = AssetRegistry.getInstance(new AssetManager());
    }

    @Override
    public void hide() {

    }

    /**
     * Detaches listeners, disposes the renderer and animation, resets history, then nulls every
     * field. disposed is set before the fields are nulled, and render checks it first, so a later
     * render returns without reaching them.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (assets != null) {
            assets.clearCache();
        }
        disposed = true;
        Logger.log("EditorScreen dispose");
        if (playback != null) {
            playback.setListener(null);
        }
        if (sceneRenderer != null) {
            sceneRenderer.dispose();
        }
        if (animation != null) {
            animation.dispose();
        }
        if (scene != null) {
            scene.setListener(null);
        }
        if (history != null) {
            history.reset();
        }
        sceneRenderer = null;
        scene = null;
        playback = null;
        animation = null;
        history = null;
        ui = null;
        assets = null;
    }

    @Override
    protected void onPinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        // While pinching is false a zoom is started, anchored at the midpoint of the initial
        // pointers; otherwise setZoom updates it. The factor is current pointer distance over
        // initial distance, e.g. 150 px now over 100 px at start gives 1.5. Either way the
        // selection's manipulator is laid out again for the new zoom.
        if (!pinching) {
            sceneRenderer.startZoom(Geometry.distance(pointer1, pointer2) / Geometry.distance(initialPointer1, initialPointer2), new Vector3((initialPointer1.x + initialPointer2.x) / 2, (initialPointer1.y + initialPointer2.y) / 2, 0));
            EditorBase.EditorItem selected = scene.getSelected();
            Timeline parent = scene.groupOf(selected);
            if (selected != null) {
                sceneRenderer.manipulator.updateLayout(selected, parent, sceneRenderer.zoom);
            }
        } else {
            sceneRenderer.setZoom(Geometry.distance(pointer1, pointer2) / Geometry.distance(initialPointer1, initialPointer2));
            EditorBase.EditorItem selected = scene.getSelected();
            Timeline parent = scene.groupOf(selected);
            if (selected != null) {
                sceneRenderer.manipulator.updateLayout(selected, parent, sceneRenderer.zoom);
            }
        }
    }

    /**
     * Builds two-column label text from the selected item's frame at the current playback index:
     * type 5 shows position, 2 shows scale, and any other type shows rotation. Positions are
     * doubled (20 * p / 10) and rounded to two decimals, with y negated; e.g. x 1.234 gives 2.468,
     * shown as 2.47, and y 0.5 is shown as -1.0. Shapes show separate x and y scales, groups a
     * single scale.
     */
    private void updateLabel(final EditorBase.EditorItem selected, int type) {
        String left;
        String right;
        if (selected instanceof Shape) {
            if(type == 5) {
                float x = 20 * ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).position.x / 10;
                float y = 20 * ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).position.y / 10;
                left = "x:\ny:";
                right = String.valueOf((float) (Math.round(x * 100) / 100.0)) + "\n" + String.valueOf((float) -(Math.round(y * 100) / 100.0));
            } else if (type == 2) {
                float x = ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).scaleXY.x;
                float y = ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).scaleXY.y;
                left = "scale x:\nscale y:";
                right = String.valueOf((float) (Math.round(x * 100) / 100.0)) + "\n" + String.valueOf((float) (Math.round(y * 100) / 100.0));
            } else {
                float x = ((SpriteFrame) ((Shape) selected).getFrames().get(playback.currentIndex)).rotation;
                left = "rotation:";
                // Rotation is shown unrounded, followed by a degree sign.
                right = String.valueOf(x) + "\u00B0";
            }
        } else {
            if(type == 5) {
                float x = 20 * ((KeyFrame) ((Timeline) selected).getFrames().get(playback.currentIndex)).position.x / 10;
                float y = 20 * ((KeyFrame) ((Timeline) selected).getFrames().get(playback.currentIndex)).position.y / 10;
                left = "x:\ny:";
                right = String.valueOf((float) (Math.round(x * 100) / 100.0)) + "\n" + String.valueOf((float) -(Math.round(y * 100) / 100.0));
            } else if (type == 2) {
                float x = ((KeyFrame) ((Timeline) selected).getFrames().get(playback.currentIndex)).scale;
                x = (float)(Math.round(x * 100) / 100.0);
                left ="scale:";
                right = String.valueOf(x);
            } else {
                float x = ((KeyFrame) ((Timeline) selected).getFrames().get(playback.currentIndex)).rotation;
                left = "rotation:";
                right = String.valueOf(x) + "\u00B0";
            }
        }
        ui.showLabel(left, right);
    }

    @Override
    protected void onTap(float x, float y) {
        // Stopping the hold timer freezes holdTime, which keeps the tap and pan thresholds
        // stable.
        touching = false;
        ui.showLabel(null, null);
        sceneRenderer.manipulator.changed = false;
    }

    /**
     * In manual mode with a selection, dragMode from onTouchDown picks the action: rotate around
     * the manipulator center, scale by distance ratios from that center, or move by the pan delta.
     * With no handle hit, or outside manual mode with nothing selected, the view pans once the
     * touch has been held more than 0.3 s.
     */
    @Override
    protected void onPan(float x, float y, float deltaX, float deltaY) {
        float lockedY = 0;
        if (manualMode && scene.getSelected() != null) {
            final EditorBase.EditorItem selected = scene.getSelected();
            final Timeline parent = scene.groupOf(selected);
            if (dragMode != 5 && dragMode != 6 && dragMode != 7) {
                if (dragMode != 2 && dragMode != 3 && dragMode != 4) {
                    if (dragMode == 1) {
                        Vector2 center = new Vector2();
                        sceneRenderer.manipulator.getBounds().getCenter(center);
                        // Pixel deltas are divided by pixelsPerUnit to get world units, and y is
                        // negated because screen y grows downward.
                        Vector3 changePoint = new Vector3(deltaX / sceneRenderer.pixelsPerUnit, -deltaY / sceneRenderer.pixelsPerUnit, 0);
                        // The angle is measured around the manipulator center between the last and
                        // the moved touch point, rounded to whole degrees.
                        float angle = Math.round(Geometry.angleDegrees(new Vector2(dragStart.x, dragStart.y),
                                center, new Vector2(dragStart.x + changePoint.x, dragStart.y + changePoint.y)));
                        // dragStart follows the touch, so each pan applies only the rotation since
                        // the previous event.
                        dragStart.y += changePoint.y;
                        dragStart.x += changePoint.x;
                        selected.rotateBy(-angle);
                        updateLabel(selected, 1);
                        onRefresh();
                    } else if (holdTime > 0.3f) {
                        sceneRenderer.pan(deltaX / sceneRenderer.pixelsPerUnit, -deltaY / sceneRenderer.pixelsPerUnit);
                    }
                } else {
                    Vector3 touchPoint = new Vector3(x, y, 0);
                    sceneRenderer.getCamera().unproject(touchPoint);
                    final Vector2 center = new Vector2();
                    sceneRenderer.manipulator.getBounds().getCenter(center);
                    float xC = center.x - dragStart.x;
                    float yC = center.y - dragStart.y;
                    float xC2 = center.x - touchPoint.x;
                    float yC2 = center.y - touchPoint.y;
                    // Each ratio compares the current touch distance from the center with the
                    // touch-down distance on that axis, e.g. center x 10, touch-down x 8 and now x
                    // 6 give 4 / 2 = 2, doubling scaleX. Since dragStart and the base scales are
                    // fixed at touch-down, each event sets an absolute scale instead of
                    // compounding.
                    float xDiff = xC2 / xC;
                    float yDiff = yC2 / yC;
                    if (dragMode == 2) {
                        // Mode 2 scales uniformly by the average of both ratios, e.g. 2 and 1 give
                        // 1.5.
                        yDiff = (yDiff + xDiff) / 2;
                        xDiff = yDiff;
                    }
                    // Mode 4 keeps scaleX and mode 3 keeps scaleY, so each changes a single axis.
                    selected.setScale(new Vector2(dragMode == 4 ? scaleX : (xDiff * scaleX), dragMode == 3 ? scaleY : (yDiff * scaleY)));
                    sceneRenderer.manipulator.updateLayout(selected, parent, sceneRenderer.zoom);
                    updateLabel(selected, 2);
                    onRefresh();
                }
            } else {
                Vector3 changePoint = new Vector3(deltaX / sceneRenderer.pixelsPerUnit, -deltaY / sceneRenderer.pixelsPerUnit, 0);
                if (selected instanceof Shape) {
                    // A shape whose group is at scale 0 in the current frame is not moved.
                    if (((KeyFrame) parent.getFrames().get(playback.currentIndex)).scale == 0) {
                        return;
                    }
                    // For a looped group the delta is multiplied by the inverse of the group's
                    // local transform with its translation removed, turning the world delta into
                    // the group's own axes.
                    if (parent.isLooped()) {
                        Matrix4 matrix = parent.rootNode.localTransform.cpy();
                        matrix.setTranslation(0, 0, 0).inv();
                        changePoint.mul(matrix);
                    }
                }
                // Mode 7 zeroes x and mode 6 uses lockedY (0) for y, so each moves along one axis;
                // mode 5 moves freely.
                selected.moveBy(new Vector2(dragMode == 7 ? 0 : changePoint.x, dragMode != 6 ? changePoint.y : lockedY));
                sceneRenderer.manipulator.updateLayout(selected, parent, sceneRenderer.zoom);
                updateLabel(selected, 5);
                onRefresh();
            }
        } else {
            if (scene.getSelected() == null && holdTime > 0.3f) {
                sceneRenderer.pan(deltaX / sceneRenderer.pixelsPerUnit, -deltaY / sceneRenderer.pixelsPerUnit);
            }
        }
    }

    @Override
    public void onKeyframeLimitReached() {
        ui.onKeyframeLimitReached();
    }

    /**
     * Reads the current framebuffer, flipped so the first row is the top, into an RGBA8888 Pixmap
     * and passes it to the UI as ARGB ints. The capture is sent only when the first pixel's alpha
     * byte is non-zero, and the Pixmap is disposed either way.
     */
    @Override
    public void onSeek() {
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        Pixmap pixmap = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
        if (pixels[3] != 0) {
            // BufferUtils.copy writes the bytes into the Pixmap's native buffer, which getPixel
            // then reads in toArgbPixels.
            BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
            ui.applyScreenshot(toArgbPixels(pixmap), Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        pixmap.dispose();
    }

    /**
     * Converts row by row from the top into a width * height array. getPixel returns RGBA8888 with
     * red in the top byte, so >> 8 moves RGB into the low 24 bits, the mask clears the bits
     * sign-extended by the arithmetic shift, and alpha is forced to 0xFF. E.g. 0x11223344 becomes
     * 0xFF112233, and 0xFF0000FF becomes 0xFFFF0000.
     */
    private int[] toArgbPixels(Pixmap pixmap) {
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();
        int[] argbPixels = new int[width * height];

        int dstIndex = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, dstIndex++) {
                int rgba = pixmap.getPixel(x, y);
                argbPixels[dstIndex] = ((rgba >> 8) & 0x00FFFFFF) | 0xFF000000;
            }
        }
        return argbPixels;
    }
}
