/*
 * Builds a toolbar filter widget: a horizontal panel holding a fixed name label, a value label
 * that subclasses update, and a trailing marker label. A click on the panel and a call to
 * actionPerformed both go through showPopup, which asks createActions for new menu entries on
 * every opening, so the choices may differ between openings. update re-reads visibility from
 * FilterService, keyed by the filter group and getFilter. The one panel is returned as the custom
 * component and is also the menu's target and anchor.
 */
package com.alibaba.tala.codeup.ui;

import com.alibaba.tala.codeup.core.FilterService;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * A filter on a toolbar: "Name: value" that opens a menu of the filter's choices when clicked. It
 * is shown only while the filter is set visible for its group.
 */
public abstract class BasePopupAction extends DumbAwareAction implements CustomComponentAction {
    private final Project project;
    private final String filterGroup;
    /**
     * Holds only the current value text; the name label beside it never changes after
     * construction.
     */
    private final JLabel filterValueLabel;
    private final JPanel panel;

    public BasePopupAction(Project project, String filterGroup, String filterName) {
        this.project = project;
        this.filterGroup = filterGroup;
        this.filterValueLabel = new JLabel();
        this.panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // Four pixels of empty space left and right, none above or below.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        panel.add(new JLabel(filterName + ": "));
        panel.add(filterValueLabel);
        panel.add(new JLabel(" \u25BE"));
        // Clicking the panel opens the menu anchored to the panel itself, the same as invoking the
        // action.
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showPopup(panel);
            }
        });
    }

    /**
     * Hands each choice of the filter to the consumer, in menu order.
     */
    protected abstract void createActions(Consumer<AnAction> actionConsumer);

    /**
     * Shows the filter's current value again.
     */
    public abstract void reset();

    /**
     * The filter's name in its group, as the visibility settings know it.
     */
    public abstract String getFilter();

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        showPopup(panel);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // The service is looked up on each call, so a change to the group's visibility settings
        // shows on the next update.
        e.getPresentation().setVisible(FilterService.getInstance(project).isVisible(filterGroup, getFilter()));
    }

    @Override
    public JComponent createCustomComponent(@NotNull Presentation presentation) {
        // The same panel is returned on every call, so every presentation shares one component and
        // one value label.
        return panel;
    }

    public void updateFilterValueLabel(String text) {
        filterValueLabel.setText(text);
    }

    public JLabel getFilterValueLabel() {
        return filterValueLabel;
    }

    private void showPopup(Component component) {
        // A new group is built on each opening; entries from earlier openings are not kept.
        DefaultActionGroup group = new DefaultActionGroup();
        createActions(group::add);
        // The filter group is passed as the menu's place string.
        ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu(filterGroup, group);
        // The panel is the menu's target component, so the menu's actions work against the panel.
        menu.setTargetComponent(panel);
        // Opens just below the anchor at x 0 and y equal to its height; for a 24-pixel-high panel
        // the menu's top-left corner sits 24 pixels below the panel's top edge.
        menu.getComponent().show(component, 0, component.getHeight());
    }
}
