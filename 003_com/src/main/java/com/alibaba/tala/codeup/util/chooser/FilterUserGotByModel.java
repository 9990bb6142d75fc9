/*
 * Configures a goto-by-name popup for choosing a user. It supplies the prompt and not-found texts
 * and turns off the features meant for code symbols: items get no filter value, no separators and
 * no full name. The checkbox has no name and mnemonic 0, starts unchecked, and its state is not
 * stored. willOpenEditor is false because choosing a user opens no file. The class serves as its
 * own filter type parameter.
 */
package com.alibaba.tala.codeup.util.chooser;

import com.intellij.ide.util.gotoByName.FilteringGotoByModel;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Goto-by-name model for picking a user; it has no filter values, no checkbox and no name
 * separators.
 */
public class FilterUserGotByModel extends FilteringGotoByModel<FilterUserGotByModel> {

    public FilterUserGotByModel(@NotNull Project project, @NotNull ChooseByNameContributor[] contributors) {
        super(project, contributors);
    }

    @Nullable
    @Override
    protected FilterUserGotByModel filterValueFor(NavigationItem item) {
        return null;
    }

    @Override
    public String getPromptText() {
        return "Search User";
    }

    @Override
    public String getNotInMessage() {
        return "User not found";
    }

    @Override
    public String getNotFoundMessage() {
        return "User not found";
    }

    @Nullable
    @Override
    public String getCheckBoxName() {
        return null;
    }

    @Override
    public char getCheckBoxMnemonic() {
        return 0;
    }

    @Override
    public boolean loadInitialCheckBoxState() {
        return false;
    }

    @Override
    public void saveInitialCheckBoxState(boolean state) {
    }

    @NotNull
    @Override
    public String[] getSeparators() {
        return new String[0];
    }

    @Nullable
    @Override
    public String getFullName(Object element) {
        return null;
    }

    @Override
    public boolean willOpenEditor() {
        return false;
    }
}
