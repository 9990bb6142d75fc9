/*
 * Lets the user add a counter observer point at an editor line, or change the condition of an
 * existing one, through a Java condition expression box. The constructor stores its arguments and
 * builds the layout. It then creates the expression box at the file position and preloads a
 * non-blank existing condition. On OK an existing point is cloned with the new condition and
 * swapped in through ObserverPointManager; otherwise a new CounterPoint gets a package-based path,
 * a 1-based line and the condition and is added. The line argument is 0-based, shown and stored
 * plus one.
 */
package com.tordenix.intellij.project.observer.window.dialog;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.CounterPoint;
import com.tordenix.intellij.project.observer.model.CounterPointProperties;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.debugger.engine.DebuggerUtils;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.impl.ui.XDebuggerExpressionComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.java.debugger.JavaDebuggerEditorsProvider;

public class CounterDialog extends DialogWrapper {
    private JLabel fileLabel;
    private JLabel lineLabel;

    private JPanel myConditionExpressionPanel;
    private JPanel panel;
    private JLabel conditionHelpIcon;

    private XDebuggerExpressionComboBox myConditionComboBox;

    private PsiManager psiManager;

    private NotificationService notificationService;
    /**
     * 0-based line in virtualFile; shown and stored as line + 1, so 9 appears as 10.
     */
    private int line;

    private Project project;
    private VirtualFile virtualFile;
    private Editor editor;
    private CounterPoint counterPoint;

    public CounterDialog(Project project, VirtualFile virtualFile, int line, Editor editor, CounterPoint counterPoint) {
        super(project);
        this.editor = editor;
        this.line = line;
        this.project = project;
        this.virtualFile = virtualFile;
        this.counterPoint = counterPoint;

        // The fields above must be set first, since initDefaultUI builds the expression box from
        // project, virtualFile and line and adds it to the panel created here.
        $$$setupUI$$$();

        psiManager = PsiManager.getInstance(project);
        notificationService = NotificationService.getInstance(project);
        initDefaultUI();
        fileLabel.setText(" " + virtualFile.getName());
        lineLabel.setText(" " + (line + 1));
        // Only a non-blank saved condition is loaded; for a new point or a blank condition the box
        // starts empty.
        if (counterPoint != null && StringUtils.isNotBlank(counterPoint.getProperties().getCondition())) {
            XExpression xExpression = XDebuggerUtil.getInstance().createExpression(counterPoint.getProperties().getCondition(), JavaLanguage.INSTANCE, null,
                EvaluationMode.EXPRESSION);
            myConditionComboBox.setExpression(xExpression);
        }

        // init() comes last so the center panel, labels and expression box are complete when the
        // dialog wrapper asks for them.
        init();
    }

    private void initDefaultUI() {
        // A null counterPoint means add mode; both the title here and doOKAction branch on it.
        if (counterPoint == null) {
            setTitle("添加计数器");
        } else {
            setTitle("修改计数器");
        }
        conditionHelpIcon.setIcon(AppObserverIcons.HELP);
        setOKButtonText("确定");
        setCancelButtonText("取消");

        // The box is anchored at the file and line position so the condition is edited in the
        // context of that source location.
        myConditionComboBox = new XDebuggerExpressionComboBox(
            project,
            new JavaDebuggerEditorsProvider(),
            "breakpointCondition",
            XDebuggerUtil.getInstance().createPosition(virtualFile, line),
            true,
            false
        );
        myConditionExpressionPanel.add(myConditionComboBox.getComponent(), BorderLayout.CENTER);
    }

