/*
 * Backs an ItemCollection with an ArrayList of ListItem entries. The collection getters read each
 * ListItem's public fields directly.
 */
package com.veltazo.wallmate.model2;

import java.util.ArrayList;

public class ItemList extends ItemCollection {
    private ArrayList<ListItem> items = new ArrayList<>();

    public ItemList() {

    }

    public void setItems(ArrayList<ListItem> array) {
        // Keeps the caller's list itself, so later changes to that list show through getCount and
        // getItem; passing null makes both throw NullPointerException.
        items = array;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CollectionItem getItem(int index) {
        // Out-of-range indexes throw IndexOutOfBoundsException from ArrayList.get.
        return items.get(index);
    }

    public static class ListItem extends CollectionItem {
        public String textureName = null;

        public boolean linked;
        public boolean collapsed;
        public boolean masked;
        public boolean selected;
        /**
         * collapsed and changed have no overridden getter here, so callers read these fields
         * directly.
         */
        public boolean changed;

        public int layer;
        public int type;

        public long id;

        public ListItem() {

        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public int getLayer() {
            return layer;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getTextureName() {
            return textureName;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public boolean isMasked() {
            return masked;
        }

        @Override
        public boolean isLinked() {
            return linked;
        }
    }
}
