/*
 * Shows one method row in a generated-test-case list: the method signature with a method icon on
 * the left and a state-dependent action area on the right. All data comes from the shared method
 * map, looked up by methodUuid. updateActionArea rebuilds the right side as a checkbox, a status
 * label, or three clickable result counters. Clicking the row opens the source file and selects
 * the matching PsiMethod, and clicking a counter opens the temporary test file in a read-only
 * diff. The checkbox reports toggles up to the owning file item panel, and stop cancels unfinished
 * work and disables the checkbox.
 */
package com.tordenix.intellij.cosy.ui.chat.testagent.component.generate;

import com.tordenix.intellij.qoder.ui.chat.testagent.enums.GenerateCaseMethodStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseFileDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodParameterDTO;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffDialogHints;
import com.intellij.diff.DiffManager;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.util.DiffUserDataKeys;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.JBEmptyBorder;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.generate.GenerateCaseClassItemPanel;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.generate.GenerateCaseFileListPanel;

public class GenerateCaseMethodItemPanel extends JPanel {

    /**
     * Key into the parent component's methodMap; every lookup of name, parameters, state and
     * statistics goes through it, so the row reflects whatever that map currently holds.
     */
    @Getter
    private String methodUuid;
    private GenerateCaseFileListPanel fileListPanel;
    private GenerateCaseClassItemPanel parentClassPanel;

    /**
     * Left inset of the body panel (4 + 20 = 24 px), also subtracted in every width estimate for
     * the method name.
     */
    private static final int LEFT_MARGIN = 4 + 20;
    private Box actionArea;
    private JBCheckBox checkBox;
    private JLabel runningStatusLabel;
    private JLabel methodNameLabel;

    private RoundRectPanel bodyPanel;
    public static final int MIN_TOTAL_HEIGHT = 28;
    /**
     * The body takes 24 px and the two 2 px spacers added in setup fill the rest, so 2 + 24 + 2 =
     * 28 = MIN_TOTAL_HEIGHT.
     */
    public static final int MIN_TITLE_PANEL_HEIGHT = MIN_TOTAL_HEIGHT - 4;
    /**
     * One shared adapter attached to the body's children, because the child labels and checkbox
     * receive the mouse events themselves, so hovering any part of the row must still trigger the
     * highlight.
     */
    private MouseAdapter hoverMouseAdapter;
    /**
     * The three counter labels are kept as fields only so updateUiLanguage can refresh their
     * tooltips; they stay null until a FINISH state with statistics has been rendered.
     */
    private JLabel runningSuccessIcon;
    private JLabel runningFailedLabel;
    private JLabel compileErrorIcon;

