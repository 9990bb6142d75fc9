/*
 * Combines four filters (search, view, app and status) into one request condition for listing
 * review tasks, and relays their changes. init creates the filters keyed by enum name and
 * registers this object as their observer, so any filter's notification reaches this object's
 * observers through update. Callers read getCondition after a change. It needs a logged-in user
 * and turns each filter's raw value into a condition field, with the view deciding which user role
 * and which status field are filled.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskFilterEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

/**
 * Controller for filter groups
 *
 * Calculates the conditions for listing review tasks
 */
public class TalaTaskFilters extends Observable implements Observer {

    /**
     * Keyed by TalaReviewTaskFilterEnum names. Only SEARCH, VIEW, APP and STATUS are put here.
     */
    private Map<String, BaseFilter> filters;
    private Project project;

    public TalaTaskFilters(Project project) {
        this.project = project;
        init();
    }

    /**
     * Throws a RuntimeException when no user is logged in, before any filter is read.
     */
    public Pair<ListTalaReviewTaskCondition, TalaReviewTaskViewEnum> getCondition() {
        Optional<User> user = TalaForCodeupApplicationSetting.getInstance().getLoginUser();
        if(!user.isPresent()){
            throw new RuntimeException("Not login");
        }
        // Defaults to the reviewer view when the view filter's display name matches no view.
        TalaReviewTaskViewEnum view = TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW;
        String viewDisplayName = filters.get(TalaReviewTaskFilterEnum.VIEW.name()).getFilter();
        Optional<TalaReviewTaskViewEnum> viewOp = TalaReviewTaskViewEnum.getByDisplayName(viewDisplayName);
        if(viewOp.isPresent()){
            view = viewOp.get();
        }
        String status = filters.get(TalaReviewTaskFilterEnum.STATUS.name()).getFilter();
        // "All" means no restriction, so status and app are sent as null. A blank keyword is
        // dropped the same way.
        if("All".equals(status)){
            status = null;
        }
        String app = filters.get(TalaReviewTaskFilterEnum.APP.name()).getFilter();
        if("All".equals(app)){
            app = null;
        }

        String keyword = filters.get(TalaReviewTaskFilterEnum.SEARCH.name()).getFilter();
        if(Utils.isBlank(keyword)){
            keyword = null;
        }

        ListTalaReviewTaskCondition condition = new ListTalaReviewTaskCondition();
        // The view picks the role field and the status field. The reviewer view sends status as
        // participant status, the author view sends it as task status, and any other view sets the
        // watcher and drops status. For example, the author view with status "All" gives author =
        // the user's emp id and taskStatus = null.
        if(TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW.equals(view)){
            condition.setReviewer(user.get().getEmpId());
            condition.setParticipantStatus(status);
            condition.setApp(app);
            condition.setKeyword(keyword);
        }else if(TalaReviewTaskViewEnum.AUTHOR_LIST_VIEW.equals(view)){
            condition.setAuthor(user.get().getEmpId());
            condition.setTaskStatus(status);
            condition.setApp(app);
            condition.setKeyword(keyword);
        }else{
            condition.setWatcher(user.get().getEmpId());
            condition.setApp(app);
            condition.setKeyword(keyword);
        }

        return Pair.create(condition,view);
    }
    @Override
    public void update(Observable o, Object arg) {
        // Passes on every filter change with a null argument, without forwarding the filter or the
        // project.
        setChanged();
        notifyObservers();
    }

    public List<Filter> getFilters() {
        // The HashMap has no order, so the display order is fixed here explicitly.
        List<Filter> sortedFilters = new ArrayList<>();
        sortedFilters.add(filters.get(TalaReviewTaskFilterEnum.SEARCH.name()));
        sortedFilters.add(filters.get(TalaReviewTaskFilterEnum.VIEW.name()));
        sortedFilters.add(filters.get(TalaReviewTaskFilterEnum.APP.name()));
        sortedFilters.add(filters.get(TalaReviewTaskFilterEnum.STATUS.name()));
        return sortedFilters;
    }

    public void resetAll() {
        // Resets each filter in map order, which is unspecified.
        for (Filter filter : filters.values()) {
            filter.reset();
        }
    }

    public <T> void reset(String name, T value) {
        Filter filter = filters.get(name);
        // Names that match no registered filter are ignored.
        if(filter != null) {
            filter.reset(value);
        }
    }

    public AnAction getAction(TalaReviewTaskFilterEnum actionId) {
        // actionId must be one of the four registered filters; any other constant finds no entry.
        return filters.get(actionId.name()).getAction();
    }

    private void init() {
        filters = new HashMap<>();
        filters.put(TalaReviewTaskFilterEnum.SEARCH.name(), new TalaTaskSearchFilter(project));
        filters.put(TalaReviewTaskFilterEnum.VIEW.name(), new TalaTaskViewFilter(project));
        filters.put(TalaReviewTaskFilterEnum.APP.name(), new TalaTaskAppFilter(project));
        filters.put(TalaReviewTaskFilterEnum.STATUS.name(), new TalaTaskStatusFilter(project));

        // Each filter reports to this object, which is what lets update relay changes.
        for (BaseFilter filter : filters.values()) {
            filter.addObserver(this);
        }
    }
}
