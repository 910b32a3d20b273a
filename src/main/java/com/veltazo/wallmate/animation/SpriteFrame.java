/*
 * Holds one frame of a sprite's layout: position, offset, per-axis scale and skew, rotation, tint,
 * softness, opacity, blur, spread, elevation and visibility, plus a timeline interval with tween
 * and delay settings. A bit mask built from the constants picks which properties
 * applyFlaggedChanges and applyChanges write onto another frame, and an empty mask means every
 * property. interpolate eases each numeric property toward a following frame inside the interval's
 * delayStart to delayEnd window and blends the tint linearly. serialize and load carry the same
 * fields to and from a flatbuffer Layout table, with the tint stored as a hex string.
 */
package com.veltazo.wallmate.animation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.veltazo.wallmate.ads.ColorUtils;
import com.veltazo.wallmate.curve.Easings;
import com.veltazo.wallmate.schema.Layout;

public class SpriteFrame extends Frame {

    /**
     * Each flag is a distinct power of two, so several can be OR-ed together; for example POSITION
     * | ROTATION is 9.
     */
    public static final int POSITION = 1;
    public static final int SCALE = 2;
    public static final int SKEW = 4;
    public static final int ROTATION = 8;
    public static final int TINT = 16;
    public static final int SOFTNESS = 32;
    public static final int TWEEN = 64;
    public static final int DELAY = 128;
    public static final int BLUR = 256;
    public static final int SPREAD = 512;
    public static final int ELEVATION = 1024;
    public static final int OFFSET = 2048;
    /**
     * Zero means no property was picked, and the apply methods then treat every property as
     * picked.
     */
    private int flags = 0;

    public Vector3 position = new Vector3(0,0,0);
    public Vector2 offset = new Vector2(0,0);
    public Vector2 scaleXY = new Vector2(1,1);
    public Vector2 skew = new Vector2(0,0);
    public float rotation = 0;
    public float blur = 0;
    public float spread = 0;
    public float elevation = 0;
    public com.badlogic.gdx.graphics.Color tint = new com.badlogic.gdx.graphics.Color(1,1,1,1);
    public float softness = 0;
    public float opacity = 0.7f;
    public boolean visible = true;

    /**
     * Tween type, function and delay window for the move from this frame to the next one.
     */
    private com.veltazo.wallmate.timeline.Frame interval = new com.veltazo.wallmate.timeline.Frame();

    public SpriteFrame(){

    }

    /**
     * Vectors, the color and the interval are kept by reference, not copied; flags stay 0 and
     * visible stays true.
     */
    public SpriteFrame(Vector3 p, Vector2 s, Vector2 skew, float r, com.badlogic.gdx.graphics.Color c, float softness, float op, com.veltazo.wallmate.timeline.Frame i, float blur, float spread, float elevation, Vector2 offset){
        this.position = p;
        this.offset = offset;
        this.scaleXY = s;
        this.skew = skew;
        this.blur = blur;
        this.spread = spread;
        this.elevation = elevation;
        this.rotation = r;
        this.tint = c;
        this.interval = i;
        this.softness = softness;
        this.opacity = op;
    }

    public void addFlag(int f){
        flags |= f;
    }

    public int getFlags(){
        return flags;
    }

    public void clearFlags(){
        flags = 0;
    }

    /**
     * True only when every bit of f is set, so hasFlag(POSITION | SCALE) needs both bits, and
     * hasFlag(0) is always true.
     */
    public boolean hasFlag(int f){
        return (getFlags() & f) == f;
    }

    /**
     * Uses exact value comparison; visible, flags and position.z are left out.
     */
    public boolean sameAs(SpriteFrame v) {
        if(v.position.x == position.x && v.position.y == position.y &&
                v.offset.x == offset.x && v.offset.y == offset.y &&
                v.rotation == rotation && v.scaleXY.equals(scaleXY) && v.skew.equals(skew) && v.interval.matches(interval) &&
                v.softness == softness && v.opacity == opacity && v.tint.equals(tint) &&
                v.blur == blur && v.spread == spread && v.elevation == elevation) return true;
        return false;
    }

    /**
     * Deep copy of every value and the flags except visible, which resets to true; copyFull keeps
     * visible too.
     */
    public SpriteFrame copy(){
        SpriteFrame t = new SpriteFrame();
        t.position = position.cpy();
        t.offset = offset.cpy();
        t.rotation = rotation;
        t.softness = softness;
        t.opacity = opacity;

        t.skew = skew.cpy();
        t.scaleXY = scaleXY.cpy();
        t.tint = tint.cpy();

        t.interval = interval.copy();

        t.blur = blur;
        t.spread = spread;
        t.elevation = elevation;

        t.flags = flags;
        return t;
    }

