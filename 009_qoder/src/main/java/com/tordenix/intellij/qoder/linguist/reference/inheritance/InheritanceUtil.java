/*
 * Finds super types for PSI elements by picking a resolver and a filter keyed on the first
 * element's lowercased language ID. Only "java" has a resolver, so elements of any other language
 * yield an empty array. The filter falls back to the default one, whose depth and count limits
 * come from feature settings.
 */
package com.tordenix.intellij.qoder.linguist.reference.inheritance;

import com.tordenix.intellij.qoder.linguist.reference.LazyLoader;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.util.JavaPsiUtils;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;

import java.util.Map;

public class InheritanceUtil {
    private static final Map<String, Filter> FILTERS = Map.of(
            "default", new DefaultFilter(),
            "java", new JavaFilter()
    );

    private static final Map<String, LazyLoader<InheritanceResolver>> RESOLVERS = Map.of(
            "java", new LazyLoader<>(() -> new JavaInheritanceResolver())
    );

    public static PsiElement[] getSupers(PsiElement[] elements) {
        if (elements.length == 0) {
            return new PsiElement[0];
        }

        // All elements are handled with the first element's language, even if later elements
        // belong to another language.
        String languageId = elements[0].getLanguage().getID().toLowerCase();
        LazyLoader<InheritanceResolver> resolver = RESOLVERS.get(languageId);
        if (resolver == null) {
            return new PsiElement[0];
        }

        Filter filter = FILTERS.getOrDefault(languageId, FILTERS.get("default"));

        return resolver.get().getSupers(elements, filter);
    }

    private static class DefaultFilter implements Filter {
        @Override
        public boolean filterClass(PsiClass aClass) {
            return false;
        }

        @Override
        public boolean filterDepth(int depth) {
            // True only once depth exceeds the limit, so a limit of 2 still walks depths 0, 1 and
            // 2.
            return depth > Features.QUERY_REF_FROM_IDE_INHERIT_MAX_DEPTH.intValue();
        }

        @Override
        public boolean filterCount(int count) {
            // The size passed in is the number of supers collected so far, not a per-class count.
            return count > Features.QUERY_REF_FROM_IDE_INHERIT_MAX_COUNT.intValue();
        }
    }

    private static class JavaFilter extends DefaultFilter {
        @Override
        public boolean filterClass(PsiClass aClass) {
            String qualifiedName = aClass.getQualifiedName();
            if (qualifiedName == null) {
                // Classes with no qualified name, such as anonymous or local classes, are
                // excluded.
                return true;
            }

            // Also excludes any super that the utility treats as a common type, so the walk never
            // goes through it.
            return JavaPsiUtils.isCommonType(qualifiedName);
        }
    }
}
