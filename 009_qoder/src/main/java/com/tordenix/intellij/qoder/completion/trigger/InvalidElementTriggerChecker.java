/*
 * Rejects trigger positions on literals. It also rejects import elements unless allowImport is
 * set. When allowKeyword is false, it rejects a keyword or keyword prefix that does not follow a
 * valid identifier. Every other position passes. The no-argument constructor allows keywords and
 * rejects imports.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;

/**
 * 无效元素触发检查器
 * <p>
 *
 */
public class InvalidElementTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOGGER = Logger.getInstance(InvalidElementTriggerChecker.class);

    /**
     * 是否允许在Import元素
     */
    boolean allowImport = false;

    /**
     * 是否允许在关键字位置
     */
    boolean allowKeyword = true;

    /**
     * Keeps the field defaults: imports not allowed, keywords allowed.
     */
    public InvalidElementTriggerChecker() {

    }

    public InvalidElementTriggerChecker(boolean allowImport, boolean allowKeyword) {
        this.allowImport = allowImport;
        this.allowKeyword = allowKeyword;
    }

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            LOGGER.debug("editor or caret element is null");
            return false;
        }

        // 如果是字面量，则不触发
        if (PsiUtils.isLiteralElement(context.getEditor(), context.getCaretElement())) {
            LOGGER.debug("caret element is literal element");
            return false;
        }

        // 如果是import元素，则按照allowImport配置确认
        if (PsiUtils.isImportElement(context.getCaretElement(), context.getEditor())) {
            LOGGER.debug("caret element is import element");
            // An import element returns here, so the keyword rule below never applies to it.
            return allowImport;
        }

        if (!allowKeyword) {
            // The keyword rule applies only when the nearest earlier valid element is not an
            // identifier; a word that follows an identifier is never rejected as a keyword.
            PsiElement element = PsiUtils.findPrevValidElement(context.getCaretElement());
            if (!PsiUtils.isValidIdentifier(element)) {
                // 如果caret的element是关键字或者是关键字前缀，则不触发
                String word = context.getCaretElement().getText();
                // Prefixes are rejected too, so a word that is still being typed and might become
                // a keyword is also skipped.
                if (LanguageUtil.isKeyword(word) || LanguageUtil.isKeywordPrefix(word)) {
                    LOGGER.debug("caret element is keyword");
                    return false;
                }
            }
        }

        return true;
    }
}
