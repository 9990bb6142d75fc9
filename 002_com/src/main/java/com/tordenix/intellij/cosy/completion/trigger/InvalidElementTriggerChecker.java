package com.tordenix.intellij.cosy.completion.trigger;

import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.util.LanguageUtil;
import com.tordenix.intellij.cosy.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;

public class InvalidElementTriggerChecker extends TriggerCheckerAdapter {

    private final static Logger LOGGER = Logger.getInstance(InvalidElementTriggerChecker.class);

    /**
     * Defaults: import positions are rejected, and keywords do not block triggering.
     */
    boolean allowImport = false;
    boolean allowKeyword = true;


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

        // Literal and import positions are rejected for plain completion but always accepted when
        // the new NES feature is on.
        if (PsiUtils.isLiteralElement(context.getEditor(), context.getCaretElement())) {
            // For NES case, ignore the literal element limitation
            if (CosyConfig.useNewNesFeature()) {
                return true;
            }
            LOGGER.debug("caret element is literal element");
            return false;
        }

        // determine whether the caret is in the import statement
        // for NES case, ignore the import limitation
        if (PsiUtils.isImportElement(context.getCaretElement(), context.getEditor())) {
            if (CosyConfig.useNewNesFeature()) {
                return true;
            }
            LOGGER.debug("caret element is import element");
            return allowImport;
        }

        // when keywords are not allowed and no valid identifier precedes the caret,
        // skip triggering while the word being typed is a keyword or keyword prefix
        if (!allowKeyword) {
            // A keyword check applies only when the previous meaningful element is not an
            // identifier, so typing a word that merely looks like a keyword after a name still
            // triggers.
            PsiElement element = PsiUtils.findPrevValidElement(context.getCaretElement());
            if (!PsiUtils.isValidIdentifier(element)) {
                String word = context.getCaretElement().getText();
                // Both full keywords and partial keywords such as a typed prefix block the
                // trigger, since the word is probably still being typed.
                if (LanguageUtil.isKeyword(word)
                        || LanguageUtil.isKeywordPrefix(word)) {
                    LOGGER.debug("caret element is keyword");
                    return false;
                }
            }
        }

        return true;
    }

}
