package com.veltazo.wallmate.input2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;

/** Detects the following gestures: taps, long presses, pans, zooms (on android).
 * 
 * @see GestureListener */
public class TouchGestureDetector extends InputAdapter {
	/**
	 * Must not be null: touchDown and touchUp call it without a check, and only the multi-touch
	 * branch of touchDragged tests it.
	 */
	final GestureListener listener;

	private float tapSquareSize;
	private long tapCountInterval;
	private float longPressSeconds;
	private long maxFlingDelay;

	private boolean panning;

	private boolean inTapSquare;
	boolean cancelled;
	private float touchDownX, touchDownY;
	private final VelocityTracker velocityTracker = new VelocityTracker();
	private int tapCount;
	private long lastTapTime;
	private float lastTapX, lastTapY;
	private int lastButton;
	private int lastTapPointer;
	private long gestureStartTime;

	//for handling multi touch
	private boolean pinching;
	Vector2 pointer1 = new Vector2();
	private final Vector2 pointer2 = new Vector2();
	private final Vector2 initialPointer1 = new Vector2();
	private final Vector2 initialPointer2 = new Vector2();

	/** Creates a new GestureDetector with default values: halfTapSquareSize=20, tapCountInterval=0.4f, lonPressDuration=1.1f,
	 * maxFlingDuration=0.15f.
	 * @param listener the listener to notify on gestures. */
	public TouchGestureDetector (GestureListener listener) {
		// Defaults: a tap square half size of 20 px, a tap count interval of 0.4 s and a fling
		// window of 0.15 s.
		this(20, 0.4f, 1.1f, 0.15f, listener);
	}

	/** Creates a new GestureDetector with the given values. */
	public TouchGestureDetector (float halfTapSquareSize, float tapCountInterval, float longPressSeconds, float maxFlingDelay,
		GestureListener listener) {
		// This is a half size. isWithinTapSquare checks each axis against it, so 20 gives a 40 by
		// 40 square around the centre.
		this.tapSquareSize = halfTapSquareSize;
		// Seconds are scaled by 1e9, so 0.4 becomes 400,000,000 and 0.15 becomes 150,000,000. Both
		// are compared directly with timestamp differences, which must use the same scale.
		this.tapCountInterval = (long)(tapCountInterval * 1E9f);
		this.longPressSeconds = longPressSeconds;
		this.maxFlingDelay = (long)(maxFlingDelay * 1E9f);
		this.listener = listener;
	}

	/** Instructs the gesture detector to ignore the current touch. */
	public void cancel () {
		// Makes touchDragged and touchUp return false until a single-finger touchDown clears the
		// flag.
		cancelled = true;
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		return touchDown((float)x, (float)y, pointer, button);
	}

	/**
	 * Only pointers 0 and 1 are tracked. Every tracked press goes to onTap, whatever the gesture
	 * state.
	 */
	public boolean touchDown (float x, float y, int pointer, int button) {

        //multitouch is disabled if user presses 3 or more fingers
        if (pointer > 1) return false;

        if (pointer == 0) {
            pointer1.set(x, y);
            gestureStartTime = Gdx.input.getCurrentEventTime();
            // Velocity history restarts on each first-finger press, so a fling never mixes in
            // samples from an earlier touch.
            velocityTracker.reset(x, y, gestureStartTime);

            // When Gdx.input.isTouched(1) holds, the press starts in multi-touch mode. No long press is pending,
            // cancelled is left as it was, and the end points are seeded from the current starts.
            if (Gdx.input.isTouched(1)) {
                inTapSquare = false;

                pinching = true;

                //grab these here just in case the person lifts first finger, and only second is down
                initialPointer1.set(pointer1);
                initialPointer2.set(pointer2);
            } else {
                //When touch down happens register we for long press
                inTapSquare = true;
                pinching = false;
                // This is the only place the cancel flag is cleared. touchDownX and touchDownY
                // become the tap square centre.
                cancelled = false;
                touchDownX = x;
                touchDownY = y;
            }
        } else {
            //if pinching completing
            pointer2.set(x, y);
            inTapSquare = false;
            pinching = true;

            // Baselines are taken now, so pinch movement is measured from the moment the second
            // finger landed.
            initialPointer1.set(pointer1);
            initialPointer2.set(pointer2);
        }
        return listener.onTouchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		return touchDragged((float)x, (float)y, pointer);
	}

