/*
 * Holds the review-view choice for the AONE_REVIEW filter group and shows it as a popup action
 * listing every view from AoneReviewViewEnum.getEnums(). As in the status filter, the outer
 * Observable owns the list and the current choice. The inner popup reads them for its label and
 * writes them when an entry is picked, then notifies observers with the project and records a
 * telemetry event. Callers can also change the choice directly: setFilter only stores it, while
 * reset(T) stores it and relabels the popup. The default choice is the first view in the list.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.enums.AoneReviewFilterEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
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

public class AoneReviewViewFilter extends BaseFilter {
    /**
     * Views offered in the popup; init reloads it and takes its first element as the default.
     */
    private List<AoneReviewViewEnum> statues;

    private AoneReviewViewEnum current;

    private BasePopupAction action;

    private final String EXTRA_INFO_REVIEW_VIEW_KEY = "review_view";


    /**
     * init runs before the popup is built because the popup constructor reads current for its
     * label.
     */
    public AoneReviewViewFilter(Project project) {
        super(project);
        init();

        action = new StatusPopupAction(project, TalaResourceBundle.getString("Aone.AoneReview.Filters.View"));
    }


    @Override
    public AnAction getAction() {
        return action;
    }

    @Override
    @Nullable
    public String getFilter() {
        // Returns the enum constant name of the selected view.
        return current.name();
    }

    /**
     * Stores the view without relabeling the popup or notifying observers; reset(T) is the variant
     * that also refreshes the label.
     */
    public void setFilter(AoneReviewViewEnum view) {
        this.current = view;
    }

    @Override
    public void reset() {
        init();

        action.reset();
    }

    @Override
    public <T> void reset(T newValue) {
        // The cast throws ClassCastException for a non-view argument; a null argument leaves both
        // the choice and the label unchanged.
        AoneReviewViewEnum view = (AoneReviewViewEnum) newValue;

        if (null == view) {
            return;
        }

        current = view;

        // Relabels the popup from the new view; observers are not notified here.
        action.reset();
    }

    private void init() {
        statues = AoneReviewViewEnum.getEnums();

        // get(0) needs getEnums to return a non-empty list.
        current = statues.get(0);
    }

    public final class StatusPopupAction extends BasePopupAction {
        private Project project;

        public StatusPopupAction(Project project, String label) {
            super(project, FilterService.FilterGroup.AONE_REVIEW.name(), label);
            this.project = project;

            updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            // One entry per view, titled by its localized resource; each entry captures its own
            // view.
            for (AoneReviewViewEnum status : statues) {
                actionConsumer.consume(new DumbAwareAction(TalaResourceBundle.getString(status.getResourceKey())) {
                    public void actionPerformed(AnActionEvent e) {
                        // Updates state and label, then calls setChanged before notifyObservers so
                        // Observable actually fires, passing the project.
                        current = status;
                        updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));

                        setChanged();
                        notifyObservers(project);

                        // Telemetry gets the view's resource key, whereas the status filter
                        // reports a code.
                        reportEvent(status.getResourceKey());
                    }

                    private void reportEvent(String viewValue) {
                        Map<String, String> extraInfo = new HashMap<>();
                        extraInfo.put(EXTRA_INFO_REVIEW_VIEW_KEY, viewValue);
                        RDataHelper.getInstance().addREvent(REvent.builder()
                                .domain(EventDomainEnum.CODEUP_CR.name())
                                .eventType(EventTypeEnum.AONE_REVIEW_VIEW_FILTER)
                                .traceType(TraceTypeEnum.NORMAL)
                                .traceId(PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_VIEW_FILTER))
                                .extraInfo(extraInfo)
                                .build());
                    }
                });
            }
        }

        @Override
        public void reset() {
            // Only relabels; the outer reset methods decide which view is current.
            updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));
        }

        @Override
        public String getFilter() {
            // Identifies this popup's filter as VIEW, distinct from the selected value the outer
            // getFilter returns.
            return AoneReviewFilterEnum.VIEW.name();
        }
    }
}
