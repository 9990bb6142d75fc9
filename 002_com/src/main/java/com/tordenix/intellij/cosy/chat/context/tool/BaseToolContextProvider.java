/*
 * Defines the hooks the chat tool panel calls to render one tool call: status text, status icon,
 * parameter and scope display, result count style, approval and detail panels, title colour, and
 * whether details start open. Subclasses must supply the status text and the detail panel, and may
 * override the rest. Protected helpers append controls, such as an auto-run chooser or a tips
 * label, to the panel's result-and-operate box. Another helper sends a chosen web-tool auto-run
 * mode to the project's language service.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.model.GlobalWebToolsAutoExecuteConfig;
import com.tordenix.intellij.cosy.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.cosy.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.search.enums.WebToolsExecutionModeEnum;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ToolAutoRunChooser;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.project.Project;

import icons.LingmaIcons;

import java.awt.Color;
import java.awt.Font;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseToolContextProvider {

    /**
     * Default icons: INIT and PENDING get the grey pending icon, RUNNING blue, CANCELLED red
     * error, ERROR yellow warning and FINISHED green accept. Any other status returns null.
     */
    public Icon getIcon(ToolCallStatusEnum status) {
        switch (status) {
            case INIT, PENDING -> {
                return LingmaIcons.PendingGreyIcon;
            }
            case RUNNING -> {
                return LingmaIcons.DoingBlue16Icon;
            }
            case CANCELLED -> {
                return LingmaIcons.ErrorRed16Icon;
            }
            case ERROR -> {
                return LingmaIcons.Warning16YellowIcon;
            }
            case FINISHED -> {
                return LingmaIcons.AcceptGreen16Icon;
            }
        }

        return null;
    }

    abstract public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName);

    /**
     * The default reads no parameters and returns null; providers that expose a parameter override
     * it.
     */
    public String getParamValue(ToolCallInfo toolCallInfo, String paramName) {
        return null;
    }

    /**
     * Maps a tool-call error code to a localized message. A null or empty code gives an empty
     * string. Only codes 51500 and 60001 put errorMsg into their text through String.format. Any
     * unlisted code falls back to the generic exception message, the same text as 40500.
     */
    public static String getErrorMsg(String errorCode, String errorMsg) {
        if (StringUtils.isEmpty(errorCode)) {
            return "";
        }

        switch (errorCode) {
            case "30404":
                return CosyBundle.message("message.error.tool.call.file.not.exist");
            case "40403":
                return CosyBundle.message("message.error.tool.call.disabled");
            case "40500":
                return CosyBundle.message("message.error.tool.call.exception");
            case "40441":
                return CosyBundle.message("message.error.tool.call.interrupted");
            case "40504":
                return CosyBundle.message("message.error.tool.call.timeout");
            case "40400":
                return CosyBundle.message("message.error.tool.call.unexpected");
            case "40404":
                return CosyBundle.message("message.error.tool.call.not.found");
            case "50001":
                return CosyBundle.message("message.error.tool.call.mcp.server.not.connected");
            case "31404":
                return CosyBundle.message("message.error.tool.call.directory.not.existed");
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

    /**
     * The default gives no scope label, and getScopeContent below gives an empty scope text.
     */
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        return null;
    }

    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        return "";
    }

    /**
     * The default shows both a count and a down arrow; subclasses return DOWN_ARROW or NONE to
     * show less.
     */
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.COUNT_AND_DOWN_ARROW;
    }

    /**
     * Null means the tool has no approval step to render.
     */
    public ToolApprovalPanel initToolApprovalPanel(Project project, ToolPanel toolPanel) {
        return null;
    }

    abstract public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel);

    public Color getTitleLabelForegroundColor() {
        return ColorUtil.getLabelForegroundColor();
    }

    public boolean showDetailPanelDefault() {
        return false;
    }

    /**
     * selectChecker receives the item the user picks, and its Boolean result comes from the
     * caller, for example updateWebToolsAutoRun.
     */
    protected void addToolAutoRunChooser(Project project, ToolPanel toolPanel, Function<ToolAutoRunModeItem, Boolean> selectChecker) {
        addToolRunComponent(toolPanel, new ToolAutoRunChooser(project, selectChecker).getBaseComponent());
    }

    protected void addToolRunTips(ToolPanel toolPanel, String text) {
        JLabel tipsLabel = new JLabel(text);
        tipsLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        tipsLabel.setFont(tipsLabel.getFont().deriveFont(Font.PLAIN, 12f));
        addToolRunComponent(toolPanel, tipsLabel);
    }

    /**
     * Does nothing when the tool panel has no result-and-operate box. Otherwise it wraps the
     * component in a horizontal box and records that wrapper on the tool panel before adding it.
     * The 8-pixel strut goes in only when the box already holds components, so the first control
     * sits flush and later ones are spaced apart.
     */
    protected void addToolRunComponent(ToolPanel toolPanel, JComponent component) {
        Box operateBox = toolPanel.getResultAndOperateBox();
        if (null != operateBox) {
            Box panel = Box.createHorizontalBox();
            panel.setBackground(ColorUtil.getEditorBackgroundColor());
            if (operateBox.getComponentCount() > 0) {
                panel.add(Box.createHorizontalStrut(8));
            }
            panel.add(component);
            toolPanel.setToolAutoRunChooser(panel);
            operateBox.add(toolPanel.getToolAutoRunChooser());
        }
    }

    protected boolean updateWebToolsAutoRun(Project project, ToolAutoRunModeItem item) {
        // If the project check fails, nothing is sent and false is returned. Otherwise the config
        // is sent with the 2000L argument, and true is returned once that call returns.
        if (Cosy.INSTANCE.checkCosy(project)) {
            GlobalWebToolsAutoExecuteConfig config = new GlobalWebToolsAutoExecuteConfig();
            // Uses reference comparison, so only the chooser's own ITEM_ENABLE_AUTO_RUN constant
            // selects automatic execution. Every other item, null included, maps to asking every
            // time.
            config.setWebToolsExecutionMode(ToolAutoRunChooser.ITEM_ENABLE_AUTO_RUN == item
                ? WebToolsExecutionModeEnum.AUTO_EXECUTE.getType()
                : WebToolsExecutionModeEnum.ASK_EVERY_TIME.getType());
            Cosy.INSTANCE.getLanguageService(project).updateGlobalWebToolsAutoExecute(config, 2000L);
            return true;
        }
        return false;
    }

    /**
     * A hook for subclasses to adjust a tool-run tip label; the base leaves the label untouched.
     */
    public void updateToolRunTipText(JLabel label) {
        // do nothing
    }
}
