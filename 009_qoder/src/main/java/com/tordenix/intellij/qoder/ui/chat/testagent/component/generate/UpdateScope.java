/*
 * Which part of the view a step update refreshes, and for which method.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import lombok.Data;

@Data
class UpdateScope {
    private UpdateScopeEnum scope;
    private String methodUuid;
}
