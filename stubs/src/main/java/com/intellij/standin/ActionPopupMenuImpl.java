// Stand-in for the IDE platform (IntelliJ Platform API): the host's action popup menu.
package com.intellij.standin;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.Component;
import java.awt.Container;

/** A menu of the group's actions, updated in the data context of the component it opens on. */
public final class ActionPopupMenuImpl implements ActionPopupMenu {
    private final String place;
    private final ActionGroup group;
    private final JPopupMenu menu = new JPopupMenu() {
        @Override
        public void show(Component invoker, int x, int y) {
            removeAll();
            fill(this, group, place, DataManager.getInstance().getDataContext(target != null ? target : invoker));
            super.show(invoker, x, y);
        }
    };
    private JComponent target;

    ActionPopupMenuImpl(String place, ActionGroup group) {
        this.place = place;
        this.group = group;
    }

    static void show(String place, ActionGroup group, JComponent invoker, DataContext context) {
        JPopupMenu m = new JPopupMenu();
        fill(m, group, place, context);
        m.show(invoker, 0, invoker.getHeight());
    }

    static void fill(Container menu, ActionGroup group, String place, DataContext context) {
        for (AnAction a : group.getChildren(ActionManagerImpl.event(group, context, place, null))) {
            // A separator's text is dropped here, where the IDE menu shows it as a titled
            // separator.
            if (a instanceof Separator) {
                if (menu instanceof JPopupMenu) ((JPopupMenu) menu).addSeparator();
                else ((JMenu) menu).addSeparator();
                continue;
            }
            AnActionEvent e = ActionManagerImpl.event(a, context, place, null);
            a.update(e);
            Presentation p = e.getPresentation();
            if (!p.isVisible()) continue;
            if (a instanceof ActionGroup) {
                if (((ActionGroup) a).isPopup()) {
                    JMenu sub = new JMenu(p.getText());
                    fill(sub, (ActionGroup) a, place, context);
                    menu.add(sub);
                } else {
                    fill(menu, (ActionGroup) a, place, context);
                }
                continue;
            }
            // No accelerator is set, so the item shows no shortcut, unlike the IDE menu, which
            // lists the action's shortcut beside its text.
            JMenuItem item = new JMenuItem(p.getText(), p.getIcon());
            item.setEnabled(p.isEnabled());
            item.addActionListener(ev -> ActionManagerImpl.perform(a, context, place, null));
            menu.add(item);
        }
    }

    @Override
    public JPopupMenu getComponent() {
        return menu;
    }

    @Override
    public String getPlace() {
        return place;
    }

    @Override
    public ActionGroup getActionGroup() {
        return group;
    }

    @Override
    public void setTargetComponent(JComponent component) {
        target = component;
    }
}
