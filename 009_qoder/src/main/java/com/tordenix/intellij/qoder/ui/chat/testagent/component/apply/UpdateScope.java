/*
 * Holds which apply scope to refresh and, for a single-file update, the uuid of the target test
 * file.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import lombok.Data;

@Data
class UpdateScope {
    /**
     * apply范围
     */
    private UpdateScopeEnum scope;
    /**
     * 单文件更新时指定更新的文件uuid
     */
    private String testFileUuid;
}
