/*
 * Adapts the base chat-hint provider to JavaScript and TypeScript, matching PSI classes by fully
 * qualified name through PsiUtils rather than by type. Named functions are the function types,
 * while function expressions are handled apart: they skip the previous-sibling check and count
 * only when not assigned to a variable. On builds with a baseline before 223 every element is
 * reported as an invalid method, and the anchor offset moves up to the parent or grandparent so
 * export and variable-declaration prefixes are covered.
 */
package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Provide Chat hint for js&ts language editor.
 */
public class CosyJsEditorChatHintProvider extends BaseCosyEditorChatHintProvider {
    private static final String FUNCTION_CLASS_NAME_TS =
            "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl";
    private static final String FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION =
            "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl";
    private static final String FUNCTION_CLASS_NAME_JS =
            "com.intellij.lang.javascript.psi.impl.JSFunctionImpl";
    private static final String FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION =
            "com.intellij.lang.javascript.psi.impl.JSFunctionExpressionImpl";
    private static final String LEAF_ELEMENT_CLASS_NAME = "com.intellij.psi.impl.source.tree.LeafPsiElement";
    private static final String VARIABLE_JS_CLASS_NAME =
            "com.intellij.lang.javascript.psi.impl.JSVariableImpl";
    private static final String VAR_CLASS_NAME_TS =
            "com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl";
    private static final String VAR_CLASS_NAME_JS =
            "com.intellij.lang.javascript.psi.impl.JSVariableImpl";

    private static final String[] FUNCTION_CLASS_NAMES = new String[] {FUNCTION_CLASS_NAME_TS, FUNCTION_CLASS_NAME_JS};

    @Override
    protected boolean checkIsInvalidMethod(@NotNull PsiElement element) {
        // Baseline 223 and later counts as new; e.g. baseline 222 makes this return true for every
        // element.
        boolean isNewVersion = ApplicationInfo.getInstance().getBuild().getBaselineVersion() >= 223;
        return !isNewVersion;
    }

    @Override
    protected boolean checkPrevSibling(PsiElement element) {
        // Function expressions bypass the previous-sibling check; all other elements use the base
        // rule.
        if (PsiUtils.instanceOf(element,
                FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION,
                FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION)) {

            return false;
        }
        return super.checkPrevSibling(element);
    }

    @Override
    protected boolean checkPsiElementType(PsiElement element) {
        if (PsiUtils.instanceOf(element,
                FUNCTION_CLASS_NAME_TS_FUNC_EXPRESSION,
                FUNCTION_CLASS_NAME_JS_FUNC_EXPRESSION)) {

            // A function expression with no parent, or whose parent is not a TS or JS variable,
            // returns true; e.g. a callback passed as an argument returns true, while const f =
            // function(){} returns false.
            if (null == element.getParent()) {
                return true;
            } else {
                if (!PsiUtils.instanceOf(element.getParent(), VAR_CLASS_NAME_TS, VAR_CLASS_NAME_JS)) {
                    return true;
                }
                // Function expression assigned to a variable.
                return false;
            }
        }

        return super.checkPsiElementType(element);
    }

    @Override
    protected String[] getFunctionClassNames() {
        return FUNCTION_CLASS_NAMES;
    }

    @Override
    protected int getAnchorOffset(@NotNull PsiElement element) {
        // Named functions and leaf tokens anchor at their own start.
        if (PsiUtils.instanceOf(element, FUNCTION_CLASS_NAME_TS, FUNCTION_CLASS_NAME_JS, LEAF_ELEMENT_CLASS_NAME)) {
            return element.getTextRange().getStartOffset();
        }

        PsiElement parent = element.getParent();
        if (parent != null) {
            // The check reads the parent's previous sibling: when it contains a newline, the
            // parent starts its own line and the anchor is the parent's start.
            PsiElement prevSibling = parent.getPrevSibling();
            if ((prevSibling != null && prevSibling.textContains('\n'))) {
                // export function main(){} case
                return parent.getTextRange().getStartOffset();
            } else {
                // 是命名函数赋值的情况. export const fun = ()=>{...}
                if (PsiUtils.instanceOf(parent, VARIABLE_JS_CLASS_NAME) && parent.getParent() != null) {
                    return parent.getParent().getTextRange().getStartOffset();
                }
            }

            // Otherwise the anchor is the parent's start, the same result as the newline branch.
            return element.getParent().getTextRange().getStartOffset();
        } else {
            return element.getTextRange().getStartOffset();
        }
    }
}
