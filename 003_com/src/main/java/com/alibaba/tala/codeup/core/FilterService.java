/*
 * Per-project holder of the issue, task and review filter panels, plus access to an
 * application-wide map that records which filters are shown. Keys in that map join a group name
 * and a filter name with an underscore, such as ISSUE_APP. The constructor seeds the map with
 * defaults when it is empty, toggleVisible updates only keys already present, and isVisible treats
 * missing keys as visible. getInstance creates one service per project location hash and replaces
 * it once the registered project is disposed.
 */
package com.alibaba.tala.codeup.core;

import com.alibaba.tala.codeup.model.enums.AoneReviewFilterEnum;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskFilterEnum;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.filter.AoneReviewFilters;
import com.alibaba.tala.codeup.ui.filter.IssueFilters;
import com.alibaba.tala.codeup.ui.filter.TalaTaskFilters;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 过滤配置service封装
 */
public class FilterService {

    /**
     * 多项目Map key:Project LocationHash
     */
    private static Map<String, FilterService> instances = new ConcurrentHashMap<>();
    private static Map<String, Project> projectMap = new ConcurrentHashMap<>();

    private IssueFilters issueFilters;

    private TalaTaskFilters talaTaskFilters;

    private AoneReviewFilters aoneReviewFilters;

    /**
     * Builds the three filter panels for the project, then fills the shared settings map only when
     * it is empty. An existing map, even a partial one, is left as it is, so a filter missing from
     * it stays missing and reads as visible.
     */
    public FilterService(Project project) {
        issueFilters = new IssueFilters(project);
        talaTaskFilters = new TalaTaskFilters(project);
        aoneReviewFilters = new AoneReviewFilters(project);

        Map<String, Boolean> setting = TalaForCodeupApplicationSetting.getInstance().getFilterSettings();
        if (Utils.isEmpty(setting)) {
            // Seeds every filter except SEARCH. The APP, ITERATION and DATE issue filters start
            // hidden and all other filters start shown; for example, key ISSUE_DATE maps to false.
            Map<String, Boolean> filterSetting = new HashMap<>(IssueFilterEnum.values().length);
            Arrays.stream(IssueFilterEnum.values())
                    .filter(item -> !item.equals(IssueFilterEnum.SEARCH))
                    .forEach(item -> {
                        switch (item) {
                            case APP:
                            case ITERATION:
                            case DATE:
                                filterSetting.put(FilterGroup.ISSUE.name() + "_" + item.name(), false); break;
                            default: filterSetting.put(FilterGroup.ISSUE.name() + "_" + item.name(), true);
                        }
                    });

            Arrays.stream(TalaReviewTaskFilterEnum.values())
                    .filter(item -> !item.equals(TalaReviewTaskFilterEnum.SEARCH))
                    .forEach(item -> filterSetting.put(FilterGroup.TALA_TASK.name() + "_" + item.name(), true));

            Arrays.stream(AoneReviewFilterEnum.values())
                    .filter(item -> !item.equals(AoneReviewFilterEnum.SEARCH))
                    .forEach(item -> filterSetting.put(FilterGroup.AONE_REVIEW.name() + "_" + item.name(), true));

            // The new map is stored in application settings, so every project's service reads and
            // writes the same map.
            TalaForCodeupApplicationSetting.getInstance().setFilterSettings(filterSetting);
        }
    }

    public static FilterService getInstance(Project project) {
        String key = project.getLocationHash();
        // Created lazily under the class lock and keyed by location hash, then replaced once the
        // registered project is disposed. A replacement rebuilds the filter panels but keeps the
        // settings map.
        boolean isProjectDisposed = projectMap.containsKey(key) && projectMap.get(key).isDisposed();
        if (instances.get(project.getLocationHash()) == null ||
                isProjectDisposed) {
            synchronized (FilterService.class) {
                if (instances.get(project.getLocationHash()) == null ||
                        isProjectDisposed) {
                    FilterService instance = new FilterService(project);
                    instances.put(key, instance);
                    projectMap.put(key, project);
                }
            }
        }
        return instances.get(project.getLocationHash());
    }

    public static List<FilterService> getAllInstances() {
        synchronized (FilterService.class) {
            if (instances.size() > 0) {
                return instances.values().stream().collect(Collectors.toList());
            } else {
                return new ArrayList<>();
            }
        }

    }

    /**
     * 切换过滤是否可见
     */
    public void toggleVisible(String filterGroup, String filter, boolean visible) {
        // Keys not already in the map are ignored rather than added, so toggling a filter that was
        // never seeded, such as ISSUE_SEARCH, has no effect.
        Map<String, Boolean> filterSetting = TalaForCodeupApplicationSetting.getInstance().getFilterSettings();
        if (filterSetting.containsKey(filterGroup + "_" + filter)) {
            filterSetting.put(filterGroup + "_" + filter, visible);
        }
    }

    /**
     * 查询过滤项是否可以显示
     */
    public boolean isVisible(String filterGroup, String filter) {
        Map<String, Boolean> filterSetting = TalaForCodeupApplicationSetting.getInstance().getFilterSettings();
        // Absent keys count as visible, which matches the seeded default for most filters.
        return filterSetting.getOrDefault(filterGroup + "_" + filter, true);
    }

    public IssueFilters getIssueFilters() {
        return issueFilters;
    }

    public void setIssueFilters(IssueFilters issueFilters) {
        this.issueFilters = issueFilters;
    }

    public TalaTaskFilters getTalaTaskFilters() {
        return talaTaskFilters;
    }

    public void setTalaTaskFilters(TalaTaskFilters talaTaskFilters) {
        this.talaTaskFilters = talaTaskFilters;
    }

    public AoneReviewFilters getAoneReviewFilters() {
        return aoneReviewFilters;
    }

    public void setAoneReviewFilters(AoneReviewFilters aoneReviewFilters) {
        this.aoneReviewFilters = aoneReviewFilters;
    }

    public enum FilterGroup {
        ISSUE, TALA_TASK, AONE_REVIEW
    }
}
