/*
 * Describes one snapshot: its id, the session and request ids it carries, a name, a status string
 * and a description.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotInfo {
    private String id;
    private String sessionId;
    private String requestId;
    private String name;
    private String status;
    private String description;
}