    public SpriteFrame copyFull(){
        SpriteFrame t = new SpriteFrame();
        t.position = position.cpy();
        t.offset = offset.cpy();
        t.rotation = rotation;
        t.softness = softness;
        t.opacity = opacity;

        t.scaleXY = scaleXY.cpy();
        t.skew = skew.cpy();
        t.tint = tint.cpy();

        t.interval = interval.copy();

        t.visible = visible;

        t.blur = blur;
        t.spread = spread;
        t.elevation = elevation;

        t.flags = flags;
        return t;
    }

    /**
     * Writes this frame's flagged properties into target. visible is always copied, whatever
     * the flags are.
     */
    public void applyFlaggedChanges(SpriteFrame target){
        // Vectors and the tint are copied with cpy, so target never shares them with this frame.
        if(hasFlag(TINT) || flags == 0) target.tint = tint.cpy();
        if(hasFlag(POSITION) || flags == 0) target.position = position.cpy();
        if(hasFlag(OFFSET) || flags == 0) target.offset = offset.cpy();
        if(hasFlag(SCALE) || flags == 0) target.scaleXY = scaleXY.cpy();
        if(hasFlag(SKEW) || flags == 0) target.skew = skew.cpy();
        if(hasFlag(ROTATION) || flags == 0) target.rotation = rotation;
        // Tween and delay values are written into target's existing interval object, so anything
        // sharing that interval sees them.
        if(hasFlag(TWEEN) || flags == 0){
            target.interval.tweenType = interval.tweenType;
            target.interval.tweenFunction = interval.tweenFunction;
        }
        if(hasFlag(DELAY) || flags == 0){
            target.interval.delayStart = interval.delayStart;
            target.interval.delayEnd = interval.delayEnd;
        }
        if(hasFlag(BLUR) || flags == 0){
            target.blur = blur;
        }
        if(hasFlag(SPREAD) || flags == 0){
            target.spread = spread;
        }
        if(hasFlag(ELEVATION) || flags == 0){
            target.elevation = elevation;
        }
        // SOFTNESS also carries opacity, because no flag exists for opacity alone.
        if(hasFlag(SOFTNESS) || flags == 0) {
            target.softness = softness;
            target.opacity = opacity;
        }

        target.visible = visible;
    }

    /**
     * Works like applyFlaggedChanges but never touches blur, spread or elevation on target,
     * whatever the flags.
     */
    public void applyChanges(SpriteFrame target){
        if(hasFlag(TINT) || flags == 0) target.tint = tint.cpy();
        if(hasFlag(POSITION) || flags == 0) target.position = position.cpy();
        if(hasFlag(OFFSET) || flags == 0) target.offset = offset.cpy();
        if(hasFlag(SCALE) || flags == 0) target.scaleXY = scaleXY.cpy();
        if(hasFlag(SKEW) || flags == 0) target.skew = skew.cpy();
        if(hasFlag(ROTATION) || flags == 0) target.rotation = rotation;
        if(hasFlag(TWEEN) || flags == 0){
            target.interval.tweenType = interval.tweenType;
            target.interval.tweenFunction = interval.tweenFunction;
        }
        if(hasFlag(DELAY) || flags == 0){
            target.interval.delayStart = interval.delayStart;
            target.interval.delayEnd = interval.delayEnd;
        }
        if(hasFlag(SOFTNESS) || flags == 0) {
            target.softness = softness;
            target.opacity = opacity;
        }

        target.visible = visible;
    }

