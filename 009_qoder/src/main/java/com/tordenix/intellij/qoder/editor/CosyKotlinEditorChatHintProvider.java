/*
 * Marks Kotlin named functions for the chat-hint base provider, and treats a function as invalid
 * when its element reports no body. The element class is matched by its name as a string, and the
 * body check runs through reflection, so no Kotlin plugin type is referenced at compile time.
 */
package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.BooleanUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 判断函数元素，给出 chat 提示时使用
 */
public class CosyKotlinEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final Logger log = Logger.getInstance(CosyKotlinEditorChatHintProvider.class);

    private static final String FUNCTION_CLASS_NAME_KOTLIN = "org.jetbrains.kotlin.psi.KtNamedFunction";

    private static final String[] FUNCTION_CLASS_NAMES = {FUNCTION_CLASS_NAME_KOTLIN};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        return isInvalidKotlinMethod(element);
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }

    /**
     * Looks up hasBody on the runtime class. A missing method or a reflective failure counts as
     * valid, while a false or null result counts as invalid, so hasBody returning false makes this
     * return true.
     */
    private static boolean isInvalidKotlinMethod(@NotNull PsiElement element) {
        try {
            Method getHasBody = ReflectUtil.getMethod(element.getClass(), "hasBody");
            if (getHasBody == null) {
                return false;
            }
            Object hasBlockBody = getHasBody.invoke(element);
            return !BooleanUtils.isTrue((Boolean) hasBlockBody);
        } catch (InvocationTargetException | IllegalAccessException e) {
            log.warn("get method error", e);
            return false;
        }
    }
}
