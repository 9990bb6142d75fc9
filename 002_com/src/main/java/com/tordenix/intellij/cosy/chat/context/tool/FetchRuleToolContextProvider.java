/*
 * Supplies status text and a dedicated detail panel for the fetch-rule tool call, and shows no
 * status icon. The rest follows the base defaults, so the detail panel starts closed and the
 * result shows a count and an arrow.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.FetchRuleToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class FetchRuleToolContextProvider extends BaseToolContextProvider {
    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // Returns null for every status, so none of the base class's per-status icons appear.
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share the failed label; PENDING and any other unlisted status fall
        // through to null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.fetch.rule");
            case RUNNING:
                return CosyBundle.message("tool.fetch.rule.running");
            case FINISHED:
                return CosyBundle.message("tool.fetch.rule.finished");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.fetch.rule.failed");
        }

        return null;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // A fresh detail panel is made per call, bound to this project and tool panel.
        return new FetchRuleToolDetailPanel(project, toolPanel);
    }
}
