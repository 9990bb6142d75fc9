// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;

/** What a goto-by-name chooser shows around its list: texts and an optional checkbox. */
public abstract class FilteringGotoByModel<T> {
    protected final Project myProject;
    protected final ChooseByNameContributor[] myContributors;

    protected FilteringGotoByModel(Project project, ChooseByNameContributor[] contributors) {
        this.myProject = project;
        this.myContributors = contributors;
    }

    protected abstract T filterValueFor(NavigationItem item);

    public abstract String getPromptText();

    public abstract String getNotInMessage();

    public abstract String getNotFoundMessage();

    /** The label of the chooser's checkbox; null for none. */
    public abstract String getCheckBoxName();

    public abstract char getCheckBoxMnemonic();

    public abstract boolean loadInitialCheckBoxState();

    public abstract void saveInitialCheckBoxState(boolean state);

    public abstract String[] getSeparators();

    public abstract String getFullName(Object element);

    public abstract boolean willOpenEditor();
}
