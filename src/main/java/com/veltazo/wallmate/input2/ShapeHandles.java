package com.veltazo.wallmate.input2;

import com.badlogic.gdx.math.i;
import com.badlogic.gdx.math.l;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Shape;
import com.veltazo.wallmate.timeline.Timeline;

/** Hit areas of the handles shown around the selected item. */
public class ShapeHandles {

    private i bounds = new i();
    private i handleBottomLeft = new i();
    private i handleLeft = new i();
    private i handleBottom = new i();
    private i handleCenter = new i();
    private i handleRight = new i();
    private i handleTop = new i();
    private i handleTopRight = new i();

	private float touchTolerance;
    public boolean changed = false;
    private boolean hasTarget;



	/**
	 * Places the handles around the position of the item's current frame.
	 */
	public void updateLayout(EditorBase.EditorItem item, Timeline timeline, float buttonSize){
        // A null item only clears hasTarget. The rectangles keep the last layout, and hitTest does
        // not check hasTarget.
        if (item == null) {
            hasTarget = false;
            return;
        }

        l position = new l(0,0,0);
        // Anything that is not a Shape is cast to Timeline and its frame to KeyFrame.
        if (item instanceof Shape) {
            float x = ((SpriteFrame) ((Shape) item).getFrames().get(((Shape) item).getTrack().frameIndex)).position.a;
            float y = ((SpriteFrame) ((Shape) item).getFrames().get(((Shape) item).getTrack().frameIndex)).position.b;
            position = new l(x, y, 0);
            if (timeline.isLooped()) {
                position.a(timeline.rootNode.modelInstance.getPosition());
            }
        } else {
            float x = ((KeyFrame) ((Timeline) item).getFrames().get(((Timeline) item).getOwner().frameIndex)).position.a;
            float y = ((KeyFrame) ((Timeline) item).getFrames().get(((Timeline) item).getOwner().frameIndex)).position.b;
            position = new l(x, y, 0);
        }

        // Example: a buttonSize of 64 gives a size of 24 and a cell of 24 / 2.56 = 9.375.
        float size = buttonSize * 1.5f / 4;

		// Shifting by 1.5 cells centres the 3 by 3 grid of cells on position.
		float x = position.a - size / 2.56f * 1.5f;
		float y = position.b - size / 2.56f * 1.5f;

        // Cells are given as column and row from the bottom left: top-right (2,2), bottom-left
        // (0,0), left (0,1), bottom (1,0), centre (1,1), right (2,1), top (1,2). Cells (0,2) and
        // (2,0) have no handle.
        handleTopRight.a(x + size / 2.56f * 2, y + size / 2.56f * 2, size / 2.56f, size / 2.56f);
        handleBottomLeft.a(x, y, size / 2.56f, size / 2.56f);
        handleLeft.a(x, y + size / 2.56f, size / 2.56f, size / 2.56f);
        handleBottom.a(x + size / 2.56f, y, size / 2.56f, size / 2.56f);
        handleCenter.a(x + size / 2.56f, y + size / 2.56f, size / 2.56f, size / 2.56f);
        handleRight.a(x + 2 * size / 2.56f, y + size / 2.56f, size / 2.56f, size / 2.56f);
        handleTop.a(x + size / 2.56f, y + 2 * size / 2.56f, size / 2.56f, size / 2.56f);

        // bounds is size wide around position, which is narrower than the grid: 24 against 28.125
        // in the example.
        bounds.a(position.a - size / 2, position.b - size / 2, size,size);
		touchTolerance = (buttonSize * 1.5f) / 4 / 2;
	}

	public int hitTest (float x, float y) {
		// Codes 1 to 7 follow the order of the checks, and 0 means no handle. On an edge shared by
		// two cells, the earlier check wins.
		if (handleTopRight.a(x, y))
			return 1;
		if (handleBottomLeft.a(x, y))
			return 2;
		if (handleLeft.a(x, y))
			return 3;
		if (handleBottom.a(x, y))
			return 4;
		if (handleCenter.a(x, y))
			return 5;
		if (handleRight.a(x, y))
			return 6;
        if (handleTop.a(x, y))
            return 7;

		return 0;
	}

    public i getBounds() {
        return bounds;
    }

}
