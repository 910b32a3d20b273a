// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-process tree (values, priorities,
// ".info/connected") shared by all references of the app, with the listeners registered on it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final Node root = new Node();
    final List<Query.Registration> registrations = new ArrayList<Query.Registration>();

    /**
     * Firebase's getInstance() fails when no default FirebaseApp has been initialised, but this
     * one never needs an app.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            // Here .info/connected reads true from the moment the instance exists, while Firebase
            // reports true only after it has reached the server.
            instance.setConnected(true);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized void setConnected(boolean connected) {
        List<String> path = new ArrayList<String>();
        path.add(".info");
        path.add("connected");
        write(path, connected, 0);
        dispatch();
    }

    /** Overwrites the node at path (null deletes it) and drops nodes left empty. */
    synchronized void write(List<String> path, Object value, long now) {
        write(root, path, 0, value, now);
    }

    private void write(Node node, List<String> path, int i, Object value, long now) {
        if (i == path.size()) {
            node.set(value, now);
            return;
        }
        node.value = null;
        Node child = node.children.get(path.get(i));
        if (child == null) child = new Node();
        write(child, path, i + 1, value, now);
        if (child.isEmpty()) {
            node.children.remove(path.get(i));
        } else {
            node.children.put(path.get(i), child);
        }
    }

    synchronized Node find(List<String> path) {
        Node node = root;
        for (String segment : path) {
            node = node.children.get(segment);
            if (node == null) return new Node();
        }
        return node;
    }

    /** Hands every persistent listener the changes since its last delivery. */
    synchronized void dispatch() {
        for (Query.Registration registration : registrations) {
            registration.update();
        }
    }

    /** One tree node: a leaf value or children, plus an optional priority (numbers kept as Double). */
    static class Node {
        Object value;
        Object priority;
        Map<String, Node> children = new TreeMap<String, Node>();

        boolean isEmpty() {
            return value == null && children.isEmpty();
        }

        void set(Object v, long now) {
            value = null;
            priority = null;
            children = new TreeMap<String, Node>();
            if (ServerValue.TIMESTAMP.equals(v)) {
                value = now;
            } else if (v instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) v).entrySet()) {
                    String key = String.valueOf(entry.getKey());
                    if (key.equals(".priority")) {
                        Node p = new Node();
                        p.set(entry.getValue(), now);
                        priority = p.value instanceof Number ? (Object) ((Number) p.value).doubleValue() : p.value;
                    } else if (key.equals(".value")) {
                        set(entry.getValue(), now);
                    } else {
                        Node child = new Node();
                        child.set(entry.getValue(), now);
                        if (!child.isEmpty()) children.put(key, child);
                    }
                }
            } else if (v instanceof Float || v instanceof Double) {
                value = ((Number) v).doubleValue();
            } else if (v instanceof Number) {
                value = ((Number) v).longValue();
            } else {
                value = v;
            }
        }

        Node copy() {
            Node node = new Node();
            node.value = value;
            node.priority = priority;
            for (Map.Entry<String, Node> entry : children.entrySet()) {
                node.children.put(entry.getKey(), entry.getValue().copy());
            }
            return node;
        }

        /** The plain value: a leaf, a map of the children's values, or null when empty. */
        Object export(boolean withPriority) {
            if (isEmpty()) return null;
            if (value != null && !(withPriority && priority != null)) return value;
            Map<String, Object> map = new HashMap<String, Object>();
            if (value != null) map.put(".value", value);
            for (Map.Entry<String, Node> entry : children.entrySet()) {
                map.put(entry.getKey(), entry.getValue().export(withPriority));
            }
            if (withPriority && priority != null) map.put(".priority", priority);
            return map;
        }

        boolean sameAs(Node other) {
            return Objects.equals(export(true), other.export(true));
        }
    }
}
