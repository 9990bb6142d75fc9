/*
 * Supplies the fixed settings for an IntelliJ choose-by-name popup that searches groups. It sets
 * the prompt and not-found texts, and has no checkbox, no name separators and no full names. No
 * item gets a filter value.
 */
package com.alibaba.tala.codeup.util.chooser.group;

import com.intellij.ide.util.gotoByName.FilteringGotoByModel;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterGroupGotByModel extends FilteringGotoByModel<FilterGroupGotByModel> {
    @NotNull private final Project project;
    @NotNull private final ChooseByNameContributor[] contributors;

    public FilterGroupGotByModel(@NotNull final Project project, @NotNull final ChooseByNameContributor[] contributors) {
        // The parent class also gets the project and contributors, and the fields keep their own
        // references to the same objects.
        super(project, contributors);
        this.project = project;
        this.contributors = contributors;
    }

    @Nullable
    @Override
    protected FilterGroupGotByModel filterValueFor(final NavigationItem item) {
        // Every item yields null, so no item carries a value for the model's filter to match
        // against.
        return null;
    }

    @Override
    public String getPromptText() {
        return "Search Group";
    }

    @Override
    public String getNotInMessage() {
        return "Group not found";
    }

    @Override
    public String getNotFoundMessage() {
        return "Group not found";
    }

    @Nullable
    @Override
    public String getCheckBoxName() {
        return null;
    }

    @Override
    public char getCheckBoxMnemonic() {
        // Char zero gives the absent checkbox no mnemonic key.
        return 0;
    }

    @Override
    public boolean loadInitialCheckBoxState() {
        return false;
    }

    /**
     * Nothing is stored, so checkbox state is not kept between popups; loadInitialCheckBoxState
     * always reports false.
     */
    @Override
    public void saveInitialCheckBoxState(boolean state) {

    }

    @NotNull
    @Override
    public String[] getSeparators() {
        // An empty separator array means group names are never split into qualified parts.
        return new String[0];
    }

    @Nullable
    @Override
    public String getFullName(final Object element) {
        return null;
    }

    @Override
    public boolean willOpenEditor() {
        // False tells the popup that choosing a group does not open an editor.
        return false;
    }
}
