/*
 * Suggests the expected class after a new keyword from the type on the left. That type is the
 * declared type of an enclosing local variable, or the type of the variable an enclosing
 * assignment writes to. Each type found becomes a ClassItem with this provider's origin and
 * priority, and when neither applies a single DefaultItem stands in for an empty result.
 */
package com.tordenix.intellij.qoder.linguist.provider;

import com.tordenix.intellij.qoder.linguist.model.ClassItem;
import com.tordenix.intellij.qoder.linguist.model.DefaultItem;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.linguist.util.AvailableListUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiAssignmentExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiLocalVariable;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.impl.source.tree.java.PsiLocalVariableImpl;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public class AfterNewProvider implements ProviderBase {
    private static final Logger log = Logger.getInstance(AfterNewProvider.class);
    /**
     * Like b = new [index]
     */
    static final ElementPattern<PsiElement> AFTER_NEW = PlatformPatterns.psiElement()
            .afterLeaf(PlatformPatterns.psiElement().withText("new"));

    static final String ORIGIN = "AFTER_NEW";

    static final int PRIORITY = 1;

    @Override
    public boolean isApplicable(PsiElement psiElement) {
        return AFTER_NEW.accepts(psiElement);
    }

    @Override
    public List<ItemBase> provide(Project project, PsiElement psiElement) {
        long st = System.currentTimeMillis();
        List<ItemBase> classList = new ArrayList<>();
        // Example: for List<String> b = new | the enclosing declaration supplies List<String>.
        PsiLocalVariableImpl psiLocalVariable = (PsiLocalVariableImpl) PsiTreeUtil.getParentOfType(psiElement, PsiLocalVariable.class);
        if (psiLocalVariable != null && psiLocalVariable.getType() != null) {
            PsiType psiType = psiLocalVariable.getType();
            ClassItem classItem = AvailableListUtils.convertPsiTypeToClassItem(psiType, ORIGIN, PRIORITY);
            classList.add(classItem);
        }

        // Both branches can add an item, for example when an assignment sits inside a local
        // variable initializer, which gives two candidates.
        PsiAssignmentExpression psiAssignmentExpression = PsiTreeUtil.getParentOfType(psiElement, PsiAssignmentExpression.class);
        if (psiAssignmentExpression != null) {
            PsiExpression psiLExpression = psiAssignmentExpression.getLExpression();
            // Only a name or field reference on the left counts; an array element such as a[0] =
            // new is skipped because it is not a PsiReferenceExpression.
            if (psiLExpression != null && psiLExpression instanceof PsiReferenceExpression) {
                PsiElement resolved = ((PsiReferenceExpression) psiLExpression).resolve();
                // Resolution can fail in unfinished code, and a target that is not a variable adds
                // nothing.
                if (resolved != null && resolved instanceof PsiVariable) {
                    PsiType psiType = ((PsiVariable) resolved).getType();
                    ClassItem classItem = AvailableListUtils.convertPsiTypeToClassItem(psiType, ORIGIN, PRIORITY);
                    classList.add(classItem);
                }
            }
        }
        if (classList.isEmpty()) {
            classList.add(new DefaultItem());
        }
        log.debug(String.format("AfterNewProvider consumed %d ms", System.currentTimeMillis()-st));
        return classList;
    }

    @Override
    public String getOrigin() {
        return ORIGIN;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
