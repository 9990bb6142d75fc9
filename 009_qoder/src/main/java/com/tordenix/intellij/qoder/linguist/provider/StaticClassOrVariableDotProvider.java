/*
 * Suggests members for the qualifier before a dot, as in b. or B.x. It resolves the qualifier
 * either to a variable whose declared type names a class, or to a class itself. The class is
 * handed to AvailableListUtils with a flag that is false for a variable and true for a class, and
 * anything else yields a single DefaultItem.
 */
package com.tordenix.intellij.qoder.linguist.provider;

import com.tordenix.intellij.qoder.linguist.model.DefaultItem;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.linguist.util.AvailableListUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PsiJavaElementPattern;
import com.intellij.patterns.PsiJavaPatterns;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public class StaticClassOrVariableDotProvider implements ProviderBase {
    private static final Logger log = Logger.getInstance(StaticClassOrVariableDotProvider.class);
    /**
     * Like B.
     */
    static final PsiJavaElementPattern.Capture<PsiElement> STATIC_CLASS_OR_VARIABLE_DOT_PATTERN = PsiJavaPatterns.psiElement()
            .andOr(
                    PsiJavaPatterns.psiElement().withText("."),
                    PsiJavaPatterns.psiElement().afterLeaf(".")
            )
            .withSuperParent(1, PsiReferenceExpression.class)
            .afterLeafSkipping(PsiJavaPatterns.psiElement().withText("."), PsiJavaPatterns.psiElement(PsiIdentifier.class));

    static final String ORIGIN = "STATIC_CLASS_OR_VARIABLE_DOT_PATTERN";

    static final int PRIORITY = 1;

    @Override
    public boolean isApplicable(PsiElement psiElement) {
        return STATIC_CLASS_OR_VARIABLE_DOT_PATTERN.accepts(psiElement);
    }

    @Override
    public List<ItemBase> provide(Project project, PsiElement currentElement) {
        long st = System.currentTimeMillis();
        List<ItemBase> availableList = new ArrayList<>();
        // provide relies on isApplicable having held, because the pattern's parent check is what
        // keeps this lookup from returning null.
        PsiReferenceExpression psiReferenceExpression = PsiTreeUtil.getParentOfType(currentElement, PsiReferenceExpression.class);
        // The first child of the reference is its qualifier, for example b in b.x.
        PsiElement firstChild = psiReferenceExpression.getFirstChild();
        // A qualifier that is a call or another expression, such as foo()., is not a reference and
        // adds nothing.
        if (firstChild instanceof PsiReferenceExpression) {
            PsiElement resolved = ((PsiReferenceExpression) firstChild).resolve();
            if (resolved instanceof PsiVariable) {
                PsiType psiType = ((PsiVariable) resolved).getType();
                // Primitive and array types are not class reference types, so int i; i. gives only
                // the placeholder.
                if (psiType instanceof PsiClassReferenceType) {
                    PsiClass psiClass = ((PsiClassReferenceType) psiType).resolve();
                    AvailableListUtils.addPsiClassToAvailableList(availableList, psiClass, firstChild, false, ORIGIN, PRIORITY);
                }
            } else if (resolved instanceof PsiClass) {
                PsiClass psiClass = (PsiClass) resolved;
                AvailableListUtils.addPsiClassToAvailableList(availableList, psiClass, firstChild, true, ORIGIN, PRIORITY);
            }
        }
        if (availableList.isEmpty()) {
            availableList.add(new DefaultItem());
        }
        log.debug(String.format("StaticClassOrVariableDotProvider consumed %d ms", System.currentTimeMillis()-st));
        return availableList;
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
