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

        public abstract long getId();

        public abstract int getLayer();

        public abstract int getType();

        public abstract String getTextureName();

        public abstract boolean isSelected();

        public abstract boolean isMasked();

        public abstract boolean isLinked();
    }
}
