/*
 * Puts a gutter icon on the handler of a JavaScript, Python or PHP function so the user can jump
 * to its handler entry in the function YAML. Only files named index.<ext> are considered, and the
 * extension picks a NonJavaRuntime. Its PSI class is loaded by name, so a runtime whose class
 * can't be loaded is simply skipped, and its predicate decides whether the element is the handler.
 * The YAML function is then found from the file, and the marker points at its handler key.
 */
package com.tordenix.intellij.project.fc.yaml.navigate;

import com.tordenix.intellij.project.fc.yaml.FcYamlUtils;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class FcNonJavaCodeLineMarkerProvider extends RelatedItemLineMarkerProvider {

    /**
     * Each constant links a file extension to the PSI class name of the candidate element and to a
     * test that the candidate is the handler: in JS an assignment whose text starts with
     * module.exports.handler, in Python or PHP a function named handler.
     */
    private static enum NonJavaRuntime {
        JS("com.intellij.lang.javascript.psi.JSAssignmentExpression", "js",
            e -> e.getText().startsWith("module.exports.handler")),
        PYTHON("com.jetbrains.python.psi.PyFunction", "py",
            e -> {
                PsiNamedElement namedElement = (PsiNamedElement)e;
                return "handler".equals(namedElement.getName());
            }),
        PHP("com.jetbrains.php.lang.psi.elements.Function", "php",
            e -> {
                PsiNameIdentifierOwner owner = (PsiNameIdentifierOwner)e;
                PsiElement identifier = owner.getNameIdentifier();
                if (identifier == null) {
                    return false;
                }

                return "handler".equals(identifier.getText());
            });

        /**
         * Caches the loaded class per constant, including null for a class that can't be found, so
         * Class.forName runs once per runtime.
         */
        private final static Map<NonJavaRuntime, Class<PsiElement>> classMap = new HashMap<>();

        public final String psiTargetElementClassName;
        public final String suffix;
        public final Predicate<PsiElement> targetChecker;

        NonJavaRuntime(final String psiTargetElementClassName, final String suffix, final Predicate<PsiElement> targetChecker) {
            this.psiTargetElementClassName = psiTargetElementClassName;
            this.suffix = suffix;
            this.targetChecker = targetChecker;
        }

        @Nullable
        Class<PsiElement> getPsiClass() {
            if (classMap.containsKey(this)) {
                return classMap.get(this);
            }

            Class<PsiElement> clazz;
            try {
                clazz = (Class<PsiElement>)Class.forName(this.psiTargetElementClassName);
            } catch (ClassNotFoundException e) {
                clazz = null;
            }

            classMap.put(this, clazz);
            return classMap.get(this);
        }
    }

    @Override
    protected void collectNavigationMarkers(@NotNull final PsiElement element,
                                            @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
        PsiFile psiFile = element.getContainingFile();

        if (!psiFile.getName().startsWith("index.")) {
            return;
        }

        if (!FcYamlUtils.hasTemplate(element.getProject())) {
            return;
        }

        // The suffix is the last dot-separated part: "index.py" gives "py" and PYTHON, and
        // "index.test.js" gives "js". For "index." the trailing empty part is dropped, leaving
        // "index", which matches no runtime.
        String[] arr = psiFile.getName().split("\\.");
        String suffix = arr[arr.length - 1];
        Optional<NonJavaRuntime> runtimeOpt = Arrays.stream(NonJavaRuntime.values())
            .filter(r -> r.suffix.equals(suffix))
            .findAny();
        if (!runtimeOpt.isPresent()) {
            return;
        }

        NonJavaRuntime runtime = runtimeOpt.get();
        Class<PsiElement> psiElementClass = runtime.getPsiClass();
        if (psiElementClass == null) {
            return;
        }
        // Class.cast throws for an element of another type, so only elements of the runtime's PSI
        // class reach the predicate, whose casts depend on that.
        try {
            psiElementClass.cast(element);
        } catch (Exception e) {
            return;
        }

        if (!runtime.targetChecker.test(element)) {
            return;
        }

        YAMLKeyValue kv = FcYamlUtils.getFunctionElementFromSourceCodeFile(psiFile);
        if (kv == null) {
            return;
        }

        YAMLKeyValue handlerKV = FcYamlUtils.getHandlerKeyValueFromFunctionKeyValue(kv);
        if (handlerKV == null) {
            return;
        }

        NavigationGutterIconBuilder<PsiElement> builder = NavigationGutterIconBuilder
            .create(FcYamlUtils.ROS_ICON)
            .setTargets(handlerKV.getKey())
            .setTooltipText("Navigate to Function Definition of " + psiFile.getName());

        // The marker is anchored on the matched element itself, not on a leaf inside it.
        result.add(builder.createLineMarkerInfo(element));
    }
}
