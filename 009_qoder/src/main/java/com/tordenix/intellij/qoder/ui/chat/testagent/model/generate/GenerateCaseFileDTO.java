/*
 * Lombok data holder for one file's path, its class list and its workspace path.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.generate;

import java.util.List;

import lombok.Data;

@Data
public class GenerateCaseFileDTO {
    //文件全路径
    private String filePath;

    //类列表
    private List<GenerateCaseClassDTO> classes;

    /**
     * Boxed Boolean, so it can be null when unset, unlike a primitive.
     */
    private Boolean belongsToWorkingSpace;

    private String workingSpaceFilePath;
}
