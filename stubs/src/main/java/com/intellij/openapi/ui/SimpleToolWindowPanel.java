// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.DataProvider;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** A tool window's panel: a toolbar at the top (or left) and the content in the middle. */
public class SimpleToolWindowPanel extends JPanel implements DataProvider {
    private final boolean vertical;
    private JComponent toolbar;
    private JComponent content;

    public SimpleToolWindowPanel(boolean vertical) {
        this(vertical, false);
    }

    public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
        super(new BorderLayout());
        this.vertical = vertical;
    }

    public void setToolbar(JComponent toolbar) {
        if (this.toolbar != null) remove(this.toolbar);
        this.toolbar = toolbar;
        if (toolbar != null) add(toolbar, vertical ? BorderLayout.NORTH : BorderLayout.WEST);
        revalidate();
    }

    public JComponent getToolbar() {
        return toolbar;
    }

    public void setContent(JComponent content) {
        if (this.content != null) remove(this.content);
        this.content = content;
        if (content != null) add(content, BorderLayout.CENTER);
        revalidate();
    }

    public JComponent getContent() {
        return content;
    }

    @Override
    public Object getData(String dataId) {
        return null;
    }
}
