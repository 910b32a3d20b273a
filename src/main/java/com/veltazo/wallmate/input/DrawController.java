/*
 * Edits a CurvePath through drag gestures and keeps an undo/redo history of its points. beginDrag
 * selects the element under the pointer and records the grab offset. dragTo moves that element,
 * with optional grid snapping and clamping. endDrag either inserts a point in add-point mode or
 * updates outlines. Each editing action first calls saveState, which pushes a copy of all points
 * onto the undo stack and empties redo. An UndoListener is told when stack availability or the
 * selection changes.
 */
package com.veltazo.wallmate.input;

import com.badlogic.gdx.math.Vector2;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.ads.UndoStack;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.curve.Geometry;
import com.veltazo.wallmate.timeline.CurvePath;

import java.util.ArrayList;

public class DrawController {
	
	private CurvePath document;
	private boolean addPointMode = false;
	
	public Vector2 lastPoint;
	private Vector2 dragOffset;
	public int gridDivisions = 20;
	public boolean snapEnabled = true;
	/**
	 * Snapping in dragTo needs both snapEnabled and snapActive to be true.
	 */
	private boolean snapActive = true;
	
	public float snapX;
	public float snapY;

	public boolean snappedX;
	public boolean snappedY;

	public boolean dragging = false;
	
	/**
	 * A null argument gets a new path built by createCircle, and in both cases the path is rebuilt
	 * before use.
	 */
	public DrawController(CurvePath data) {
		if (data == null) {
			document = new CurvePath();
			document.createCircle();
		} else {
			document = data;
		}
		document.rebuild(true);
		initialize();
	}
	
	public void clearHistory() {
		if (history != null) {
			history.reset();
		}
	}
	
	public void resetHistory() {
		history.reset();
	}
	
	public CurvePath getDocument() {
		return document;
	}
	
	/**
	 * pushSnapshot has already notified the listener, and this second call reports the state after
	 * the redo stack was emptied.
	 */
	public void saveState() {
		pushSnapshot(false);
		history.clearRedo();
		if (listener != null) {
			listener.onHistoryChanged(history.undoCount() > 0, history.redoCount() > 0);
		}
	}
	
	// Stores a copy of the current shapes unless it equals the last stored one.
	private void pushSnapshot(boolean toRedo) {
		Snapshot snapshot = new Snapshot(copyPoints(document.getPoints()));

		// The duplicate check always compares with the newest undo entry, even when the snapshot
		// goes to redo.
		Snapshot lastSnapshotBackup = null;
		int backupSize = history.undoCount();
		if (backupSize > 0) {
			lastSnapshotBackup = (Snapshot) history.getUndoAt(backupSize - 1); 
		}

		if (backupSize == 0 || !equalSnapshots(snapshot.points, lastSnapshotBackup.points)) {
			if (toRedo) {
				history.pushRedo(snapshot);
			} else {
				history.pushUndo(snapshot);
			}
		} else {
		    Logger.log("writeUndo failed");
		}

		if (listener != null) {
			listener.onHistoryChanged(history.undoCount() > 0, history.redoCount() > 0);
		}
	}

