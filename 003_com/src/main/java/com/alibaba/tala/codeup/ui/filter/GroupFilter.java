/*
 * Offers a popup filter over the work-group settings read from the application settings: one entry
 * per group key plus a "Config..." entry that opens the group configuration page. Choosing a group
 * makes it current, relabels the popup and notifies observers with the project, and getFilter
 * returns that group's key. init must run before the popup action is created, because its
 * constructor labels itself from current.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.alibaba.tala.codeup.ui.configuration.GroupConfigurable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GroupFilter extends BaseFilter {
    /**
     * Reloaded from the application settings on each init, that is at construction and on reset.
     */
    private List<WorkGroupSetting> groupSettings;
    private WorkGroupSetting current;
    private BasePopupAction action;
    
    public GroupFilter(Project project) {
        super(project);
        init();
        this.action = new GroupPopupAction(project, "Group");
    }

    @Override
    public AnAction getAction() {
        return this.action;
    }

    @Nullable
    @Override
    public String getFilter() {
        return current.getKey();
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    private void init() {
        TalaForCodeupApplicationSetting setting = TalaForCodeupApplicationSetting.getInstance();
        this.groupSettings = setting.getWorkGroupSettings();
        // The first configured group is the default; an empty settings list makes get(0) throw.
        current = groupSettings.get(0);
    }

    public final class GroupPopupAction extends BasePopupAction{
        private Project project;
        public GroupPopupAction(Project project, String text) {
            super(project, FilterService.FilterGroup.ISSUE.name(), text);
            this.project = project;
            updateFilterValueLabel(current.getKey());
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            for (WorkGroupSetting setting : groupSettings) {
                actionConsumer.consume(new DumbAwareAction(setting.getKey()) {
                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        current = setting;
                        updateFilterValueLabel(current.getKey());
                        setChanged();
                        notifyObservers(GroupPopupAction.this.project);
                    }

                    @Override
                    public void update(AnActionEvent e) {
                        Presentation presentation = e.getPresentation();
                        // Sets the entry text on each update with mnemonic parsing off, so an
                        // underscore in a key is shown as written.
                        presentation.setText(setting.getKey(), false);
                    }
                });
            }

            actionConsumer.consume(new DumbAwareAction("Config...") {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    // Only opens the settings editor; it changes neither current nor observers.
                    ShowSettingsUtil.getInstance().editConfigurable(project, new GroupConfigurable(project));
                }
            });
        }


        @Override
        public void reset() {
            // Only relabels, because the outer reset has already set current back to the first
            // group.
            updateFilterValueLabel(current.getKey());
        }

        @Override
        public String getFilter() {
            return IssueFilterEnum.GROUP.name();
        }
    }
    
}
