/*
 * Adapts the shared chat-hint provider to Go code by recognising Go function declarations and
 * placing hints and selections around them. Go PSI classes are matched by fully qualified class
 * name through PsiUtils rather than by Java type. Receiver methods are not in the function list;
 * their leaf children select the whole method instead.
 */
package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

public class CosyGoEditorChatHintProvider extends BaseCosyEditorChatHintProvider {

    /**
     * These class-name strings are compared against PSI elements by PsiUtils.instanceOf.
     */
    private static final String FUNCTION_CLASS_NAME_GO = "com.goide.psi.impl.GoFunctionDeclarationImpl";
    private static final String FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD = "com.goide.psi.impl.GoMethodDeclarationImpl";
    private static final String LEAF_ELEMENT_CLASS_NAME = "com.intellij.psi.impl.source.tree.LeafPsiElement";
    private static final String[] FUNCTION_CLASS_NAMES = {
        FUNCTION_CLASS_NAME_GO
    };

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        // No Go element is ever rejected as an invalid method.
        return false;
    }

    @Override
    protected boolean checkPsiElementType(PsiElement element) {
        if (PsiUtils.instanceOf(element, LEAF_ELEMENT_CLASS_NAME)) {
            // 叶子节点的父节点是接收者方法声明时，不视为有效元素
            return null == element.getParent() || !PsiUtils.instanceOf(element.getParent(), FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD);
        }
        // Non-leaf elements fall back to the base class check.
        return super.checkPsiElementType(element);
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }

    @Override
    protected int getAnchorOffset(@NotNull PsiElement element) {
        // 跳过注释和空白，以第一个有效子元素的起始位置作为锚点
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_GO, LEAF_ELEMENT_CLASS_NAME)) {
            // Function declarations and leaf elements anchor at their own start without scanning
            // children.
            return element.getTextRange().getStartOffset();
        }
        for (PsiElement child : element.getChildren()) {
            if (child instanceof PsiComment || child instanceof PsiWhiteSpace) {
                continue;
            }
            return child.getTextRange().getStartOffset();
        }
        return element.getTextRange().getStartOffset();
    }

    @Override
    public void setSelectedRange(@NotNull Editor editor, @NotNull PsiElement element) {
        // A receiver method declaration parent widens the selection to the whole declaration.
        if (element.getParent() != null && PsiUtils.instanceOf(element.getParent(), FUNCTION_CLASS_NAME_GO_RECEIVE_METHOD)) {
            TextRange parentRange = element.getParent().getTextRange();
            editor.getSelectionModel().setSelection(parentRange.getStartOffset(), parentRange.getEndOffset());
        } else {
            super.setSelectedRange(editor, element);
        }
    }
}
