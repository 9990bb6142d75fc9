/*
 * Lombok-generated data holder that reports whether a build step succeeded.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.prebuild;

import lombok.Data;

@Data
public class BuildStepCallbackResult {

    /**
     * 该step是否成功，例如适用于Build步骤用于判断构建是否成功
     */
    private Boolean successful;
}
