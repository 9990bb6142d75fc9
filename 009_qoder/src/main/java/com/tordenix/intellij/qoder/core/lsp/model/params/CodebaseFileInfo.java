/*
 * Names a file path with a start and end line as a serializable Lombok bean; both line numbers are
 * boxed and stay null unless set.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CodebaseFileInfo implements Serializable {
    private static final long serialVersionUID = 6386114485693685760L;

    /**
     * 文件路径。
     */
    private String filePath;
    /**
     * 起始行号。
     */
    private Integer startLine;
    /**
     * 结束行号。
     */
    private Integer endLine;
}
