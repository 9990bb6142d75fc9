/*
 * Supplies a goto-by-name popup with repository members as User items. For the typed pattern it
 * runs the same member search as AoneUserProvider, converts each AoneUser with AoneConverter and
 * wraps the result in a UserNavigationItem. filterNames returns nothing, so every result arrives
 * through filterElements.
 */
package com.alibaba.tala.codeup.util.chooser;

import com.alibaba.tala.codeup.model.converter.AoneConverter;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider;
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Item provider for the reviewer and assignee choosers: the matching repository members, as users.
 */
public class UserProvider implements ChooseByNameItemProvider {

    @NotNull
    @Override
    public List<String> filterNames(@NotNull ChooseByNameViewModel base, @NotNull String[] names, @NotNull String pattern) {
        return Collections.emptyList();
    }

    @Override
    public boolean filterElements(@NotNull ChooseByNameViewModel base, @NotNull String pattern, boolean everywhere,
                                  @NotNull ProgressIndicator cancelled, @NotNull Processor<Object> consumer) {
        // An empty pattern yields no items and returns false.
        if (StringUtil.isEmpty(pattern)) {
            return false;
        }
        for (AoneUser user : AoneUserProvider.search(base.getProject(), pattern)) {
            // If the consumer returns false, the loop stops and false is reported; true comes back
            // only after every match has been passed on.
            if (!consumer.process(new UserNavigationItem(AoneConverter.convert(user)))) {
                return false;
            }
        }
        return true;
    }
}
