/*
 * Base for per-tool providers that decide how a tool call appears in chat: title per status, icon,
 * detail and approval panels, scope label, result-count style and error text. Subclasses must
 * supply the title and the detail panel, and the other hooks return neutral defaults. The
 * protected helpers place an auto-run chooser or tip text in a ToolPanel's result-and-operate box
 * and send the chosen web-tools execution mode to the language service.
 */
package com.tordenix.intellij.qoder.chat.context.tool;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalWebToolsAutoExecuteConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.search.enums.WebToolsExecutionModeEnum;
import com.tordenix.intellij.qoder.ui.search.component.chat.chooser.ToolAutoRunChooser;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Font;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

public abstract class BaseToolContextProvider {

    public Icon getIcon(ToolCallStatusEnum status) {
        // Maps the status to the default icon, with INIT and PENDING sharing the grey pending one;
        // any status not listed returns null.
        switch (status) {
            case INIT:
            case PENDING:
                return QoderIcons.PendingGreyIcon;
            case RUNNING:
                return QoderIcons.DoingBlue16Icon;
            case CANCELLED:
                return QoderIcons.ErrorRed16Icon;
            case FINISHED:
                return QoderIcons.AcceptGreen16Icon;
            case ERROR:
                return QoderIcons.Warning16YellowIcon;
            default:
                return null;
        }
    }

    public abstract String getToolNameAndStatus(ToolCallStatusEnum status, String toolName);

    public String getParamValue(final ToolCallInfo toolCallInfo, final String paramName) {
        return null;
    }

    public static String getErrorMsg(final String errorCode, final String errorMsg) {
        // A null or empty code yields an empty string, and errorMsg is ignored on that path.
        if (StringUtils.isEmpty(errorCode)) {
            return "";
        }
        // Each listed code maps to a fixed bundle message. Only 51500 and 60001 insert errorMsg
        // into their message through String.format, and any other non-empty code falls back to the
        // generic exception message.
        switch (errorCode) {
            case "40400":
                return CosyBundle.message("message.error.tool.call.unexpected");
            case "40403":
                return CosyBundle.message("message.error.tool.call.disabled");
            case "40404":
                return CosyBundle.message("message.error.tool.call.not.found");
            case "40441":
                return CosyBundle.message("message.error.tool.call.interrupted");
            case "40500":
                return CosyBundle.message("message.error.tool.call.exception");
            case "40504":
                return CosyBundle.message("message.error.tool.call.timeout");
            case "30404":
                return CosyBundle.message("message.error.tool.call.file.not.exist");
            case "31404":
                return CosyBundle.message("message.error.tool.call.directory.not.existed");
            case "50001":
                return CosyBundle.message("message.error.tool.call.mcp.server.not.connected");
            case "51404":
                return CosyBundle.message("message.error.tool.call.mcp.tool.not.found");
            case "51500":
                return String.format(CosyBundle.message("message.error.tool.call.mcp.tool.execution.error"), errorMsg);
            case "60001":
                return String.format(CosyBundle.message("message.error.tool.call.web.tool.status.error"), errorMsg);
            default:
                return CosyBundle.message("message.error.tool.call.exception");
        }
    }

    public abstract ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel);

    public Color getTitleLabelForegroundColor() {
        return ColorUtil.getLabelForegroundColor();
    }

    /**
     * Returns null by default; the fetch-content provider overrides it to build a url label.
     */
    public JComponent getScopeLabel(Project project, final ToolCallInfo toolCallInfo, final int maxWidth) {
        return null;
    }

    public String getScopeContent(Project project, final ToolCallInfo toolCallInfo) {
        return "";
    }

    public boolean showDetailPanelDefault() {
        return false;
    }

    /**
     * The default result style shows both a count and a down arrow; add-tasks keeps only the arrow
     * and fetch-content shows neither.
     */
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.COUNT_AND_DOWN_ARROW;
    }

    /**
     * Null by default; the fetch-content provider adds an auto-run chooser and returns a web
     * approval panel.
     */
    public ToolApprovalPanel initToolApprovalPanel(Project project, ToolPanel toolPanel) {
        return null;
    }

    /**
     * The chooser is built with selectChecker, for example a lambda over updateWebToolsAutoRun,
     * and its base component goes into the tool's operate box.
     */
    protected void addToolAutoRunChooser(Project project, ToolPanel toolPanel, Function<ToolAutoRunModeItem, Boolean> selectChecker) {
        addToolRunComponent(toolPanel, new ToolAutoRunChooser(project, selectChecker).getBaseComponent());
    }

    protected void addToolRunTips(ToolPanel toolPanel, String text) {
        final JLabel tipsLabel = new JLabel(text);
        tipsLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        // Tips use the auxiliary color and a plain 12-point font derived from the label's own
        // font.
        tipsLabel.setFont(tipsLabel.getFont().deriveFont(Font.PLAIN, 12f));
        addToolRunComponent(toolPanel, tipsLabel);
    }

    protected void addToolRunComponent(ToolPanel toolPanel, JComponent component) {
        Box operateBox = toolPanel.getResultAndOperateBox();
        // If the tool panel has no operate box, the component is dropped and nothing is added.
        if (null != operateBox) {
            Box panel = Box.createHorizontalBox();
            panel.setBackground(ColorUtil.getEditorBackgroundColor());
            // An 8-pixel strut separates the new row from components already in the box; the first
            // addition gets no gap.
            if (operateBox.getComponentCount() > 0) {
                panel.add(Box.createHorizontalStrut(8));
            }
            panel.add(component);
            // The wrapper is stored as the panel's auto-run chooser and then added. A second call
            // replaces the stored reference, while the box still holds every wrapper added before.
            toolPanel.setToolAutoRunChooser(panel);
            operateBox.add(toolPanel.getToolAutoRunChooser());
        }
    }

    protected boolean updateWebToolsAutoRun(Project project, ToolAutoRunModeItem item) {
        // The mode is sent only when checkCosy passes for the project; otherwise nothing is
        // changed and false is returned.
        if (Cosy.INSTANCE.checkCosy(project)) {
            GlobalWebToolsAutoExecuteConfig config = new GlobalWebToolsAutoExecuteConfig();
            // The ITEM_ENABLE_AUTO_RUN instance, compared by identity, selects AUTO_EXECUTE; any
            // other item selects ASK_EVERY_TIME.
            config.setWebToolsExecutionMode(
                    ToolAutoRunChooser.ITEM_ENABLE_AUTO_RUN == item ?
                            WebToolsExecutionModeEnum.AUTO_EXECUTE.getType() : WebToolsExecutionModeEnum.ASK_EVERY_TIME.getType()
            );
            Cosy.INSTANCE.getLanguageService(project).updateGlobalWebToolsAutoExecute(config, 2000L);
            return true;
        }
        return false;
    }

    /**
     * Does nothing by default, leaving the label text as it is.
     */
    public void updateToolRunTipText(JLabel label) {
    }
}
