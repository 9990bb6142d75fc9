/*
 * Registers references on YAML key-values so that handler entries of the function YAML resolve,
 * through FcHandlerReference, to the function's code file, giving declaration navigation from the
 * YAML.
 */
package com.tordenix.intellij.project.fc.yaml.navigate;

import com.tordenix.intellij.project.fc.yaml.FcYamlUtils;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class FcHandlerReferenceProvider extends PsiReferenceContributor {

    @Override
    public void registerReferenceProviders(@NotNull final PsiReferenceRegistrar registrar) {
        // The pattern matches every YAMLKeyValue in any YAML file; the narrowing to handler
        // entries happens inside the provider.
        registrar.registerReferenceProvider(
            PlatformPatterns.psiElement(YAMLKeyValue.class),
            new PsiReferenceProvider() {
                @NotNull
                @Override
                public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
                    if (FcYamlUtils.isFunctionHandler.test(element)) {
                        return new PsiReference[]{new FcHandlerReference(element)};
                    } else {
                        // Other key-values get the shared empty array, so no reference is attached
                        // to them.
                        return PsiReference.EMPTY_ARRAY;
                    }
                }
            }
        );
    }

}
