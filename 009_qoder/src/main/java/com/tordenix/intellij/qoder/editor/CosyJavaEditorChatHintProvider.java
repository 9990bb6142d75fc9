/*
 * Adapts the base chat-hint provider to Java by naming PsiMethod as the function type, flagging
 * methods through JavaPsiUtils only when they sit directly in a class, and anchoring the hint at
 * the first child that is not a comment or whitespace.
 */
package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.util.JavaPsiUtils;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

/**
 * Provide Chat hint for java language editor.
 */
public class CosyJavaEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final String FUNCTION_CLASS_NAME_JAVA = "com.intellij.psi.PsiMethod";
    private static final String[] FUNCTION_CLASS_NAMES = new String[] {FUNCTION_CLASS_NAME_JAVA};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        return isInvalidJavaMethod(element);
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }

    /**
     * A method whose parent is not a PsiClass is never reported invalid here; only direct class
     * members reach JavaPsiUtils.
     */
    private static boolean isInvalidJavaMethod(@NotNull PsiElement element) {
        // Do not show hint tip for java sub method, only the outside method has show
        if (!PsiUtils.instanceOf(element.getParent(), "com.intellij.psi.PsiClass")) {
            return false;
        }

        if (JavaPsiUtils.isInvalidJavaMethod(element)) {
            return true;
        }
        return false;
    }

    @Override
    protected int getAnchorOffset(@NotNull PsiElement element) {
        // 跳过注释和空行，获取真正第一个元素位置
        for (PsiElement child : element.getChildren()) {
            if (!(child instanceof PsiComment) && !(child instanceof PsiWhiteSpace)) {
                return child.getTextRange().getStartOffset();
            }
        }

        return super.getAnchorOffset(element);
    }
}
