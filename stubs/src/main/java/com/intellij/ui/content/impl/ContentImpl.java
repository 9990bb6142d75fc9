// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.content.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ContentImpl extends UserDataHolderBase implements Content {
    private JComponent component;
    private JComponent preferredFocusable;
    private String displayName;
    private String description;
    private Icon icon;
    private boolean closeable = true;
    private boolean pinned;
    private ContentManager manager;
    private Disposable disposer;

    /**
     * isPinnable is dropped in this stub, while the platform's ContentImpl keeps it to decide
     * whether the content may be pinned.
     */
    public ContentImpl(JComponent component, String displayName, boolean isPinnable) {
        this.component = component;
        this.displayName = displayName;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public void setComponent(JComponent component) {
        this.component = component;
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
        return preferredFocusable != null ? preferredFocusable : component;
    }

    @Override
    public void setPreferredFocusableComponent(JComponent component) {
        preferredFocusable = component;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        // Only a manager that implements Listener hears of a change, and only for the display name
        // and icon; the platform's ContentImpl fires property change events to its registered
        // listeners instead.
        if (manager instanceof Listener) ((Listener) manager).contentChanged(this);
    }

    @Override
    public String getTabName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void setIcon(Icon icon) {
        this.icon = icon;
        if (manager instanceof Listener) ((Listener) manager).contentChanged(this);
    }

    @Override
    public boolean isCloseable() {
        return closeable;
    }

    @Override
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean isSelected() {
        return manager != null && manager.getSelectedContent() == this;
    }

    @Override
    public ContentManager getManager() {
        return manager;
    }

    public void setManager(ContentManager manager) {
        this.manager = manager;
    }

    /** Closing the content disposes what was registered as its disposer. */
    public void dispose() {
        if (disposer != null) {
            disposer.dispose();
        }
    }

    @Override
    public void setDisposer(Disposable disposer) {
        this.disposer = disposer;
    }

    @Override
    public Disposable getDisposer() {
        return disposer;
    }

    /** A manager that shows the content and redraws its tab when its name or icon change. */
    public interface Listener {
        void contentChanged(Content content);
    }
}