	public boolean touchDragged (float x, float y, int pointer) {

        //for pan and pinch processing
        if (pointer > 1) return false;

        if (cancelled) return false;

        if (pointer == 0) {
            pointer1.set(x, y);
        } else {
            pointer2.set(x, y);
        }

		if (pinching) {
			if (listener != null) {
                boolean handled = listener.onPinch(initialPointer1, initialPointer2, pointer1, pointer2);
                // onZoom is always called. onPinch's result is kept beforehand, so a true
                // from either marks the drag handled.
                if (listener.onZoom(initialPointer1.dst(initialPointer2),pointer1.dst(pointer2)) || handled){
                    return true;
                }
            }
		} else {
            //pan and fling processing
			velocityTracker.addSample(x, y, Gdx.input.getCurrentEventTime());
			// Leaving the tap square ends the pending state for the rest of this touch. Movement
			// inside the square never pans.
			if (inTapSquare && !isWithinTapSquare(x, y, touchDownX, touchDownY)) inTapSquare = false;
			if (!inTapSquare) {
				// Marks that this touch panned. touchUp reads the flag to decide on onPanStop.
				panning = true;
				return listener.onPan(x, y, velocityTracker.deltaX, velocityTracker.deltaY);
			}
		}

        return false;
	}

	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		return touchUp((float)x, (float)y, pointer, button);
	}

	public boolean touchUp (float x, float y, int pointer, int button) {

        //panStop processing
        if (pointer > 1) return false;

		// Checked again on release, so lifting outside the square does not count as a tap.
		if (inTapSquare && !isWithinTapSquare(x, y, touchDownX, touchDownY)) inTapSquare = false;
		// Read and cleared before the cancel check, so the flag never carries over to the next
		// touch.
		boolean wasPanning = panning;
		panning = false;
		if (cancelled) return false;

		if (inTapSquare) {
                // The count restarts on a different button or pointer, on a gap over
                // tapCountInterval, or on a release outside the square around the last tap. Two
                // taps 0.3 s apart within 20 px give a tapCount of 2.
                if (lastButton != button || lastTapPointer != pointer || TimeUtils.nanoTime() - lastTapTime > tapCountInterval
                    || !isWithinTapSquare(x, y, lastTapX, lastTapY)) tapCount = 0;
                tapCount++;
                lastTapTime = TimeUtils.nanoTime();
                lastTapX = x;
                lastTapY = y;
                lastButton = button;
                lastTapPointer = pointer;
                gestureStartTime = 0;
                return listener.onTap(x, y, tapCount, button);
        }

        //if multi touch, and user lifts first finger and only second remains, don't process any events until new multi touch
        if (pinching){
            pinching = false;
            listener.onPinchStop();
            // Lifting either finger ends multi-touch. Setting this flag makes the next release of
            // the remaining finger call onPanStop.
            panning =true;

            //if user took their finger off screen, initial velocity would be 0. Start over after initial finger lift.
            if (pointer == 0) velocityTracker.reset(pointer2.x, pointer2.y, Gdx.input.getCurrentEventTime());
            else velocityTracker.reset(pointer1.x, pointer1.y, Gdx.input.getCurrentEventTime());

            return false;
        }

		//zoom processing
        boolean didZoom = false;
		// panning is always false here, so onPanStop runs exactly when the touch panned or
		// followed a multi-touch lift.
		if (wasPanning && !panning)
			didZoom = listener.onPanStop(x, y, pointer, button);

		gestureStartTime = 0;

		//simple fling processing.
		long time = Gdx.input.getCurrentEventTime();
		// A fling needs a last sample younger than maxFlingDelay. With the default, resting over
		// 0.15 s before lifting gives no fling.
		if (time - velocityTracker.lastTime < maxFlingDelay) {
			velocityTracker.addSample(x, y, time);
			// A handled fling returns true even if onZoom also ran.
			if (listener.onFling(velocityTracker.getVelocityX(), velocityTracker.getVelocityY(), button))
                return true;
		}

		//if we zoomed and not applied fling, return now
		if (didZoom) return true;

		return false;
	}

	/** @return whether the point is within the tap square of the last tap point. */
	private boolean isWithinTapSquare (float x, float y, float centerX, float centerY) {
		// The comparison is strict, so a distance equal to tapSquareSize counts as outside.
		return Math.abs(x - centerX) < tapSquareSize && Math.abs(y - centerY) < tapSquareSize;
	}

	/**
	 * Keeps the last 10 position deltas and time gaps in ring buffers for fling velocity.
	 */
	static class VelocityTracker {
		int sampleCount;
		float lastX, lastY;
		float deltaX, deltaY;
		long lastTime;
		/**
		 * The arrays are sized from this value at construction, so it must not change afterwards.
		 */
		int historySize = 10;
		float[] deltaXHistory = new float[historySize];
		float[] deltaYHistory = new float[historySize];
		long[] deltaTimeHistory = new long[historySize];

		public void reset (float x, float y, long timeStamp) {
			lastX = x;
			lastY = y;
			deltaX = 0;
			deltaY = 0;
			sampleCount = 0;
			for (int i = 0; i < historySize; i++) {
				deltaXHistory[i] = 0;
				deltaYHistory[i] = 0;
				deltaTimeHistory[i] = 0;
			}
			lastTime = timeStamp;
		}

		public void addSample (float x, float y, long timeStamp) {
			deltaX = x - lastX;
			deltaY = y - lastY;
			lastX = x;
			lastY = y;
			long deltaTime = timeStamp - lastTime;
			lastTime = timeStamp;
			// Ring index example: the 13th sample (sampleCount 12) overwrites slot 2.
			int index = sampleCount % historySize;
			deltaXHistory[index] = deltaX;
			deltaYHistory[index] = deltaY;
			deltaTimeHistory[index] = deltaTime;
			sampleCount++;
		}

		public float getVelocityX () {
			float meanX = averageFloats(deltaXHistory, sampleCount);
			// Velocity is the mean delta over the mean gap in seconds. For example, 8 px per
			// 16,000,000 is 8 px per 0.016 s, which gives 500 px/s.
			float meanTime = averageLongs(deltaTimeHistory, sampleCount) / 1e9f;
			// This also covers an empty history. averageFloats then returns 0/0 = NaN, but the
			// mean time is 0, so NaN is never returned.
			if (meanTime == 0) return 0;
			return meanX / meanTime;
		}

		public float getVelocityY () {
			float meanY = averageFloats(deltaYHistory, sampleCount);
			float meanTime = averageLongs(deltaTimeHistory, sampleCount) / 1e9f;
			if (meanTime == 0) return 0;
			return meanY / meanTime;
		}

		private float averageFloats (float[] values, int count) {
			int stop = Math.min(historySize, count);
			float sum = 0;
			for (int i = 0; i < stop; i++) {
				sum += values[i];
			}
			return sum / (float)stop;
		}

		private long averageLongs (long[] values, int count) {
			int stop = Math.min(historySize, count);
			long sum = 0l;
			for (int i = 0; i < stop; i++) {
				sum += values[i];
			}
			// Avoids dividing by zero when there are no samples. The division truncates.
			if (sum == 0 || stop == 0) return 0;
			return sum / (long)stop;
		}
	}


	/** The gestures listener */
	public interface GestureListener {

		/**
		 * Called when a pointer touches down.
		 * @return whether the gesture was handled
		 */
		public boolean onTouchDown (float x, float y, int pointer, int button);

		/**
		 * Called while two pointers are dragged.
		 * @return whether the gesture was handled
		 */
		public boolean onZoom (float initialDistance, float distance);

		/**
		 * Called when the user dragged a finger over the screen and lifted it. Reports the last known velocity of the finger in
		 * pixels per second.
		 * @param velocityX velocity on x in seconds
		 * @param velocityY velocity on y in seconds
		 * @param button the button
		 * @return whether the gesture was handled
		 */
		public boolean onFling (float velocityX, float velocityY, int button);

		/**
		 * Called when the user drags a finger over the screen.
		 * @param x x-coordinate of the end location of the drag
		 * @param y y-coordinate of the end location of the drag
		 * @param deltaX the difference in pixels to the last drag event on x
		 * @param deltaY the difference in pixels to the last drag event on y
		 * @return whether the gesture was handled
		 */
		public boolean onPan (float x, float y, float deltaX, float deltaY);

		/**
		 * Called when the user drags a different finger over the screen at the same time. Reports difference
		 * in pixels to last known position of each finger
		 * @return whether the gesture was handled
		 */
		public boolean onPinch (Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);

		/**
		 * Called when a finger is lifted inside the tap square. Reports the number of taps in a row.
		 * @return whether the gesture was handled
		 */
		public boolean onTap (float x, float y, int count, int button);

		/**
		 * Called when a multi-touch gesture ends.
		 */
		void onPinchStop();

		/**
		 * Called when no longer panning. Reports last known position of the finger.
		 * @return whether the gesture was handled
		 */
		public boolean onPanStop (float x, float y, int pointer, int button);

	}
}
