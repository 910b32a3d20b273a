// Stand-in for Firebase Realtime Database's DataSnapshot, under the short names the app's code calls: an immutable
// copy of a node (children in query order).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b {
    private final String key;
    private final g.Node node;

    b(String key, g.Node node) {
        this.key = key;
        this.node = node;
    }

    /** getValue */
    public Object a() {
        return node.export(false);
    }

    /** getValue(Class) */
    public <T> T a(Class<T> valueType) {
        return valueType.cast(a());
    }

    /** child */
    public b a(String path) {
        g.Node child = node;
        String name = key;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            child = child.children.get(segment);
            name = segment;
            if (child == null) return new b(segment, new g.Node());
        }
        return new b(name, child);
    }

    /** getKey */
    public String c() {
        return key;
    }

    /** getChildren */
    public Iterable<b> d() {
        List<b> list = new ArrayList<b>();
        for (Map.Entry<String, g.Node> entry : node.children.entrySet()) {
            list.add(new b(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /** getPriority */
    public Object e() {
        return node.priority;
    }
}
