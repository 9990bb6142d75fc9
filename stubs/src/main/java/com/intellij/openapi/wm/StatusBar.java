// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface StatusBar {
    JComponent getComponent();

    void setInfo(String text);

    String getInfo();

    void addWidget(StatusBarWidget widget, Disposable parentDisposable);

    void removeWidget(String id);

    StatusBarWidget getWidget(String id);
}
