/*
 * Supplies the Rust function element class name to the chat-hint base provider; because the check
 * always answers false, no matched Rust function is ever treated as invalid.
 */
package com.tordenix.intellij.qoder.editor;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * 判断函数元素，给出 chat 提示时使用
 */
public class CosyRustEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final String FUNCTION_CLASS_NAME_RUST = "org.rust.lang.core.psi.impl.RsFunctionImpl";

    private static final String[] FUNCTION_CLASS_NAMES = {FUNCTION_CLASS_NAME_RUST};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        return false;
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }
}
