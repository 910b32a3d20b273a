package com.veltazo.wallmate.input;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Turns pointer events into DrawController calls, passing each screen position through camera.unproject
 * first.
 */
public class InputHandler extends InputAdapter {

	private Camera camera;

	private final DrawController controller;
	
	public InputHandler(DrawController controller, Camera camera) {
		this.camera = camera;
		this.controller = controller;
		touchPoint = new Vector2();
	}
	
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	// The touch point processed into a convenient container.
	private Vector2 touchPoint;
	
	// Picks the point under the pointer and starts dragging it.
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		
		Vector3 pos = new Vector3(x, y, 0);
		pos = camera.unproject(pos);
		// A new vector on every event, because dragTo shifts the vector it gets by the drag offset
		// and beginDrag keeps it as lastPoint.
		touchPoint = new Vector2(pos.x, pos.y);
		
		controller.beginDrag(touchPoint);
		return true;
	}

	// Ends the current drag.
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		
		Vector3 pos = new Vector3(x, y, 0);
		pos = camera.unproject(pos);
		touchPoint = new Vector2(pos.x, pos.y);
		// Release goes to endDrag, which also clears dragging and both snap flags.
		controller.endDrag(touchPoint);
		return true;
	}

	// Moves the dragged point.
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		Vector3 pos = new Vector3(x, y, 0);
		pos = camera.unproject(pos);
		touchPoint = new Vector2(pos.x, pos.y);

		controller.dragTo(touchPoint);
		return true;
	}
}
