/*
 * Kind of refresh: the whole file list, or one method by uuid.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

enum UpdateScopeEnum {
    overall, singleMethod
}
