/*
 * Lays out seven square hit areas in a 3 by 3 grid centred on the selected item's position in its
 * current frame, scaled by zoom, and maps a touch point to the handle it falls in. updateLayout
 * must run before hitTest. It rewrites the same Rectangle objects in place, so the one returned by
 * getBounds follows each later layout.
 */
package com.veltazo.wallmate.input2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.animation.KeyFrame;
import com.veltazo.wallmate.animation.SpriteFrame;
import com.veltazo.wallmate.timeline.Shape;
import com.veltazo.wallmate.timeline.Timeline;

/** Hit areas of the handles shown around the selected item. */
public class ShapeHandles {

    private Rectangle bounds = new Rectangle();
    private Rectangle handleBottomLeft = new Rectangle();
    private Rectangle handleLeft = new Rectangle();
    private Rectangle handleBottom = new Rectangle();
    private Rectangle handleCenter = new Rectangle();
    private Rectangle handleRight = new Rectangle();
    private Rectangle handleTop = new Rectangle();
    private Rectangle handleTopRight = new Rectangle();

	private float touchTolerance;
    public boolean changed = false;
    private boolean hasTarget;



	/**
	 * Places the handles around the position of the item's current frame.
	 */
	public void updateLayout(EditorBase.EditorItem item, Timeline parent, float zoom){
        // Only hasTarget is cleared. The rectangles keep their last placement, so hitTest still
        // answers against that layout.
        if (item == null) {
            hasTarget = false;
            return;
        }

        Vector3 position = new Vector3(0,0,0);
        // A Shape reads a SpriteFrame at its track's current index, and adds the root translation
        // only when parent is looped. Any other item is cast to Timeline, so other types fail with
        // ClassCastException.
        if (item instanceof Shape) {
            float x = ((SpriteFrame) ((Shape) item).getFrames().get(((Shape) item).getTrack().currentIndex)).position.x;
            float y = ((SpriteFrame) ((Shape) item).getFrames().get(((Shape) item).getTrack().currentIndex)).position.y;
            position = new Vector3(x, y, 0);
            if (parent.isLooped()) {
                position.add(parent.rootNode.translation);
            }
        } else {
            float x = ((KeyFrame) ((Timeline) item).getFrames().get(((Timeline) item).getOwner().currentIndex)).position.x;
            float y = ((KeyFrame) ((Timeline) item).getFrames().get(((Timeline) item).getOwner().currentIndex)).position.y;
            position = new Vector3(x, y, 0);
        }

        // Example: a zoom of 64 gives a size of 24 and a cell of 24 / 2.56 = 9.375.
        float size = zoom * 1.5f / 4;

		// The grid is three cells wide, so stepping back 1.5 cells centres it. With size 24 it is
		// 28.125 wide and starts 14.0625 left of the item.
		float x = position.x - size / 2.56f * 1.5f;
		float y = position.y - size / 2.56f * 1.5f;

        // The cells as (column, row) from the bottom left are BottomLeft (0,0), Bottom (1,0), Left
        // (0,1), Center (1,1), Right (2,1), Top (1,2) and TopRight (2,2). The corners (2,0) and
        // (0,2) have no handle.
        handleTopRight.set(x + size / 2.56f * 2, y + size / 2.56f * 2, size / 2.56f, size / 2.56f);
        handleBottomLeft.set(x, y, size / 2.56f, size / 2.56f);
        handleLeft.set(x, y + size / 2.56f, size / 2.56f, size / 2.56f);
        handleBottom.set(x + size / 2.56f, y, size / 2.56f, size / 2.56f);
        handleCenter.set(x + size / 2.56f, y + size / 2.56f, size / 2.56f, size / 2.56f);
        handleRight.set(x + 2 * size / 2.56f, y + size / 2.56f, size / 2.56f, size / 2.56f);
        handleTop.set(x + size / 2.56f, y + 2 * size / 2.56f, size / 2.56f, size / 2.56f);

        bounds.set(position.x - size / 2, position.y - size / 2, size,size);
		touchTolerance = (zoom * 1.5f) / 4 / 2;
	}

	public int hitTest (float x, float y) {
		// The checks run in this order and the first match wins, which decides which handle gets a
		// point on an edge shared by adjacent cells. A return of 0 means no handle was hit.
		if (handleTopRight.contains(x, y))
			return 1;
		if (handleBottomLeft.contains(x, y))
			return 2;
		if (handleLeft.contains(x, y))
			return 3;
		if (handleBottom.contains(x, y))
			return 4;
		if (handleCenter.contains(x, y))
			return 5;
		if (handleRight.contains(x, y))
			return 6;
        if (handleTop.contains(x, y))
            return 7;

		return 0;
	}

    public Rectangle getBounds() {
        return bounds;
    }

}
