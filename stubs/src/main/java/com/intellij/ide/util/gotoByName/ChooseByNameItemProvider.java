// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;

import java.util.List;

/** Finds the chooser's items for a typed pattern. */
public interface ChooseByNameItemProvider {
    List<String> filterNames(ChooseByNameViewModel base, String[] names, String pattern);

    /** Hands each match to the consumer; false when the search stopped early. */
    boolean filterElements(ChooseByNameViewModel base, String pattern, boolean everywhere, ProgressIndicator cancelled,
                           Processor<Object> consumer);
}
