/*
 * Holds a list of working-space file entries together with an error code and message; Lombok
 * generates the accessors, a builder and both constructors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ListWorkingSpaceFileResult {
    private String errorCode;
    private String errorMessage;
    private List<WorkingSpaceFileInfo> workingSpaceFiles;
}
