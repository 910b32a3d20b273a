/*
 * Holds the timing of one keyframe: tween type and function and a start and end delay, which
 * default to 0, 0, 0 and 1.
 */
package com.veltazo.wallmate.timeline;

public class Frame {
    public int tweenType = 0, tweenFunction = 0;
    public float delayStart = 0, delayEnd = 1;

    public Frame(){

    }

    public Frame(int tweenType, int tweenFunction, float delayStart, float delayEnd){
        this.tweenType = tweenType;
        this.tweenFunction = tweenFunction;
        this.delayStart = delayStart;
        this.delayEnd = delayEnd;
    }

    /**
     * Compares all four fields with ==, so a NaN delay never matches and a null argument throws.
     */
    public boolean matches(Frame a){
        return a.tweenType == this.tweenType && a.tweenFunction == this.tweenFunction && a.delayStart == this.delayStart && a.delayEnd == this.delayEnd;
    }

    public Frame copy() {
        Frame result = new Frame();
        result.tweenType = this.tweenType;
        result.tweenFunction = this.tweenFunction;
        result.delayStart = this.delayStart;
        result.delayEnd = this.delayEnd;
        return result;
    }
}