    @Override
    protected void doOKAction() {
        ObserverPointManager observerPointManager = ObserverPointManager.getInstance(project);
        // Editing works on a clone so the unchanged original can be passed to changeObserverPoint
        // next to the updated copy; only the condition is changed, path and line stay as they
        // were.
        if (this.counterPoint != null) {
            CounterPoint newCounterPoint = this.counterPoint.clone();
            CounterPointProperties properties = newCounterPoint.getProperties();
            properties.setCondition(myConditionComboBox.getExpression().getExpression());
            observerPointManager.changeObserverPoint(this.counterPoint, newCounterPoint);

            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_EDIT_COUNTER);
        } else {
            CounterPointProperties properties = new CounterPointProperties();
            // The new point is built with properties, which are filled below before
            // addObserverPoint is called.
            CounterPoint observePoint = new CounterPoint(project, virtualFile.getPath(), line, properties);
            String canonicalPath = getBreakpointPath();
            // When no path can be derived the dialog stays open: a balloon error is shown and
            // close is skipped.
            if (StringUtils.isBlank(canonicalPath)) {
                notificationService.balloonError("应用观测器", "当前文件无法添加观测点");
                return;
            }
            properties.setPath(canonicalPath);
            properties.setLine(line + 1);
            properties.setCondition(myConditionComboBox.getExpression().getExpression());

            observerPointManager.addObserverPoint(observePoint, editor);
            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_COUNTER);
        }
        // Closes with exit code 0, the OK code, without calling super.doOKAction.
        close(0);
    }

    /**
     * Returns the package turned into a slash path plus the file name, so package com.a.b and file
     * Foo.java give com/a/b/Foo.java; returns null when the file has no PSI or the debugger does
     * not accept breakpoints in it.
     */
    private String getBreakpointPath() {
        PsiFile psiFile = psiManager.findFile(virtualFile);
        if (psiFile == null || !DebuggerUtils.isBreakpointAware(psiFile)) {
            return null;
        }

        return ((PsiClassOwner) psiFile).getPackageName().replace('.', '/') + "/" + psiFile.getName();

    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    // Builds the dialog layout: description, file, line and condition rows
    private void $$$setupUI$$$() {
        JPanel rootPanel = new JPanel();
        this.panel = rootPanel;
        // Five rows by three columns: description, file, line, condition with the help icon in
        // column 2, and a spacer in row 4 that takes extra height; the panel is fixed at 480 by
        // 110.
        rootPanel.setLayout(new GridLayoutManager(5, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        rootPanel.setMaximumSize(new Dimension(480, 110));
        rootPanel.setMinimumSize(new Dimension(480, 110));
        rootPanel.setPreferredSize(new Dimension(480, 110));
        JLabel descriptionLabel = new JLabel();
        descriptionLabel.setText("功能说明：统计该行代码的执行次数");
        rootPanel.add(descriptionLabel, new GridConstraints(0, 0, 1, 2, 8, 0, 0, 0, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(4, 0, 1, 2, 0, 2, 1, 6, null, null, null));
        JLabel fileTitleLabel = new JLabel();
        fileTitleLabel.setText("文件：");
        rootPanel.add(fileTitleLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel fileValueLabel = new JLabel();
        fileLabel = fileValueLabel;
        fileValueLabel.setText("");
        rootPanel.add(fileValueLabel, new GridConstraints(1, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel lineTitleLabel = new JLabel();
        lineTitleLabel.setText("行号：");
        rootPanel.add(lineTitleLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel lineValueLabel = new JLabel();
        lineLabel = lineValueLabel;
        lineValueLabel.setText("");
        rootPanel.add(lineValueLabel, new GridConstraints(2, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel conditionTitleLabel = new JLabel();
        conditionTitleLabel.setText("条件：");
        rootPanel.add(conditionTitleLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JPanel conditionPanel = new JPanel();
        myConditionExpressionPanel = conditionPanel;
        conditionPanel.setLayout(new BorderLayout(0, 0));
        rootPanel.add(conditionPanel, new GridConstraints(3, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel helpLabel = new JLabel();
        // The help label gets its icon later in initDefaultUI; its tooltip carries an example
        // condition.
        conditionHelpIcon = helpLabel;
        helpLabel.setText("");
        helpLabel.setToolTipText("触发条件，如：i == 10 || getIndex() > 0");
        rootPanel.add(helpLabel, new GridConstraints(3, 2, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
