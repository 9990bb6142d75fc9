package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.cosy.ui.search.component.textpane.RichTextPane;
import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

/**
 * The chat input: grows with its content up to a maximum height, shows a placeholder while it is
 * empty, and sends its text when Enter is pressed (Shift+Enter starts a new line).
 */
public class AutoHeightTextArea extends RichTextPane {
    protected final JComponent parentPanel;

    /**
     * The text removed by the last deletion.
     */
    protected final AtomicReference<String> textBeforeDeleted = new AtomicReference<>("");

    private final int maxHeight;

    private String placeholder;

    private boolean placeholderShown = true;

    private boolean composing;

    private final List<EnterKeyListener> enterKeyListeners = new CopyOnWriteArrayList<>();

    private final List<OnShowPlaceHolderListener> placeHolderListeners = new CopyOnWriteArrayList<>();

    /**
     * @param maxHeight the most height in pixels the input grows to; -1 for no limit
     */
    public AutoHeightTextArea(Project project, JComponent parentPanel, String placeholder, int maxHeight) {
        this.parentPanel = parentPanel;
        this.maxHeight = maxHeight;
        setPlaceholder(placeholder);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                contentChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                contentChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        addInputMethodListener(new InputMethodListener() {
            @Override
            public void inputMethodTextChanged(InputMethodEvent event) {
                composing = event.getText() != null && event.getCommittedCharacterCount() == 0;
            }

            @Override
            public void caretPositionChanged(InputMethodEvent event) {
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_ENTER || e.isConsumed() || composing) {
                    return;
                }
                e.consume();
                if (e.isShiftDown()) {
                    replaceSelection("\n");
                } else if (canSend()) {
                    doSendMessage();
                }
            }
        });
    }

    /**
     * Whether the content may be sent; a subclass adds its own conditions.
     */
    public boolean canSend() {
        return !getText().isBlank();
    }

    /**
     * Hands the text to the listeners of the Enter key, as if Enter had been pressed.
     */
    public void doSendMessage() {
        String text = getText();
        enterKeyListeners.forEach(listener -> listener.onEnterKey(text));
    }

    /**
     * Whether an input method is composing text that is not committed yet.
     */
    public boolean isPinyinInput() {
        return composing;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder == null ? "" : placeholder;
        getEmptyText().setText(this.placeholder);
        repaint();
    }

    /**
     * Shows the placeholder again while the input is empty.
     */
    public void enablePlaceHolder() {
        setPlaceholder(placeholder);
    }

    public void addEnterKeyListener(EnterKeyListener listener) {
        enterKeyListeners.add(listener);
    }

    public void addOnShowPlaceHolderListener(OnShowPlaceHolderListener listener) {
        placeHolderListeners.add(listener);
    }

    /**
     * The components embedded in the content, such as tags, in their order.
     */
    public List<Component> getEmbedComponents() {
        List<Component> components = new ArrayList<>();
        for (Element element : getUIElements()) {
            Component component = StyleConstants.getComponent(element.getAttributes());
            if (component != null) {
                components.add(component);
            }
        }
        return components;
    }

    public void clearTextArea() {
        setText("");
    }

    public void replaceAllText(String text) {
        setText(text);
        setCaretPosition(getDocument().getLength());
    }

    private void contentChanged() {
        boolean empty = getDocument().getLength() == 0;
        if (empty != placeholderShown) {
            placeholderShown = empty;
            for (OnShowPlaceHolderListener listener : placeHolderListeners) {
                if (empty) {
                    listener.onShowPlaceHolder();
                } else {
                    listener.onHiddenPlaceHolder();
                }
            }
        }
        if (parentPanel != null) {
            SwingUtilities.invokeLater(parentPanel::revalidate);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (maxHeight > 0 && size.height > maxHeight) {
            return new Dimension(size.width, maxHeight);
        }
        return size;
    }

    /**
     * Told when Enter sends the text.
     */
    @FunctionalInterface
    public interface EnterKeyListener {
        void onEnterKey(String text);
    }

    /**
     * Told when the placeholder appears (the input became empty) or goes away.
     */
    public interface OnShowPlaceHolderListener {
        void onShowPlaceHolder();

        void onHiddenPlaceHolder();
    }
}
