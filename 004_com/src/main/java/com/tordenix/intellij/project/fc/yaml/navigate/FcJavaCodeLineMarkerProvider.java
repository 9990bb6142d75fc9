/*
 * Puts a gutter icon on a Java class that is the handler class of a function in the project's
 * template, jumping back to the handler entry of that function's YAML definition. The function is
 * found from the class's containing file, and its handler string is cut down to the class part.
 * The marker is added only when that part equals the class's fully qualified name.
 */
package com.tordenix.intellij.project.fc.yaml.navigate;

import com.tordenix.intellij.project.fc.yaml.FcYamlUtils;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class FcJavaCodeLineMarkerProvider extends RelatedItemLineMarkerProvider {

    @Override
    protected void collectNavigationMarkers(@NotNull final PsiElement element,
                                            @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
        if (!(element instanceof PsiClass)) {
            return;
        }

        // Projects without a base path or without a template are skipped before any YAML lookup.
        if (element.getProject().getBasePath() == null) {
            return;
        }

        if (!FcYamlUtils.hasTemplate(element.getProject())) {
            return;
        }

        YAMLKeyValue kv = FcYamlUtils.getFunctionElementFromSourceCodeFile(element.getContainingFile());
        if (kv == null) {
            return;
        }

        FcYamlUtils.Function f = FcYamlUtils.getFunctionFromYAMLKeyValue(kv);
        if (f == null) {
            return;
        }

        // Text before "::" is the class, e.g. "com.example.App::handleRequest" gives
        // "com.example.App"; a handler without "::" is used whole.
        String qualified = f.handler.split("::")[0];
        PsiClass javaClass = (PsiClass)element;
        if (javaClass.getNameIdentifier() == null) {
            return;
        }

        if (!qualified.equals(javaClass.getQualifiedName())) {
            return;
        }

        YAMLKeyValue handler = FcYamlUtils.getHandlerKeyValueFromFunctionKeyValue(kv);
        if (handler == null) {
            return;
        }

        NavigationGutterIconBuilder<PsiElement> builder = NavigationGutterIconBuilder
            .create(FcYamlUtils.ROS_ICON)
            .setTargets(handler.getKey())
            .setTooltipText("Navigate to Function Definition of " + qualified);

        result.add(builder.createLineMarkerInfo(javaClass.getNameIdentifier()));
    }
}
