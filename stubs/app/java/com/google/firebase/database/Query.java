// Stand-in for Firebase Realtime Database's Query: ordering by priority, endAt, limitToLast, single-value reads and
// persistent value/child listeners on the in-process tree. Callbacks run on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final boolean byPriority;
    private final Double end;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, boolean byPriority, Double end, int limit) {
        this.db = db;
        this.path = path;
        this.byPriority = byPriority;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByPriority() {
        return new Query(db, path, true, end, limit);
    }

    public Query endAt(double value) {
        return new Query(db, path, byPriority, value, limit);
    }

    /**
     * In this stub a limit of zero or below means no limit at all, while Firebase's limitToLast
     * rejects such a limit with an IllegalArgumentException.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, byPriority, end, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(key(), read());
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener);
        return listener;
    }

    /**
     * Only child listeners can be removed here, while Firebase's Query also has
     * removeEventListener for a ValueEventListener, so value listeners stay registered for good.
     */
    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    private void register(Object listener) {
        synchronized (db) {
            Registration registration = new Registration(listener);
            db.registrations.add(registration);
            registration.update();
        }
    }

    private void unregister(Object listener) {
        synchronized (db) {
            for (int i = db.registrations.size() - 1; i >= 0; i--) {
                Registration registration = db.registrations.get(i);
                if (registration.listener == listener) {
                    registration.active = false;
                    db.registrations.remove(i);
                }
            }
        }
    }

    private String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A copy of the node at this path, its children filtered and ordered as this query asks. */
    private FirebaseDatabase.Node read() {
        synchronized (db) {
            FirebaseDatabase.Node node = db.find(path).copy();
            if (path.isEmpty()) node.children.remove(".info");
            // Without orderByPriority, the end and limit of this query are ignored here and all
            // children come back in key order, while Firebase still applies endAt and limitToLast
            // to a query without an orderBy call.
            if (!byPriority) return node;
            List<Map.Entry<String, FirebaseDatabase.Node>> entries = new ArrayList<Map.Entry<String, FirebaseDatabase.Node>>(node.children.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, FirebaseDatabase.Node>>() {
                @Override
                public int compare(Map.Entry<String, FirebaseDatabase.Node> a, Map.Entry<String, FirebaseDatabase.Node> b) {
                    int c = Integer.compare(rank(a.getValue().priority), rank(b.getValue().priority));
                    if (c == 0 && a.getValue().priority instanceof Double) {
                        c = Double.compare((Double) a.getValue().priority, (Double) b.getValue().priority);
                    } else if (c == 0 && a.getValue().priority != null) {
                        c = String.valueOf(a.getValue().priority).compareTo(String.valueOf(b.getValue().priority));
                    }
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                }
            });
            node.children = new LinkedHashMap<String, FirebaseDatabase.Node>();
            for (Map.Entry<String, FirebaseDatabase.Node> entry : entries) {
                Object priority = entry.getValue().priority;
                if (end == null || priority == null || (priority instanceof Double && (Double) priority <= end)) {
                    node.children.put(entry.getKey(), entry.getValue());
                }
            }
            if (limit > 0) {
                List<String> keys = new ArrayList<String>(node.children.keySet());
                for (int i = 0; i < keys.size() - limit; i++) {
                    node.children.remove(keys.get(i));
                }
            }
            return node;
        }
    }

    /** No priority sorts first, then numbers, then strings. */
    private static int rank(Object priority) {
        return priority == null ? 0 : priority instanceof Double ? 1 : 2;
    }

    /** A persistent listener and what it was last given. */
    class Registration {
        final Object listener;
        volatile boolean active = true;
        private FirebaseDatabase.Node last;

        Registration(Object listener) {
            this.listener = listener;
        }

        /** Posts the events that bring the listener from its last delivery to the current data. */
        void update() {
            final FirebaseDatabase.Node now = read();
            if (listener instanceof ValueEventListener) {
                if (last != null && last.sameAs(now)) return;
                last = now;
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((ValueEventListener) listener).onDataChange(new DataSnapshot(key(), now));
                    }
                });
                return;
            }
            final ChildEventListener children = (ChildEventListener) listener;
            FirebaseDatabase.Node before = last != null ? last : new FirebaseDatabase.Node();
            last = now;
            for (final Map.Entry<String, FirebaseDatabase.Node> entry : before.children.entrySet()) {
                if (!now.children.containsKey(entry.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            children.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            // No onChildMoved is ever posted here, while Firebase sends it when a child's place in
            // a priority-ordered query changes.
            for (final Map.Entry<String, FirebaseDatabase.Node> entry : now.children.entrySet()) {
                final FirebaseDatabase.Node old = before.children.get(entry.getKey());
                final String previousKey = previous;
                previous = entry.getKey();
                if (old != null && old.sameAs(entry.getValue())) continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                        if (old == null) {
                            children.onChildAdded(snapshot, previousKey);
                        } else {
                            children.onChildChanged(snapshot, previousKey);
                        }
                    }
                });
            }
        }

        private void post(final Runnable event) {
            TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    if (active) event.run();
                }
            });
        }
    }
}
