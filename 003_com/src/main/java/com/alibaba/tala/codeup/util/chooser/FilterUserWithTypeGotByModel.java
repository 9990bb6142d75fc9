package com.alibaba.tala.codeup.util.chooser;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User chooser model with a "watcher" checkbox: checked adds the chosen user as a watcher, unchecked
 * as a reviewer. The checkbox is offered only where the IDE shows it.
 */
public class FilterUserWithTypeGotByModel extends FilterUserGotByModel {
    private final boolean withCheckBox;
    private boolean watcher;

    public FilterUserWithTypeGotByModel(@NotNull Project project, @NotNull ChooseByNameContributor[] contributors,
                                        boolean withCheckBox) {
        super(project, contributors);
        this.withCheckBox = withCheckBox;
    }

    @Nullable
    @Override
    public String getCheckBoxName() {
        return withCheckBox ? "Watcher" : null;
    }

    @Override
    public char getCheckBoxMnemonic() {
        return withCheckBox ? 'W' : 0;
    }

    @Override
    public boolean loadInitialCheckBoxState() {
        return watcher;
    }

    @Override
    public void saveInitialCheckBoxState(boolean state) {
        watcher = state;
    }
}
