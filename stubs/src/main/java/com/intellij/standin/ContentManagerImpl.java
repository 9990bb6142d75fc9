// Stand-in for the IDE platform (IntelliJ Platform API): the host's content manager, tabs in a JTabbedPane.
package com.intellij.standin;

import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.impl.ContentImpl;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The contents of a tool window: one shows alone, several show as tabs. */
public final class ContentManagerImpl implements ContentManager, ContentImpl.Listener {
    private final List<Content> contents = new ArrayList<>();
    private final List<ContentManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final JPanel component = new JPanel(new BorderLayout());
    private final JTabbedPane tabs = new JTabbedPane();
    private Content selected;
    private boolean disposed;

    public ContentManagerImpl() {
        tabs.addChangeListener(e -> {
            int i = tabs.getSelectedIndex();
            if (i >= 0 && i < contents.size() && contents.get(i) != selected) select(contents.get(i));
        });
    }

    @Override
    public void addContent(Content content) {
        addContent(content, contents.size());
    }

    @Override
    public void addContent(Content content, int order) {
        int index = Math.max(0, Math.min(order, contents.size()));
        contents.add(index, content);
        if (content instanceof ContentImpl) ((ContentImpl) content).setManager(this);
        relayout();
        fire(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add), true);
        if (selected == null) setSelectedContent(content);
    }

    /**
     * Unlike the platform, which first asks listeners through contentRemoveQuery and gives false
     * when one vetoes, this stub removes at once and gives false only for content it does not
     * hold.
     */
    @Override
    public boolean removeContent(Content content, boolean dispose) {
        int index = contents.indexOf(content);
        if (index < 0) return false;
        contents.remove(index);
        if (selected == content) selected = null;
        relayout();
        fire(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove), false);
        if (dispose && content.getDisposer() != null) Disposer.dispose(content.getDisposer());
        if (selected == null && !contents.isEmpty()) setSelectedContent(contents.get(Math.max(0, index - 1)));
        return true;
    }

    @Override
    public void removeAllContents(boolean dispose) {
        for (Content c : getContents()) removeContent(c, dispose);
    }

    @Override
    public void setSelectedContent(Content content) {
        select(content);
    }

    /**
     * requestFocus is ignored in this stub; the platform moves focus to the content when it is
     * true.
     */
    @Override
    public void setSelectedContent(Content content, boolean requestFocus) {
        select(content);
    }

    private void select(Content content) {
        int index = contents.indexOf(content);
        if (index < 0) return;
        selected = content;
        if (contents.size() > 1 && tabs.getSelectedIndex() != index) tabs.setSelectedIndex(index);
        // This stub fires a single selectionChanged event, for the newly selected content with
        // operation add; the platform also reports the deselected content, with operation remove.
        fire(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add), null);
    }

    private void fire(ContentManagerEvent event, Boolean added) {
        for (ContentManagerListener l : listeners) {
            if (added == null) l.selectionChanged(event);
            else if (added) l.contentAdded(event);
            else l.contentRemoved(event);
        }
    }

    private void relayout() {
        component.removeAll();
        tabs.removeAll();
        if (contents.size() == 1) {
            component.add(contents.get(0).getComponent(), BorderLayout.CENTER);
        } else if (contents.size() > 1) {
            for (Content c : contents) tabs.addTab(c.getDisplayName(), c.getIcon(), c.getComponent());
            if (selected != null && contents.contains(selected)) tabs.setSelectedIndex(contents.indexOf(selected));
            component.add(tabs, BorderLayout.CENTER);
        }
        component.revalidate();
        component.repaint();
    }

    @Override
    public void contentChanged(Content content) {
        int i = contents.indexOf(content);
        if (i >= 0 && contents.size() > 1) {
            tabs.setTitleAt(i, content.getDisplayName());
            tabs.setIconAt(i, content.getIcon());
        }
    }

    @Override
    public Content getSelectedContent() {
        return selected;
    }

    @Override
    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    @Override
    public int getContentCount() {
        return contents.size();
    }

    @Override
    public Content getContent(int index) {
        return index >= 0 && index < contents.size() ? contents.get(index) : null;
    }

    @Override
    public Content getContent(JComponent component) {
        for (Content c : contents) if (c.getComponent() == component) return c;
        return null;
    }

    @Override
    public int getIndexOfContent(Content content) {
        return contents.indexOf(content);
    }

    @Override
    public Content findContent(String displayName) {
        for (Content c : contents) if (java.util.Objects.equals(c.getDisplayName(), displayName)) return c;
        return null;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public ContentFactory getFactory() {
        return ContentFactory.getInstance();
    }

    @Override
    public void addContentManagerListener(ContentManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeContentManagerListener(ContentManagerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        removeAllContents(true);
    }
}
