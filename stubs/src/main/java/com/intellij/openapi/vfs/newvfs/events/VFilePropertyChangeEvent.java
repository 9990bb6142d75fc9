// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
    private final VirtualFile file;
    private final String propertyName;
    private final Object oldValue;
    private final Object newValue;

    public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue, boolean isFromRefresh) {
        super(requestor, isFromRefresh);
        this.file = file;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public VirtualFile getFile() {
        return file;
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
