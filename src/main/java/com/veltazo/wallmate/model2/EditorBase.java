package com.veltazo.wallmate.model2;

import com.badlogic.gdx.math.Vector2;
import com.veltazo.wallmate.animation.Frame;
import com.veltazo.wallmate.animation.SpriteFrame;

import java.util.ArrayList;

/**
 * Contract for an editor over an ItemList: selection, reordering, locking, effects, and undo/redo
 * with commit and flush.
 */
public abstract class EditorBase {
    public abstract int getCount();

    public abstract int getIndex();

    public abstract int getSize();

    public abstract int computeDistance(int srcIndex, int dstIndex);

    public abstract void setItemList(ItemList list);

    public abstract void setEnabled(boolean value);

    public abstract void flush();

    public abstract void refresh();

    public abstract void reset();

    public abstract void removeItem(int index);

    public abstract void swapItems(int srcIndex, int dstIndex);

    public abstract void selectItem(int index);

    public abstract void setLocked(boolean value);

    public abstract void clearSelection();

    public abstract void applyEffect(Frame frame);

    public abstract void applyEffectAt(SpriteFrame frame, int index);

    public abstract Palette getPalette();

    public abstract void undo();

    public abstract void redo();

    public abstract void commit();

    /**
     * Base for one editor entry. label and selected are public fields that the abstract setters
     * sit beside.
     */
    public static abstract class EditorItem {
        /**
         * Type codes as plain ints. They are static but not final, so they can be reassigned at
         * run time.
         */
        public static int TYPE_SOLID = 0;
        public static int TYPE_GRADIENT = 1;
        public static int TYPE_IMAGE = 2;

        public String label = "";
        public boolean selected = false;

        public abstract void setLabel(String value);

        public abstract void setSelected(boolean value);

        public abstract void setVisible(boolean value);

        public abstract void setPosition(Vector2 pos);

        public abstract void setOffset(Vector2 value);

        public abstract void setOpacity(float value);

        public abstract boolean isEnabled();

        public abstract void release();

        public abstract ArrayList<Boolean> getFlags();

        public abstract int getType();
    }
}
