// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.MessageType;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;
import java.util.List;

public abstract class JBPopupFactory {
    public static JBPopupFactory getInstance() {
        return ApplicationManager.getApplication().getService(JBPopupFactory.class);
    }

    public abstract ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent);

    public abstract <T> IPopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> list);

    public abstract BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, MessageType messageType, HyperlinkListener listener);

    public abstract BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, javax.swing.Icon icon, java.awt.Color fillColor, HyperlinkListener listener);
}
