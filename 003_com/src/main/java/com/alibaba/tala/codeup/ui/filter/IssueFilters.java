/*
 * Holds one instance of each issue filter, keyed by its IssueFilterEnum name, and combines their
 * values into a ListIssueCondition for the issue query. It registers itself as observer of every
 * filter and forwards each change to its own observers, so listeners need to watch only this
 * object. getFilters returns the filters in a fixed display order, and the reset methods forward
 * to one filter or to all of them.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jetbrains.annotations.NotNull;

public class IssueFilters extends Observable implements Observer {
    /**
     * HashMap iteration order is unspecified, so anything that needs a stable order goes through
     * getFilters.
     */
    private Map<String, BaseFilter> filters;
    private Project project;

    public IssueFilters(Project project) {
        this.project = project;
        init();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Forwards with no argument, so this object's observers receive null rather than the
        // project a filter passed.
        setChanged();
        notifyObservers();
    }

    @NotNull
    public ListIssueCondition getCondition() {
        // The casts rely on init pairing each enum name with its matching filter class; a
        // different pairing fails here with ClassCastException.
        StatusFilter statusFilter = (StatusFilter) filters.get(IssueFilterEnum.STATUS.name());
        TypeFilter typeFilter = (TypeFilter)filters.get(IssueFilterEnum.TYPE.name());
        ReviewerFilter reviewerFilter = (ReviewerFilter) filters.get(IssueFilterEnum.REVIEWER.name());
        AssigneeFilter assigneeFilter = (AssigneeFilter) filters.get(IssueFilterEnum.ASSIGNEE.name());
        SearchFilter searchFilter = (SearchFilter) filters.get(IssueFilterEnum.SEARCH.name());
        GroupFilter groupFilter = (GroupFilter) filters.get(IssueFilterEnum.GROUP.name());
        TalaTaskFilter talaTaskFilter = (TalaTaskFilter)filters.get(IssueFilterEnum.TASK.name());
        DateFilter dateFilter = (DateFilter)filters.get(IssueFilterEnum.DATE.name());
        AppFilter appFilter = (AppFilter)filters.get(IssueFilterEnum.APP.name());
        IterationFilter iterationFilter = (IterationFilter) filters.get(IssueFilterEnum.ITERATION.name());
        ListIssueCondition condition = new ListIssueCondition();
        
        // Status and type are copied even when null; every later field is set only when its filter
        // has a value, otherwise the condition keeps its default.
        condition.setStatus(statusFilter.getFilter());
        condition.setType(typeFilter.getFilter());
        if (reviewerFilter.getFilter() != null) {
            condition.setReviewer(reviewerFilter.getFilter());
        }

        if (assigneeFilter.getFilter() != null) {
            condition.setAssignee(assigneeFilter.getFilter());
        }
        
        if (searchFilter.getFilter() != null) {
            condition.setKeyword(searchFilter.getFilter());
        }
        
        if (groupFilter.getFilter() != null) {
            condition.setGroupKey(groupFilter.getFilter());
        }

        if (talaTaskFilter.getFilter() != null) {
            // The task filter must hold a decimal integer; any other text makes parseInt throw
            // NumberFormatException.
            condition.setTalaReviewTaskId(Integer.parseInt(talaTaskFilter.getFilter()));
        }

        if (dateFilter.getFilter() != null) {
            // Example: "Last 7 days" yields a string like "<millis>-9223372036854775807", the open
            // end filled with Long.MAX_VALUE.
            condition.setTimeRange(dateFilter.getFilter());
        }

        if (appFilter.getFilter() != null) {
            condition.setApp(appFilter.getFilter());
        }

        if (iterationFilter.getFilter() != null) {
            condition.setIterationName(iterationFilter.getFilter());
        }

        return condition;
    }

    /**
     * Builds a new list on each call, in the order search, group, status, type, assignee,
     * reviewer, task, date, app, iteration.
     */
    public List<Filter> getFilters(){
        List<Filter> sortedFilters = new ArrayList<>();
        sortedFilters.add(filters.get(IssueFilterEnum.SEARCH.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.GROUP.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.STATUS.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.TYPE.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.ASSIGNEE.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.REVIEWER.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.TASK.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.DATE.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.APP.name()));
        sortedFilters.add(filters.get(IssueFilterEnum.ITERATION.name()));
        return sortedFilters;
    }

    /**
     * Resets every filter in map order; this method sends no notification itself.
     */
    public void resetAll() {
        for(Filter filter:filters.values()) {
            filter.reset();
        }
    }

    /**
     * Names not present in the map are ignored.
     */
    public void reset(String name) {
        Filter filter = filters.get(name);
        if (filter != null) {
            filter.reset();
        }
    }

    public <T> void reset(String name, T value) {
        Filter filter = filters.get(name);
        if (filter != null) {
            // Filters that keep the default value-taking reset ignore the value.
            filter.reset(value);
        }
    }
    public AnAction getAction(IssueFilterEnum actionId) {
        // Throws NullPointerException for a constant that init did not register.
        return filters.get(actionId.name()).getAction();
    }

    private void init() {
        filters = new HashMap<>();
        filters.put(IssueFilterEnum.SEARCH.name(), new SearchFilter(project));
        filters.put(IssueFilterEnum.STATUS.name(), new StatusFilter(project));
        filters.put(IssueFilterEnum.TYPE.name(), new TypeFilter(project));
        filters.put(IssueFilterEnum.REVIEWER.name(), new ReviewerFilter(project));
        filters.put(IssueFilterEnum.ASSIGNEE.name(), new AssigneeFilter(project));
        filters.put(IssueFilterEnum.GROUP.name(), new GroupFilter(project));
        filters.put(IssueFilterEnum.TASK.name(), new TalaTaskFilter(project));
        filters.put(IssueFilterEnum.DATE.name(), new DateFilter(project));
        filters.put(IssueFilterEnum.APP.name(), new AppFilter(project));
        filters.put(IssueFilterEnum.ITERATION.name(), new IterationFilter(project));

        for(BaseFilter filter:filters.values()) {
            // After this, each filter's notifyObservers reaches update, which re-raises the
            // change.
            filter.addObserver(this);
        }
    }
}
