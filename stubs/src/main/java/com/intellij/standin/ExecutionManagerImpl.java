// Stand-in for the IDE platform (IntelliJ Platform API): the host's run contents, in the executor's tool window.
package com.intellij.standin;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.RunProfileStarter;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Each shown run is a content of the executor's tool window ("Run", "Debug"), registered when first needed. */
public final class ExecutionManagerImpl extends ExecutionManager implements RunContentManager {
    private static final Logger LOG = Logger.getInstance(ExecutionManagerImpl.class);
    private final Project project;
    private final Map<RunContentDescriptor, Content> contents = new LinkedHashMap<>();
    private RunContentDescriptor selected;

    public ExecutionManagerImpl(Project project) {
        this.project = project;
    }

    @Override
    public RunContentManager getContentManager() {
        return this;
    }

    @Override
    public void startRunProfile(RunProfileStarter starter, RunProfileState state, ExecutionEnvironment environment) {
        try {
            RunContentDescriptor descriptor = starter.execute(state, environment);
            if (descriptor == null) return;
            showRunContent(environment.getExecutor(), descriptor);
            if (descriptor.getProcessHandler() != null && !descriptor.getProcessHandler().isStartNotified()) descriptor.getProcessHandler().startNotify();
        } catch (ExecutionException e) {
            LOG.warn(e);
            Messages.showErrorDialog(project, e.getMessage(), "Cannot Run");
        }
    }

    private ToolWindow window(Executor executor) {
        String id = executor == null ? "Run" : executor.getToolWindowId();
        ToolWindowManager m = ToolWindowManager.getInstance(project);
        ToolWindow w = m.getToolWindow(id);
        return w != null ? w : m.registerToolWindow(RegisterToolWindowTask.closable(id, null, ToolWindowAnchor.BOTTOM));
    }

    /**
     * Always adds a new content to the tool window; the platform can instead reuse the content of
     * a finished run.
     */
    @Override
    public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
        Runnable show = () -> {
            ToolWindow w = window(executor);
            Content c = ContentFactory.getInstance().createContent(descriptor.getComponent(), descriptor.getDisplayName(), true);
            c.setDisposer(descriptor);
            synchronized (contents) {
                contents.put(descriptor, c);
            }
            w.getContentManager().addContent(c);
            w.getContentManager().setSelectedContent(c);
            selected = descriptor;
            w.show(null);
        };
        if (SwingUtilities.isEventDispatchThread()) show.run();
        else SwingUtilities.invokeLater(show);
    }

    @Override
    public boolean removeRunContent(Executor executor, RunContentDescriptor descriptor) {
        Content c;
        synchronized (contents) {
            c = contents.remove(descriptor);
        }
        if (c == null) return false;
        if (descriptor.getProcessHandler() != null && !descriptor.getProcessHandler().isProcessTerminated()) descriptor.getProcessHandler().destroyProcess();
        if (selected == descriptor) selected = null;
        return c.getManager() == null || c.getManager().removeContent(c, true);
    }

    @Override
    public void selectRunContent(RunContentDescriptor descriptor) {
        Content c;
        synchronized (contents) {
            c = contents.get(descriptor);
        }
        if (c != null && c.getManager() != null) {
            c.getManager().setSelectedContent(c);
            selected = descriptor;
        }
    }

    /**
     * Set only by showRunContent and selectRunContent, and cleared on removal; a tab the user
     * picks in the tool window is not reflected here, while the platform answers from the tool
     * window's selected content.
     */
    @Override
    public RunContentDescriptor getSelectedContent() {
        return selected;
    }

    @Override
    public List<RunContentDescriptor> getAllDescriptors() {
        synchronized (contents) {
            return new ArrayList<>(contents.keySet());
        }
    }
}
