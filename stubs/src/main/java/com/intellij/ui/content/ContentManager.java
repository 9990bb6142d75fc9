// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface ContentManager extends Disposable {
    void addContent(Content content);

    void addContent(Content content, int order);

    boolean removeContent(Content content, boolean dispose);

    void removeAllContents(boolean dispose);

    void setSelectedContent(Content content);

    void setSelectedContent(Content content, boolean requestFocus);

    Content getSelectedContent();

    Content[] getContents();

    int getContentCount();

    Content getContent(int index);

    Content getContent(JComponent component);

    int getIndexOfContent(Content content);

    Content findContent(String displayName);

    JComponent getComponent();

    ContentFactory getFactory();

    void addContentManagerListener(ContentManagerListener listener);

    void removeContentManagerListener(ContentManagerListener listener);

    boolean isDisposed();

    default void requestFocus(Content content, boolean forced) {
        if (content != null && content.getPreferredFocusableComponent() != null) content.getPreferredFocusableComponent().requestFocusInWindow();
    }
}
