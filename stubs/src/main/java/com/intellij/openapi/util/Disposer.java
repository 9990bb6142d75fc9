// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree of disposables: disposing a parent disposes its children first, last registered first. */
public final class Disposer {
    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<>();
    private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new java.util.WeakHashMap<>());

    private Disposer() {
    }

    public static Disposable newDisposable() {
        return newDisposable("newDisposable");
    }

    public static Disposable newDisposable(String debugName) {
        return new Disposable() {
            @Override
            public void dispose() {
            }

            @Override
            public String toString() {
                return debugName;
            }
        };
    }

    public static void register(Disposable parent, Disposable child) {
        synchronized (CHILDREN) {
            // Throws IllegalStateException, where the platform throws its
            // IncorrectOperationException.
            if (DISPOSED.contains(parent)) throw new IllegalStateException("parent already disposed: " + parent);
            Disposable old = PARENT.put(child, parent);
            if (old != null) CHILDREN.get(old).remove(child);
            CHILDREN.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
        }
    }

    public static boolean isDisposed(Disposable disposable) {
        synchronized (CHILDREN) {
            return DISPOSED.contains(disposable);
        }
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (CHILDREN) {
            if (!DISPOSED.add(disposable)) return;
            children = CHILDREN.remove(disposable);
            Disposable parent = PARENT.remove(disposable);
            if (parent != null && CHILDREN.containsKey(parent)) CHILDREN.get(parent).remove(disposable);
        }
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                synchronized (CHILDREN) {
                    PARENT.remove(children.get(i));
                }
                // A throwing dispose stops this loop, leaving later children and this disposable
                // undisposed; the platform keeps disposing the rest and reports the failure
                // afterwards.
                dispose(children.get(i));
            }
        }
        disposable.dispose();
    }
}
