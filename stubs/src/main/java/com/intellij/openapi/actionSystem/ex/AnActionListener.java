// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.util.messages.Topic;

public interface AnActionListener {
    Topic<AnActionListener> TOPIC = new Topic<>("action events", AnActionListener.class);

    default void beforeActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event) {
    }

    default void afterActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event) {
    }
}
