// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;

public interface ChooseByNameViewModel {
    Project getProject();

    FilteringGotoByModel<?> getModel();
}
