// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.util.List;

/** Orders the actions that one keystroke could perform in a context, the preferred first. */
public interface ActionPromoter {
    List<AnAction> promote(List<AnAction> actions, DataContext context);
}
