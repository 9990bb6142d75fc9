/*
 * Passes only when PsiUtils reports the caret element as part of an import statement. Both
 * passAllWhenPassOne and ignoreWhenNotPass are reported as true.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

/**
 * Import语句编辑触发检查器
 * <p>
 *
 */
public class ImportStatementTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(ImportStatementTriggerChecker.class);

    @Override
    public boolean check(TriggerCheckContext context) {
        // Without an editor or a caret element there is nothing to classify, so the check fails.
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        Editor editor = context.getEditor();
        PsiElement element = context.getCaretElement();

        if (isImportStatement(element, editor)) {
            LOG.debug("Import statement editing detected");
            return true;
        }

        return false;
    }

    /**
     * Delegates to PsiUtils.isImportElement with the arguments in its order: element first, then
     * editor.
     */
    private boolean isImportStatement(PsiElement element, Editor editor) {
        return PsiUtils.isImportElement(element, editor);
    }

    @Override
    public boolean passAllWhenPassOne() {
        return true;
    }

    @Override
    public boolean ignoreWhenNotPass() {
        return true;
    }
}
