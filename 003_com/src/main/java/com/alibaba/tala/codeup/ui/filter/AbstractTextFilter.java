/*
 * Keeps a growing list of text values for a filter, starting with just "All", and offers them
 * through a popup action with one entry per value plus a "Select..." entry that opens a text area
 * popup. Picking an entry, or confirming typed text with the CTRL_ENTER shortcut, stores it as the
 * current value, refreshes the label and notifies observers with the project. reset() shrinks the
 * list back to "All", while reset(id) adds a value if it is new and selects it. Subclasses supply
 * the action label and the filter name that the popup action reports.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTextFilter extends BaseFilter {
    /**
     * Advertisement text shown under the text area popup, built from the key text of the
     * CTRL_ENTER shortcuts.
     */
    private static final String POPUP_TEXT = String.format("%s to finish", KeymapUtil.getShortcutsText(CommonShortcuts.CTRL_ENTER.getShortcuts()));

    private JBPopupFactory jbPopupFactory = JBPopupFactory.getInstance();
    private JBPopup popup;
    private BasePopupAction action;
    private AnAction selectOkAction;
    private JTextArea selectContextArea;

    protected List<String> values;
    private String current;

    public abstract String getActionLabel();

    public abstract String getFilterName();

    public AbstractTextFilter(Project project, String filterGroup) {
        super(project);
        // init must run before the popup action is built, because the action's constructor reads
        // current to set its first label.
        init();
        this.action = new TextPopupAction(project, filterGroup, getActionLabel());
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        // Returns the selected text itself, so after init or reset() this is the string "All" and
        // not null.
        return current;
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    private void init() {
        values = new ArrayList<>();
        values.add("All");
        current = values.get(0);
    }

    @Override
    public <T> void reset(T id) {
        // The cast throws ClassCastException for a non-String id. An existing value is not added
        // twice, and only the label is refreshed: observers are not notified.
        String newValue = (String) id;
        if (!values.contains(newValue)) {
            values.add(newValue);
        }
        current = newValue;
        action.reset();
    }

    private class TextPopupAction extends BasePopupAction {
        private Project project;

        public TextPopupAction(Project project, String filterGroup, String label) {
            super(project, filterGroup, label);
            this.project = project;
            updateFilterValueLabel(current);
        }

        @Override
        protected void createActions(@NotNull Consumer<AnAction> actionConsumer) {
            for (String value : values) {
                actionConsumer.consume(new DumbAwareAction(value) {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                        change(value);
                    }
                });
            }

            // Each call creates a new text area and OK action and replaces the previous ones, so
            // the OK action and popup always read the latest text area.
            selectContextArea = new JTextArea();
            selectContextArea.setSize(24, 12);
            selectOkAction = buildOkAction();
            actionConsumer.consume(new DumbAwareAction("Select...") {
                @Override
                public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                    // Removes the shortcut from the previous popup's content before building a new
                    // popup, so it is bound only to the popup that is currently shown.
                    if (popup != null) {
                        selectOkAction.unregisterCustomShortcutSet(popup.getContent());
                    }

                    popup = buildBalloon(selectContextArea);
                    // The anchor uses x 0 and the label's y, converted from label coordinates to
                    // screen coordinates before the popup is shown.
                    Point point = new Point(0, getFilterValueLabel().getY());
                    SwingUtilities.convertPointToScreen(point, getFilterValueLabel());
                    popup.showInScreenCoordinates(getFilterValueLabel(), point);
                    JComponent content = popup.getContent();
                    selectOkAction.registerCustomShortcutSet(CommonShortcuts.CTRL_ENTER, content);
                }
            });
        }

        @Override
        public void reset() {
            updateFilterValueLabel(current);
        }

        @Override
        public String getFilter() {
            return getFilterName();
        }

        private AnAction buildOkAction() {
            return new AnAction() {
                @Override
                public void actionPerformed(@NotNull final AnActionEvent e) {
                    // The popup is closed before the text is read. Empty input ends here with no
                    // change and no notification.
                    popup.closeOk(e.getInputEvent());
                    String newText = selectContextArea.getText();
                    if (StringUtil.isEmpty(newText)) {
                        // 输入字符为空，无意义。
                        return;
                    }

                    // Trimming happens after the emptiness check. The trimmed text is added if new
                    // and then selected.
                    newText = newText.trim();
                    add(newText);
                    change(newText);
                }
            };
        }

        private JBPopup buildBalloon(JTextArea textArea) {
            ComponentPopupBuilder builder = jbPopupFactory.createComponentPopupBuilder(textArea, textArea);

            builder.setAdText(POPUP_TEXT);
            builder.setResizable(true);
            builder.setMovable(true);
            builder.setRequestFocus(true);
            return builder.createPopup();
        }

        /**
         * current is set before notification, so observers that call getFilter during
         * notifyObservers see the new value.
         */
        private void change(String value) {
            current = value;
            updateFilterValueLabel(value);
            setChanged();
            notifyObservers(project);
        }

        /**
         * Compares with equals, so a value already in the list is not added again.
         */
        private void add(@NotNull String newValue) {
            boolean exists = values.stream()
                    .anyMatch(newValue::equals);

            if (!exists) {
                values.add(newValue);
            }
        }
    }
}