    /**
     * At time 0, before delayStart or after delayEnd, this or k2 itself is returned, so changes to
     * that result change a stored frame.
     */
    public SpriteFrame interpolate(SpriteFrame k2, float time){
        if(time == 0 || interval.delayStart > time) return this;
        // past the end of the interval the next frame is used as is
        if(time > interval.delayEnd) return k2;

        // Window length is delayEnd minus delayStart, and lTime is the time spent inside it; with
        // delayStart 0.25, delayEnd 0.75 and time 0.5, totalTime is 0.5 and lTime is 0.25, halfway
        // through.
        float totalTime = 1 - interval.delayStart - (1 - interval.delayEnd);
        float lTime = time - (interval.delayStart);

        // The copy brings along this frame's flags and interval; visible comes out true.
        SpriteFrame k = copy();

        // Each property whose start and end are equal keeps its value without calling Easings.
        if(k2.scaleXY.y - scaleXY.y == 0) k.scaleXY.y = scaleXY.y;
        else k.scaleXY.y = Easings.ease(lTime, scaleXY.y, k2.scaleXY.y - scaleXY.y, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.scaleXY.x - scaleXY.x == 0) k.scaleXY.x = scaleXY.x;
        else k.scaleXY.x = Easings.ease(lTime, scaleXY.x, k2.scaleXY.x - scaleXY.x, totalTime, interval.tweenType, interval.tweenFunction);


        if(k2.skew.y - skew.y == 0) k.skew.y = skew.y;
        else k.skew.y = Easings.ease(lTime, skew.y, k2.skew.y - skew.y, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.skew.x - skew.x == 0) k.skew.x = skew.x;
        else k.skew.x = Easings.ease(lTime, skew.x, k2.skew.x - skew.x, totalTime, interval.tweenType, interval.tweenFunction);


        if(k2.rotation - rotation == 0) k.rotation = rotation;
        else k.rotation = Easings.ease(lTime, rotation, k2.rotation - rotation, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.position.x - position.x == 0) k.position.x = position.x;
        else k.position.x = Easings.ease(lTime, position.x, k2.position.x - position.x, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.position.y - position.y == 0) k.position.y = position.y;
        else k.position.y = Easings.ease(lTime, position.y, k2.position.y - position.y, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.offset.x - offset.x == 0) k.offset.x = offset.x;
        else k.offset.x = Easings.ease(lTime, offset.x, k2.offset.x - offset.x, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.offset.y - offset.y == 0) k.offset.y = offset.y;
        else k.offset.y = Easings.ease(lTime, offset.y, k2.offset.y - offset.y, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.softness - softness == 0) k.softness = softness;
        else k.softness = Easings.ease(lTime, softness, k2.softness - softness, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.opacity - opacity == 0) k.opacity = opacity;
        else k.opacity = Easings.ease(lTime, opacity, k2.opacity - opacity, totalTime, interval.tweenType, interval.tweenFunction);


        if(k2.blur - blur == 0) k.blur = blur;
        else k.blur = Easings.ease(lTime, blur, k2.blur - blur, totalTime, interval.tweenType, interval.tweenFunction);


        if(k2.spread - spread == 0) k.spread = spread;
        else k.spread = Easings.ease(lTime, spread, k2.spread - spread, totalTime, interval.tweenType, interval.tweenFunction);

        if(k2.elevation - elevation == 0) k.elevation = elevation;
        else k.elevation = Easings.ease(lTime, elevation, k2.elevation - elevation, totalTime, interval.tweenType, interval.tweenFunction);

        // the tint is blended linearly instead of eased
        k.tint = k2.tint.toIntBits() == tint.toIntBits() ? tint : ColorUtils.lerp(tint.toIntBits(), k2.tint.toIntBits(), lTime / totalTime);

        // The tint is set apart from the eased fields; when both frames have the same packed
        // color, this frame's Color object itself is reused.
        return k;
    }

    public com.veltazo.wallmate.timeline.Frame getInterval(){
        return interval;
    }

    public int serialize(com.google.flatbuffers.FlatBufferBuilder builder){
        // Color.toString gives eight hex digits, RRGGBBAA, and only the first six are kept, so
        // alpha is not stored; visible and flags are not written either.
        int color = builder.createString("#" + tint.toString().substring(0, 6));
        // The argument order must match the getters load reads from.
        return Layout.createLayout(builder, scaleXY.x, scaleXY.y,
                position.x, position.y, rotation, softness, opacity, color,
                interval.tweenType, interval.tweenFunction, interval.delayStart, interval.delayEnd, skew.x, skew.y, blur, spread, elevation, offset.x, offset.y);

    }



    /**
     * Writes into the existing vectors and interval, so objects shared with other frames change;
     * only tint gets a new Color, and visible and flags are left alone.
     */
    public void load(Layout layout){
        position.x = layout.getPositionX();
        position.y = layout.getPositionY();
        offset.x = layout.getOffsetX();
        offset.y = layout.getOffsetY();
        scaleXY.x = layout.getScaleX();
        scaleXY.y = layout.getScaleY();
        skew.x = layout.getSkewX();
        skew.y = layout.getSkewY();
        blur = layout.getBlur();
        spread = layout.getSpread();
        elevation = layout.getElevation();
        rotation = layout.getRotation();
        interval.tweenType = layout.getTweenType();
        interval.tweenFunction = layout.getTweenFunction();
        interval.delayStart = layout.getDelayStart();
        interval.delayEnd = layout.getDelayEnd();
        softness = layout.getSoftness();
        opacity = layout.getOpacity();
        // Skips the leading '#' and reads the six hex digits that serialize wrote; with six digits
        // Color.valueOf gives full alpha.
        tint = com.badlogic.gdx.graphics.Color.valueOf(layout.getColor().substring(1, 7));
    }
}
