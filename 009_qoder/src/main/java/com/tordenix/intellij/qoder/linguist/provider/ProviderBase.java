/*
 * Contract for candidate providers: isApplicable tests a PSI element, provide builds its items,
 * and origin and priority tag them.
 */
package com.tordenix.intellij.qoder.linguist.provider;

import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface ProviderBase {
    public boolean isApplicable(PsiElement psiElement);
    public List<ItemBase> provide(Project project, PsiElement psiElement);
    public String getOrigin();
    public int getPriority();
}
