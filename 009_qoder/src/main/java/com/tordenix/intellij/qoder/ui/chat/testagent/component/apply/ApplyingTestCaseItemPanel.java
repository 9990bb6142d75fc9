/*
 * Renders one generated test case as a row under a test-file folder. The left side shows a status
 * icon and the method signature. The right side shows an optional summary and an apply checkbox.
 * Both texts are cut to a share of the row width, and that cut is recomputed whenever the body
 * panel resizes. Clicking the checkbox flips the local selection, then asks the folder panel and
 * then its parent to recompute their checkbox state. Clicking a label, once the test file is
 * applied, opens either the folder parent's file diff or a diff of an empty file against the file
 * the agent wrote.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.listener.CosyCurrentFileSelectionListener;
import com.tordenix.intellij.qoder.search.util.StringCheckUtil;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingFileStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingTestCaseRunningStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingFileItem;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingTestCaseItem;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodParameterDTO;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffDialogHints;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.JBEmptyBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

import org.apache.commons.lang.StringUtils;

public class ApplyingTestCaseItemPanel extends JPanel {
    private static final Logger log = Logger.getInstance(ApplyingTestCaseItemPanel.class);
    @Getter
    private ApplyingTestCaseItem testCaseItem;
    private ApplyingTestCaseFolderPanel parentPanel;

    private JLabel methodNameLabel;
    private Box eastArea;
    private JBCheckBox checkBox;

    /**
     * Share of the width left after the fixed 48-pixel deduction that the method name may use when
     * a summary is shown; the next constant gives the larger share used when there is no summary.
     */
    public final static float FILE_PATH_WIDTH_FULLFILE_RATIO = 0.35f;
    public final static float FILE_PATH_WIDTH_FULLFILE_RATIO_WITHOUT_SUMMARY = 0.80f; // 没有 summary，让方法名更宽一些

    /**
     * Share of the same reduced width given to the summary text.
     */
    public final static float SUMMARY_WIDTH_FULLFILE_RATIO = 0.4f;
    private JLabel summaryLabel;
    @Getter
    private Boolean isCurrentSelected;

    /**
     * Diff window opened for a case that is not applied; while it is non-null, later clicks on
     * this row open no new window.
     */
    private ApplyingDiffWindow notAppliedDiffWindow;

    public final static int MIN_TOTAL_HEIGHT = 28;
    public final static int MIN_TITLE_PANEL_HEIGHT = 24;

    private MouseAdapter hoverMouseAdapter;
    private RoundRectPanel bodyPanel;

    ApplyingTestCaseItemPanel(ApplyingTestCaseFolderPanel parentPanel, ApplyingTestCaseItem testCaseItem) {
        this.parentPanel = parentPanel;
        this.testCaseItem = testCaseItem;
        // One adapter is shared by the row's labels: entering and leaving recolor the row, and a
        // click goes to the diff view.
        this.hoverMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                onMouseEntered();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                onMouseExited();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                onMouseClickForDiffView();
            }
        };

        setup();
    }

    private void setup() {
        setLayout(new BorderLayout());
        setOpaque(false);
        // Row height 28 is the 2-pixel top spacer, the 24-pixel body and the 2-pixel bottom
        // spacer.
        setPreferredSize(new Dimension(-1, 28));

        JPanel emptyTopPanel = new JPanel();
        emptyTopPanel.setPreferredSize(new Dimension(-1, 2));
        emptyTopPanel.setOpaque(false);

        JPanel emptyBottomPanel = new JPanel();
        emptyBottomPanel.setPreferredSize(new Dimension(-1, 2));
        emptyBottomPanel.setOpaque(false);

        // 主要显示区域（method label + checkbox）
        bodyPanel = new RoundRectPanel(new BorderLayout());
        bodyPanel.setPreferredSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setMaximumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setMinimumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setOpaque(false);
        // Starts with the file list panel's background so the row blends in until hovered.
        bodyPanel.setBackground(parentPanel.getParentPanel().getFileListPanel().getBackground());
        bodyPanel.setBorder(new JBEmptyBorder(0, 48, 0, 4));

        add(emptyTopPanel, BorderLayout.NORTH);
        add(bodyPanel, BorderLayout.CENTER);
        add(emptyBottomPanel, BorderLayout.SOUTH);

        methodNameLabel = new JLabel();
        // Only the pass, failed and compile-error states get an icon; any other state leaves the
        // label without one.
        if (ApplyingTestCaseRunningStateEnum.PASS.equals(testCaseItem.getRunningState())) {
            methodNameLabel.setIcon(QoderIcons.TestRunSuccessIcon);
        } else if (ApplyingTestCaseRunningStateEnum.FAILED.equals(testCaseItem.getRunningState())) {
            methodNameLabel.setIcon(QoderIcons.TestRunErrorIcon);
        } else if (ApplyingTestCaseRunningStateEnum.COMPILE_ERROR.equals(testCaseItem.getRunningState())) {
            methodNameLabel.setIcon(QoderIcons.TestCompileErrorIcon);
        }
        bodyPanel.add(methodNameLabel, BorderLayout.WEST);

        eastArea = Box.createHorizontalBox();
        eastArea.setOpaque(false);
        bodyPanel.add(eastArea, BorderLayout.EAST);

        float actualFilePathRatio;

        if (StringUtils.isNotBlank(testCaseItem.getSummary())) {
            actualFilePathRatio = FILE_PATH_WIDTH_FULLFILE_RATIO;
            summaryLabel = new JLabel();
            summaryLabel.setFont(summaryLabel.getFont().deriveFont(12f));
            summaryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            // At construction this panel's width is still 0, so the width passed is (0 - 48) * 0.4
            // = -19. The first character already reaches that, so the summary shows one character
            // plus "..." until the first resize sets the real text.
            summaryLabel.setText(getDisplaySummary((int) ((getWidth() - (24 + 4) - 20) * SUMMARY_WIDTH_FULLFILE_RATIO)));

            eastArea.add(summaryLabel);

            eastArea.add(Box.createHorizontalStrut(4));
        } else {
            actualFilePathRatio = FILE_PATH_WIDTH_FULLFILE_RATIO_WITHOUT_SUMMARY;
        }

        // The labels get the hover/click adapter and the summary as their tooltip. The checkbox is
        // not in the panel yet, so it gets its own listener below, and clicking it does not open
        // the diff.
        SwingUtil.foreachChildComponent(bodyPanel, jComponent -> {
            jComponent.addMouseListener(hoverMouseAdapter);
            ((javax.swing.JComponent) jComponent).setToolTipText(testCaseItem.getSummary());
        });

        checkBox = new JBCheckBox();
        checkBox.setBackground(parentPanel.getBackground());
        checkBox.setSelected(testCaseItem.isApplied());
        isCurrentSelected = testCaseItem.isApplied();

        // Removing the checkbox's built-in mouse listeners stops it from toggling itself on click,
        // so the handler below is what changes the selection by mouse.
        for (MouseListener mouseListener : checkBox.getMouseListeners()) {
            checkBox.removeMouseListener(mouseListener);
        }

        checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!checkBox.isEnabled()) {
                    return;
                }

                // Unboxes the current selection and inverts it; the folder panel is then updated
                // before its parent panel.
                isCurrentSelected = !isCurrentSelected;
                checkBox.setSelected(isCurrentSelected);

                parentPanel.updateCheckBoxState();
                parentPanel.getParentPanel().updateCheckBoxState();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                onMouseEntered();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                onMouseExited();
            }
        });
        eastArea.add(checkBox);

        // The same zero-width start applies here: width / 6 is negative, so the 5-character floor
        // is used and "testAdd(int)" shows as "testA..." until the first resize.
        methodNameLabel.setText(getDisplayMethodName((int) ((getWidth() - (24 + 4) - 20) * actualFilePathRatio)));

        final float actualFilePathRatioEffectivelyFinal = actualFilePathRatio;
        // Example: a body width of 400 gives (400 - 48) * 0.35 = 123 pixels for the method name,
        // so up to 123 / 6 = 20 characters. The summary gets 352 * 0.4 = 140 pixels.
        bodyPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int totalWidth = e.getComponent().getWidth();

                int suitableFilePathWidth = (int) ((totalWidth - (24 + 4) - 20) * actualFilePathRatioEffectivelyFinal);
                methodNameLabel.setText(getDisplayMethodName(suitableFilePathWidth));

                if (summaryLabel != null) {
                    summaryLabel.setText(getDisplaySummary((int) ((totalWidth - (24 + 4) - 20) * SUMMARY_WIDTH_FULLFILE_RATIO)));
                }
            }
        });
    }

    /**
     * Builds name(types) with the types joined by ", ". For example, parameters int and String
     * give "foo(int, String)", and an empty list gives "foo()".
     */
    private String getMethodName() {
        String paramsType = "";
        for (int i = 0; i < testCaseItem.getParameterList().size(); i++) {
            GenerateCaseMethodParameterDTO parameter = testCaseItem.getParameterList().get(i);
            if (i < testCaseItem.getParameterList().size() - 1) {
                paramsType = paramsType + parameter.getType() + ", ";
            } else {
                paramsType = paramsType + parameter.getType();
            }
        }
        return String.format("%s(%s)", testCaseItem.getMethodName(), paramsType);
    }

    /**
     * The body and the checkbox become opaque so the hover color actually paints; on exit both go
     * back to transparent and to the file list background.
     */
    private void onMouseEntered() {
        bodyPanel.setOpaque(true);
        bodyPanel.setBackground(parentPanel.getParentPanel().getFileListPanel().getParentComponent().getBackground());
        checkBox.setOpaque(true);
        checkBox.setBackground(parentPanel.getParentPanel().getFileListPanel().getParentComponent().getBackground());
    }

    private void onMouseExited() {
        bodyPanel.setOpaque(false);
        bodyPanel.setBackground(parentPanel.getParentPanel().getFileListPanel().getBackground());
        checkBox.setOpaque(false);
        checkBox.setBackground(parentPanel.getParentPanel().getFileListPanel().getBackground());
    }

    /**
     * Sets the selection without calling the parents' updateCheckBoxState, unlike a click, for
     * callers that push a state down.
     */
    public void updateCheckBoxStateFromOutside(Boolean selectedState) {
        isCurrentSelected = selectedState;
        checkBox.setSelected(selectedState);
    }

    /**
     * A disabled checkbox also ignores clicks, because the click handler returns early.
     */
    public void updateCheckBoxEnabled(Boolean isEnabled) {
        checkBox.setEnabled(isEnabled);
    }

    /**
     * Does nothing unless the test file is in APPLIED state. An applied case reuses the folder
     * parent's file diff. Any other case opens a diff from an empty file to the file at
     * getAgentTestFilePath.
     */
    private void onMouseClickForDiffView() {
        ApplyingFileItem fileItem = parentPanel.getParentPanel().getFileListPanel().getParentComponent().getFileItemByFileUuid(parentPanel.getParentPanel().getTestFileUuid());

        if (!ApplyingFileStateEnum.APPLIED.equals(fileItem.getState())) {
            return;
        }

        if (testCaseItem.isApplied()) {
            parentPanel.getParentPanel().openFileDiffView();
        } else {
            if (notAppliedDiffWindow != null) {
                return;
            }

            String agentTestFilePath = testCaseItem.getAgentTestFilePath();
            if (StringUtils.isBlank(agentTestFilePath)) {
                log.warn("getAgentTestFilePath is blank");
                return;
            }

            // The file type comes from the text after the last dot; with no dot, lastIndexOf gives
            // -1, so the whole name is used as the extension.
            FileType fileType = FileTypeRegistry.getInstance().getFileTypeByExtension(fileItem.getTestFileName().substring(fileItem.getTestFileName().lastIndexOf(".") + 1));
            // Empty content on the before side makes the whole agent file show as added.
            VirtualFile emptyVirtualFile = FileUtil.buildVirtualFile(fileItem.getTestFileName(), fileType, "", false);
            VirtualFile agentVirtualFile = LocalFileSystem.getInstance().findFileByPath(agentTestFilePath);

            DiffContentFactory diffContentFactory = DiffContentFactory.getInstance();
            Project project = parentPanel.getParentPanel().getFileListPanel().getParentComponent().getProject();

            if (emptyVirtualFile == null) {
                log.warn("emptyVirtualFile is blank");
                return;
            }

            if (agentVirtualFile == null) {
                log.warn("agentVirtualFile is blank: " + agentTestFilePath);
                return;
            }

            // Both files are tagged with the selection listener's KEY_TEMP_FILE_SHOULD_NOT_QUOTE
            // flag before the diff contents are built from them.
            emptyVirtualFile.putUserData(CosyCurrentFileSelectionListener.KEY_TEMP_FILE_SHOULD_NOT_QUOTE, true);
            agentVirtualFile.putUserData(CosyCurrentFileSelectionListener.KEY_TEMP_FILE_SHOULD_NOT_QUOTE, true);

            DiffContent beforeChangeContent = diffContentFactory.create(project, emptyVirtualFile);
            DiffContent afterChangeContent = diffContentFactory.create(project, agentVirtualFile);

            SimpleDiffRequest diffRequest = new SimpleDiffRequest("Applying Comparison", beforeChangeContent, afterChangeContent, "Before Change", "After Change");
            DiffRequestChain diffRequestChain = new SimpleDiffRequestChain(diffRequest);
            DiffDialogHints diffDialogHints = DiffDialogHints.DEFAULT;
            // Storing the window makes later clicks on this row return early at the null check
            // above.
            notAppliedDiffWindow = new ApplyingDiffWindow(project, diffRequestChain, diffDialogHints);
        }
    }

    /**
     * Allows width / 6 characters, with a floor of 5, and adds "..." when the text is cut. For
     * example, a width of 60 keeps the first 10 characters of a 15-character signature.
     */
    private String getDisplayMethodName(int width) {
        int maxCharLength = Math.max(width / 6, 5);

        String methodName = getMethodName();

        if (methodName.length() <= maxCharLength) {
            return methodName;
        } else {
            return methodName.substring(0, maxCharLength) + "...";
        }
    }

    /**
     * Called only when the summary is non-blank, so getSummary is non-null here.
     */
    private String getDisplaySummary(int width) {
        int maxCharLength = guessSummaryDisplayCharLengthByWidth(width);

        if (testCaseItem.getSummary().length() <= maxCharLength) {
            return testCaseItem.getSummary();
        } else {
            return testCaseItem.getSummary().substring(0, maxCharLength) + "...";
        }
    }

    private void resetNotAppliedDiffWindow() {
        this.notAppliedDiffWindow = null;
    }

    /**
     * Counts 12 pixels per Chinese character and 6 for any other character. It returns the count
     * at which the running total first reaches width, that character included. For example,
     * "abcdef" with width 30 totals 30 at the fifth character and returns 5. If the total never
     * reaches width, the full length is returned.
     */
    private int guessSummaryDisplayCharLengthByWidth(int width) {
        String summary = testCaseItem.getSummary();

        int accumulatedWidth = 0;
        for (int i = 0; i < summary.length(); i++) {
            char c = summary.charAt(i);
            if (StringCheckUtil.isChineseChar(c)) {
                accumulatedWidth += 12;
            } else {
                accumulatedWidth += 6;
            }

            if (accumulatedWidth >= width) {
                return i + 1;
            }
        }
        return summary.length();
    }
}
