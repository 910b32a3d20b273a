// Stand-in for Firebase Realtime Database's Query, under the short names the app's code calls: ordering by priority,
// endAt, limitToLast, single-value reads and persistent value/child listeners on the in-process tree. Callbacks run
// on the main looper.
package com.google.firebase.database;

import com.google.android.gms.c.TaskExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class k {
    final g db;
    final List<String> path;
    private final boolean byPriority;
    private final Double end;
    private final int limit;

    k(g db, List<String> path, boolean byPriority, Double end, int limit) {
        this.db = db;
        this.path = path;
        this.byPriority = byPriority;
        this.end = end;
        this.limit = limit;
    }

    /** orderByPriority */
    public k e() {
        return new k(db, path, true, end, limit);
    }

    /** endAt */
    public k a(double value) {
        return new k(db, path, byPriority, value, limit);
    }

    /** limitToLast */
    public k a(int limit) {
        return new k(db, path, byPriority, end, limit);
    }

    /** addListenerForSingleValueEvent */
    public void b(final o listener) {
        final b snapshot = new b(key(), read());
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(snapshot);
            }
        });
    }

    /** addValueEventListener */
    public o a(o listener) {
        register(listener);
        return listener;
    }

    /** addChildEventListener */
    public a a(a listener) {
        register(listener);
        return listener;
    }

    /** removeEventListener */
    public void b(a listener) {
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
    private g.Node read() {
        synchronized (db) {
            g.Node node = db.find(path).copy();
            if (path.isEmpty()) node.children.remove(".info");
            if (!byPriority) return node;
            List<Map.Entry<String, g.Node>> entries = new ArrayList<Map.Entry<String, g.Node>>(node.children.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, g.Node>>() {
                @Override
                public int compare(Map.Entry<String, g.Node> a, Map.Entry<String, g.Node> b) {
                    int c = Integer.compare(rank(a.getValue().priority), rank(b.getValue().priority));
                    if (c == 0 && a.getValue().priority instanceof Double) {
                        c = Double.compare((Double) a.getValue().priority, (Double) b.getValue().priority);
                    } else if (c == 0 && a.getValue().priority != null) {
                        c = String.valueOf(a.getValue().priority).compareTo(String.valueOf(b.getValue().priority));
                    }
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                }
            });
            node.children = new LinkedHashMap<String, g.Node>();
            for (Map.Entry<String, g.Node> entry : entries) {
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
        private g.Node last;

        Registration(Object listener) {
            this.listener = listener;
        }

        /** Posts the events that bring the listener from its last delivery to the current data. */
        void update() {
            final g.Node now = read();
            if (listener instanceof o) {
                if (last != null && last.sameAs(now)) return;
                last = now;
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((o) listener).a(new b(key(), now));
                    }
                });
                return;
            }
            final a children = (a) listener;
            g.Node before = last != null ? last : new g.Node();
            last = now;
            for (final Map.Entry<String, g.Node> entry : before.children.entrySet()) {
                if (!now.children.containsKey(entry.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            children.a(new b(entry.getKey(), entry.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, g.Node> entry : now.children.entrySet()) {
                final g.Node old = before.children.get(entry.getKey());
                final String previousKey = previous;
                previous = entry.getKey();
                if (old != null && old.sameAs(entry.getValue())) continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        b snapshot = new b(entry.getKey(), entry.getValue());
                        if (old == null) {
                            children.a(snapshot, previousKey);
                        } else {
                            children.b(snapshot, previousKey);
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
