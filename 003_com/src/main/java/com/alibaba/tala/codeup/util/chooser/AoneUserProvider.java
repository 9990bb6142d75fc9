/*
 * Feeds a goto-by-name popup with repository members. filterElements takes the typed pattern and
 * looks users up under a key built from the current organization id and the project's repository
 * path. It wraps each match in an AoneUserNavigationItem and hands it to the popup's consumer.
 * filterNames is always empty, so results arrive only through elements. search is shared with
 * UserProvider, which turns the same members into User items.
 */
package com.alibaba.tala.codeup.util.chooser;

import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.util.AoneUserUtil;
import com.alibaba.tala.codeup.util.ProjectUtil;
import com.tordenix.intellij.config.OrganizationStore;
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider;
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Item provider for the reviewer chooser: the loaded members of the project's repository whose name
 * or email holds the pattern.
 */
public class AoneUserProvider implements ChooseByNameItemProvider {

    @NotNull
    @Override
    public List<String> filterNames(@NotNull ChooseByNameViewModel base, @NotNull String[] names, @NotNull String pattern) {
        return Collections.emptyList();
    }

    @Override
    public boolean filterElements(@NotNull ChooseByNameViewModel base, @NotNull String pattern, boolean everywhere,
                                  @NotNull ProgressIndicator cancelled, @NotNull Processor<Object> consumer) {
        // An empty pattern yields no items and reports false, the same result a consumer gives
        // when it stops early.
        if (StringUtil.isEmpty(pattern)) {
            return false;
        }
        for (AoneUser user : search(base.getProject(), pattern)) {
            // A false from the consumer means it wants no more items, so the loop ends and false
            // is returned; true means every match was handed over.
            if (!consumer.process(new AoneUserNavigationItem(user))) {
                return false;
            }
        }
        return true;
    }

    static List<AoneUser> search(Project project, String pattern) {
        return AoneUserUtil.searchUsers(memberKey(project), pattern);
    }

    /**
     * Members are kept per "organization/repository" key, as the member presenter stores them.
     */
    public static String memberKey(Project project) {
        // The organization id comes from the application-level OrganizationStore service, while
        // the repository path is per project; e.g. organization "o1" and path "g/r" give the key
        // "o1/g/r".
        String organizationId = ServiceManager.getService(OrganizationStore.class).getModel().getOrganizationId();
        return organizationId + "/" + ProjectUtil.getRepoPath(project);
    }
}
