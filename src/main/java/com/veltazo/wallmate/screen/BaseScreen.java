/*
 * Turns touch input into calls on protected hooks that subclass screens override. show makes
 * GestureHandler the libGDX input processor; its gesture callbacks land in the inner
 * GestureListener and from there in the on* hooks, while touch-up is forwarded by GestureHandler
 * itself. The dragging and pinching flags are shared between these paths: an enabled touch down
 * clears them and an enabled pan or pinch sets them. dispose cancels the detector and unhooks
 * input.
 */
package com.veltazo.wallmate.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.PathEditorRenderer;
import com.veltazo.wallmate.input2.TouchGestureDetector;

/**
 * Routes gestures from a TouchGestureDetector to overridable on* hooks. Every hook except
 * onTouchDown and onTouchUp is skipped while inputEnabled is false.
 */
public class BaseScreen implements Screen {
    protected PathEditorRenderer sceneRenderer;
    protected GestureHandler gestureDetector;
    protected boolean inputEnabled = true;
    /**
     * True from the first enabled pan of a gesture until the next enabled touch down.
     */
    protected boolean dragging;
    protected boolean firstFrame;
    /**
     * Same lifetime as dragging, but set by enabled pinches instead of pans.
     */
    protected boolean pinching = false;

    public BaseScreen() {
        // GestureListener is an inner class, so its callbacks reach this screen's hooks and flags
        // through BaseScreen.this.
        gestureDetector = new GestureHandler(new GestureListener());
    }

    @Override
    public void show() {
        Logger.log("show");
        Gdx.input.setInputProcessor(gestureDetector);
    }

    @Override
    public void render(float delta) {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        if(gestureDetector != null){
            // After dispose the field is null, so a later show would install a null input
            // processor.
            gestureDetector.cancel();
        }
        gestureDetector = null;
        Gdx.input.setInputProcessor(null);
    }

    protected void onStep(int direction) {

    }

    protected void onPinch(Vector2 initialP1, Vector2 initialP2, Vector2 p1,
                            Vector2 p2) {

    }

    protected void onFling(float velocityX, float velocityY, int button) {

    }

    protected void onPan(float x, float y, float deltaX, float deltaY) {

    }

    protected void onTouchUp(float x, float y) {

    }

    protected void onTap(float x, float y) {

    }

    protected void onTouchDown(float x, float y) {

    }

    /**
     * Only gates later events; a touch down that arrives while disabled leaves dragging and
     * pinching as the last gesture set them.
     */
    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    public class GestureListener implements TouchGestureDetector.GestureListener {

        @Override
        public boolean onTouchDown(float x, float y, int pointer, int button) {
            if (inputEnabled) {
                dragging = false;
                pinching = false;
            }
            BaseScreen.this.onTouchDown(x, y);
            return false;
        }

        @Override
        public boolean onZoom(float initialDistance, float distance) {
            // Zoom is dropped; two-finger movement reaches subclasses through onPinch instead.
            return false;
        }

        @Override
        public boolean onFling(float velocityX, float velocityY, int button) {
            if (inputEnabled) {
                BaseScreen.this.onFling(velocityX, velocityY, button);
            }
            return false;
        }

        @Override
        public boolean onPan(float x, float y, float deltaX, float deltaY) {
            if (inputEnabled) {
                BaseScreen.this.onPan(x, y, deltaX, deltaY);
                // The flag is set after the hook, so inside the first onPan of a gesture dragging
                // is still false.
                dragging = true;
            }
            return false;
        }

        @Override
        public boolean onTap(float x, float y, int count, int button) {
            if (inputEnabled) {
                BaseScreen.this.onTap(x, y);
            }
            return false;
        }

        @Override
        public boolean onPanStop(float x, float y, int pointer, int button) {
            // The end of a pan is not forwarded; subclasses see the release through onTouchUp.
            return false;
        }

        @Override
        public boolean onPinch(Vector2 initialP1, Vector2 initialP2, Vector2 p1, Vector2 p2) {
            if (inputEnabled) {
                BaseScreen.this.onPinch(initialP1, initialP2, p1, p2);
                // As with onPan, pinching is still false during the first onPinch call of a
                // gesture.
                pinching = true;
            }
            return false;
        }

        @Override
        public void onPinchStop() {

        }
    }

    class GestureHandler extends TouchGestureDetector {

        public GestureHandler(TouchGestureDetector.GestureListener listener) {
            super(listener);
        }

        @Override
        public boolean touchUp(float x, float y, int pointer, int button) {
            // super.touchUp runs first, so any gesture callbacks it fires reach the hooks before
            // onTouchUp; the hook runs whether or not input is enabled, and the event is always
            // reported as handled.
            super.touchUp(x, y, pointer, button);
            BaseScreen.this.onTouchUp(x, y);
            return true;
        }
    }
}