    public GenerateCaseMethodItemPanel(
            GenerateCaseFileListPanel parentComponent,
            GenerateCaseClassItemPanel parentClassPanel,
            String methodUuid) {
        this.fileListPanel = parentComponent;
        this.parentClassPanel = parentClassPanel;
        this.methodUuid = methodUuid;
        // Created before setup() because setup and updateActionArea both attach this adapter to
        // components.
        this.hoverMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                onMouseEntered();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                onMouseExited();
            }
        };

        setup();
    }

    private void setup() {
        setLayout(new BorderLayout());
        setOpaque(false);
        setPreferredSize(new Dimension(-1, MIN_TOTAL_HEIGHT));
        JPanel emptyTopPanel = new JPanel();
        emptyTopPanel.setPreferredSize(new Dimension(-1, 2));
        emptyTopPanel.setOpaque(false);
        JPanel emptyBottomPanel = new JPanel();
        emptyBottomPanel.setPreferredSize(new Dimension(-1, 2));
        emptyBottomPanel.setOpaque(false);
        // Starts transparent with the list background; onMouseEntered/onMouseExited flip opacity
        // and colour to show the hover highlight.
        bodyPanel = new RoundRectPanel(new BorderLayout());
        bodyPanel.setBackground(fileListPanel.getBackground());
        bodyPanel.setPreferredSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setMaximumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setMinimumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setOpaque(false);
        bodyPanel.setBorder(new JBEmptyBorder(0, LEFT_MARGIN, 0, 4));
        add(emptyTopPanel, BorderLayout.NORTH);
        add(bodyPanel, BorderLayout.CENTER);
        add(emptyBottomPanel, BorderLayout.SOUTH);

        methodNameLabel = new JLabel();
        methodNameLabel.setIcon(AllIcons.Nodes.Method);
        // At construction getWidth() is 0, so the argument is (0 - 24 - 4 - 20) * 0.8 = -38.4,
        // cast to -38, and getDisplayMethodName falls back to its 20-character minimum until the
        // first resize.
        methodNameLabel.setText(getDisplayMethodName((int) ((getWidth() - LEFT_MARGIN - 4 - 20) * 0.8F)));

        actionArea = Box.createHorizontalBox();
        actionArea.setOpaque(false);
        checkBox = new JBCheckBox();
        checkBox.setBackground(fileListPanel.getBackground());
        // Every method starts selected for generation.
        checkBox.setSelected(true);
        // Removing the checkbox's existing mouse listeners leaves the handler below as the only
        // click path, so each toggle also checks the enabled flag and notifies the file item
        // panel.
        for (MouseListener mouseListener : checkBox.getMouseListeners()) {
            checkBox.removeMouseListener(mouseListener);
        }
        checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The checkbox is disabled by stop(); clicks are then ignored instead of toggling.
                if (!checkBox.isEnabled()) {
                    return;
                }
                checkBox.setSelected(!checkBox.isSelected());
                // Lets the owning file item recompute its own checkbox from the states of its
                // method rows.
                parentClassPanel.getParentFileItemPanel().updateCheckBoxState();
            }
        });
        runningStatusLabel = new JLabel();
        runningStatusLabel.setFont(runningStatusLabel.getFont().deriveFont(12F));
        runningStatusLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

        // Fills actionArea for the current state before it is placed in the EAST slot.
        updateActionArea();

        bodyPanel.add(methodNameLabel, BorderLayout.WEST);
        bodyPanel.add(actionArea, BorderLayout.EAST);

        bodyPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int totalWidth = e.getComponent().getWidth();
                // Example: body width 400 and action area 150 give (400 - 24 - 4 - 20 - 150) * 0.8
                // = 161.6, cast to 161 px, which getDisplayMethodName turns into 161 / 6 = 26
                // characters.
                int suitableWidth = (int) ((totalWidth - LEFT_MARGIN - 4 - 20 - actionArea.getWidth()) * 0.8F);
                methodNameLabel.setText(getDisplayMethodName(suitableWidth));
            }
        });

        bodyPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks on empty parts of the row open the method; clicks on the name label are
                // handled by its own listener below.
                navigate2Method();
            }
        });
        methodNameLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                navigate2Method();
            }
        });

        // Only children present now get the hover adapter; updateActionArea attaches it again to
        // whatever it adds later.
        SwingUtil.foreachChildComponent(bodyPanel, jComponent -> jComponent.addMouseListener(hoverMouseAdapter));
    }

    /**
     * 获取展示方法名
     */
    private String getMethodName() {
        // Builds "name(T1, T2)" with ", " between parameter types and none after the last; an
        // empty parameter list yields "name()".
        String paramsType = "";
        GenerateCaseMethodDTO methodItem = fileListPanel.getParentComponent().methodMap.get(methodUuid);
        for (int i = 0; i < methodItem.getParameterList().size(); i++) {
            GenerateCaseMethodParameterDTO parameter = methodItem.getParameterList().get(i);
            if (i < methodItem.getParameterList().size() - 1) {
                paramsType += parameter.getType() + ", ";
            } else {
                paramsType += parameter.getType();
            }
        }
        return String.format("%s(%s)", methodItem.getName(), paramsType);
    }

    private String getDisplayMethodName(int width) {
        // Assumes about 6 px per character with a floor of 20; e.g. width 300 gives 50 characters,
        // so a 60-character signature becomes its first 50 characters plus "...".
        int maxCharLength = Math.max((width / 6), 20);
        String methodName = getMethodName();
        if (methodName.length() <= maxCharLength) {
            return methodName;
        }
        return methodName.substring(0, maxCharLength) + "...";
    }

    /**
     * Starts from an empty action area on every call so repeated state updates replace the old
     * widgets instead of adding beside them.
     */
    public void updateActionArea() {
        actionArea.removeAll();
        GenerateCaseMethodDTO methodItem = fileListPanel.getParentComponent().methodMap.get(methodUuid);
        // A method no longer present in the map removes its own row from the class panel and
        // nothing else is rendered.
        if (methodItem == null) {
            parentClassPanel.removeMethodInUI(this);
            return;
        }
        // States are checked one by one; a state not listed here, or FINISH with null statistics,
        // leaves the action area empty.
        if (GenerateCaseMethodStateEnum.NEED_CONFIRM.equals(methodItem.getState())) {
            actionArea.add(checkBox);
        } else if (GenerateCaseMethodStateEnum.PENDING.equals(methodItem.getState())) {
            // The same runningStatusLabel is reused for every in-progress and canceled state; only
            // its icon and text change.
            runningStatusLabel.setIcon(LingmaIcons.PendingGreyIcon);
            runningStatusLabel.setText(CosyBundle.message("test.agent.generateCase.method.state.pending"));
            actionArea.add(runningStatusLabel);
        } else if (GenerateCaseMethodStateEnum.GENERATING.equals(methodItem.getState())) {
            runningStatusLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
            runningStatusLabel.setText(CosyBundle.message("test.agent.generateCase.method.state.generating"));
            actionArea.add(runningStatusLabel);
        } else if (GenerateCaseMethodStateEnum.COMPILING.equals(methodItem.getState())) {
            runningStatusLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
            runningStatusLabel.setText(CosyBundle.message("test.agent.generateCase.method.state.compiling"));
            actionArea.add(runningStatusLabel);
        } else if (GenerateCaseMethodStateEnum.FIXING.equals(methodItem.getState())) {
            runningStatusLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
            runningStatusLabel.setText(CosyBundle.message("test.agent.generateCase.method.state.fixing"));
            actionArea.add(runningStatusLabel);
        } else if (GenerateCaseMethodStateEnum.RUNNING.equals(methodItem.getState())) {
            runningStatusLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
            runningStatusLabel.setText(CosyBundle.message("test.agent.generateCase.method.state.running"));
            actionArea.add(runningStatusLabel);
        } else if (GenerateCaseMethodStateEnum.CANCELED.equals(methodItem.getState())) {
            runningStatusLabel.setIcon(LingmaIcons.ErrorRedIcon);
            runningStatusLabel.setText(CosyBundle.message("test.agent.generateCase.method.state.canceled"));
            actionArea.add(runningStatusLabel);
        } else if (GenerateCaseMethodStateEnum.FINISH.equals(methodItem.getState()) && methodItem.getStatistics() != null){
            // Each counter opens the same test-file diff on click; the success counter shows the
            // number of cases that ran successfully.
            runningSuccessIcon = createClickableStatusIcon(LingmaIcons.TestRunSuccessIcon, String.valueOf(methodItem.getStatistics().getCaseRunningSuccessCount()), CosyBundle.message("test.agent.run.success.icon.tooltips"), e -> showTestCasesContent(methodItem));
            actionArea.add(runningSuccessIcon);
            actionArea.add(Box.createHorizontalStrut(12));
            // Skipped cases are counted as failures: 2 failed plus 1 skipped displays "3".
            runningFailedLabel = createClickableStatusIcon(LingmaIcons.TestRunErrorIcon, String.valueOf(methodItem.getStatistics().getCaseRunningFailedCount() + methodItem.getStatistics().getCaseRunningSkippedCount()), CosyBundle.message("test.agent.run.fail.icon.tooltips"), e -> showTestCasesContent(methodItem));
            actionArea.add(runningFailedLabel);
            actionArea.add(Box.createHorizontalStrut(12));
            compileErrorIcon = createClickableStatusIcon(LingmaIcons.TestCompileErrorIcon, String.valueOf(methodItem.getStatistics().getCaseCompileFailedCount()), CosyBundle.message("test.agent.compile.error.icon.tooltips"), e -> showTestCasesContent(methodItem));
            actionArea.add(compileErrorIcon);

            // The counters take more room than a status label, so the name is shortened again with
            // the same formula used on resize.
            int suitableWidth = (int) ((getWidth() - LEFT_MARGIN - 4 - 20 - actionArea.getWidth()) * 0.8F);
            methodNameLabel.setText(getDisplayMethodName(suitableWidth));
            // Pinning the preferred size to the minimum keeps the box only as wide as its three
            // counters and struts need.
            actionArea.setPreferredSize(actionArea.getMinimumSize());
        }
        SwingUtil.foreachChildComponent(actionArea, jComponent -> jComponent.addMouseListener(hoverMouseAdapter));
    }

    /**
     * Reads runningStatusLabel's font, so it relies on setup having created that label first; the
     * label is fixed at 40 px wide and shows a hand cursor to signal it can be clicked.
     */
    private JLabel createClickableStatusIcon(Icon icon, String text, String tooltip, Consumer<MouseEvent> clickListener) {
        JLabel label = new JLabel();
        label.setIcon(icon);
        label.setText(text);
        label.setToolTipText(tooltip);
        label.setPreferredSize(new Dimension(40, -1));
        label.setFont(runningStatusLabel.getFont().deriveFont(12F));
        label.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clickListener.accept(e);
            }
        });
        return label;
    }

    private void showTestCasesContent(GenerateCaseMethodDTO methodItem) {
        // A missing DTO, a blank temp path or a file that cannot be found all end in the same
        // "cases not found" toast anchored on the name label.
        if (methodItem == null || StringUtils.isBlank(methodItem.getTempTestFilePath())) {
            NotificationFactory.showToast(methodNameLabel, MessageType.ERROR, CosyBundle.message("test.agent.generateCase.method.cases.not.found"));
            return;
        }

        LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
        VirtualFile testFile = localFileSystem.findFileByPath(methodItem.getTempTestFilePath());
        if (testFile == null || !testFile.exists()) {
            NotificationFactory.showToast(methodNameLabel, MessageType.ERROR, CosyBundle.message("test.agent.generateCase.method.cases.not.found"));
            return;
        }

        // Comparing empty content with the test file makes the whole file appear as added text;
        // FORCE_READ_ONLY stops edits through the diff viewer.
        DiffContent originalContent = DiffContentFactory.getInstance().createEmpty();
        DiffContent modifiedContent = DiffContentFactory.getInstance().create(fileListPanel.getParentComponent().project, testFile);
        SimpleDiffRequest request = new SimpleDiffRequest(testFile.getName(), originalContent, modifiedContent, null, testFile.getPath());
        request.putUserData(DiffUserDataKeys.FORCE_READ_ONLY, true);

        // The diff window is opened later on the event dispatch thread, inside a write action.
        SwingUtilities.invokeLater(() -> WriteAction.run(() -> {
            DiffManager.getInstance().showDiff(fileListPanel.getParentComponent().project, request, DiffDialogHints.DEFAULT);
        }));
    }

    private void onMouseEntered() {
        bodyPanel.setOpaque(true);
        // While hovered, the row takes the outer parent component's background so it stands out
        // against the list; the checkbox must become opaque too or it would show the old colour.
        bodyPanel.setBackground(fileListPanel.getParentComponent().getBackground());
        checkBox.setOpaque(true);
        checkBox.setBackground(fileListPanel.getParentComponent().getBackground());
    }

    private void onMouseExited() {
        bodyPanel.setOpaque(false);
        // Restores the transparent state and the list's background set up in setup().
        bodyPanel.setBackground(fileListPanel.getBackground());
        checkBox.setOpaque(false);
        checkBox.setBackground(fileListPanel.getBackground());
    }

    /**
     * 跳转到对应方法
     */
    private void navigate2Method() {
        GenerateCaseMethodDTO methodItem = fileListPanel.getParentComponent().methodMap.get(methodUuid);
        LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
        // The file entry is found by the parent file item's path, and its working-space flag
        // decides which path on disk is opened.
        GenerateCaseFileDTO generateCaseFileDTO = fileListPanel.getParentComponent().fileMap.get(parentClassPanel.getParentFileItemPanel().getFilePath());
        VirtualFile virtualFile;
        if (generateCaseFileDTO.getBelongsToWorkingSpace()) {
            virtualFile = localFileSystem.findFileByPath(generateCaseFileDTO.getWorkingSpaceFilePath());
        } else {
            virtualFile = localFileSystem.findFileByPath(parentClassPanel.getParentFileItemPanel().getFilePath());
        }
        if (virtualFile == null) {
            NotificationFactory.showToast(methodNameLabel, MessageType.ERROR, CosyBundle.message("notifications.not.found.file"));
            return;
        }
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(fileListPanel.getParentComponent().project);
        Editor editor = fileEditorManager.openTextEditor(new OpenFileDescriptor(fileListPanel.getParentComponent().project, virtualFile), true);
        // Only a real editor with a PSI file and a matched method leads to selection; every other
        // outcome falls through to the "method not found" toast.
        if (editor != null) {
            PsiFile psiFile = PsiDocumentManager.getInstance(fileListPanel.getParentComponent().project).getPsiFile(editor.getDocument());
            if (psiFile != null) {
                PsiMethod method = findMethod(psiFile, methodItem.getName(), methodItem.getParameterList());
                if (method != null) {
                    // The caret goes to the method's text offset (its name), while the selection
                    // spans the method's whole text range.
                    editor.getCaretModel().moveToOffset(method.getTextOffset());
                    editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
                    editor.getSelectionModel().setSelection(method.getTextRange().getStartOffset(), method.getTextRange().getEndOffset());
                    return;
                }
            }
        }
        NotificationFactory.showToast(methodNameLabel, MessageType.ERROR, CosyBundle.message("test.agent.generateCase.method.not.found"));
    }

    /**
     * 根据方法名和参数列表寻找方法的PSI节点
     */
    private PsiMethod findMethod(PsiFile psiFile, String methodName, List<GenerateCaseMethodParameterDTO> parameterList) {
        // With a blank class name, methods of any class in the file are accepted; otherwise the
        // containing class's simple name must equal it.
        String className = parentClassPanel.getClassName();
        for (PsiMethod method : PsiTreeUtil.findChildrenOfType(psiFile, PsiMethod.class)) {
            if (method.getName().equals(methodName)) {
                if (StringUtils.isNotBlank(className)) {
                    PsiClass psiClass = method.getContainingClass();
                    if (psiClass == null || !className.equals(psiClass.getName())) {
                        continue;
                    }
                }
                PsiParameterList psiParameterList = method.getParameterList();
                // Parameter count is compared first, then each type's presentable text with all
                // spaces removed, so "Map<String, Integer>" and "Map<String,Integer>" match; the
                // first method passing all checks is returned.
                if (psiParameterList.getParameters().length == parameterList.size()) {
                    boolean match = true;
                    for (int i = 0; i < parameterList.size(); i++) {
                        if (!Objects.requireNonNull(psiParameterList.getParameter(i)).getType().getPresentableText().replaceAll(" ", "").equals(parameterList.get(i).getType().replaceAll(" ", ""))) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Methods still awaiting confirmation or already in a final state keep their state; every
     * other state becomes CANCELED, then the row is redrawn and its checkbox locked.
     */
    public void stop() {
        GenerateCaseMethodDTO methodItem = fileListPanel.getParentComponent().methodMap.get(methodUuid);
        if (!methodItem.getState().isNeedConfirm() && !methodItem.getState().isFinalState()) {
            methodItem.setState(GenerateCaseMethodStateEnum.CANCELED);
        }
        updateActionArea();
        checkBox.setEnabled(false);
    }

    /**
     * Only the counter tooltips are refreshed; status label texts pick up the new language on the
     * next updateActionArea call.
     */
    public void updateUiLanguage() {
        if (runningSuccessIcon != null) {
            runningSuccessIcon.setToolTipText(CosyBundle.message("test.agent.run.success.icon.tooltips"));
        }
        if (runningFailedLabel != null) {
            runningFailedLabel.setToolTipText(CosyBundle.message("test.agent.run.fail.icon.tooltips"));
        }
        if (compileErrorIcon != null) {
            compileErrorIcon.setToolTipText(CosyBundle.message("test.agent.compile.error.icon.tooltips"));
        }
    }

    /**
     * Called by parent panels; setting the state directly does not run the custom click handler,
     * so the file item panel is not notified again.
     */
    public void updateCheckBoxStateFromOutside(Boolean selectedState) {
        this.checkBox.setSelected(selectedState);
    }

    /**
     * Read by parent panels to collect which methods the user kept selected.
     */
    public boolean isCurrentSelected() {
        return this.checkBox.isSelected();
    }
}
