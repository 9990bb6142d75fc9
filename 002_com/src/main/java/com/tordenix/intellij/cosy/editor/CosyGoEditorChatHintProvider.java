/*
 * Supplies Go-specific rules for placing and selecting chat hints by matching PSI elements against
 * implementation class names given as strings. Elements whose parent is a receiver-method
 * declaration get special handling: `checkPsiElementType` returns false for such leaves.
 * `setSelectedRange` selects the whole method declaration for them.
 */
package com.tordenix.intellij.cosy.editor;

import com.tordenix.intellij.cosy.util.PsiUtils;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

/**
 * go语言chat-hint 注册提供类
 *
 **/
public class CosyGoEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final String FUNCTION_CLASS_NAME_GO = "com.goide.psi.impl.GoFunctionDeclarationImpl";
    private static final String FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD = "com.goide.psi.impl.GoMethodDeclarationImpl";
    private static final String LEAF_ELEMENT_CLASS_NAME = "com.intellij.psi.impl.source.tree.LeafPsiElement";
    /**
     * Only the plain function declaration class is listed; receiver-method declarations are absent
     * and are reached through their leaf children instead.
     */
    private static final String[] FUNCTION_CLASS_NAMES = new String[] {FUNCTION_CLASS_NAME_GO};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        // No Go element is ever reported as an invalid method.
        return false;
    }

    @Override
    protected boolean checkPsiElementType(PsiElement element) {
        if (PsiUtils.instanceOf(element, LEAF_ELEMENT_CLASS_NAME)) {
            // For a leaf, this returns true when it has no parent or its parent is not a
            // receiver-method declaration; the null check comes first.
            return null == element.getParent() || !PsiUtils.instanceOf(element.getParent(), FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD);
        }
        return super.checkPsiElementType(element);
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }

    @Override
    protected int getAnchorOffset(@NotNull PsiElement element) {
        // 非函数声明、非叶子节点时，跳过开头的注释和空白，锚点取第一个有效子节点的起始位置
        if (!PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_GO, LEAF_ELEMENT_CLASS_NAME)) {
            for (PsiElement child : element.getChildren()) {
                if (!(child instanceof PsiComment || child instanceof PsiWhiteSpace)) {
                    return child.getTextRange().getStartOffset();
                }
            }
        }
        // Reached for function declarations, leaves, and elements whose children are all comments
        // or whitespace, or that have no children.
        return element.getTextRange().getStartOffset();
    }

    @Override
    public void setSelectedRange(@NotNull Editor editor, @NotNull PsiElement element) {
        if (null == element.getParent()) {
            super.setSelectedRange(editor, element);
        } else {
            if (PsiUtils.instanceOf(element.getParent(), FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD)) {
                // The selection spans the full method declaration containing the element, not just
                // the element itself.
                TextRange newRange = element.getParent().getTextRange();
                editor.getSelectionModel().setSelection(newRange.getStartOffset(), newRange.getEndOffset());
            } else {
                super.setSelectedRange(editor, element);
            }
        }
    }
}
