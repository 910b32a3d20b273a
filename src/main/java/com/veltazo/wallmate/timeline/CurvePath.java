/*
 * Edits a closed outline made of cubic Bezier segments, one per CurvePoint, where each point
 * carries a position plus in and out handles. selectAt marks a point or handle through the kind
 * field (0 none, 1 position, 2 in handle, 3 out handle), and the editing methods act on that mark.
 * rebuild turns the point list into segments and samples each into 21 vertices; with checkOutline
 * it also simplifies those samples and looks for coincident points and self-crossings. Points,
 * sampled curves, the simplification tolerance and the crossing results are shared state, and
 * sampledCurves stays null until rebuild or dispose has run once.
 */
package com.veltazo.wallmate.timeline;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.curve.Geometry;

import java.util.ArrayList;

public class CurvePath {

    /**
     * Null until the array constructor, createCircle or setPoints fills it; every other method
     * assumes it is set.
     */
    private ArrayList<CurvePoint> points;
    /**
     * One vertex list per segment: 21 entries after rebuild, fewer after updateOutlines simplifies
     * them in place.
     */
    private ArrayList<ArrayList<Vector2>> sampledCurves;
    private ArrayList<Bezier<Vector2>> segments = new ArrayList<Bezier<Vector2>>();
    private CurvePoint selected;
    private ArrayList<Vector2> duplicatePoints = new ArrayList<Vector2>();
    private ArrayList<Vector2> crossingSegments;
    private boolean hasCrossings;
    /**
     * Degrees away from straight within which simplify drops a middle vertex; updateOutlines
     * rescales it between 0 and 5.
     */
    private float smoothTolerance = 5;

    public CurvePath() {

    }

    /**
     * data is read as consecutive triples of position, in handle and out handle, the layout
     * toPointArray writes, so its length must be a multiple of 3.
     */
    public CurvePath(Vector2[] data) {
        points = new ArrayList<CurvePoint>();
        for(int a = 0; a < data.length; a+=3) {
            points.add(new CurvePoint(data[a]).setHandleIn(data[a + 1]).setHandleOut(data[a + 2]));
        }
        // Handles sitting exactly on their point become immovable, so selectAt skips them.
        resetCoincidentHandles();
    }

    /**
     * A handle lying on its point is made immovable. handleInMovable governs the in handle and handleOutMovable
     * the out handle.
     */
    private void resetCoincidentHandles() {
        for (CurvePoint point : points) {
            if (point.getPosition().x == point.getHandleIn().x &&
                point.getPosition().y == point.getHandleIn().y) {
                point.handleInMovable = false;
            }
            if (point.getPosition().x == point.getHandleOut().x &&
                point.getPosition().y == point.getHandleOut().y) {
                point.handleOutMovable = false;
            }
        }
    }

    // circle of diameter 1 built from four cubic segments
    public void createCircle() {
        // 0.5522848 is the well-known factor for approximating a quarter circle with one cubic, so
        // each handle sits c times r, about 0.276, from its point along the tangent.
        float r = 0.5f, c = 0.5522848f;

        // Replaces any existing points without rebuilding; sampled curves exist only after the
        // caller runs rebuild.
        points = new ArrayList<CurvePoint>();
        points.add(new CurvePoint(0.5f, 0f).setHandleIn(new Vector2(0.5f, -c * r)).setHandleOut(new Vector2(0.5f, c * r)));
        points.add(new CurvePoint(0f, -0.5f).setHandleIn(new Vector2(-c * r, -0.5f)).setHandleOut(new Vector2(c * r, -0.5f)));
        points.add(new CurvePoint(-0.5f, 0f).setHandleIn(new Vector2(-0.5f, c * r)).setHandleOut(new Vector2(-0.5f, -c * r)));
        points.add(new CurvePoint(0f, 0.5f).setHandleIn(new Vector2(c * r, 0.5f)).setHandleOut(new Vector2(-c * r, 0.5f)));
    }