	/**
	 * True only for equal sizes and pairwise equalsPoint in order. Two empty lists are equal.
	 */
	private boolean equalSnapshots(ArrayList<CurvePoint> points1, ArrayList<CurvePoint> points2) {
		boolean result = false;
		if (points1.size() == points2.size()) {
			result = true;
			for (int i = 0; i < points1.size(); i++) {
				if (!points1.get(i).equalsPoint(points2.get(i))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public void undo() {
		// The current state goes to redo before the newest undo entry is restored, so redo can
		// return to it.
		pushSnapshot(true);

		Snapshot snapshot = (Snapshot) history.pop(false);
		if (snapshot != null) {
			// The document gets copies, so later edits never touch the list held in history.
			document.setPoints(copyPoints(snapshot.points));
			document.rebuild(true);
			if (listener != null) {
				listener.onHistoryChanged(history.undoCount() > 0, history.redoCount() > 0);
				listener.onSelectionChanged(document.getSelected());
			}
		}
	}
	
	public void redo() {
		pushSnapshot(false);

		Snapshot snapshot = (Snapshot) history.pop(true);
		if (snapshot != null) {
			document.setPoints(copyPoints(snapshot.points));
			document.rebuild(true);
			if (listener != null) {
				listener.onHistoryChanged(history.undoCount() > 0, history.redoCount() > 0);
				listener.onSelectionChanged(document.getSelected());
			}
		}
	}
	
	private void initialize() {
	}
	
	public Vector2 getPoint(int curveNr, int pointNr) {
		return document.getCurves().get(curveNr).get(pointNr);
	}
	
	public int getStrokeCount() {
		return document.getCurves().size();
	}
	
	public ArrayList<ArrayList<Vector2>> getStrokes() {
		return document.getCurves();
	}
	
	public void endDrag(Vector2 t) {
		dragging = false;
		
		snappedX = false;
		snappedY = false;
		
		// The state is saved before the insertion, so a single undo removes the new point.
		if (addPointMode) {
			saveState();
			document.addPointOnCurve(t);
		} else {
			document.getSelected();
			document.updateOutlines();
		}
	}
	
	/**
	 * Needs a listener outside add-point mode. saveState runs before the drag, so one undo reverts the
	 * whole drag.
	 */
	public void beginDrag(Vector2 t) {
		lastPoint = t;
		if (!addPointMode) {
			document.selectAt(t);
			if (document.getSelected() != null) {
			    saveState();
				listener.onSelectionChanged(document.getSelected());

				Vector2 curPos;
				// kind 1 means the point itself, kind 2 its incoming handle, and any other value
				// its outgoing handle; dragTo uses the same mapping.
				if (document.getSelected().kind == 1 ) {
					curPos = document.getSelected().getPosition();
				} else if (document.getSelected().kind == 2) {
					curPos = document.getSelected().getHandleIn();
				} else {
					curPos = document.getSelected().getHandleOut();
				}
				// For example, touching (0.50, 0.20) on a point at (0.45, 0.20) gives an offset of
				// (0.05, 0). dragTo subtracts this offset so the element does not jump under the
				// finger.
				dragOffset = new Vector2(t.x - curPos.x, t.y - curPos.y);
				dragging = true;
				
			} else {
				listener.onSelectionChanged(null);
				dragging = false;
			}
		}
	}
	
	public void dragTo(Vector2 t) {
		lastPoint = t;
		if (document.getSelected() != null) {

			dragging = true;
			// This changes the caller's vector in place. lastPoint refers to the same vector as t,
			// so it ends up offset, snapped and clamped too.
			t.x -= dragOffset.x;
			t.y -= dragOffset.y;

			if (snapEnabled && snapActive) {
				t = quantize(t);
				lastPoint = t;
			}
			
			// Clamping runs after snapping, so a snapped coordinate beyond ±0.95 is still pulled
			// back to the limit.
			if (t.x > 0.95f) {
				t.x = 0.95f;
			}
			if (t.x < -0.95f) {
				t.x = -0.95f;
			}
			if (t.y > 0.95f) {
				t.y = 0.95f;
			}
			if (t.y < -0.95f) {
				t.y = -0.95f;
			}
			
			if (document.getSelected().kind == 1 ) {
				document.getSelected().moveTo(new Vector2(t.x, t.y));
			} else if (document.getSelected().kind == 2) {
				document.getSelected().setHandleIn(new Vector2(t.x, t.y));
			} else {
				document.getSelected().setHandleOut(new Vector2(t.x, t.y));
			}

			document.rebuild(false);

		} else {
			dragging = false;
		}
	}

	// Snaps each coordinate to a neighbouring grid line when it lies within a third of a grid step.
	private Vector2 quantize(Vector2 origin) {

		float stepSize = 2f / gridDivisions;
		float threshold = stepSize / 3.0f;

		// Java's % keeps the sign, so base is the grid line toward zero and boost is one step away
		// from zero. With 20 divisions (step 0.1), x = 0.37 gives base 0.3 and boost 0.1, and x =
		// -0.32 gives base -0.3 and boost -0.1.
		float baseX = origin.x - origin.x % stepSize;
		float baseY = origin.y - origin.y % stepSize;
		// For a zero coordinate this is 0/0 = NaN, so the next-line test is false and the
		// coordinate stays on base 0.
		float boostX = (origin.x / Math.abs(origin.x)) * stepSize;
		float boostY = (origin.y / Math.abs(origin.y)) * stepSize;

		float deltaCX = Geometry.distance(origin.x, origin.y, baseX, origin.y);
		float deltaNX = Geometry.distance(origin.x, origin.y, baseX + boostX, origin.y);
		float deltaCY = Geometry.distance(origin.x, origin.y, origin.x, baseY);
		float deltaNY = Geometry.distance(origin.x, origin.y, origin.x, baseY + boostY);

		Vector2 result = new Vector2(origin.x, origin.y);

		snappedX = false;
		snappedY = false;
		
		// The distances to base and next line add up to one step, so with a threshold of a third
		// of a step at most one of them can match. For x = 0.37 the distances are 0.07 and 0.03,
		// and x snaps to 0.4.
		if (deltaCX <= threshold) {
			result.x = baseX;
			snapX = baseX;
			snappedX = true;
		}
		if (deltaNX <= threshold) {
			result.x = baseX + boostX;
			snapX = baseX + boostX;
			snappedX = true;
		}
		if (deltaCY <= threshold) {
			result.y = baseY;
			snapY = baseY;
			snappedY = true;
		}
		if (deltaNY <= threshold) {
			result.y = baseY + boostY;
			snapY = baseY + boostY;
			snappedY = true;
		}
		return result;
	}
	
	public void setListener(UndoListener listener) {
		this.listener = listener;
	}
	
	public void setAddPointMode(boolean setting) {
		addPointMode = setting;
		document.deselectAll();
	}

	public void setSnapActive(boolean setting) {
		snapActive = setting;
	}
	
	public void addHandleIn() {
		saveState();

		document.addHandleIn();
		listener.onSelectionChanged(document.getSelected());
	}
	public void addHandleOut() {
		saveState();

		document.addHandleOut();
		listener.onSelectionChanged(document.getSelected());
	}
	public void removeControls() {
		saveState();

		document.straightenSelected();
		listener.onSelectionChanged(document.getSelected());
	}
	public void removePoint() {
		saveState();

		document.deletePoint();
		listener.onSelectionChanged(document.getSelected());
	}
	
	public void flip() {
		saveState();

		document.mirror();
	}
	
	public ArrayList<CurvePoint> getPoints() {
		return document.getPoints();
	}
	
	/**
	 * One history entry, holding the document's full point list at save time.
	 */
	public class Snapshot {
		public Snapshot(ArrayList<CurvePoint> points) {
			super();
			this.points = points;
		}
		public ArrayList<CurvePoint> points;
	}
	
	private UndoStack history = new UndoStack(50);
	private UndoListener listener;
	
	/**
	 * onHistoryChanged receives whether the undo and redo stacks are each non-empty.
	 */
	public interface UndoListener {
		void onSelectionChanged(CurvePoint selected);
		void onHistoryChanged(boolean canUndo, boolean canRedo);
	}
	
	public ArrayList<Vector2> getCrossingSegments() {
		return document.getCrossingSegments();
	}
	
	public ArrayList<Vector2> getDuplicatePoints() {
		return document.getDuplicates();
	}

	public boolean isBroken() {
		return document.hasCrossings();
	}
	
	private ArrayList<CurvePoint> copyPoints(ArrayList<CurvePoint> points) {
		ArrayList<CurvePoint> result = new ArrayList<CurvePoint>(points.size());
		for (CurvePoint s : points) {
			result.add(s.copy());
		}
		return result;
	}
}
