/*
 * Reference from a handler entry of the function YAML to the function's code file, created by
 * FcHandlerReferenceProvider.
 */
package com.tordenix.intellij.project.fc.yaml.navigate;

import com.tordenix.intellij.project.fc.yaml.FcYamlUtils;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FcHandlerReference extends PsiReferenceBase<PsiElement> {

    private final PsiElement element;
    private final Project project;

    public FcHandlerReference(@NotNull final PsiElement element) {
        super(element);
        this.element = element;
        this.project = element.getProject();
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        FcYamlUtils.Function function = FcYamlUtils.getFunctionFromHandlerYAMLKeyValue(element);
        if (function == null) {
            return null;
        }

        return FcYamlUtils.getFunctionCodeFile(function, this.project);
    }

    @Override
    public boolean isSoft() {
        return true;
    }
}
