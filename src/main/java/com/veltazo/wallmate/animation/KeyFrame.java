/*
 * Holds one keyframe of a 2D transform (x, y, uniform scale, rotation and visibility) plus a
 * timeline interval that sets when and how the move to the next keyframe is eased. interpolate
 * blends this frame toward a following one through Easings, inside the window between the
 * interval's delayStart and delayEnd. serialize and load carry the same fields to and from a
 * flatbuffer Keyframe table. copy and copyWithVisible make independent copies, and only the latter
 * keeps visible.
 */
package com.veltazo.wallmate.animation;

import com.badlogic.gdx.math.Vector3;
import com.veltazo.wallmate.curve.Easings;
import com.veltazo.wallmate.schema.Keyframe;

public class KeyFrame extends Frame {

    /**
     * Only x and y are compared, eased and stored; z is kept by copies but otherwise ignored.
     */
    public Vector3 position = new Vector3();
    public float scale = 1;
    public float rotation = 0;
    public boolean visible = true;
    /**
     * Timing and tween settings for the move from this frame to the next one.
     */
    private com.veltazo.wallmate.timeline.Frame interval = new com.veltazo.wallmate.timeline.Frame();

    public KeyFrame(){

    }

    /**
     * position and interval are kept by reference, so later changes to them show here; visible
     * stays at its default of true.
     */
    public KeyFrame(Vector3 position, float scale, float rotation, com.veltazo.wallmate.timeline.Frame interval){
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.interval = interval;
    }

    /**
     * Uses exact float equality; visible and position.z are not part of the test.
     */
    public boolean sameAs(KeyFrame v) {
        if(v.position.x == position.x && v.position.y == position.y && v.rotation == rotation && v.scale == scale && v.interval.matches(interval)) return true;
        return false;
    }

    /**
     * visible is not copied and resets to true, which is the only difference from copyWithVisible.
     */
    public KeyFrame copy(){
        KeyFrame t = new KeyFrame();
        t.position = position.cpy();
        t.rotation = rotation;
        t.scale = scale;
        t.interval = interval.copy();
        return t;
    }

    public KeyFrame copyWithVisible(){
        KeyFrame t = new KeyFrame();
        t.position = position.cpy();
        t.rotation = rotation;
        t.scale = scale;
        t.interval = interval.copy();
        t.visible = visible;
        return t;
    }

    /**
     * At time 0, before delayStart or after delayEnd, this or k2 itself is returned, not a copy,
     * so changing that result changes a stored frame.
     */
    public KeyFrame interpolate(KeyFrame k2, float time){
        if(time == 0 || interval.delayStart > time)
            return this;
        // past the end of the interval the next key frame is used as is
        if(time > interval.delayEnd)
            return k2;

        // This equals interval.delayEnd minus interval.delayStart. With 0.2 and 0.8, time 0.5 gives
        // totalTime 0.6 and lTime 0.3.
        float totalTime = 1 - interval.delayStart - (1 - interval.delayEnd);
        float lTime = time - (interval.delayStart);

        // Starting from a copy keeps this frame's interval in the result; visible comes out true
        // because copy resets it.
        KeyFrame k = copy();

        // A property whose start and end values are equal keeps its value exactly and skips
        // Easings.
        if(k2.scale - this.scale == 0) k.scale = this.scale;
        else k.scale = Easings.ease(lTime, this.scale, k2.scale - this.scale, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.rotation - rotation == 0) k.rotation = rotation;
        else k.rotation = Easings.ease(lTime, rotation, k2.rotation - rotation, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.position.x - position.x == 0) k.position.x = position.x;
        else k.position.x = Easings.ease(lTime, position.x, k2.position.x - position.x, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.position.y - position.y == 0) k.position.y = position.y;
        else k.position.y = Easings.ease(lTime, position.y, k2.position.y - position.y, totalTime, interval.tweenType, interval.tweenFunction);

        return k;
    }

    public com.veltazo.wallmate.timeline.Frame getInterval(){
        return interval;
    }

    /**
     * load reads the values back from the same slots, so change both together.
     */
    public int serialize(com.google.flatbuffers.FlatBufferBuilder builder){
        // Returns the offset from endKeyframe for the caller to place in a parent table; visible
        // and position.z are not written.
        Keyframe.startKeyframe(builder);
        Keyframe.addX(builder, position.x);
        Keyframe.addY(builder, position.y);
        Keyframe.addScale(builder, scale);
        Keyframe.addRotation(builder, rotation);
        Keyframe.addDelayEnd(builder, interval.delayEnd);
        Keyframe.addDelayStart(builder, interval.delayStart);
        Keyframe.addTweenFunction(builder, interval.tweenFunction);
        Keyframe.addTweenType(builder, interval.tweenType);
        return Keyframe.endKeyframe(builder);
    }

    /**
     * Writes into the existing position and interval objects, so anything sharing them sees the
     * loaded values; visible is left as it was.
     */
    public void load(Keyframe k){
        position.x = k.x();
        position.y = k.y();
        scale = k.scale();
        rotation = k.rotation();

        interval.tweenType = k.tweenType();
        interval.tweenFunction = k.tweenFunction();
        interval.delayStart = k.delayStart();
        interval.delayEnd = k.delayEnd();
    }
}
