// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of a node (children in query order).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final FirebaseDatabase.Node node;

    DataSnapshot(String key, FirebaseDatabase.Node node) {
        this.key = key;
        this.node = node;
    }

    public Object getValue() {
        return node.export(false);
    }

    /**
     * Only casts here, so a bean class fails; the real method maps the data into that class.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(getValue());
    }

    public DataSnapshot child(String path) {
        FirebaseDatabase.Node child = node;
        String name = key;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            child = child.children.get(segment);
            name = segment;
            if (child == null) return new DataSnapshot(segment, new FirebaseDatabase.Node());
        }
        return new DataSnapshot(name, child);
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<DataSnapshot>();
        for (Map.Entry<String, FirebaseDatabase.Node> entry : node.children.entrySet()) {
            list.add(new DataSnapshot(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    public Object getPriority() {
        return node.priority;
    }
}
