// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
    private final Object requestor;
    private final boolean fromRefresh;

    protected VFileEvent(Object requestor, boolean isFromRefresh) {
        this.requestor = requestor;
        this.fromRefresh = isFromRefresh;
    }

    public abstract VirtualFile getFile();

    public abstract String getPath();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getPath() + "]";
    }
}
