// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** An editable field for a debugger expression, remembering what was typed before. */
public class XDebuggerExpressionComboBox {
    private final JComboBox<String> comboBox = new JComboBox<>();
    private final XSourcePosition position;

    /**
     * All arguments but the position are ignored: this is a plain editable Swing combo box, with
     * no language editor and no history kept under historyId.
     */
    public XDebuggerExpressionComboBox(Project project, XDebuggerEditorsProvider provider, String historyId,
                                       XSourcePosition position, boolean showEditor, boolean languageInside) {
        this.position = position;
        comboBox.setEditable(true);
    }

    public JComponent getComponent() {
        return comboBox;
    }

    public XExpression getExpression() {
        Object text = comboBox.getEditor().getItem();
        return XDebuggerUtil.getInstance().createExpression(text == null ? "" : text.toString(), null, null,
                EvaluationMode.EXPRESSION);
    }

    public void setExpression(XExpression expression) {
        comboBox.getEditor().setItem(expression == null ? "" : expression.getExpression());
    }
}
