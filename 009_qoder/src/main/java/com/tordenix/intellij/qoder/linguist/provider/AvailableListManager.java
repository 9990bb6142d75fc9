/*
 * Collects completion candidates for a PSI element by asking every provider in PROVIDERS whether
 * it applies. The items of all that apply are concatenated in list order, without sorting by
 * priority. Placeholder entries named $EMPTY_LIST$ are then removed, or reduced to one DefaultItem
 * when nothing else was found.
 */
package com.tordenix.intellij.qoder.linguist.provider;

import com.tordenix.intellij.qoder.linguist.model.DefaultItem;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class AvailableListManager {

    /**
     * The order here fixes the order of items in the combined result.
     */
    static List<ProviderBase> PROVIDERS = Arrays.asList(
            new StaticClassOrVariableDotProvider(),
            new AfterNewProvider(),
            new AfterThrowNewProvider(),
            new ClassLiteralProvider()
    );

    public static List<ItemBase> extractAvailableList(Project project, PsiElement psiElement) {
        List<ItemBase> availableList = new ArrayList<>();
        if (project == null || psiElement == null) {
            return availableList;
        }
        for (ProviderBase provider : PROVIDERS) {
            if (provider.isApplicable(psiElement)) {
                availableList.addAll(provider.provide(project, psiElement));
            }
        }
        if (availableList.isEmpty()) {
            return availableList;
        }
        // only placeholder items collapse to a single default item; otherwise placeholders are dropped
        List<String> nameList = availableList.stream().map(e -> e.getName()).collect(Collectors.toList());
        if (nameList.stream().allMatch(n -> "$EMPTY_LIST$".equals(n))) {
            availableList.clear();
            availableList.add(new DefaultItem());
            return availableList;
        }
        // Example: items named $EMPTY_LIST$ and Foo reduce to Foo alone.
        return availableList.stream().filter(e -> !"$EMPTY_LIST$".equals(e.getName())).collect(Collectors.toList());
    }
}