    public boolean addPointOnCurve(Vector2 touch) {
        boolean wasAdded;

        // Needs sampledCurves from an earlier rebuild; there is one curve per point, so this caps
        // the path at 12 points.
        if (sampledCurves.size()<12) {
            // Rebuilding without the outline check restores all 21 samples per segment, since
            // updateOutlines may have removed vertices, so j / 20 is a valid curve parameter.
            rebuild(false);

            int curveIndex = 0;
            Vector2 bestPt = new Vector2();
            float bestT = 0, bestDist = 100;

            for (int i = 0; i < sampledCurves.size(); i++) {
                // Skipping two samples at each end keeps t between 0.1 and 0.9, so a new point is
                // not placed on top of an existing one.
                for(int j = 2; j < sampledCurves.get(i).size()-2; j++) {
                    Vector2 pt = sampledCurves.get(i).get(j);
                    float dist = Geometry.distance(pt, touch);
                    if (dist<bestDist) {
                        bestPt.x = pt.x;
                        bestPt.y = pt.y;
                        // With 21 samples, j = 10 gives t = 10 / 20 = 0.5, the middle of the
                        // segment.
                        bestT = (float) j / (sampledCurves.get(i).size()-1);
                        curveIndex = i;
                        bestDist = dist;
                    }
                }
            }

            if (bestDist<0.03f) {
                int n = 0;
                // The last segment closes the loop back to point 0, so its end index wraps to 0.
                if (curveIndex<points.size()-1) {
                    n = curveIndex+1;
                }

                CurvePoint newPoint = CurvePoint.split(points.get(curveIndex), points.get(n), bestT);

                // Inserting after curveIndex puts the new point between the two ends of the split
                // segment; rebuild(true) then resamples and rechecks the outline.
                points.add(curveIndex+1, newPoint);

                rebuild(true);

                wasAdded = true;
            } else {
                wasAdded = false;
            }
        } else {
            wasAdded = false;
        }

        return wasAdded;
    }

