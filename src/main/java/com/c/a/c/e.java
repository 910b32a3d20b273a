package com.c.a.c;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class e {

    /**
     * Builds a size-specific cache key: id, underscore, width, "x", height. For example, id "abc"
     * at 320 by 240 gives "abc_320x240".
     */
    public static String a(String id, com.nostra13.universalimageloader.core.assist.ImageSize targetSize) {
        return new StringBuilder(id).append("_").append(targetSize.getWidth()).append("x").append(targetSize.getHeight()).toString();
    }

    public static Comparator<String> a() {
        return new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return a(o1, o2);
            }

            // Compares the keys without their "_WIDTHxHEIGHT" size suffix
            public int a(String s1, String s2) {
                // Cuts at the last underscore, so ids that contain underscores still compare
                // whole. A key with no underscore makes substring throw.
                return s1.substring(0, s1.lastIndexOf("_")).compareTo(s2.substring(0, s2.lastIndexOf("_")));
            }
        };
    }

    /**
     * Matching keys are collected first and removed in a second pass, so the cache is not changed
     * while cache.a() is iterated.
     */
    public static void a(String prefix, MemoryCache cache) {
        List<String> keys = new ArrayList<String>();

        //find the keys that matches the prefix
        for(String key: cache.keys()) {
            if(key.startsWith(prefix)) {
                keys.add(key);
            }
        }

        //remove the keys from the cache
        for(String key: keys) {
            cache.remove(key);
        }
    }
}
