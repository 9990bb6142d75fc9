/*
 * Suggests exception classes for the name being typed after throw new by filtering the project's
 * class names. It keeps only names that start with the typed text and end with Exception. Each
 * match becomes a ClassItem with a null second value, origin AFTER_THROW_NEW and priority 2, or a
 * single DefaultItem is returned when nothing matches.
 */
package com.tordenix.intellij.qoder.linguist.provider;

import com.tordenix.intellij.qoder.linguist.model.ClassItem;
import com.tordenix.intellij.qoder.linguist.model.DefaultItem;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AfterThrowNewProvider implements ProviderBase {
    private static final Logger log = Logger.getInstance(AfterThrowNewProvider.class);

    /**
     * Like throw new [index]
     */
    static final ElementPattern<PsiElement> AFTER_THROW_NEW = PlatformPatterns.psiElement()
            .afterLeaf(PlatformPatterns.psiElement().withText("new").afterLeaf("throw"));

    static final String ORIGIN = "AFTER_THROW_NEW";

    static final int PRIORITY = 2;

    @Override
    public boolean isApplicable(PsiElement psiElement) {
        return AFTER_THROW_NEW.accepts(psiElement);
    }

    @Override
    public List<ItemBase> provide(Project project, PsiElement psiElement) {
        long st = System.currentTimeMillis();
        // The typed text is passed both as the lookup argument and as the prefix the predicate
        // checks.
        List<String> potentialClasseNames = ProjectUtils.loadAllClassNames(project, psiElement.getText(), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                // Example: the typed text Illegal keeps IllegalArgumentException but drops
                // IllegalAccessError, which lacks the Exception suffix.
                if (s.startsWith(psiElement.getText()) && s.endsWith("Exception")) {
                    return true;
                }
                return false;
            }
        });
        // Order follows loadAllClassNames; no sorting is done here.
        List<ItemBase> classList = potentialClasseNames.stream().map(n -> new ClassItem(n, null, ORIGIN, PRIORITY)).collect(Collectors.toList());
        if (classList.isEmpty()) {
            classList.add(new DefaultItem());
        }
        log.debug(String.format("AfterThrowNewProvider consumed %d ms", System.currentTimeMillis()-st));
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
