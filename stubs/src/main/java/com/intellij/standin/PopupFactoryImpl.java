// Stand-in for the IDE platform (IntelliJ Platform API): the host's popups and balloons, undecorated Swing windows.
package com.intellij.standin;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.MouseChecker;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.components.JBList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkListener;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/** A popup is its content in a window without decorations, placed by the caller; headless, it is not shown. */
public final class PopupFactoryImpl extends JBPopupFactory {
    private static final Logger LOG = Logger.getInstance(PopupFactoryImpl.class);

    static final class Popup implements JBPopup {
        private final JPanel root = new JPanel(new BorderLayout());
        private final JComponent content;
        private final List<JBPopupListener> listeners = new ArrayList<>();
        private final JLabel adText = new JLabel();
        private Computable<Boolean> cancelCallback;
        private boolean focusable = true;
        private JWindow window;
        private boolean disposed;
        private Dimension size;

        Popup(JComponent content, String title) {
            this.content = content;
            root.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            if (title != null) root.add(new JLabel(" " + title), BorderLayout.NORTH);
            root.add(content, BorderLayout.CENTER);
            root.add(adText, BorderLayout.SOUTH);
            adText.setVisible(false);
        }

        private void showAt(Component owner, Point screenPoint) {
            if (disposed || GraphicsEnvironment.isHeadless()) {
                LOG.info("headless: a popup is not shown");
                return;
            }
            Window parent = owner == null ? null : owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
            window = new JWindow(parent);
            window.setFocusableWindowState(focusable);
            window.setContentPane(root);
            // Escape always cancels here because the builder ignores setCancelKeyEnabled; in the
            // platform, turning the cancel key off keeps Escape from closing the popup.
            root.registerKeyboardAction(e -> cancel(), javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            for (JBPopupListener l : listeners) l.beforeShown(new LightweightWindowEvent(this, false));
            if (size != null) window.setSize(size);
            else window.pack();
            window.setLocation(screenPoint);
            window.setVisible(true);
        }

        @Override
        public void show(Component owner) {
            showInCenterOf(owner);
        }

        @Override
        public void showUnderneathOf(Component component) {
            Point p = component.getLocationOnScreen();
            showAt(component, new Point(p.x, p.y + component.getHeight()));
        }

        @Override
        public void showInCenterOf(Component component) {
            Point p = component == null ? new Point(0, 0) : component.getLocationOnScreen();
            Dimension own = size != null ? size : root.getPreferredSize();
            int w = component == null ? 800 : component.getWidth();
            int h = component == null ? 600 : component.getHeight();
            showAt(component, new Point(p.x + (w - own.width) / 2, p.y + (h - own.height) / 2));
        }

        @Override
        public void showInScreenCoordinates(Component owner, Point point) {
            showAt(owner, point);
        }

        @Override
        public void showInFocusCenter() {
            showInCenterOf(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        }

        private void close(boolean ok) {
            if (disposed) return;
            if (!ok && cancelCallback != null && !Boolean.TRUE.equals(cancelCallback.compute())) return;
            disposed = true;
            if (window != null) window.dispose();
            for (JBPopupListener l : listeners) l.onClosed(new LightweightWindowEvent(this, ok));
        }

        @Override
        public void cancel() {
            close(false);
        }

        @Override
        public void closeOk(InputEvent e) {
            close(true);
        }

        @Override
        public boolean canShow() {
            return !disposed && window == null;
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
            return root;
        }

        @Override
        public Dimension getSize() {
            return window != null ? window.getSize() : size != null ? size : root.getPreferredSize();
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

        @Override
        public void setAdText(String text) {
            adText.setText(text);
            adText.setVisible(text != null && !text.isEmpty());
        }

        @Override
        public void dispose() {
            cancel();
        }
    }

    private static final class Builder implements ComponentPopupBuilder {
        private final JComponent content;
        private final List<JBPopupListener> listeners = new ArrayList<>();
        private String title;
        private boolean focusable = true;
        private String adText;
        private Computable<Boolean> cancelCallback;
        private Dimension minSize;

        Builder(JComponent content) {
            this.content = content;
        }

        @Override
        public ComponentPopupBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public ComponentPopupBuilder setProject(Project project) {
            return this;
        }

        @Override
        public ComponentPopupBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        @Override
        public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
            return this;
        }

        /**
         * Resizable and movable are ignored, so the borderless window can't be resized or dragged
         * by the user, as it can be in the platform when these are set.
         */
        @Override
        public ComponentPopupBuilder setResizable(boolean resizable) {
            return this;
        }

        @Override
        public ComponentPopupBuilder setMovable(boolean movable) {
            return this;
        }

        /**
         * Clicks outside, window deactivation and mouse-out checks are ignored, so this popup
         * closes only through cancel, closeOk, Escape or dispose; in the platform these settings
         * close the popup on such events.
         */
        @Override
        public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) {
            return this;
        }

        @Override
        public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) {
            return this;
        }

