/*
 * Item provider for the group chooser. It creates a WorkGroupRestService client through
 * RetrofitService once, at construction. filterNames always returns an empty list. filterElements
 * returns false for every input and hands nothing to the consumer.
 */
package com.alibaba.tala.codeup.util.chooser.group;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.WorkGroupRestService;
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider;
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GroupProvider implements ChooseByNameItemProvider {
    private WorkGroupRestService service;

    public GroupProvider(final Project project) {
        // The client comes from the shared RetrofitService instance. The project argument plays no
        // part.
        service = RetrofitService.getInstance().create(WorkGroupRestService.class);
    }

    @NotNull
    @Override
    public List<String> filterNames(@NotNull ChooseByNameViewModel base, @NotNull String[] names, @NotNull String pattern) {
        return Collections.emptyList();
    }

    @Override
    public boolean filterElements(@NotNull ChooseByNameViewModel base, @NotNull String pattern, boolean everywhere, @NotNull ProgressIndicator cancelled, @NotNull Processor<Object> consumer) {
        // StringUtil.isEmpty is true for both null and "", so either pattern ends the search at
        // once.
        if (StringUtil.isEmpty(pattern)) {
            return false;
        }

        if (service == null) {
            return false;
        }

        // This is reached with a non-empty pattern and a service, and it still reports false
        // without processing any element.
        return false;
    }
}
