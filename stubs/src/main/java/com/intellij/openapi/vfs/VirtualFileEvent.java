// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
    private final VirtualFile file;

    public VirtualFileEvent(Object requestor, VirtualFile file) {
        super(requestor == null ? file : requestor);
        this.file = file;
    }

    public VirtualFile getFile() {
        return file;
    }

    public Object getRequestor() {
        return getSource();
    }
}
