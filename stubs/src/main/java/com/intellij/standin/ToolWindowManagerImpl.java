// Stand-in for the IDE platform (IntelliJ Platform API): the host's tool windows of a project.
package com.intellij.standin;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's tool windows: those plugin.xml registers (toolWindow: id, factoryClass, anchor, icon) and those
 * registered at run time, as tabs of one pane; a tab's content is made when it is first shown.
 */
public final class ToolWindowManagerImpl extends ToolWindowManager {
    private static final Logger LOG = Logger.getInstance(ToolWindowManagerImpl.class);

    private final Project project;
    private final Map<String, ToolWindowImpl> windows = new LinkedHashMap<>();
    private final JTabbedPane pane = new JTabbedPane();
    private String active;

    public ToolWindowManagerImpl(Project project) {
        this.project = project;
        pane.putClientProperty(DataManagerImpl.PROJECT_PROPERTY, project);
        pane.addChangeListener(e -> {
            int i = pane.getSelectedIndex();
            if (i >= 0 && pane.isShowing()) {
                ToolWindowImpl w = windows.get(pane.getComponentAt(i).getName());
                if (w != null && !w.getId().equals(active)) w.show(null);
            }
        });
    }

    public static ToolWindowManagerImpl getInstanceImpl(Project project) {
        return (ToolWindowManagerImpl) getInstance(project);
    }

    public Project getProject() {
        return project;
    }

    /** The pane that holds the tool windows, one tab each. */
    public JTabbedPane getPane() {
        return pane;
    }

    void registerFromPlugins() {
        ApplicationImpl app = ApplicationImpl.start();
        List<String> ids = new ArrayList<>();
        // Only the id, factoryClass, anchor and icon attributes are read, while the IDE's
        // toolWindow extension also honours others, such as secondary and canCloseContents.
        for (PluginXml.Extension e : app.plugins().extensions("com.intellij.toolWindow")) {
            String id = e.attr("id");
            try {
                ToolWindowFactory factory = (ToolWindowFactory) ((ComponentContainer) project).create(ComponentContainer.load(e.attr("factoryClass")));
                if (!factory.isApplicable(project)) continue;
                ToolWindowImpl w = add(id, ToolWindowAnchor.fromText(e.attr("anchor")), HostIcons.resolve(e.attr("icon")), factory);
                factory.init(w);
                if (!factory.shouldBeAvailable(project)) w.setAvailable(false);
                ids.add(id);
            } catch (RuntimeException ex) {
                LOG.error("cannot register the tool window " + id, ex);
            }
        }
        project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowsRegistered(ids, this);
    }

    private ToolWindowImpl add(String id, ToolWindowAnchor anchor, javax.swing.Icon icon, ToolWindowFactory factory) {
        ToolWindowImpl w = new ToolWindowImpl(this, id, anchor, icon, factory);
        synchronized (windows) {
            windows.put(id, w);
        }
        w.getComponent().setName(id);
        Runnable addTab = () -> pane.addTab(w.getStripeTitle(), w.getIcon(), w.getComponent());
        if (SwingUtilities.isEventDispatchThread() || !pane.isShowing()) addTab.run();
        else SwingUtilities.invokeLater(addTab);
        return w;
    }

    void shown(ToolWindowImpl w) {
        active = w.getId();
        int i = pane.indexOfComponent(w.getComponent());
        if (i >= 0 && pane.getSelectedIndex() != i) pane.setSelectedIndex(i);
    }

    /** An unavailable window's tab is hidden; made available, it shows again in its place. */
    void availabilityChanged(ToolWindowImpl w) {
        Runnable change = () -> {
            int i = pane.indexOfComponent(w.getComponent());
            if (!w.isAvailable() && i >= 0) pane.remove(i);
            if (!w.isAvailable() || i >= 0 || w.isDisposed()) return;
            int at = 0;
            synchronized (windows) {
                for (ToolWindowImpl o : windows.values()) {
                    if (o == w) break;
                    if (pane.indexOfComponent(o.getComponent()) >= 0) at++;
                }
            }
            pane.insertTab(w.getStripeTitle(), w.getIcon(), w.getComponent(), null, at);
        };
        if (SwingUtilities.isEventDispatchThread() || !pane.isShowing()) change.run();
        else SwingUtilities.invokeLater(change);
    }

    void titleChanged(ToolWindowImpl w) {
        int i = pane.indexOfComponent(w.getComponent());
        if (i >= 0) pane.setTitleAt(i, w.getStripeTitle());
    }

    @Override
    public ToolWindow getToolWindow(String id) {
        synchronized (windows) {
            return windows.get(id);
        }
    }

    @Override
    public ToolWindow registerToolWindow(RegisterToolWindowTask task) {
        // Only the task's id, anchor, icon and content factory are used here, while the IDE
        // applies the task's other settings too.
        ToolWindowImpl w = add(task.id, task.anchor, task.icon, task.contentFactory);
        project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowsRegistered(List.of(task.id), this);
        return w;
    }

    @Override
    public void unregisterToolWindow(String id) {
        ToolWindowImpl w;
        synchronized (windows) {
            w = windows.remove(id);
        }
        if (w == null) return;
        pane.remove(w.getComponent());
        w.dispose();
        project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowUnregistered(id, w);
    }

    @Override
    public String[] getToolWindowIds() {
        synchronized (windows) {
            return windows.keySet().toArray(new String[0]);
        }
    }

    @Override
    public String getActiveToolWindowId() {
        return active;
    }

    @Override
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * This stub only logs the message, while the IDE shows it as a balloon by the tool window's
     * button.
     */
    @Override
    public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody) {
        LOG.info("[" + toolWindowId + "] " + type + ": " + htmlBody);
    }
}
