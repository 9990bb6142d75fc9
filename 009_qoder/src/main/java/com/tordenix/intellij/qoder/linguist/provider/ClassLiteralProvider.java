/*
 * Suggests project classes for an identifier that starts with an upper-case letter, treating the
 * identifier text as a class-name prefix. Matching names become ClassItems with origin
 * CLASS_LITERAL_PATTERN and priority 9, the largest value among the four providers in
 * AvailableListManager. A single DefaultItem is returned when nothing matches.
 */
package com.tordenix.intellij.qoder.linguist.provider;

import com.tordenix.intellij.qoder.linguist.model.ClassItem;
import com.tordenix.intellij.qoder.linguist.model.DefaultItem;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PsiJavaElementPattern;
import com.intellij.patterns.PsiJavaPatterns;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ClassLiteralProvider implements ProviderBase {
    private static final Logger log = Logger.getInstance(ClassLiteralProvider.class);
    /**
     * Matches only PsiIdentifier leaves, and the regex must match the whole text, so Str matches
     * while str and _Str do not.
     */
    static final PsiJavaElementPattern.Capture<PsiElement> CLASS_LITERAL_PATTERN = PsiJavaPatterns.psiElement()
            .and(PsiJavaPatterns.psiElement(PsiIdentifier.class))
            .and(PsiJavaPatterns.psiElement().withText(StandardPatterns.string().matches("[A-Z].*")));
    static final String ORIGIN = "CLASS_LITERAL_PATTERN";
    static final int PRIORITY = 9;

    @Override
    public boolean isApplicable(PsiElement psiElement) {
        // The pattern looks only at the leaf itself, so it can hold at the same time as the new or
        // dot patterns, and its items are added to theirs.
        return CLASS_LITERAL_PATTERN.accepts(psiElement);
    }

    @Override
    public List<ItemBase> provide(Project project, PsiElement psiElement) {
        long st = System.currentTimeMillis();
        List<String> classNames = ProjectUtils.loadAllClassNames(project, psiElement.getText(), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                // Unlike AfterThrowNewProvider, there is no suffix check, so the typed text Str
                // keeps both String and StringBuilder when both are among the loaded names.
                if (s.startsWith(psiElement.getText())) {
                    return true;
                }
                return false;
            }
        });
        List<ItemBase> classList = classNames.stream().map(n -> new ClassItem(n, null, ORIGIN, PRIORITY)).collect(Collectors.toList());
        if (classList.isEmpty()) {
            classList.add(new DefaultItem());
        }
        log.debug(String.format("ClassLiteralProvider consumed %d ms", System.currentTimeMillis()-st));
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
