// Stand-in for the IDE platform (IntelliJ Platform API): the host's project windows.
package com.intellij.standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.ex.WindowManagerEx;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

/** The window of each project: its tool windows beside the editor tabs, above a status bar (an info text and the widgets). */
public final class WindowManagerImpl extends WindowManagerEx {
    private static final Logger LOG = Logger.getInstance(WindowManagerImpl.class);
    private final Map<Project, Frame> frames = new LinkedHashMap<>();
    private final Map<Project, StatusBarImpl> statusBars = new LinkedHashMap<>();

    /** A project window. */
    public static final class Frame extends JFrame implements IdeFrame {
        private final Project project;
        private final StatusBarImpl statusBar;

        Frame(Project project, StatusBarImpl statusBar) {
            super(project.getName() + " - " + project.getBasePath());
            this.project = project;
            this.statusBar = statusBar;
            getRootPane().putClientProperty(DataManagerImpl.PROJECT_PROPERTY, project);
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public StatusBar getStatusBar() {
            return statusBar;
        }

        @Override
        public JComponent getComponent() {
            return getRootPane();
        }
    }

    static final class StatusBarImpl implements StatusBar {
        private final JPanel panel = new JPanel(new BorderLayout());
        private final JLabel info = new JLabel(" ");
        private final JPanel widgets = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        private final Map<String, StatusBarWidget> byId = new LinkedHashMap<>();

        StatusBarImpl() {
            panel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
            panel.add(info, BorderLayout.CENTER);
            panel.add(widgets, BorderLayout.EAST);
        }

        @Override
        public JComponent getComponent() {
            return panel;
        }

        @Override
        public void setInfo(String text) {
            info.setText(text == null || text.isEmpty() ? " " : text);
            // The status bar here also logs each non-empty info text, which the IDE's status bar
            // does not do.
            if (text != null && !text.isEmpty()) LOG.info("status: " + text);
        }

        @Override
        public String getInfo() {
            return info.getText().trim();
        }

        @Override
        public void addWidget(StatusBarWidget widget, Disposable parentDisposable) {
            byId.put(widget.ID(), widget);
            if (widget.getComponent() != null) widgets.add(widget.getComponent());
            widgets.revalidate();
            Disposer.register(parentDisposable, () -> removeWidget(widget.ID()));
        }

        @Override
        public void removeWidget(String id) {
            StatusBarWidget w = byId.remove(id);
            if (w == null) return;
            if (w.getComponent() != null) widgets.remove(w.getComponent());
            widgets.revalidate();
            Disposer.dispose(w);
        }

        @Override
        public StatusBarWidget getWidget(String id) {
            return byId.get(id);
        }
    }

    /** The project's window, made on first call: the tool window pane, the editor tabs and the status bar; none when headless. */
    public synchronized Frame frame(Project project) {
        if (GraphicsEnvironment.isHeadless()) return null;
        return frames.computeIfAbsent(project, p -> {
            Frame f = new Frame(p, statusBar(p));
            JPanel root = new JPanel(new BorderLayout());
            ToolWindowManagerImpl.getInstanceImpl(p).getPane().setMinimumSize(new Dimension(300, 0)); // the divider can give the editor tabs room
            root.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ToolWindowManagerImpl.getInstanceImpl(p).getPane(),
                    FileEditorManager.getInstance(p).getComponent()), BorderLayout.CENTER);
            root.add(f.getStatusBar().getComponent(), BorderLayout.SOUTH);
            f.setContentPane(root);
            return f;
        });
    }

    private synchronized StatusBarImpl statusBar(Project project) {
        return statusBars.computeIfAbsent(project, p -> new StatusBarImpl());
    }

    @Override
    public StatusBar getStatusBar(Project project) {
        return project == null ? null : statusBar(project);
    }

    /**
     * In the IDE, getFrame gives null for a project that has no window yet, but here it makes the
     * window on first call outside headless mode, as getIdeFrame and suggestParentWindow do.
     */
    @Override
    public JFrame getFrame(Project project) {
        return project == null ? null : frame(project);
    }

    @Override
    public IdeFrame getIdeFrame(Project project) {
        return project == null ? null : frame(project);
    }

    @Override
    public Window suggestParentWindow(Project project) {
        return project == null ? null : frame(project);
    }
}
