// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.scratch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A kind of scratch file (scratches, consoles of a kind), kept in its own folder under the scratch root; each registers itself. */
public abstract class RootType {
    static final List<RootType> ALL = new CopyOnWriteArrayList<>();

    private final String id;

    protected RootType(String id) {
        this.id = id;
        ALL.add(this);
    }

    public final String getId() {
        return id;
    }
}
