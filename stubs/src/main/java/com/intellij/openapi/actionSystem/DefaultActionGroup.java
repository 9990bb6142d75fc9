// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new ArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(AnAction... actions) {
        addAll(actions);
    }

    public DefaultActionGroup(List<? extends AnAction> actions) {
        addAll(actions);
    }

    public DefaultActionGroup(String name, boolean popup) {
        super(name, popup);
    }

    public DefaultActionGroup(String name, List<? extends AnAction> actions) {
        super(name, false);
        addAll(actions);
    }

    public DefaultActionGroup(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public final void add(AnAction action) {
        add(action, Constraints.LAST);
    }

    /**
     * This stub does not check for the group being added to itself or for an action being added
     * twice; the platform's group does.
     */
    public final void add(AnAction action, Constraints constraints) {
        synchronized (children) {
            int index = children.size();
            if (constraints.myAnchor == Anchor.FIRST) index = 0;
            else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
                AnAction relative = ActionManager.getInstance().getAction(constraints.myRelativeToActionId);
                int i = children.indexOf(relative);
                // If the relative action is not among the children, the action is appended. With
                // [A, B], AFTER B gives index 2 and BEFORE A gives 0. The platform instead keeps
                // the constraint until that action is added.
                if (i >= 0) index = constraints.myAnchor == Anchor.BEFORE ? i : i + 1;
            }
            children.add(index, action);
        }
    }

    public final void addAction(AnAction action) {
        add(action);
    }

    public final void addAction(AnAction action, Constraints constraints) {
        add(action, constraints);
    }

    public final void addAll(AnAction... actions) {
        for (AnAction action : actions) add(action);
    }

    public final void addAll(Collection<? extends AnAction> actions) {
        for (AnAction action : actions) add(action);
    }

    public final void addAll(ActionGroup group) {
        addAll(group.getChildren(null));
    }

    public final void addSeparator() {
        add(Separator.getInstance());
    }

    public final void addSeparator(String text) {
        add(new Separator(text));
    }

    public final void remove(AnAction action) {
        synchronized (children) {
            children.remove(action);
        }
    }

    public final void removeAll() {
        synchronized (children) {
            children.clear();
        }
    }

    public final int getChildrenCount() {
        return children.size();
    }

    public final AnAction[] getChildActionsOrStubs() {
        synchronized (children) {
            return children.toArray(EMPTY_ARRAY);
        }
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return getChildActionsOrStubs();
    }
}
