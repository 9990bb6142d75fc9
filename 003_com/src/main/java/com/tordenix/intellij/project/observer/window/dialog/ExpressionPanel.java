/*
 * Keeps the watch expressions as strings in a list model, shown in a list. The user adds one by
 * typing and pressing Enter and removes the selected one with the button. addWatchExpression
 * inserts one from code, and getExpression returns them in display order.
 */
package com.tordenix.intellij.project.observer.window.dialog;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XExpression;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** The watch expressions of a snapshot point: a list with a field to add one and a button to remove. */
public class ExpressionPanel {
    private final JPanel panel = new JPanel(new BorderLayout(4, 4));
    private final DefaultListModel<String> model = new DefaultListModel<>();

    public ExpressionPanel(Project project, VirtualFile virtualFile, int line) {
        JList<String> list = new JList<>(model);
        JTextField input = new JTextField();
        input.setToolTipText("输入表达式后回车添加，如：user.getName()");
        // Enter in the field fires this. Text is trimmed, blank input is ignored, and repeats are
        // allowed.
        input.addActionListener(e -> {
            String text = input.getText().trim();
            if (!text.isEmpty()) {
                model.addElement(text);
                input.setText("");
            }
        });
        JButton remove = new JButton("删除");
        remove.addActionListener(e -> {
            // Nothing is removed when no row is selected, because the index is then -1.
            int index = list.getSelectedIndex();
            if (index >= 0) {
                model.remove(index);
            }
        });
        panel.add(input, BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(remove, BorderLayout.SOUTH);
    }

    /** Adds an expression at index, or at the end for -1. */
    public void addWatchExpression(XExpression expression, int index, boolean navigateToWatchNode) {
        // A negative index or one past the end appends; with 2 entries, index 5 appends and index
        // 2 also lands at the end.
        if (index < 0 || index > model.size()) {
            model.addElement(expression.getExpression());
        } else {
            model.add(index, expression.getExpression());
        }
    }

    public List<String> getExpression() {
        // A fresh list is returned, so changes by the caller do not reach the model.
        List<String> expressions = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
            expressions.add(model.get(i));
        }
        return expressions;
    }

    public JComponent getComponent() {
        return panel;
    }
}
