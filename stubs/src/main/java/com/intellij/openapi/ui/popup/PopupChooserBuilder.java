// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.speedSearch.ListWithFilter;
import com.intellij.util.Consumer;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Builds a popup choosing an item of a list: a click on an item closes the popup and hands the item to the callback. */
public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
    private final JList<T> list;
    private final ComponentPopupBuilder builder;
    private Consumer<? super T> callback;

    public PopupChooserBuilder(JList<T> list) {
        this.list = list;
        JPanel content = new JPanel(new BorderLayout());
        content.add(ListWithFilter.wrap(list, new JScrollPane(list), String::valueOf), BorderLayout.CENTER);
        builder = JBPopupFactory.getInstance().createComponentPopupBuilder(content, list);
    }

    /** The list the popup shows. */
    public JList<T> getChooserComponent() {
        return list;
    }

    @Override
    public IPopupChooserBuilder<T> setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
        list.setCellRenderer(renderer);
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus) {
        builder.setRequestFocus(requestFocus);
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setVisibleRowCount(int count) {
        list.setVisibleRowCount(count);
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setMovable(boolean movable) {
        builder.setMovable(movable);
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setResizable(boolean resizable) {
        builder.setResizable(resizable);
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> addListener(JBPopupListener listener) {
        builder.addListener(listener);
        return this;
    }

    @Override
    public JBPopup createPopup() {
        JBPopup popup = builder.createPopup();
        // Only a mouse click chooses an item here; the platform builder also chooses the selected
        // item on Enter.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                T chosen = list.getSelectedValue();
                popup.closeOk(e);
                if (chosen != null && callback != null) callback.consume(chosen);
            }
        });
        return popup;
    }
}
