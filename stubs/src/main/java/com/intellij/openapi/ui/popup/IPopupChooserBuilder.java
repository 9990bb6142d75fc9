// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import javax.swing.ListCellRenderer;

public interface IPopupChooserBuilder<T> {
    IPopupChooserBuilder<T> setTitle(String title);

    IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

    IPopupChooserBuilder<T> setItemChosenCallback(com.intellij.util.Consumer<? super T> callback);

    IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus);

    IPopupChooserBuilder<T> setVisibleRowCount(int count);

    IPopupChooserBuilder<T> setMovable(boolean movable);

    IPopupChooserBuilder<T> setResizable(boolean resizable);

    IPopupChooserBuilder<T> addListener(JBPopupListener listener);

    JBPopup createPopup();
}
