// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCreateEvent extends VFileEvent {
    private final VirtualFile parent;
    private final String childName;
    private final boolean directory;

    public VFileCreateEvent(Object requestor, VirtualFile parent, String childName, boolean isDirectory, boolean isFromRefresh) {
        super(requestor, isFromRefresh);
        this.parent = parent;
        this.childName = childName;
        this.directory = isDirectory;
    }

    @Override
    public VirtualFile getFile() {
        return parent.findChild(childName);
    }

    @Override
    public String getPath() {
        return parent.getPath() + "/" + childName;
    }

    public VirtualFile getParent() {
        return parent;
    }

    public boolean isDirectory() {
        return directory;
    }
}
