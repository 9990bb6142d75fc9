/*
 * Adds a gutter icon to handler entries of the function YAML that jumps to the function's code
 * file. Each element the platform passes in goes through three lookups in order: the handler
 * check, then the function, then its code file. If any lookup fails, the call ends without a
 * marker.
 */
package com.tordenix.intellij.project.fc.yaml.navigate;

import com.tordenix.intellij.project.fc.yaml.FcYamlUtils;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class FcHandlerLineMarkerProvider extends RelatedItemLineMarkerProvider {

    @Override
    protected void collectNavigationMarkers(@NotNull final PsiElement element,
                                            @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
        if (!FcYamlUtils.isFunctionHandler.test(element)) {
            return;
        }

        FcYamlUtils.Function function = FcYamlUtils.getFunctionFromHandlerYAMLKeyValue(element);
        if (function == null) {
            return;
        }

        PsiFile functionFile = FcYamlUtils.getFunctionCodeFile(function, element.getProject());
        if (functionFile == null) {
            return;
        }

        // The builder targets the whole code file, and the tooltip names the function so markers
        // for several functions in one template can be told apart.
        NavigationGutterIconBuilder<PsiElement> builder = NavigationGutterIconBuilder
            .create(FcYamlUtils.FC_FUNCTION_ICON)
            .setTargets(functionFile)
            .setTooltipText("Navigate to Function Code of " + function.name);

        YAMLKeyValue handlerKV = (YAMLKeyValue)element;
        // Without a key node there is nothing to anchor the icon on, so no marker is added.
        if (handlerKV.getKey() == null) {
            return;
        }

        result.add(builder.createLineMarkerInfo(handlerKV.getKey()));
    }
}
