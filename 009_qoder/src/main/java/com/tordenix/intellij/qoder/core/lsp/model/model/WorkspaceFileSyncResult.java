/*
 * Carries one workspace file sync event, with Lombok filling in any accessors not written by hand;
 * getStream returns the isStream flag.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;
import lombok.Getter;

@Data
public class WorkspaceFileSyncResult {
    private WorkingSpaceFileInfo workingSpaceFile;
    private String type;
    private Boolean isStream;
    @Getter
    private String projectPath;

    public WorkingSpaceFileInfo getWorkingSpaceFile() {
        return workingSpaceFile;
    }

    public String getType() {
        return type;
    }

    public Boolean getStream() {
        return isStream;
    }
}
