// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Content extends UserDataHolder {
    JComponent getComponent();

    void setComponent(JComponent component);

    JComponent getPreferredFocusableComponent();

    void setPreferredFocusableComponent(JComponent component);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getTabName();

    String getDescription();

    void setDescription(String description);

    Icon getIcon();

    void setIcon(Icon icon);

    boolean isCloseable();

    void setCloseable(boolean closeable);

    boolean isPinned();

    void setPinned(boolean pinned);

    boolean isSelected();

    ContentManager getManager();

    void setDisposer(Disposable disposer);

    Disposable getDisposer();
}
