// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Arrays;

public class SmartList<E> extends ArrayList<E> {
    public SmartList() {
    }

    @SafeVarargs
    public SmartList(E... elements) {
        super(Arrays.asList(elements));
    }
}
