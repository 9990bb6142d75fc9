// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;

public interface ToolWindow {
    String getId();

    Project getProject();

    ContentManager getContentManager();

    JComponent getComponent();

    Disposable getDisposable();

    void activate(Runnable runnable);

    void activate(Runnable runnable, boolean autoFocusContents);

    void show(Runnable runnable);

    default void show() {
        show(null);
    }

    void hide(Runnable runnable);

    default void hide() {
        hide(null);
    }

    boolean isVisible();

    boolean isActive();

    boolean isAvailable();

    void setAvailable(boolean available);

    void setAvailable(boolean available, Runnable runnable);

    String getTitle();

    void setTitle(String title);

    String getStripeTitle();

    void setStripeTitle(String title);

    Icon getIcon();

    void setIcon(Icon icon);

    ToolWindowAnchor getAnchor();

    void setAnchor(ToolWindowAnchor anchor, Runnable runnable);

    void setTitleActions(List<? extends AnAction> actions);

    void setToHideOnEmptyContent(boolean hideOnEmpty);

    boolean isDisposed();

    void remove();
}
