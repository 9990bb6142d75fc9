/*
 * Lists the two apply scopes: all files together, or one file.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

enum UpdateScopeEnum {
    overallUpdate,
    singleFileUpdate,
}
