/*
 * Template base for the plugin's actions that may also run while indexing. actionPerformed records
 * usage, skips a missing or disposed project, and diverts to login when checkLogin fails; only
 * then does it call the subclass's doActionPerformed. update skips a missing project and disables
 * the action when compatibility is checked and unsupported; otherwise it calls doUpdate. Both hand
 * the subclass a fresh ordered map to fill with details, which is appended to log messages.
 * TalaException is logged as a warning, and any other Throwable as an error tagged with the
 * action's event type.
 */
package com.alibaba.tala.codeup.action.base;

import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.util.CompatibilityUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.google.common.collect.Maps;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GeneralDumbAwareAction extends DumbAwareAction implements UsageRecordAware {

    /**
     * Supplies the event type used both for the usage record and as the prefix of error messages.
     */
    @Override
    public abstract EventTypeEnum getActionEnum();

    public abstract Logger getLogger();
    public abstract void doActionPerformed(AnActionEvent anActionEvent, Map<String, Object> logContext) throws Throwable;

    /**
     * The default does nothing, leaving the presentation as the platform prepared it.
     */
    public void doUpdate(AnActionEvent anActionEvent, Map<String, Object> logContext) throws Throwable{
        //子类覆写这个方法，不要覆写下面的三个方法
    }

    public GeneralDumbAwareAction(@Nullable String text) {
        super(text);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // Usage is recorded before the project and login checks, so invocations that stop early
        // are still counted.
        addStat(anActionEvent);
        Project project = anActionEvent.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }
        if (!checkLogin()) {
            // After starting login the action returns; the user has to invoke it again once logged
            // in.
            login(anActionEvent);
            return;
        }

        // A linked map keeps insertion order, so the logged details appear in the order the
        // subclass added them.
        Map<String, Object> logContext = Maps.newLinkedHashMap();

        try {
            doActionPerformed(anActionEvent, logContext);
        } catch (TalaException e) {
            // Expected failures are logged as warnings with their stack trace, and the collected
            // context is appended to the message.
            getLogger().warn(e.getMessage() + " Details: " + logContext.toString(), e);
        } catch (Throwable throwable) {
            getLogger().error(getActionEnum().name() + " actionPerformed error", throwable, new String[]{logContext.toString()});
        }
    }

    @Override
    public void update(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }

        if (checkCompatibility()) {
            if (!CompatibilityUtil.isSupport()){
                //如果不兼容就禁用按钮
                anActionEvent.getPresentation().setEnabled(false);
                return;
            }
        }

        Map<String, Object> logContext = Maps.newLinkedHashMap();

        try {
            doUpdate(anActionEvent, logContext);
        } catch (TalaException e) {
            // Unlike actionPerformed, no throwable is passed here, so update warnings carry only
            // the message and the context.
            getLogger().warn(e.getMessage() + " Details: " + logContext.toString());
        } catch (Throwable throwable) {
            getLogger().error(getActionEnum().name() + " update error", throwable, new String[]{logContext.toString()});
        }
        // Reached after doUpdate even when it threw, but not after the early returns above.
        super.update(anActionEvent);
    }

    public boolean checkLogin() {
        return LoginUtil.checkToolkitLogin();
    }

    /**
     * Subclasses return false to skip the CompatibilityUtil check and keep the action usable
     * everywhere.
     */
    public boolean checkCompatibility() {
        return true;
    }

    public void login(@NotNull AnActionEvent anActionEvent) {
        LoginUtil.toolkitLogin();
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
