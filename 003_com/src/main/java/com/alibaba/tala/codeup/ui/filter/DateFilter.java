/*
 * Offers a date-range filter for issues: a popup lists fixed ranges ("All", last 24 hours, last 7
 * days) plus a "Select..." dialog for custom bounds. Each choice replaces the shared current
 * range, relabels the popup and notifies observers with the project. getFilter turns the current
 * range into an "afterMillis-beforeMillis" string, or null when neither bound is set. init must
 * run before the popup action is built, because the action's constructor reads current for its
 * label.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vcs.versionBrowser.DateFilterComponent;
import com.intellij.util.Consumer;
import com.intellij.util.text.DateFormatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class DateFilter extends BaseFilter {
    /**
     * Preset ranges shown in the popup, rebuilt by every init, so their relative bounds are
     * computed at the moment init runs.
     */
    private List<DateValue> values;
    /**
     * Range in effect; it can also hold a custom range from the picker that is not part of values.
     */
    private DateValue current;
    private BasePopupAction action;

    public DateFilter(Project project) {
        super(project);
        init();
        // Created only after init, since the constructor labels itself from current.
        this.action = new DatePopupAction(project, "Date");
    }

    private void init() {
        values = new ArrayList<>();

        DateValue dateValueAll = new DateValue();
        dateValueAll.after = null;
        dateValueAll.before = null;
        dateValueAll.text = "All";

        DateValue dateValue24Hour = new DateValue();
        // The bound is fixed when init runs, so "Last 24 hours" counts back from construction or
        // the last reset, not from each query.
        dateValue24Hour.after = getLast24hour();
        dateValue24Hour.before = null;
        dateValue24Hour.text = "Last 24 hours";

        DateValue dateValue7days = new DateValue();
        dateValue7days.after = getLast7Days();
        dateValue7days.before = null;
        dateValue7days.text = "Last 7 days";

        values.add(dateValueAll);
        values.add(dateValue24Hour);
        values.add(dateValue7days);
        // Defaults to "All", whose null bounds make getFilter return null.
        current = values.get(0);
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        // Null for "All", in which case IssueFilters leaves the condition's time range unset.
        return current.timeRange();
    }

    @Override
    public void reset() {
        // Rebuilds the presets with fresh bounds and returns to "All"; the popup is then relabeled
        // from that new current.
        init();
        action.reset();
    }

    private class DatePopupAction extends BasePopupAction {
        private Project project;
        public DatePopupAction(Project project, String text) {
            super(project, FilterService.FilterGroup.ISSUE.name(), text);
            this.project = project;
            updateFilterValueLabel(current.label());
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            for (DateValue value:values) {
                // Each entry captures its own DateValue, so selecting it makes that exact object
                // current.
                actionConsumer.consume(new DumbAwareAction(value.text) {
                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        current = value;
                        updateFilterValueLabel(current.label());
                        setChanged();
                        // Observers get the project as argument; IssueFilters re-raises the change
                        // to its own observers.
                        notifyObservers(DatePopupAction.this.project);
                    }
                });
            }
            actionConsumer.consume(new DumbAwareAction("Select...") {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    DatePickerDialog dialog = new DatePickerDialog();
                    // showAndGet blocks until the dialog closes; isOK then tells whether the user
                    // confirmed.
                    dialog.showAndGet();
                    
                    if (dialog.isOK()) {
                        // One Calendar converts both millisecond bounds to Date; a bound left
                        // unset stays null and becomes an open end.
                        Calendar calendar = Calendar.getInstance();
                        Date after = null, before = null;
                        // the picker reports -1 for an unset bound
                        if (dialog.picker.getAfter() != -1) {
                            calendar.setTimeInMillis(dialog.picker.getAfter());
                            after = calendar.getTime();
                        }
                        if (dialog.picker.getBefore() != -1) {
                            calendar.setTimeInMillis(dialog.picker.getBefore());
                            before = calendar.getTime();
                        }

                        DateValue dateValue = new DateValue();
                        dateValue.before = before;
                        dateValue.after = after;
                        // Empty because custom ranges are never listed as popup entries; label
                        // builds the displayed text from the bounds instead.
                        dateValue.text = "";

                        current = dateValue;
                        updateFilterValueLabel(current.label());
                        setChanged();
                        notifyObservers(DatePopupAction.this.project);
                    }
                }
            });
        }

        @Override
        public void reset() {
            updateFilterValueLabel(current.label());
        }

        @Override
        public String getFilter() {
            return IssueFilterEnum.DATE.name();
        }
    }

    /**
     * A range with optional bounds, where a null bound leaves that side open.
     */
    private class DateValue{
        public Date before;
        public Date after;
        public String text;

        // "<afterMillis>-<beforeMillis>", open ends become 0 and Long.MAX_VALUE
        public String timeRange() {
            // Example: after at 1000 ms with no before gives "1000-9223372036854775807".
            if (after == null && before == null) {
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();
            if (after != null) {
                stringBuilder.append(after.getTime());
            } else {
                stringBuilder.append("0");
            }

            stringBuilder.append("-");
            if (before != null) {
                stringBuilder.append(before.getTime());
            } else {
                stringBuilder.append(Long.MAX_VALUE);
            }
            return stringBuilder.toString();
        }

        /**
         * Popup label chosen by which bounds are set; the text field is not used here.
         */
        public String label() {
            if (before == null && after == null) {
                return "All";
            }
            if (after != null  && before == null) {
                return "Since " + DateFormatUtil.formatDate(after);
            }
            if (after == null) {
                return "Util " + DateFormatUtil.formatDate(before);
            }
            return DateFormatUtil.formatDate(after) + " - " + DateFormatUtil.formatDate(before);
        }
    }

    private class DatePickerDialog extends DialogWrapper{
        /**
         * Embedded as the dialog's centre panel and formats dates with the platform's date format.
         */
        DateFilterComponent picker = new DateFilterComponent(false, DateFormatUtil.getDateFormat().getDelegate());

        DatePickerDialog() {
            super(project);
            // DialogWrapper subclasses must call init in their constructor to build the dialog;
            // this is the dialog's init, not the filter's.
            this.init();
        }

        @Nullable
        @Override
        protected JComponent createCenterPanel() {
            return picker.getPanel();
        }
    }

    private Date getLast24hour() {
        Calendar calendar = Calendar.getInstance();
        // Moves one calendar day back from the current time.
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    private Date getLast7Days() {
        Calendar calendar = Calendar.getInstance();
        // Seven calendar days back from the current time.
        calendar.add(Calendar.DATE, -7);
        return calendar.getTime();
    }
}
