/*
 * Finds the PSI element at the caret, stores it in the shared context, and passes only when one
 * was found. The other checkers here fail when the context has no caret element, so this one has
 * to run before them.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;

public class InitTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(InitTriggerChecker.class);

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null) {
            return false;
        }
        PsiElement element = PsiUtils.getCaratElement(context.getEditor());

        if (element != null) {
            LOG.debug("caret element class:" + element.getClass() + " parent:" + element.getParent().getClass());
        } else {
            LOG.debug("caret commandFinished isDocumentModification element is null");
        }
        // The result is stored even when it is null, replacing any element set earlier.
        context.setCaretElement(element);
        return element != null;
    }
}
