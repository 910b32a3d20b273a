package com.veltazo.wallmate.animation;

import com.badlogic.gdx.math.l;
import com.veltazo.wallmate.curve.Easings;
import com.veltazo.wallmate.model.Interval;
import com.veltazo.wallmate.schema.Keyframe;

/**
 * A timed position and scale that interpolate eases toward the next key frame inside this frame's
 * interval.
 */
public class KeyFrame extends Frame {

    public l position = new l();
    public float time = 1;
    public float scale = 0;
    public boolean visible = true;
    private Interval interval = new Interval();

    public KeyFrame(){

    }

    public KeyFrame(l position, float time, float scale, Interval interval){
        this.position = position;
        this.time = time;
        this.scale = scale;
        this.interval = interval;
    }

    /**
     * Floats are compared exactly, and visible is not compared.
     */
    public boolean sameAs(KeyFrame v) {
        if(v.position.a == position.a && v.position.b == position.b && v.scale == scale && v.time == time && v.interval.matches(interval)) return true;
        return false;
    }

    /**
     * Copies every field except visible, which stays true in the copy.
     */
    public KeyFrame copy(){
        KeyFrame t = new KeyFrame();
        t.position = position.b();
        t.scale = scale;
        t.time = time;
        t.interval = interval.copy();
        return t;
    }

    public KeyFrame copyWithVisible(){
        KeyFrame t = new KeyFrame();
        t.position = position.b();
        t.scale = scale;
        t.time = time;
        t.interval = interval.copy();
        t.visible = visible;
        return t;
    }

    /**
     * Returns this or k2 itself, not a copy, at time 0, before the interval starts, or after it
     * ends.
     */
    public KeyFrame interpolate(KeyFrame k2, float time){
        if(time == 0 || interval.rotation > time)
            return this;
        // past the end of the interval the next key frame is used as is
        if(time > interval.scale)
            return k2;

        // This equals interval.scale minus interval.rotation. With 0.2 and 0.8, time 0.5 gives
        // totalTime 0.6 and lTime 0.3.
        float totalTime = 1 - interval.rotation - (1 - interval.scale);
        float lTime = time - (interval.rotation);

        KeyFrame k = copy();

        if(k2.time - this.time == 0) k.time = this.time;
        else k.time = Easings.ease(lTime, this.time, k2.time - this.time, totalTime, interval.column, interval.row);

        if(k2.scale - scale == 0) k.scale = scale;
        else k.scale = Easings.ease(lTime, scale, k2.scale - scale, totalTime, interval.column, interval.row);

        if(k2.position.a - position.a == 0) k.position.a = position.a;
        else k.position.a = Easings.ease(lTime, position.a, k2.position.a - position.a, totalTime, interval.column, interval.row);

        if(k2.position.b - position.b == 0) k.position.b = position.b;
        else k.position.b = Easings.ease(lTime, position.b, k2.position.b - position.b, totalTime, interval.column, interval.row);

        return k;
    }

    public Interval getInterval(){
        return interval;
    }

    /**
     * Interval values go into schema slots with different names. load reads them back from the
     * same slots, so change both together.
     */
    public int serialize(com.google.a.a builder){
        Keyframe.startKeyframe(builder);
        Keyframe.addX(builder, position.a);
        Keyframe.addY(builder, position.b);
        Keyframe.addTime(builder, time);
        Keyframe.addScale(builder, scale);
        Keyframe.addRotation(builder, interval.scale);
        Keyframe.addAlpha(builder, interval.rotation);
        Keyframe.addColor(builder, interval.row);
        Keyframe.addEasing(builder, interval.column);
        return Keyframe.endKeyframe(builder);
    }

    public void load(Keyframe k){
        position.a = k.getX();
        position.b = k.getY();
        time = k.getTime();
        scale = k.getScale();

        interval.column = k.getEasing();
        interval.row = k.getColor();
        interval.rotation = k.getAlpha();
        interval.scale = k.getRotation();
    }
}
