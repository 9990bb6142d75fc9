// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;

/** A tab of Search Everywhere: hands the items matching a pattern to the consumer until it answers false. */
public interface SearchEverywhereContributor<Item> {
    void fetchElements(String pattern, ProgressIndicator progressIndicator, Processor<? super Item> consumer);
}
