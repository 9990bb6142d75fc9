/*
 * Marks PHP methods for the chat-hint base provider, and treats a method as invalid when it sits
 * in an interface or is abstract. Both checks use reflection on the PHP plugin's element classes,
 * which are named only as strings.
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
public class CosyPHPEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final Logger log = Logger.getInstance(CosyPHPEditorChatHintProvider.class);

    private static final String FUNCTION_CLASS_NAME_PHP = "com.jetbrains.php.lang.psi.elements.impl.MethodImpl";

    private static final String[] FUNCTION_CLASS_NAMES = {FUNCTION_CLASS_NAME_PHP};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        return isInvalidPHPMethod(element);
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }

    /**
     * Any missing method, null answer or reflective failure gives false, so unclear cases count as
     * valid.
     */
    private static boolean isInvalidPHPMethod(@NotNull PsiElement element) {
        try {
            PsiElement parent = element.getParent();
            // The parent is asked first. An interface parent answers true at once, while a parent
            // without isInterface, or one that answers null, returns false without reaching the
            // abstract check.
            if (parent != null) {
                Method getIsInterface = ReflectUtil.getMethod(parent.getClass(), "isInterface");
                if (getIsInterface == null) {
                    return false;
                }
                Object isInterface = getIsInterface.invoke(parent);
                if (isInterface == null) {
                    return false;
                }
                if (BooleanUtils.isTrue((Boolean) isInterface)) {
                    return true;
                }
            }
            // This is reached with no parent or with a non-interface parent. For example, an
            // abstract method in a class returns true and a concrete one returns false.
            Method getIsAbstract = ReflectUtil.getMethod(element.getClass(), "isAbstract");
            if (getIsAbstract == null) {
                return false;
            }
            Object isAbstract = getIsAbstract.invoke(element);
            if (isAbstract == null) {
                return false;
            }
            return BooleanUtils.isTrue((Boolean) isAbstract);
        } catch (InvocationTargetException | IllegalAccessException e) {
            log.warn("get method error", e);
            return false;
        }
    }
}
