/*
 * Tool-window content that cannot be closed and that shows the shared IdeaLoggerWrapper panel,
 * both as its center panel and as its whole component.
 */
package com.tordenix.intellij.util.logging;

import com.tordenix.intellij.window.view.base.BaseContent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LogViewContent extends BaseContent
{
    public LogViewContent()
    {
        super(null, " ", false);
    }

    @Override
    protected JPanel getCenterPanel()
    {
        return IdeaLoggerWrapper.getInstance().getPanel();
    }

    @Override
    public JComponent getComponent()
    {
        return IdeaLoggerWrapper.getInstance().getPanel();
    }

    public boolean isCloseable()
    {
        return false;
    }
}
