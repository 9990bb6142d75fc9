/*
 * Supplies Ruby method element class names to the chat-hint base provider, and never treats a
 * matched method as invalid.
 */
package com.tordenix.intellij.qoder.editor;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * 判断函数元素，给出 chat 提示时使用
 */
public class CosyRubyEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final String FUNCTION_CLASS_NAME_RUBY_INSTANCE_METHOD
            = "org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodImpl";

    private static final String FUNCTION_CLASS_NAME_RUBY_CLASS_METHOD
            = "org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RSingletonMethodImpl";

    /**
     * Both the instance-method and the singleton-method element classes are listed, so either kind
     * of definition matches.
     */
    private static final String[] FUNCTION_CLASS_NAMES =
            {FUNCTION_CLASS_NAME_RUBY_INSTANCE_METHOD, FUNCTION_CLASS_NAME_RUBY_CLASS_METHOD};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        return false;
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }
}
