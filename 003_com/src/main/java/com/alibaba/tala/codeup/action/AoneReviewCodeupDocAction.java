/*
 * Adds a toolbar entry drawn as a hyperlink, which opens a documentation page in the browser and
 * records a usage event. The constructor creates the link component once and hides the icon.
 * createCustomComponent sets the link's text and click handler and returns that same component. A
 * click opens the page, resets the link colour and logs an event with a new trace id, all in one
 * deferred task. doActionPerformed only resets the link colour.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.EmptyIcon;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;

public class AoneReviewCodeupDocAction extends GeneralDumbAwareAction implements CustomComponentAction, Toggleable {
    /**
     * Created in the constructor. Every call to createCustomComponent configures and returns this
     * same instance.
     */
    JButton button;

    public AoneReviewCodeupDocAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewCodeupDoc"));
        // Zero-size empty icons in both enabled and disabled states leave the text as the only
        // visible content.
        this.getTemplatePresentation().setIcon(EmptyIcon.ICON_0);
        this.getTemplatePresentation().setDisabledIcon(EmptyIcon.ICON_0);
        button = new JXHyperlink();
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public boolean displayTextInToolbar() {
        // Tells the toolbar to show the action's text.
        return true;
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.CODEUP_DOC;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public boolean checkLogin() {
        // Always returns true.
        return true;
    }

    @Override
    public void login(AnActionEvent e) {
        // Login is delegated to LoginUtil.toolkitLogin, with the event unused.
        LoginUtil.toolkitLogin();
    }

    @NotNull
    @Override
    public JComponent createCustomComponent(@NotNull Presentation presentation) {
        ((JXHyperlink) button).setClickedColor(((JXHyperlink) button).getUnclickedColor());
        button.setText(TalaResourceBundle.getString("ActionName.AoneReviewCodeupDoc"));
        button.addActionListener(event -> {
            // The click work is deferred through ExecutionUtils.invokeLater instead of running
            // inside the listener.
            ExecutionUtils.invokeLater(() -> {
                BrowserUtil.browse("https://docs.example/sharespace/review-guide");
                // After opening the page, the clicked colour is reset again so the link keeps its
                // normal look.
                if (button != null) {
                    ((JXHyperlink) button).setClickedColor(((JXHyperlink) button).getUnclickedColor());
                }
                // Each click records a usage event with a fresh trace id under the code review
                // domain.
                RDataHelper.getInstance().addREvent(REvent.builder().domain(EventDomainEnum.CODEUP_CR.name()).eventType(EventTypeEnum.CODEUP_DOC).traceType(TraceTypeEnum.NORMAL).traceId(PluginUtils.generateTraceId(EventTypeEnum.CODEUP_DOC)).build());
            });
        });
        return button;
    }

    /**
     * Runs when the action is triggered through the action system rather than by clicking the
     * link. It opens nothing and only resets the link colour.
     */
    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        ((JXHyperlink) button).setClickedColor(((JXHyperlink) button).getUnclickedColor());
    }
}
