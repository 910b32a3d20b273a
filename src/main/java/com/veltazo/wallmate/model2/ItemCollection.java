package com.veltazo.wallmate.model2;

/**
 * Read-only view of the layer-list rows; ItemList is the implementation SceneEditor fills.
 */
public abstract class ItemCollection {

    public abstract int getCount();

    public abstract CollectionItem getItem(int index);

    /**
     * One layer-list row.
     */
    public static abstract class CollectionItem {

        public abstract long getTimestamp();

        public abstract int getWidth();

        public abstract int getHeight();

        public abstract String getTitle();

        public abstract boolean isVisible();

        public abstract boolean isLocked();

        public abstract boolean isSelected();
    }
}
