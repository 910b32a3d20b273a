/*
 * Empty base type that KeyFrame and SpriteFrame extend; it has no state or behaviour.
 */
package com.veltazo.wallmate.animation;

public class Frame {

}
