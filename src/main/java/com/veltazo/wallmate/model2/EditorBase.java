/*
 * Declares the abstract editor API over an item list and a palette, with a nested abstract base
 * for the items it edits. Implementations receive their list through setItemList. The shown code
 * fixes no further call order and no meaning for the int results.
 */
package com.veltazo.wallmate.model2;

import com.badlogic.gdx.math.Vector2;
import com.veltazo.wallmate.animation.Frame;
import com.veltazo.wallmate.animation.SpriteFrame;

import java.util.ArrayList;

/**
 * Contract for the layer-list editor: selection, moving, grouping, collapsing, masking,
 * duplicating and deleting, and frame edits.
 */
public abstract class EditorBase {
    public abstract int duplicateSelectedGroup();

    public abstract int getGroupCount();

    public abstract int duplicateSelectedShape();

    /**
     * srcIndex and dstIndex are plain ints; any range checks belong to implementations.
     */
    public abstract int moveItem(int srcIndex, int dstIndex);

    public abstract void setItemList(ItemList list);

    public abstract void setMasked(boolean masked);

    public abstract void deleteSelectedGroup();

    public abstract void ungroupSelectedGroup();

    public abstract void copyFrameToFollowing();

    public abstract void toggleItem(int index);

    public abstract void copyFrame(int srcIndex, int dstIndex);

    public abstract void addShape(int type);

    public abstract void setCollapsed(boolean collapsed);

    public abstract void reportSelection();

    public abstract void applyFrame(Frame frame);

    public abstract void applyFrameToGroupShapes(SpriteFrame frame, int type);

    public abstract Palette getPalette();

    public abstract void deselectAll();

    public abstract void groupSelectedShape();

    public abstract void deleteSelectedShape();

    /**
     * Base for one editor entry. label and linked are public fields that the abstract setters
     * sit beside.
     */
    public static abstract class EditorItem {
        /**
         * These are public static and not final, so their values can be reassigned at run time;
         * nothing here ties them to getType.
         */
        public static int TYPE_SOLID = 0;
        public static int TYPE_GRADIENT = 1;
        public static int TYPE_IMAGE = 2;

        /**
         * Defaults to an empty string, so label is never null unless code assigns null.
         */
        public String label = "";
        public boolean linked = false;

        public abstract void setLabel(String value);

        public abstract void setSelected(boolean value);

        public abstract void setVisible(boolean value);

        public abstract void moveBy(Vector2 delta);

        public abstract void setScale(Vector2 scale);

        public abstract void rotateBy(float degrees);

        public abstract boolean isSelected();

        public abstract void copyFrameToFollowing();

        public abstract ArrayList<Boolean> getFlags();

        public abstract int getType();
    }
}
