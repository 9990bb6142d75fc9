// Stand-in for the IDE platform (IntelliJ Platform API): the host's tool window.
package com.intellij.standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/** A tool window: a title row with its actions above its content manager; the factory fills it on first use. */
public final class ToolWindowImpl implements ToolWindowEx {
    private static final Logger LOG = Logger.getInstance(ToolWindowImpl.class);

    private final ToolWindowManagerImpl manager;
    private final String id;
    private final ToolWindowFactory factory;
    private final ContentManagerImpl contentManager = new ContentManagerImpl();
    private final Disposable disposable = Disposer.newDisposable("tool window");
    private final JPanel component = new JPanel(new BorderLayout()) {
        /** What a factory adds straight to the tool window shows in place of the content manager, as in the IDE. */
        @Override
        protected void addImpl(java.awt.Component comp, Object constraints, int index) {
            if (constraints == null) remove(contentManager.getComponent());
            super.addImpl(comp, constraints, index);
        }
    };
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private final JLabel titleLabel = new JLabel();
    private ToolWindowAnchor anchor;
    private Icon icon;
    private String title;
    private String stripeTitle;
    private boolean available = true;
    private boolean visible;
    private boolean contentCreated;
    private boolean disposed;
    private List<AnAction> titleActions = new ArrayList<>();
    private ActionGroup gearActions;

    ToolWindowImpl(ToolWindowManagerImpl manager, String id, ToolWindowAnchor anchor, Icon icon, ToolWindowFactory factory) {
        this.manager = manager;
        this.id = id;
        this.anchor = anchor;
        this.icon = icon;
        this.factory = factory;
        this.stripeTitle = id;
        titleLabel.setText(id);
        titleBar.add(titleLabel, BorderLayout.WEST);
        component.add(titleBar, BorderLayout.NORTH);
        component.add(contentManager.getComponent(), BorderLayout.CENTER);
        component.putClientProperty(DataManagerImpl.PROJECT_PROPERTY, manager.getProject());
        Disposer.register(disposable, contentManager);
    }

    /** Lets the factory create the content, once. */
    void ensureContent() {
        if (contentCreated || factory == null) return;
        contentCreated = true;
        try {
            factory.createToolWindowContent(manager.getProject(), this);
        } catch (Throwable t) {
            LOG.error("tool window " + id + ": cannot create its content", t);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Project getProject() {
        return manager.getProject();
    }

    @Override
    public ContentManager getContentManager() {
        ensureContent();
        return contentManager;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public Disposable getDisposable() {
        return disposable;
    }

    @Override
    public void activate(Runnable runnable) {
        show(runnable);
    }

    /**
     * The autoFocusContents flag is ignored here, while the IDE moves focus into the window's
     * content when it is true.
     */
    @Override
    public void activate(Runnable runnable, boolean autoFocusContents) {
        show(runnable);
    }

    @Override
    public void show(Runnable runnable) {
        ensureContent();
        visible = true;
        manager.shown(this);
        manager.getProject().getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowShown(this);
        manager.getProject().getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(manager);
        if (runnable != null) runnable.run();
    }

    @Override
    public void hide(Runnable runnable) {
        visible = false;
        manager.getProject().getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(manager);
        if (runnable != null) runnable.run();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isActive() {
        return visible && id.equals(manager.getActiveToolWindowId());
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public void setAvailable(boolean available) {
        this.available = available;
        manager.availabilityChanged(this);
    }

    @Override
    public void setAvailable(boolean available, Runnable runnable) {
        setAvailable(available);
        if (runnable != null) runnable.run();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        titleLabel.setText(title == null || title.isEmpty() ? stripeTitle : stripeTitle + ": " + title);
    }

    @Override
    public String getStripeTitle() {
        return stripeTitle;
    }

    @Override
    public void setStripeTitle(String title) {
        stripeTitle = title;
        setTitle(this.title);
        manager.titleChanged(this);
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    /**
     * The icon is only stored, and the tab keeps its old one, while the IDE's stripe button shows
     * the new icon.
     */
    @Override
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public ToolWindowAnchor getAnchor() {
        return anchor;
    }

    @Override
    public void setAnchor(ToolWindowAnchor anchor, Runnable runnable) {
        // The anchor is only stored, and the tab stays where it is in the one pane, while the IDE
        // moves the window to the new side.
        this.anchor = anchor;
        if (runnable != null) runnable.run();
    }

    /** The title actions show as a toolbar at the right of the title row. */
    @Override
    public void setTitleActions(List<? extends AnAction> actions) {
        titleActions = new ArrayList<>(actions);
        if (titleBar.getComponentCount() > 1) titleBar.remove(1);
        titleBar.add(new ActionToolbarImpl("ToolwindowTitle", new DefaultActionGroup(titleActions), true).getComponent(), BorderLayout.EAST);
        titleBar.revalidate();
    }

    @Override
    public void setAdditionalGearActions(ActionGroup group) {
        // The group is kept but never shown, as this stub has no gear menu, while the IDE adds it
        // to the window's gear menu.
        gearActions = group;
    }

    /**
     * Does nothing here, while the IDE widens or narrows the tool window by the value.
     */
    @Override
    public void stretchWidth(int value) {
    }

    /**
     * Ignored in this stub, so a window whose last content is removed stays shown, while the IDE
     * hides it.
     */
    @Override
    public void setToHideOnEmptyContent(boolean hideOnEmpty) {
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void remove() {
        manager.unregisterToolWindow(id);
    }

    void dispose() {
        disposed = true;
        Disposer.dispose(disposable);
    }
}
