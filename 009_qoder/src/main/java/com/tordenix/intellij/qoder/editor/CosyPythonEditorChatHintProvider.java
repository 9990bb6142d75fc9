/*
 * Supplies the Python function element class name to the chat-hint base provider; because the
 * check always answers false, no matched Python function is ever treated as invalid.
 */
package com.tordenix.intellij.qoder.editor;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * 判断函数元素，给出 chat 提示时使用
 */
public class CosyPythonEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final String FUNCTION_CLASS_NAME_PYTHON = "com.jetbrains.python.psi.PyFunction";

    private static final String[] FUNCTION_CLASS_NAMES = {FUNCTION_CLASS_NAME_PYTHON};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        return false;
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }
}
