/*
 * Supplies the chat tool panel with what it shows for terminal-command tool calls and runs their
 * approval flow. When the approval panel is built, the call's "run_mode" parameter decides what is
 * added. With no run mode or the ask-every-time mode, an auto-run chooser is added, and its
 * selections go through getSelectChecker. With any other mode, a tip says whether the command is
 * risky or on the deny list, and the panel is flagged. The hasRisk field carries that choice from
 * initToolApprovalPanel to updateToolRunTipText. Choosing auto-run opens a confirmation dialog,
 * and the mode is stored only after it is confirmed.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.chat.chooser.ToolAutoRunChooser;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.TerminalToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.RunInTerminalToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.qoder.ui.search.generate.TerminalAutoRunDialog;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import icons.LingmaIcons;

import java.awt.Component;
import java.awt.Point;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class RunInTerminalToolContextProvider extends BaseToolContextProvider {

    private static final Logger log = Logger.getInstance(RunInTerminalToolContextProvider.class);

    /**
     * Written only in the risk / deny-list branch of initToolApprovalPanel and kept per provider
     * instance, so it holds the result of the last such call.
     */
    private boolean hasRisk = false;

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // CANCELLED and ERROR get separate captions; statuses without a case yield null.
        switch (status) {
            case INIT:
            case PENDING:
                return CosyBundle.message("tool.run.terminal");
            case RUNNING:
                return CosyBundle.message("tool.running.terminal");
            case CANCELLED:
                return CosyBundle.message("tool.run.terminal.canceled");
            case FINISHED:
                return CosyBundle.message("tool.finish.run.terminal");
            case ERROR:
                return CosyBundle.message("tool.run.terminal.failed");
            default:
                return null;
        }
    }

    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // FINISHED reuses the terminal icon shown before the run rather than a success icon.
        switch (status) {
            case INIT:
            case PENDING:
            case FINISHED:
                return LingmaIcons.TerminalIcon;
            case RUNNING:
                return LingmaIcons.StatusBarLoadingIcon;
            case CANCELLED:
                return LingmaIcons.ErrorRed16Icon;
            case ERROR:
                return LingmaIcons.Warning16YellowIcon;
            default:
                return null;
        }
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolApprovalPanel initToolApprovalPanel(Project project, ToolPanel toolPanel) {
        // When the holder yields null, no chooser or tip is added, but the approval panel is still
        // returned.
        ToolCallInfo toolCallInfo = (ToolCallInfo) toolPanel.getToolCallInfo().get();
        if (null != toolCallInfo) {
            // Assumes the call has a parameter map; the run mode is compared as a raw Object.
            Object runMode = toolCallInfo.getParameters().get("run_mode");
            if (null == runMode) {
                log.warn("run_mode is null");
                addToolAutoRunChooser(project, toolPanel, getSelectChecker(project, toolPanel));
            } else if (ToolAutoRunEnum.ASK_EVERYTIME.getId().equals(runMode)) {
                addToolAutoRunChooser(project, toolPanel, getSelectChecker(project, toolPanel));
            } else {
                // Either flag counts as risk, but only when it is exactly Boolean.TRUE; a string
                // "true" does not.
                if (Boolean.TRUE.equals(toolCallInfo.getParameters().get("has_risk")) ||
                        Boolean.TRUE.equals(toolCallInfo.getParameters().get("potential_risk"))) {
                    hasRisk = true;
                    addToolRunTips(toolPanel, CosyBundle.message("tool.terminal.has.risk"));
                } else {
                    hasRisk = false;
                    addToolRunTips(toolPanel, CosyBundle.message("tool.terminal.command.on.deny.list"));
                }
                // The panel is flagged in both the risk case and the deny-list case.
                toolPanel.setHasRiskOrInDenyList(true);
            }
        }
        return new TerminalToolApprovalPanel(project, toolPanel);
    }

    @NotNull
    private Function<ToolAutoRunModeItem, Boolean> getSelectChecker(Project project, ToolPanel toolPanel) {
        // Returns true after storing ask-every-time at once. Returns false when it only opens the
        // dialog, since the mode is then stored later in doOKAction.
        return item -> {
            if (item.getMode() == ToolAutoRunEnum.ASK_EVERYTIME) {
                updateGlobalTerminalRunMode(project, item);
            } else {
                // The dialog is placed at the panel's screen x, with y set above the panel by its
                // height plus 10 pixels. getLocationOnScreen requires the panel to be showing.
                new TerminalAutoRunDialog(project,
                        new Point(toolPanel.getLocationOnScreen().x,
                                toolPanel.getLocationOnScreen().y - toolPanel.getHeight() - 10)) {
                    @Override
                    protected void doOKAction() {
                        super.doOKAction();
                        // The mode is stored only after OK, and then the chooser's visible
                        // selection is brought into line with it.
                        RunInTerminalToolContextProvider.this.updateGlobalTerminalRunMode(project, item);
                        Component[] components = toolPanel.getToolAutoRunChooser().getComponents();
                        // The chooser's last child must be a ModeSelectedLabel; if it is not, the
                        // mode is still saved but the chooser's display is not updated.
                        if (components.length > 0 && components[components.length - 1] instanceof ToolAutoRunChooser.ModeSelectedLabel) {
                            ((ToolAutoRunChooser.ModeSelectedLabel) components[components.length - 1]).selectMode(item);
                        }
                    }

                    @Override
                    public void doCancelAction() {
                        // Cancelling closes the dialog without storing anything, so the chooser
                        // keeps its previous mode.
                        super.doCancelAction();
                    }
                }.show();
                return false;
            }
            return true;
        };
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return new RunInTerminalToolDetailPanel(project, toolPanel);
    }

    private void updateGlobalTerminalRunMode(Project project, ToolAutoRunModeItem item) {
        // When checkCosy fails, nothing is sent.
        if (Cosy.INSTANCE.checkCosy(project)) {
            GlobalConfig globalConfig = new GlobalConfig();
            // The item is compared by reference: only ITEM_ENABLE_AUTO_RUN stores enable-auto-run,
            // and every other item stores ask-every-time.
            globalConfig.setTerminalRunMode(
                    ToolAutoRunChooser.ITEM_ENABLE_AUTO_RUN == item ?
                            ToolAutoRunEnum.ENABLE_AUTO_RUN.getId() : ToolAutoRunEnum.ASK_EVERYTIME.getId());

            Cosy.INSTANCE.getLanguageService(project).updateGlobalTerminalRunMode(globalConfig, 2000L);
        }
    }

    @Override
    public void updateToolRunTipText(JLabel label) {
        // Reads hasRisk, so it reflects the last risk / deny-list decision. Before any such
        // decision, false selects the deny-list text.
        label.setText(hasRisk ? CosyBundle.message("tool.terminal.has.risk") : CosyBundle.message("tool.terminal.command.on.deny.list"));
    }
}
