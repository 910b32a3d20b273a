/*
 * Holds an ordered list of Animation2 entries with positional insert, append, remove and
 * bounds-checked lookup. sortByPriority puts the newest lastModified first, and indexOfAnimationId
 * finds a position by fileName.
 */
package com.veltazo.wallmate.adapter.model;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.model2.Animation2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnimationList {
    private ArrayList<Animation2> animations = new ArrayList<Animation2>();

    public boolean sorted = false;

    public void insertAnimation(int position, Animation2 animation) {
        // position may range from 0 to getSize() inclusive; outside that, ArrayList throws
        // IndexOutOfBoundsException.
        animations.add(position, animation);
    }

    public void addAnimation(Animation2 animation) {
        animations.add(animation);
    }

    public void removeAnimation(int position) {
        animations.remove(position);
    }

    public int getSize() {
        return animations.size();
    }

    public Animation2 getAnimation(int position) {
        // Checks bounds itself so the exception message carries the bad index.
        if (position < 0 || position >= getSize()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }

        return animations.get(position);
    }

    public void sortByPriority() {
        // Collections.sort is stable, so entries with equal lastModified keep their current order.
        Collections.sort(animations, new Comparator<Object>() {
            @Override
            public int compare(final Object object1, final Object object2) {
                return compareByPriority((Animation2)object1, (Animation2)object2);
            }

            public int compareByPriority(final Animation2 animation1, final Animation2 animation2) {
                int result = 0;

                // Larger lastModified sorts first, so 200 comes before 100. The result is -1, 0 or
                // 1 without subtraction, so large values cannot overflow it.
                if (animation1.lastModified > animation2.lastModified) {
                    result = -1;
                } else if (animation1.lastModified < animation2.lastModified) {
                    result = 1;
                }

                return result;
            }
        });
    }

    /**
     * Linear search that returns the first match or -1, logging each id it checks. Every entry's
     * fileName must be non-null.
     */
    public int indexOfAnimationId(String id) {
        for(int i = 0; i < animations.size(); i ++) {
            Logger.log("animations.get(i).fileName", i, animations.get(i).fileName);
            // A null id matches no entry, since equals(null) is false, and the method returns -1.
            if(animations.get(i).fileName.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    public void clear() {
        animations.clear();
    }
}