        @Override
        public ComponentPopupBuilder setCancelOnMouseOutCallback(MouseChecker checker) {
            return this;
        }

        @Override
        public ComponentPopupBuilder setCancelKeyEnabled(boolean enabled) {
            return this;
        }

        /**
         * The border settings are ignored: the popup always gets the gray line border set in its
         * constructor.
         */
        @Override
        public ComponentPopupBuilder setBorderColor(Color color) {
            return this;
        }

        @Override
        public ComponentPopupBuilder setShowBorder(boolean show) {
            return this;
        }

        @Override
        public ComponentPopupBuilder setMinSize(Dimension size) {
            minSize = size;
            return this;
        }

        @Override
        public ComponentPopupBuilder setAdText(String text) {
            adText = text;
            return this;
        }

        @Override
        public ComponentPopupBuilder setCancelCallback(Computable<Boolean> callback) {
            cancelCallback = callback;
            return this;
        }

        @Override
        public ComponentPopupBuilder addListener(JBPopupListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public JBPopup createPopup() {
            Popup p = new Popup(content, title);
            p.focusable = focusable;
            p.cancelCallback = cancelCallback;
            if (adText != null) p.setAdText(adText);
            if (minSize != null) p.root.setMinimumSize(minSize);
            for (JBPopupListener l : listeners) p.addListener(l);
            return p;
        }
    }

    @Override
    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
        // The preferred focus component is ignored, so nothing in the content gets focus when the
        // popup shows, unlike the platform, which focuses that component.
        return new Builder(content);
    }

    @Override
    public <T> IPopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> items) {
        return new PopupChooserBuilder<>(new JBList<T>(items));
    }

    @Override
    public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, MessageType messageType, HyperlinkListener listener) {
        return createHtmlTextBalloonBuilder(htmlContent, messageType == null ? null : messageType.getDefaultIcon(),
                messageType == null ? null : messageType.getPopupBackground(), listener);
    }

    /** A balloon is a popup of its HTML text that fades out after its time; its text also goes to the log. */
    @Override
    public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color fillColor, HyperlinkListener listener) {
        return new BalloonBuilder() {
            private long fadeout;

            @Override
            public BalloonBuilder setFadeoutTime(long fadeoutTime) {
                fadeout = fadeoutTime;
                return this;
            }

            // Both hide settings are ignored, so a balloon closes only through its fade-out timer,
            // hide or dispose, while the platform by default hides a balloon on a click outside
            // it.
            @Override
            public BalloonBuilder setHideOnClickOutside(boolean hide) {
                return this;
            }

            @Override
            public BalloonBuilder setHideOnKeyOutside(boolean hide) {
                return this;
            }

            @Override
            public Balloon createBalloon() {
                JEditorPane text = new JEditorPane("text/html", htmlContent);
                text.setEditable(false);
                if (fillColor != null) text.setBackground(fillColor);
                if (listener != null) text.addHyperlinkListener(listener);
                JPanel panel = new JPanel(new BorderLayout(4, 0));
                if (icon != null) panel.add(new JLabel(icon), BorderLayout.WEST);
                panel.add(text, BorderLayout.CENTER);
                Popup popup = new Popup(panel, null);
                return new Balloon() {
                    @Override
                    public void showInCenterOf(Component component) {
                        LOG.info("balloon: " + htmlContent);
                        popup.showInCenterOf(component);
                        fade();
                    }

                    @Override
                    public void show(Component owner, Position position) {
                        LOG.info("balloon: " + htmlContent);
                        // The position is ignored: the balloon always goes underneath a showing
                        // owner, and isn't shown at all when the owner is null or not showing,
                        // whereas the platform places it above, below or beside the owner as the
                        // position says.
                        if (owner != null && owner.isShowing()) popup.showUnderneathOf(owner);
                        fade();
                    }

                    private void fade() {
                        if (fadeout > 0 && !GraphicsEnvironment.isHeadless()) {
                            Timer t = new Timer((int) fadeout, e -> hide());
                            t.setRepeats(false);
                            t.start();
                        }
                    }

                    @Override
                    public void hide() {
                        popup.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return popup.isDisposed();
                    }

                    @Override
                    public void dispose() {
                        hide();
                    }
                };
            }
        };
    }
}
