// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface CopyProvider {
    void performCopy(DataContext dataContext);

    boolean isCopyEnabled(DataContext dataContext);

    boolean isCopyVisible(DataContext dataContext);
}
