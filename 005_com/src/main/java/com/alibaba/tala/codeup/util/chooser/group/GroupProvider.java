/*
 * Supplies the item provider for a choose-by-name popup of groups, holding a REST service built by
 * the shared Retrofit factory when the provider is created. Name filtering returns an empty list,
 * and element filtering returns false without passing anything to the consumer, so the popup lists
 * nothing.
 */
package com.alibaba.tala.codeup.util.chooser.group;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.WorkGroupRestService;
import com.intellij.ide.util.gotoByName.ChooseByNameBase;
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GroupProvider implements ChooseByNameItemProvider {

    /**
     * Created once per provider instance at construction; filterElements checks it for null before
     * going further.
     */
    private WorkGroupRestService service = RetrofitService.getInstance().create(WorkGroupRestService.class);

    public GroupProvider(Project project) {
    }

    @NotNull
    @Override
    public List<String> filterNames(
            @NotNull ChooseByNameBase base,
            @NotNull String[] names,
            @NotNull String pattern
    ) {
        return Collections.emptyList();
    }

    @Override
    public boolean filterElements(
            @NotNull ChooseByNameBase base,
            @NotNull String pattern,
            boolean everywhere,
            @NotNull ProgressIndicator cancelled,
            @NotNull Processor<Object> consumer
    ) {
        // An empty pattern returns false before the service is looked at.
        if ((StringUtil.isEmpty(pattern))) {
            return false;
        }
        if (service == null) {
            return false;
        }
        return false;
    }

}
