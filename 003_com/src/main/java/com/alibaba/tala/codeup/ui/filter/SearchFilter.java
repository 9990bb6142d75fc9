/*
 * Keeps the issue keyword typed into a search field. Submitting a trimmed keyword that differs
 * from the stored one stores it, notifies observers with the project and records a usage event
 * carrying the keyword. An empty keyword reads as no filter.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.ui.SearchFieldAction;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SearchFilter extends BaseFilter {
    /**
     * Trimmed keyword, where "" means no search; it is never null.
     */
    private String value;
    private final String EXTRA_INFO_SEARCH_KEY = "keyword";
    public SearchFilter(Project project) {
        super(project);
        this.value = "";
    }

    @Override
    public AnAction getAction() {
        // Builds a fresh field action on each call, and all of them write the same value field.
        return new SearchFieldAction("") {
            @Override
            public void actionPerformed(AnActionEvent e) {
                String newValue = this.getText().trim();
                // Resubmitting unchanged text does nothing, so there is no requery and no repeated
                // event.
                if (isNewValue(newValue)) {
                    value = newValue;
                    setChanged();
                    notifyObservers(project);

                    mine(newValue);
                }
            }

            private boolean isNewValue(String newValue) {
                return ! newValue.equals(value);
            }

            // reports the search keyword as a usage event
            private void mine(String newValue) {
                Map<String, String> stringMapInfo = new HashMap<>();
                stringMapInfo.put(EXTRA_INFO_SEARCH_KEY, newValue);
                RDataHelper.getInstance().addREvent(REvent.builder().domain(EventDomainEnum.CODEUP_CR.name())
                        .eventType(EventTypeEnum.AONE_SEARCH_FILTER)
                        .traceType(TraceTypeEnum.NORMAL)
                        .traceId(PluginUtils.generateTraceId(EventTypeEnum.AONE_SEARCH_FILTER))
                        .extraInfo(stringMapInfo)
                        .build());
            }
        };
    }

    @Nullable
    @Override
    public String getFilter() {
        // Empty becomes null, so IssueFilters leaves the keyword unset.
        return ! value.isEmpty() ? value : null;
    }

    @Override
    public void reset() {
        // Clears only the stored keyword without notifying; text already in a field action is left
        // as it is.
        value = "";
    }
}
