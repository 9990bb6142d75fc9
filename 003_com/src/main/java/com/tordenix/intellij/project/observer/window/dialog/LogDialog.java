/*
 * Builds the log-point form from the file, line and any existing log point, then turns the user's
 * answers into a log point for the project's ObserverPointManager. In edit mode it fills the
 * fields from the point's properties, and OK swaps the old point for an edited clone. In add mode
 * OK first works out a package-relative breakpoint path; if there is none it shows an error
 * balloon and the dialog stays open. fill copies message, level and condition into properties in
 * both modes, and every change is counted through PluginUtils.stat.
 */
package com.tordenix.intellij.project.observer.window.dialog;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.LogPoint;
import com.tordenix.intellij.project.observer.model.LogPointProperties;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.debugger.engine.DebuggerUtils;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.impl.ui.XDebuggerExpressionComboBox;

import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.java.debugger.JavaDebuggerEditorsProvider;

/**
 * Dialog to add a log point at a line (the message printed each time the line runs, with its
 * level and an optional condition), or to edit an existing one. A null logPoint means add mode.
 */
public class LogDialog extends DialogWrapper {
    /**
     * The order is the combo box order, so the first entry is the level shown when nothing else is
     * selected.
     */
    private static final String[] LEVELS = {"INFO", "WARN", "ERROR", "DEBUG"};

    private final Project project;
    private final VirtualFile virtualFile;
    private final int line;
    private final Editor editor;
    private final LogPoint logPoint;
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    private final JTextField messageTextField = new JTextField();
    private final JComboBox<String> levelComboBox = new JComboBox<>(LEVELS);
    /**
     * This is a debugger expression editor rather than a plain text field, so the condition is
     * edited as Java against the chosen file position.
     */
    private final XDebuggerExpressionComboBox conditionComboBox;

    public LogDialog(Project project, VirtualFile virtualFile, int line, Editor editor, LogPoint logPoint) {
        super(project);
        this.project = project;
        this.virtualFile = virtualFile;
        this.line = line;
        this.editor = editor;
        this.logPoint = logPoint;
        // The combo box is anchored at the zero-based line of the file, so any completion or
        // resolution it does refers to the code at that spot.
        conditionComboBox = new XDebuggerExpressionComboBox(project, new JavaDebuggerEditorsProvider(), "breakpointCondition",
                XDebuggerUtil.getInstance().createPosition(virtualFile, line), true, false);
        messageTextField.setToolTipText("输出的日志，表达式写在花括号中，如：i = {i}");
        panel.add(new JLabel("文件："));
        panel.add(new JLabel(virtualFile.getName()));
        panel.add(new JLabel("行号："));
        panel.add(new JLabel(String.valueOf(line + 1)));
        panel.add(new JLabel("日志："));
        panel.add(messageTextField);
        panel.add(new JLabel("级别："));
        panel.add(levelComboBox);
        panel.add(new JLabel("条件："));
        panel.add(conditionComboBox.getComponent());
        // Edit mode only. A null level keeps the default first level, and a blank condition leaves
        // the editor empty. A level that is not in LEVELS is ignored, because a non-editable
        // JComboBox keeps its current selection for an unknown item.
        if (logPoint != null) {
            LogPointProperties properties = logPoint.getProperties();
            messageTextField.setText(properties.getLogMessageFormat());
            if (properties.getLogLevel() != null) {
                levelComboBox.setSelectedItem(properties.getLogLevel());
            }
            if (StringUtils.isNotBlank(properties.getCondition())) {
                conditionComboBox.setExpression(XDebuggerUtil.getInstance().createExpression(properties.getCondition(),
                        JavaLanguage.INSTANCE, null, EvaluationMode.EXPRESSION));
            }
        }
        setTitle(logPoint == null ? "添加日志" : "修改日志");
        setOKButtonText("确定");
        setCancelButtonText("取消");
        // init builds the dialog from createCenterPanel, so every field has to be added to panel
        // before this call.
        init();
    }

    @Override
    protected ValidationInfo doValidate() {
        // A blank message, such as only spaces, returns a ValidationInfo that blocks OK and marks
        // the message field. A null result lets OK proceed.
        return StringUtils.isBlank(messageTextField.getText()) ? new ValidationInfo("日志为空", messageTextField) : null;
    }

    @Override
    protected void doOKAction() {
        ObserverPointManager observerPointManager = ObserverPointManager.getInstance(project);
        if (logPoint != null) {
            // The clone is edited and the original is left as it is, so changeObserverPoint gets
            // both the old and the new state and can swap one for the other.
            LogPoint newLogPoint = logPoint.clone();
            fill(newLogPoint.getProperties());
            observerPointManager.changeObserverPoint(logPoint, newLogPoint);
            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_EDIT_LOG);
        } else {
            // Add mode needs a breakpoint path. Files that have no PSI file or are not
            // breakpoint-aware give null, and then nothing is added.
            String path = getBreakpointPath();
            if (StringUtils.isBlank(path)) {
                NotificationService.getInstance(project).balloonError("应用观测器", "当前文件无法添加观测点");
                return;
            }
            LogPointProperties properties = new LogPointProperties();
            properties.setPath(path);
            // The properties store the one-based line, while the LogPoint itself takes the
            // zero-based line together with the file's full path.
            properties.setLine(line + 1);
            fill(properties);
            observerPointManager.addObserverPoint(new LogPoint(project, virtualFile.getPath(), line, properties), editor);
            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_LOG);
        }
        // Exit code 0 is the DialogWrapper OK code. The early return in add mode skips it, so the
        // dialog stays open.
        close(0);
    }

    private void fill(LogPointProperties properties) {
        properties.setLogMessageFormat(messageTextField.getText());
        properties.setLogLevel((String) levelComboBox.getSelectedItem());
        properties.setCondition(conditionComboBox.getExpression().getExpression());
    }

    /** Package path and file name, e.g. "a/b/C.java"; null when the file cannot take breakpoints. */
    private String getBreakpointPath() {
        PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
        if (psiFile == null || !DebuggerUtils.isBreakpointAware(psiFile)) {
            return null;
        }
        // A file in the default package has an empty package name and gives a leading slash, for
        // example "/C.java".
        return ((PsiClassOwner) psiFile).getPackageName().replace('.', '/') + "/" + psiFile.getName();
    }

    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }
}
