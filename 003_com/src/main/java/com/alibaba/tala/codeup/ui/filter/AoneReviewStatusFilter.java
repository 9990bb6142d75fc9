/*
 * Holds the review-status choice for the AONE_REVIEW filter group and shows it as a popup action
 * whose menu lists the displayable statuses. The outer filter owns the shared state, which is the
 * status list and the current choice. The inner popup action reads that state for its label and
 * writes it when a menu item is picked, then notifies the outer Observable's observers with the
 * project and records a telemetry event. init must run before the popup is built, because the
 * popup's constructor reads current.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.enums.AoneReviewFilterEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewStatusEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AoneReviewStatusFilter extends BaseFilter {
    /**
     * Statuses offered in the popup, filled by init from AoneReviewStatusEnum.getDisplayEnums();
     * each one becomes a menu item.
     */
    private List<AoneReviewStatusEnum> statues;

    /**
     * Set to OPENED by init before the popup exists, so the popup constructor and getFilter can
     * dereference it.
     */
    private AoneReviewStatusEnum current;

    private BasePopupAction action;

    /**
     * Key under which the chosen status code is stored in the telemetry event's extra info.
     */
    private final String EXTRA_INFO_REVIEW_STATUS_KEY = "review_status";


    public AoneReviewStatusFilter(Project project) {
        super(project);
        // Must come before the popup is created, because StatusPopupAction's constructor reads
        // current to set its initial label.
        init();

        action = new StatusPopupAction(project, TalaResourceBundle.getString("Aone.AoneReview.Filters.Status"));
    }


    @Override
    public AnAction getAction() {
        return action;
    }

    @Override
    @Nullable
    public String getFilter() {
        // Yields the enum constant name, e.g. OPENED, not the localized label or the code sent to
        // telemetry.
        return current.name();
    }

    @Override
    public void reset() {
        // Returns the choice to OPENED, then action.reset relabels the popup from that value;
        // observers are not notified.
        init();

        action.reset();
    }

    private void init() {
        statues = AoneReviewStatusEnum.getDisplayEnums();

        current = AoneReviewStatusEnum.OPENED;
    }

    public final class StatusPopupAction extends BasePopupAction {
        private Project project;

        public StatusPopupAction(Project project, String label) {
            // Registers the popup under the AONE_REVIEW filter group with the localized "Status"
            // label passed in by the outer constructor.
            super(project, FilterService.FilterGroup.AONE_REVIEW.name(), label);
            this.project = project;

            updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            // One menu entry per status, titled by that status's localized resource; the captured
            // loop variable ties each entry to its own status.
            for (AoneReviewStatusEnum status : statues) {
                actionConsumer.consume(new DumbAwareAction(TalaResourceBundle.getString(status.getResourceKey())) {
                    public void actionPerformed(AnActionEvent e) {
                        // State and label change first, and setChanged must precede
                        // notifyObservers or Observable skips the notification; observers receive
                        // the project as the argument.
                        current = status;
                        updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));

                        setChanged();
                        notifyObservers(project);

                        // Telemetry gets the status code, while getFilter reports the enum name.
                        reportEvent(status.getCode());
                    }

                    private void reportEvent(String status) {
                        Map<String, String> extraInfo = new HashMap<>();
                        extraInfo.put(EXTRA_INFO_REVIEW_STATUS_KEY, status);
                        RDataHelper.getInstance().addREvent(REvent.builder()
                                .domain(EventDomainEnum.CODEUP_CR.name())
                                .eventType(EventTypeEnum.AONE_REVIEW_STATUS_FILTER)
                                .traceType(TraceTypeEnum.NORMAL)
                                .traceId(PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_STATUS_FILTER))
                                .extraInfo(extraInfo)
                                .build());
                    }
                });
            }
        }

        @Override
        public void reset() {
            // Only relabels from the outer current value; the choice itself is changed by the
            // outer reset.
            updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));
        }

        @Override
        public String getFilter() {
            // Names which filter this popup supplies (STATUS), as distinct from the selected value
            // returned by the outer getFilter.
            return AoneReviewFilterEnum.STATUS.name();
        }
    }
}
