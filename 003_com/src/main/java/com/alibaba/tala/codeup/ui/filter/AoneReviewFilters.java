/*
 * Holds the five filters of the review list in a map keyed by AoneReviewFilterEnum names and
 * observes every one of them. When any filter changes, it re-notifies its own observers with no
 * argument. getCondition reads the view, status, repository and search values to build a
 * ListAoneReviewCondition paired with the view enum. The organization filter appears in getFilters
 * but is not read by getCondition.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.model.enums.AoneReviewFilterEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewStatusEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskFilterEnum;
import com.alibaba.tala.codeup.model.request.ListAoneReviewCondition;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AoneReviewFilters extends Observable implements Observer {
    private Map<String, BaseFilter> filters;
    private Project project;

    public AoneReviewFilters(Project project) {
        this.project = project;
        init();
    }

    public Pair<ListAoneReviewCondition, AoneReviewViewEnum> getCondition() {
        String viewEnumName = filters.get(AoneReviewFilterEnum.VIEW.name()).getFilter();
        // valueOf throws IllegalArgumentException unless the view filter's value is exactly a
        // constant name, and it throws NullPointerException if the value is null.
        AoneReviewViewEnum view = AoneReviewViewEnum.valueOf(viewEnumName);
        String statusEnumName = filters.get(AoneReviewFilterEnum.STATUS.name()).getFilter();
        // The status filter's value must likewise be an AoneReviewStatusEnum constant name. Only
        // its code goes into the condition.
        AoneReviewStatusEnum status = AoneReviewStatusEnum.valueOf(statusEnumName);
        // The repository comes from AoneReviewRepositoryFilter.getFilter, which returns the
        // selected option's repository string.
        String repository = filters.get(AoneReviewFilterEnum.REPOSITORY.name()).getFilter();
        String keyword = filters.get(AoneReviewFilterEnum.SEARCH.name()).getFilter();

        ListAoneReviewCondition condition = ListAoneReviewCondition.builder()
                .status(status.getCode())
                .repoPath(repository)
                .keyword(keyword)
                .build();
        return Pair.create(condition, view);
    }

    @Override
    public void update(Observable o, Object arg) {
        // setChanged is needed because Observable.notifyObservers does nothing unless the changed
        // flag is set. The child filter's argument is not passed on.
        setChanged();
        notifyObservers();
    }

    public List<Filter> getFilters() {
        // Fixed display order, independent of the HashMap's iteration order: search, organization,
        // view, repository, status.
        List<Filter> sortedFilters = new ArrayList<>();
        sortedFilters.add(filters.get(AoneReviewFilterEnum.SEARCH.name()));
        sortedFilters.add(filters.get(AoneReviewFilterEnum.ORGANIZATION.name()));
        sortedFilters.add(filters.get(AoneReviewFilterEnum.VIEW.name()));
        sortedFilters.add(filters.get(AoneReviewFilterEnum.REPOSITORY.name()));
        sortedFilters.add(filters.get(AoneReviewFilterEnum.STATUS.name()));
        return sortedFilters;
    }

    public void resetAll() {
        // Runs in HashMap order. Resetting the repository filter also starts its
        // current-repository lookup again.
        for (Filter filter : filters.values()) {
            filter.reset();
        }
    }

    /**
     * An unknown name is ignored without error.
     */
    public <T> void reset(String name, T value) {
        Filter filter = filters.get(name);
        if (filter != null) {
            filter.reset(value);
        }
    }

    public AnAction getAction(TalaReviewTaskFilterEnum actionId) {
        return filters.get(actionId).getAction();
    }

    private void init() {
        filters = new HashMap<>();

        filters.put(AoneReviewFilterEnum.SEARCH.name(), new AoneReviewSearchFilter(project));
        filters.put(AoneReviewFilterEnum.ORGANIZATION.name(), new CodeupOrganizationFilter(project));
        filters.put(AoneReviewFilterEnum.VIEW.name(), new AoneReviewViewFilter(project));
        filters.put(AoneReviewFilterEnum.REPOSITORY.name(), new AoneReviewRepositoryFilter(project));
        filters.put(AoneReviewFilterEnum.STATUS.name(), new AoneReviewStatusFilter(project));
        // observing
        for (BaseFilter filter : filters.values()) {
            filter.addObserver(this);
        }
    }

    /**
     * Returns null for a name that is not one of the five keys.
     */
    public Filter get(String filterName) {
        return filters.get(filterName);
    }
}
