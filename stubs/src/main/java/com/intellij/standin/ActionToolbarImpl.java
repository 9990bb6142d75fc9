// Stand-in for the IDE platform (IntelliJ Platform API): the host's action toolbar, a row of buttons that wraps where it is too narrow.
package com.intellij.standin;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A button per action (a popup group as one button that opens its menu), a custom component where the action
 * makes one; a button whose icon is a blank placeholder shows the action's text (or description). The presentations
 * are updated in the target component's data context when the toolbar is made, later on the event thread when the
 * target is set, and twice a second while it shows.
 */
public final class ActionToolbarImpl implements ActionToolbar {
    private final String place;
    private final ActionGroup group;
    private final JPanel panel = new JPanel();
    private final Map<AnAction, Component> components = new IdentityHashMap<>();
    private final Map<AnAction, Presentation> presentations = new IdentityHashMap<>();
    private JComponent target;

    public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        this.group = group;
        panel.setLayout(horizontal ? new WrapLayout() : new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                panel.revalidate(); // the rows needed follow the width
            }
        });
        panel.setOpaque(false);
        // The group's children are read only here, so actions added to the group later never
        // appear, unlike the IDE toolbar, which reads the group again on each update.
        rebuild();
        Timer timer = new Timer(500, e -> {
            if (panel.isShowing()) updateActionsImmediately();
        });
        timer.start();
    }

    private DataContext context() {
        return DataManager.getInstance().getDataContext(target != null ? target : panel);
    }

    private List<AnAction> visibleActions() {
        List<AnAction> list = new ArrayList<>();
        AnActionEvent e = ActionManagerImpl.event(group, context(), place, null);
        for (AnAction a : group.getChildren(e)) {
            // Only one level of non-popup groups is opened out; a non-popup group nested deeper
            // becomes a single button that opens a menu, where the IDE expands nested groups all
            // the way down.
            if (a instanceof ActionGroup && !((ActionGroup) a).isPopup() && !(a instanceof CustomComponentAction)) {
                for (AnAction c : ((ActionGroup) a).getChildren(e)) list.add(c);
            } else {
                list.add(a);
            }
        }
        return list;
    }

    private void rebuild() {
        panel.removeAll();
        components.clear();
        for (AnAction a : visibleActions()) {
            Component c;
            if (a instanceof Separator) {
                c = new JSeparator(SwingConstants.VERTICAL);
                ((JSeparator) c).setMaximumSize(new Dimension(4, 24));
                ((JSeparator) c).setPreferredSize(new Dimension(4, 24));
            } else {
                Presentation p = presentations.computeIfAbsent(a, x -> x.getTemplatePresentation().clone());
                if (a instanceof CustomComponentAction) {
                    c = ((CustomComponentAction) a).createCustomComponent(p);
                } else {
                    JButton b = new JButton();
                    b.setFocusable(false);
                    b.addActionListener(ev -> {
                        if (a instanceof ActionGroup) ActionPopupMenuImpl.show(place, (ActionGroup) a, b, context());
                        else ActionManagerImpl.perform(a, context(), place, null);
                        updateActionsImmediately();
                    });
                    c = b;
                }
            }
            components.put(a, c);
            panel.add(c);
        }
        updateActionsImmediately();
    }

    @Override
    public void updateActionsImmediately() {
        DataContext context = context();
        for (Map.Entry<AnAction, Component> entry : components.entrySet()) {
            AnAction a = entry.getKey();
            if (a instanceof Separator) continue;
            Presentation p = presentations.get(a);
            AnActionEvent e = new AnActionEvent(null, context, place, p, ActionManagerImpl.getInstance(), 0);
            try {
                a.update(e);
            } catch (RuntimeException ex) {
                continue;
            }
            Component c = entry.getValue();
            c.setVisible(p.isVisible());
            c.setEnabled(p.isEnabled());
            if (c instanceof AbstractButton && !(a instanceof CustomComponentAction)) {
                AbstractButton b = (AbstractButton) c;
                b.setIcon(p.getIcon());
                b.setText(p.getIcon() == null || blank(p.getIcon()) ? (p.getText() != null ? p.getText() : p.getDescription()) : null);
                b.setToolTipText(p.getDescription() != null ? p.getDescription() : p.getText());
            }
        }
    }

    /** A row of buttons that wraps to further rows where the toolbar is narrower than them all, so every button shows. */
    private static final class WrapLayout extends FlowLayout {
        WrapLayout() {
            super(FlowLayout.LEADING, 0, 0);
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            Dimension row = super.preferredLayoutSize(target);
            int rows = 1, x = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                int w = c.getPreferredSize().width;
                if (x > 0 && target.getWidth() > 0 && x + w > target.getWidth()) {
                    rows++;
                    x = 0;
                }
                x += w;
            }
            return new Dimension(row.width, row.height * rows);
        }

        @Override
        public Dimension minimumLayoutSize(Container target) {
            int widest = 0;
            for (Component c : target.getComponents()) if (c.isVisible()) widest = Math.max(widest, c.getPreferredSize().width);
            return new Dimension(widest, preferredLayoutSize(target).height);
        }
    }

    /** A placeholder icon (the platform's and the plugins' icons are blank here) paints no pixel. */
    private static boolean blank(Icon icon) {
        if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) return true;
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) if (image.getRGB(x, y) >>> 24 != 0) return false;
        }
        return true;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void setTargetComponent(JComponent component) {
        target = component;
        SwingUtilities.invokeLater(this::updateActionsImmediately);
    }

    /**
     * Ignored, unlike the IDE toolbar, where the policy picks wrapping, one row with an overflow
     * popup, or automatic layout; a horizontal toolbar here always wraps.
     */
    @Override
    public void setLayoutPolicy(int layoutPolicy) {
    }

    /**
     * Ignored; no room is kept for the overflow popup icon, which this toolbar never shows.
     */
    @Override
    public void setReservePlaceAutoPopupIcon(boolean reserve) {
    }

    /**
     * Ignored; buttons keep their own Swing size instead of the requested minimum.
     */
    @Override
    public void setMinimumButtonSize(Dimension size) {
    }

    @Override
    public ActionGroup getActionGroup() {
        return group;
    }

    @Override
    public String getPlace() {
        return place;
    }
}
