// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ActiveIcon;
import com.intellij.openapi.ui.popup.IconButton;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.MaskProvider;
import com.intellij.openapi.ui.popup.MouseChecker;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.BooleanFunction;
import com.intellij.util.Processor;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A popup: its content in a window without decorations, closed on cancel or, if asked, when its owner window loses focus. */
public class AbstractPopup implements JBPopup {
    private final List<JBPopupListener> listeners = new ArrayList<>();
    private JComponent content;
    private JComponent title;
    private boolean requestFocus;
    private boolean cancelOnWindowDeactivation;
    private Computable<Boolean> callback;
    private Dimension size;
    private JWindow window;
    private Component owner;
    private boolean disposed;

    /** Sets the popup up; of the options, this host uses the content, title, focus, size, listeners and cancelling ones. */
    protected AbstractPopup init(Project project, JComponent component, JComponent title, boolean requestFocus, boolean focusable, boolean movable,
                                 String dimensionServiceKey, boolean resizable, String text, Computable<Boolean> callback,
                                 boolean cancelOnWindowDeactivation, Set<? extends JBPopupListener> listeners, boolean headerAlwaysVisible,
                                 ActiveComponent activeComponent, IconButton iconButton, MouseChecker cancelOnMouseOutCallback,
                                 boolean cancelOnWindow, ActiveIcon activeIcon, boolean cancelOnClickOutside, boolean inStack,
                                 boolean modalContext, Dimension size, float alpha, MaskProvider maskProvider, boolean undecorated,
                                 boolean showShadow, Component[] focusOwners, String adText, int adTextAlignment, boolean footerAlwaysVisible,
                                 List<? extends Pair<ActionListener, KeyStroke>> keyboardActions, Component componentToFocus,
                                 Processor<? super JBPopup> focusedCallback, boolean reflectDimension, boolean locateByContent,
                                 boolean shareDimension, Color headerColor, boolean useDimServiceForXYLocation,
                                 BooleanFunction<KeyEvent> keyEventHandler) {
        this.content = component;
        this.title = title;
        this.requestFocus = requestFocus;
        this.callback = callback;
        this.cancelOnWindowDeactivation = cancelOnWindowDeactivation;
        this.size = size;
        this.listeners.addAll(listeners);
        return this;
    }

    /** Called when the speed search text changes; this host has no speed search. */
    protected void onSpeedSearchPatternChanged() {
    }

    private void showAt(Component owner, Point screenPoint) {
        if (window != null || disposed) return;
        this.owner = owner;
        Window ownerWindow = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        window = new JWindow(ownerWindow);
        JPanel root = new JPanel(new BorderLayout());
        if (title != null) root.add(title, BorderLayout.NORTH);
        root.add(content, BorderLayout.CENTER);
        window.setContentPane(root);
        window.setFocusableWindowState(requestFocus);
        for (JBPopupListener l : listeners) l.beforeShown(new LightweightWindowEvent(this, false));
        window.pack();
        if (size != null) window.setSize(Math.max(size.width, window.getWidth()), Math.max(size.height, window.getHeight()));
        window.setLocation(screenPoint);
        if (ownerWindow != null && cancelOnWindowDeactivation) {
            ownerWindow.addWindowListener(new WindowAdapter() {
                @Override
                public void windowDeactivated(WindowEvent e) {
                    if (e.getOppositeWindow() != window) cancel();
                    ownerWindow.removeWindowListener(this);
                }
            });
        }
        window.setVisible(true);
    }

    /** The component the popup was last shown for. */
    public Component getOwner() {
        return owner;
    }

    @Override
    public void show(Component owner) {
        showInScreenCoordinates(owner, owner.getLocationOnScreen());
    }

    public void show(RelativePoint point) {
        showAt(point.getComponent(), point.getScreenPoint());
    }

    @Override
    public void showUnderneathOf(Component component) {
        Point p = component.getLocationOnScreen();
        showAt(component, new Point(p.x, p.y + component.getHeight()));
    }

    @Override
    public void showInCenterOf(Component component) {
        Point p = component.getLocationOnScreen();
        Dimension d = content.getPreferredSize();
        showAt(component, new Point(p.x + (component.getWidth() - d.width) / 2, p.y + (component.getHeight() - d.height) / 2));
    }

    @Override
    public void showInScreenCoordinates(Component owner, Point point) {
        showAt(owner, point);
    }

    @Override
    public void showInFocusCenter() {
        Component focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focused != null) showInCenterOf(focused);
        else showAt(null, new Point(0, 0));
    }

    @Override
    public void cancel() {
        if (window == null) return;
        if (callback != null && !Boolean.TRUE.equals(callback.compute())) return;
        close();
    }

    @Override
    public void closeOk(InputEvent e) {
        close();
    }

    private void close() {
        if (window == null) return;
        window.setVisible(false);
        window.dispose();
        window = null;
        // Both cancel and closeOk report the close with ok set to false, unlike the platform,
        // where closing through closeOk reports ok as true.
        for (JBPopupListener l : listeners) l.onClosed(new LightweightWindowEvent(this, false));
    }

    @Override
    public boolean canShow() {
        return window == null && !disposed;
    }

    @Override
    public boolean isVisible() {
        return window != null && window.isVisible();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public JComponent getContent() {
        return content;
    }

    @Override
    public Dimension getSize() {
        return window != null ? window.getSize() : content.getPreferredSize();
    }

    @Override
    public void setSize(Dimension size) {
        this.size = size;
        if (window != null) window.setSize(size);
    }

    @Override
    public void setLocation(Point screenPoint) {
        if (window != null) window.setLocation(screenPoint);
    }

    @Override
    public void addListener(JBPopupListener listener) {
        listeners.add(listener);
    }

    /**
     * The ad text is dropped in this stub; the platform's popup shows it in a footer below the
     * content.
     */
    @Override
    public void setAdText(String text) {
    }

    @Override
    public void dispose() {
        close();
        disposed = true;
    }
}
