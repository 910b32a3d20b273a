package com.veltazo.wallmate.model2;

import java.util.ArrayList;

public class ItemList extends ItemCollection {
    private ArrayList<ListItem> items = new ArrayList<>();

    public ItemList() {

    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up here. Passing
     * null makes getCount and getItem throw.
     */
    public void setItems(ArrayList<ListItem> array) {
        items = array;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CollectionItem getItem(int index) {
        // Throws IndexOutOfBoundsException outside 0..getCount()-1.
        return items.get(index);
    }

    /**
     * Plain data holder; the getters return the public fields as they stand.
     */
    public static class ListItem extends CollectionItem {
        public String title = null;

        public boolean selected;
        public boolean pinned;
        public boolean locked;
        public boolean visible;
        public boolean marked;

        public int width;
        public int height;

        public long timestamp;

        public ListItem() {

        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }
    }
}