    public void deselectAll() {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).kind = 0;
        }
        selected = null;
    }

    /**
     * Finds the position or movable handle nearest to target within 10, then keeps it only if
     * target lies inside a 0.1-wide square around it.
     */
    public void selectAt(Vector2 target) {
        float minDist = 10;
        CurvePoint newSelectionPoint = null;

        for (int i = 0; i < points.size(); i++) {
            Vector2 pt = points.get(i).getPosition();
            float dist = (float) Math.sqrt(Math.pow(pt.x - target.x, 2) + Math.pow(pt.y - target.y, 2));

            if (dist<minDist) {
                // Every kind is cleared before the new best is marked, so at most one point
                // carries a nonzero kind.
                clearSelection();
                points.get(i).kind = 1;
                minDist = dist;
                newSelectionPoint = points.get(i);
            }

            if (points.get(i).handleInMovable) {
                Vector2 ptHandleIn = points.get(i).getHandleIn();
                float distIn = (float) Math.sqrt(Math.pow(ptHandleIn.x - target.x, 2) + Math.pow(ptHandleIn.y - target.y, 2));
                // Using <= means that on equal distance the handle is preferred over the point
                // checked just before it.
                if (distIn<=minDist) {
                    clearSelection();
                    points.get(i).kind = 2;
                    minDist = distIn;
                    newSelectionPoint = points.get(i);
                }
            }

            if (points.get(i).handleOutMovable) {
                Vector2 ptHandleOut = points.get(i).getHandleOut();
                float distOut = (float) Math.sqrt(Math.pow(ptHandleOut.x - target.x, 2) + Math.pow(ptHandleOut.y - target.y, 2));
                if (distOut<=minDist) {
                    clearSelection();
                    points.get(i).kind = 3;
                    minDist = distOut;
                    newSelectionPoint = points.get(i);
                }
            }
        }

        if (newSelectionPoint!=null) {
            Vector2 ptCheck;
            if (newSelectionPoint.kind == 1) {
                ptCheck = newSelectionPoint.getPosition();
            } else if (newSelectionPoint.kind == 2) {
                ptCheck = newSelectionPoint.getHandleIn();
            } else {
                ptCheck = newSelectionPoint.getHandleOut();
            }

            // Square of side 0.1 centred on the chosen spot, e.g. a point at (0, 0) accepts
            // touches from -0.05 to 0.05 on both axes.
            Rectangle handleBounds = new Rectangle(ptCheck.x-0.05f, ptCheck.y-0.05f, 0.1f, 0.1f);

            if (handleBounds.contains(target)) {
                selected = newSelectionPoint;
            } else {
                // A nearest candidate outside the square clears the selection; when no candidate
                // was found at all, selected keeps its earlier value.
                newSelectionPoint.kind = 0;
                selected = null;
            }
        }

    }

    /**
     * Gives the first point with kind 1 an in handle along the bisector of the direction to the
     * next point and the reversed direction to the previous one; neighbours wrap at both ends of
     * the list.
     */
    public void addHandleIn() {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).kind == 1) {
                int pointAfterIndex = 0, pointBeforeIndex = points.size()-1;

                if (i<points.size()-1) {
                    pointAfterIndex = i+1;
                }

                if (i>0) {
                    pointBeforeIndex = i-1;
                }

                Vector2 pointAfter = points.get(pointAfterIndex).getPosition();
                Vector2 pointBefore = points.get(pointBeforeIndex).getPosition();

                float angleAfter = (float) Math.toDegrees(Math.atan2(pointAfter.y - points.get(i).posY, pointAfter.x - points.get(i).posX));
                float angleBefore = (float) Math.toDegrees(Math.atan2(pointBefore.y - points.get(i).posY, pointBefore.x - points.get(i).posX));

                angleAfter = (angleAfter + 360) % 360;
                // Adding 180 reverses the direction to the previous point, so both angles point
                // forward along the path.
                angleBefore = ((angleBefore + 360) % 360) + 180;

                float diff = Math.abs(angleBefore - angleAfter);
                // When the two angles straddle the 0/360 seam, shifting one by 360 keeps their
                // average on the short side. E.g. point (0,0), next (1,0), previous (-1,0):
                // angleAfter 0, angleBefore 180 + 180 = 360, diff 360, so it becomes 0 and the
                // handle lands at (0.3905, 0).
                if (diff>=180) {
                    angleBefore = angleBefore - 360;
                }

                angleAfter = (angleAfter + angleBefore) / 2;
                double angle = Math.toRadians(angleAfter);

                // handle length scales with the distance to the next point
                float dist = 0.3905243f * (float) Math.sqrt(Math.pow(points.get(i).getPosition().x - pointAfter.x, 2) + Math.pow(points.get(i).getPosition().y - pointAfter.y, 2));
                float newHandleX = (float)(points.get(i).getPosition().x + dist * Math.cos(angle));
                float newHandleY = (float)(points.get(i).getPosition().y + dist * Math.sin(angle));

                points.get(i).setHandleIn(new Vector2(newHandleX, newHandleY));
                points.get(i).handleInMovable = true;
                break;
            }
        }

        rebuild(true);
    }

    /**
     * Mirror of addHandleIn for the out handle. Here the direction to the next point is turned
     * around, and the length follows the previous point.
     */
    public void addHandleOut() {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).kind == 1) {
                int pointAfterIndex = 0, pointBeforeIndex = points.size()-1;

                if (i<points.size()-1) {
                    pointAfterIndex = i+1;
                }

                if (i>0) {
                    pointBeforeIndex = i-1;
                }

                Vector2 pointAfter = points.get(pointAfterIndex).getPosition();
                Vector2 pointBefore = points.get(pointBeforeIndex).getPosition();

                float angleAfter = (float) Math.toDegrees(Math.atan2(pointAfter.y - points.get(i).posY, pointAfter.x - points.get(i).posX));
                float angleBefore = (float) Math.toDegrees(Math.atan2(pointBefore.y - points.get(i).posY, pointBefore.x - points.get(i).posX));

                // Same example as addHandleIn: angleAfter 0 + 180 = 180, angleBefore 180, diff 0,
                // average 180, so the out handle lands at (-0.3905, 0), toward the previous point.
                angleAfter = ((angleAfter + 360) % 360) + 180;
                angleBefore = (angleBefore + 360) % 360;

                float diff = Math.abs(angleAfter - angleBefore);
                if (diff>=180) {
                    angleAfter = angleAfter - 360;
                }

                angleAfter = (angleAfter + angleBefore) / 2;
                double angle = Math.toRadians(angleAfter);

                // handle length scales with the distance to the previous point
                float dist = 0.3905243f * (float) Math.sqrt(Math.pow(points.get(i).getPosition().x - pointBefore.x, 2) + Math.pow(points.get(i).getPosition().y - pointBefore.y, 2));
                float newHandleX = (float)(points.get(i).getPosition().x + dist * Math.cos(angle));
                float newHandleY = (float)(points.get(i).getPosition().y + dist * Math.sin(angle));

                points.get(i).setHandleOut(new Vector2(newHandleX, newHandleY));
                points.get(i).handleOutMovable = true;
                break;
            }
        }

        rebuild(true);
    }

    /**
     * Negates x of each position and both handles, reflecting the shape across the vertical axis
     * through 0 while keeping point order.
     */
    public void mirror() {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).posX = -points.get(i).posX;
            points.get(i).getHandleIn().x = -points.get(i).getHandleIn().x;
            points.get(i).getHandleOut().x = -points.get(i).getHandleOut().x;
        }
        rebuild(true);
    }

    /**
     * Only the first selected point with a movable handle is changed; the return value tells the
     * caller whether a rebuild happened.
     */
    public boolean straightenSelected() {
        boolean needsRebuild = false;

        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).kind == 1 && (points.get(i).handleInMovable || points.get(i).handleOutMovable)) {
                needsRebuild = true;

                points.get(i).handleInMovable = false;
                points.get(i).handleOutMovable = false;
                // Both handles end up on the position and immovable, the same state
                // resetCoincidentHandles gives to handles lying on their point.
                points.get(i).setHandleIn(points.get(i).getPosition());
                points.get(i).setHandleOut(points.get(i).getPosition());

                rebuild(true);
                break;
            }
        }

        return needsRebuild;
    }

    /**
     * Acts on the first point with a nonzero kind: a selected point is removed when more than two
     * exist, and a selected handle is collapsed onto its point and made immovable. Returns false,
     * without rebuilding, only when the selected point is one of just two.
     */
    public boolean deletePoint() {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).kind == 1) {
                if (points.size()>2) {
                    points.remove(i);
                    break;
                } else {
                    return false;
                }
            } else if (points.get(i).kind == 2) {
                points.get(i).setHandleIn(points.get(i).getPosition());
                points.get(i).handleInMovable = false;
                break;
            }
            else if (points.get(i).kind == 3) {
                points.get(i).setHandleOut(points.get(i).getPosition());
                points.get(i).handleOutMovable = false;
                break;
            }

            else {
                // Points passed before the marked one reset their kind and clear selected.
                points.get(i).kind = 0;
                selected = null;
            }
        }

        // Runs even when no point or handle was marked.
        rebuild(true);

        return true;
    }

    public void clearSelection() {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).kind = 0;
        }
    }

    /**
     * Must follow rebuildCurves, since it simplifies sampledCurves in place; this is why
     * addPointOnCurve rebuilds without the check before it searches the samples.
     */
    public void updateOutlines() {
        ArrayList<ArrayList<Vector2>> simplify = new ArrayList<ArrayList<Vector2>>();
        for(int i = 0; i < sampledCurves.size(); i++) {
            simplify.add(new ArrayList<Vector2>(sampledCurves.get(i)));
        }
        for(int i = 0; i < simplify.size(); i++) {
            // This first pass runs on copies with the tolerance left from the previous call, and
            // only measures how many segments would remain.
            simplify(simplify.get(i));
        }
        int count = 0;
        for(int i = 0; i < simplify.size(); i++) {
            count+=simplify.get(i).size()-1;
        }
        // paths with few remaining segments get a lower straightness tolerance
        final float desiredMax = 40;
        if (count>=desiredMax) {
            smoothTolerance = 5;
        } else {
            // Below 40 remaining segments the tolerance scales linearly, e.g. 20 gives 20 / 40 * 5
            // = 2.5 degrees, so sparse outlines are simplified less.
            smoothTolerance = ((float)count/desiredMax) * 5;
        }

        for(int i = 0; i < sampledCurves.size(); i++) {
            simplify(sampledCurves.get(i));
        }
        collectDuplicates();
        findCrossingSegments();

        // Set only when findIntersections returned something or coincident points exist.
        if (crossingSegments.size()<=0 && duplicatePoints.size()<=0) {
            hasCrossings = false;
        } else {
            hasCrossings = true;
        }
    }

    /**
     * Copies through fresh Vector2 triples; selected is not carried over, movable flags are
     * recomputed from coinciding handles, and the copy has no sampled curves until rebuild is
     * called.
     */
    public CurvePath copy() {
        return new CurvePath(toPointArray());
    }

    /**
     * Compares point by point in list order with equalsPoint, so the same shape starting at a
     * different point counts as different.
     */
    public boolean sameAs(CurvePath obj2) {
        boolean isEqual = false;
        if (points.size()==obj2.getPoints().size()) {
            isEqual = true;
            for (int i = 0; i<points.size(); i++) {
                if (!points.get(i).equalsPoint(obj2.getPoints().get(i))) {
                    isEqual = false;
                    break;
                }
            }
        }
        return isEqual;
    }

    /**
     * Compares every ordered pair of entries that CurvePoint.equals tells apart, with exact float
     * comparison of positions.
     */
    private void collectDuplicates() {
        duplicatePoints.clear();
        final int size = points.size();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                Vector2 pt1 = points.get(i).getPosition();
                Vector2 pt2 = points.get(j).getPosition();

                if (!points.get(i).equals(points.get(j)) && pt1.x == pt2.x && pt1.y == pt2.y) {
                    duplicatePoints.add(pt1);
                }
            }
        }
    }

    /**
     * Each sampled curve's last vertex repeats the next curve's first, so it is left out and the
     * vertices form one closed polyline; e.g. four unsimplified curves give 4 × 20 = 80 vertices.
     */
    private void findCrossingSegments() {
        int count = 0;
        for(int a = 0; a < sampledCurves.size(); a++) {
            count+=sampledCurves.get(a).size()-1;
        }
        Vector2[] pointArray = new Vector2[count];
        int p = 0;
        for(int a = 0; a < sampledCurves.size(); a++) {
            for(int b = 0; b < sampledCurves.get(a).size()-1; b++) {
                pointArray[p] = sampledCurves.get(a).get(b);
                p++;
            }
        }
        crossingSegments = Geometry.findIntersections(pointArray);
    }

    // drops middle points of nearly straight point triples
    public void simplify(ArrayList<Vector2> pointArray) {
        // After a removal, a-- rechecks the same start vertex against its new neighbour; only
        // index a+1 is ever removed, so the first and last vertices stay.
        for(int a = 0; a < pointArray.size()-2; a++) {
            Vector2 p1 = pointArray.get(a), p2 = pointArray.get(a+1);
            // The vertex is dropped when the absolute angle from Geometry.angleDegrees is within
            // smoothTolerance of 180, e.g. with tolerance 5 an angle of 177 is dropped and 170 is
            // kept.
            if(Math.abs(180 - Math.abs(Geometry.angleDegrees(p1, p2, pointArray.get(a + 2)))) < smoothTolerance) {
                pointArray.remove(p2);
                a--;
            }
        }
    }

    public void setPoints(ArrayList<CurvePoint> newPoints) {
        // Stores the given list itself and does not rebuild.
        points = newPoints;
    }

    public ArrayList<CurvePoint> getPoints() {
        return points;
    }

    public ArrayList<ArrayList<Vector2>> getCurves() {
        return sampledCurves;
    }

    /**
     * Drops the sampled outline data kept for editing. The points stay, since a shape that took
     * this path still saves them.
     */
    public void dispose() {
        segments.clear();
        sampledCurves = new ArrayList<ArrayList<Vector2>>();
        crossingSegments = new ArrayList<Vector2>();
        duplicatePoints.clear();
    }

    public CurvePoint getSelected() {
        return selected;
    }

    public ArrayList<Vector2> getCrossingSegments() {
        return crossingSegments;
    }

    public ArrayList<Vector2> getDuplicates() {
        return duplicatePoints;
    }

    public boolean hasCrossings() {
        return hasCrossings;
    }

    /**
     * Three fresh Vector2 per point, in the order position, in handle, out handle, which is the
     * layout the array constructor reads.
     */
    public Vector2[] toPointArray() {
        Vector2[] array = new Vector2[points.size()*3];

        for (int i = 0, j = 0; i < array.length; i+=3, j++) {
            array[i] = new Vector2(points.get(j).getPosition().x, points.get(j).getPosition().y);
            array[i+1] = new Vector2(points.get(j).getHandleIn().x, points.get(j).getHandleIn().y);
            array[i+2] = new Vector2(points.get(j).getHandleOut().x, points.get(j).getHandleOut().y);
        }
        return array;
    }

    /**
     * Six floats per point: position x and y, in handle x and y, out handle x and y.
     */
    public float[] toFloatArray() {
        float[] array = new float[points.size()*6];

        for (int i = 0, j = 0; i < array.length; i+=6, j++) {
            array[i] = points.get(j).getPosition().x;
            array[i+1] = points.get(j).getPosition().y;
            array[i+2] = points.get(j).getHandleIn().x;
            array[i+3] = points.get(j).getHandleIn().y;
            array[i+4] = points.get(j).getHandleOut().x;
            array[i+5] = points.get(j).getHandleOut().y;
        }
        return array;
    }

    /**
     * Segment i uses the in handle of point i and the out handle of the next point as control
     * points; with a single point the segment loops to itself. Without checkOutline, outlines and
     * crossings are left as they were.
     */
    public void rebuild(boolean checkOutline) {
        segments.clear();

        for(int i = 0; i<points.size(); i++) {
            int k = 0;

            if (i<points.size()-1) {
                // The last point's segment wraps to point 0, closing the outline.
                k = i+1;
            }

            Vector2 p1 = points.get(i).getPosition();
            Vector2 c1 = points.get(i).getHandleIn();
            Vector2 c2 = points.get(k).getHandleOut();
            Vector2 p2 = points.get(k).getPosition();

            Bezier<Vector2> bezier = new Bezier<Vector2>(p1, c1, c2, p2);
            segments.add(bezier);
        }

        rebuildCurves();

        if (checkOutline) {
            updateOutlines();
        }
    }

    private void rebuildCurves() {
        sampledCurves = new ArrayList<ArrayList<Vector2>>();
        for(int i = 0; i<segments.size(); i++) {
            Bezier<Vector2> b = segments.get(i);
            ArrayList<Vector2> curve = sampleBezier(b.points.get(0), b.points.get(1), b.points.get(2), b.points.get(3));
            sampledCurves.add(curve);
        }
    }

    private ArrayList<Vector2> sampleBezier(Vector2 v0, Vector2 v1, Vector2 v2, Vector2 v3) {
        // Produces 21 evenly spaced samples at t = 0, 0.05, … 1; addPointOnCurve's j / 20
        // parameter relies on this spacing.
        final int segments = 20;
        ArrayList<Vector2> samples = new ArrayList<Vector2>();

        for(int v = 0; v<=segments; v++) {
            Vector2 q = new Vector2();
            float p = (float) v / segments;
            // The last argument is scratch space that Bezier.cubic needs.
            Bezier.cubic(q, p, v0, v1, v2, v3, new Vector2());
            samples.add(q);
        }
        return samples;
    }
}
