/*
 * Draws one generated test case as a 28 px row inside a folder panel: a method signature with a
 * running-state icon, an optional grey summary and a checkbox. The checkbox keeps its own
 * isCurrentSelected flag; a click flips it and asks the folder panel, then that panel's parent, to
 * recompute their checkboxes, while updates pushed from above go through
 * updateCheckBoxStateFromOutside so they are not echoed back. Hovering swaps the body background,
 * and a click opens a diff only when the owning file item is in the APPLIED state: an applied case
 * delegates to the file diff, and any other case compares an empty file with the agent's generated
 * file in a reused window. Label texts are cut to fit and recomputed whenever the body is resized.
 */
package com.tordenix.intellij.cosy.ui.chat.testagent.component.apply;

import com.tordenix.intellij.cosy.listener.CosyCurrentFileSelectionListener;
import com.tordenix.intellij.cosy.search.util.StringCheckUtil;
import com.tordenix.intellij.cosy.ui.chat.testagent.enums.ApplyingFileStateEnum;
import com.tordenix.intellij.cosy.ui.chat.testagent.enums.ApplyingTestCaseRunningStateEnum;
import com.tordenix.intellij.cosy.ui.chat.testagent.model.apply.ApplyingFileItem;
import com.tordenix.intellij.cosy.ui.chat.testagent.model.apply.ApplyingTestCaseItem;
import com.tordenix.intellij.cosy.ui.chat.testagent.model.generate.GenerateCaseMethodParameterDTO;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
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
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.JBEmptyBorder;

import icons.LingmaIcons;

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

import org.apache.commons.lang3.StringUtils;

public class ApplyingTestCaseItemPanel extends JPanel {
    private static final Logger log = Logger.getInstance(ApplyingTestCaseItemPanel.class);

    /**
     * Source of the signature, icon, summary and initial checkbox state.
     */
    @Getter
    private ApplyingTestCaseItem testCaseItem;

    // parent
    private ApplyingTestCaseFolderPanel parentPanel;

    // current
    private JLabel methodNameLabel; // 方法名signature
    private Box eastArea;
    private JBCheckBox checkBox;
    /**
     * Share of the body width minus 48 px given to the method name label when a summary exists,
     * e.g. width 548 gives (548-48)*0.35 = 175 px, or 29 characters.
     */
    public static final float FILE_PATH_WIDTH_FULLFILE_RATIO = 0.35f;
    public static final float FILE_PATH_WIDTH_FULLFILE_RATIO_WITHOUT_SUMMARY = 0.8f; // 没有summary时直接占80%
    public static final float SUMMARY_WIDTH_FULLFILE_RATIO = 0.4f;
    private JLabel summaryLabel;
    @Getter
    private Boolean isCurrentSelected;
    /**
     * Diff window for a case that is not applied; reused while it is open and set back to null
     * when its wrapper is disposed.
     */
    private ApplyingDiffWindow notAppliedDiffWindow;
    public static final int MIN_TOTAL_HEIGHT = 28;
    public static final int MIN_TITLE_PANEL_HEIGHT = 24;

    // listener
    private MouseAdapter hoverMouseAdapter;
    private RoundRectPanel bodyPanel;

    // methods
    /**
     * Create the panel.
     */
    ApplyingTestCaseItemPanel(ApplyingTestCaseFolderPanel parentPanel, ApplyingTestCaseItem testCaseItem) {
        this.parentPanel = parentPanel;
        this.testCaseItem = testCaseItem;

        // Shared by the body's child components: hover repaints the row, and a click opens the
        // diff view.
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
        // A width of -1 leaves the width to the parent layout; 28 = 2 px top spacer + 24 px body +
        // 2 px bottom spacer.
        setPreferredSize(new Dimension(-1, MIN_TOTAL_HEIGHT));

        JPanel emptyTopPanel = new JPanel();
        emptyTopPanel.setPreferredSize(new Dimension(-1, 2));
        emptyTopPanel.setOpaque(false);

        JPanel emptyBottomPanel = new JPanel();
        emptyBottomPanel.setPreferredSize(new Dimension(-1, 2));
        emptyBottomPanel.setOpaque(false);

        // init main panel(around 24px height for show method name, checkbox)
        bodyPanel = new RoundRectPanel(new BorderLayout());
        bodyPanel.setPreferredSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setMaximumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        bodyPanel.setMinimumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));

        bodyPanel.setOpaque(false);
        // Starts with the file list background, so the row blends in until it is hovered.
        bodyPanel.setBackground(this.parentPanel.getParentPanel().getFileListPanel().getBackground());
        bodyPanel.setBorder(new JBEmptyBorder(0, 48, 0, 4));

        add(emptyTopPanel, BorderLayout.NORTH);
        add(bodyPanel, BorderLayout.CENTER);
        add(emptyBottomPanel, BorderLayout.SOUTH);

        // init widgets
        methodNameLabel = new JLabel();
        // Any running state other than PASS, FAILED or COMPILE_ERROR leaves the label without an
        // icon.
        if (ApplyingTestCaseRunningStateEnum.PASS.equals(testCaseItem.getRunningState())) {
            methodNameLabel.setIcon(LingmaIcons.TestRunSuccessIcon);
        } else if (ApplyingTestCaseRunningStateEnum.FAILED.equals(testCaseItem.getRunningState())) {
            methodNameLabel.setIcon(LingmaIcons.TestRunErrorIcon);
        } else if (ApplyingTestCaseRunningStateEnum.COMPILE_ERROR.equals(testCaseItem.getRunningState())) {
            methodNameLabel.setIcon(LingmaIcons.TestCompileErrorIcon);
        }
        bodyPanel.add(methodNameLabel, BorderLayout.WEST);
        this.eastArea = Box.createHorizontalBox();
        this.eastArea.setOpaque(false);
        this.bodyPanel.add(this.eastArea, BorderLayout.EAST);

        float actualFilePathRatio;
        // With a summary the name gets 35% and the summary 40% of the width; without one the name
        // gets 80%.
        if (StringUtils.isNotBlank(testCaseItem.getSummary())) {
            // has summary
            actualFilePathRatio = ApplyingTestCaseItemPanel.FILE_PATH_WIDTH_FULLFILE_RATIO;
            this.summaryLabel = new JLabel();
            this.summaryLabel.setFont(summaryLabel.getFont().deriveFont(12f));
            this.summaryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            // Before layout getWidth() is 0, so the width passed here is (0-48)*0.4 = -19, and the
            // summary shows one character plus "..." until the first resize.
            this.summaryLabel.setText(getDisplaySummary((int) ((this.getWidth() - 24 - 4 - 20) * SUMMARY_WIDTH_FULLFILE_RATIO)));
            this.eastArea.add(summaryLabel);
            this.eastArea.add(Box.createHorizontalStrut(4));
        } else {
            // has no summary
            actualFilePathRatio = ApplyingTestCaseItemPanel.FILE_PATH_WIDTH_FULLFILE_RATIO_WITHOUT_SUMMARY;
        }
        // Only components already inside the body at this point get the hover adapter and the
        // summary tooltip; the checkbox is added later and gets its own hover handling.
        SwingUtil.foreachChildComponent(this.bodyPanel, (jComponent) -> {
            jComponent.addMouseListener(this.hoverMouseAdapter);
            jComponent.setToolTipText(testCaseItem.getSummary());
        });

        this.checkBox = new JBCheckBox();
        this.checkBox.setBackground(this.parentPanel.getBackground());
        this.checkBox.setSelected(testCaseItem.isApplied());
        isCurrentSelected = testCaseItem.isApplied();
        // 去掉默认监听
        for (MouseListener mouseListener : this.checkBox.getMouseListeners()) {
            this.checkBox.removeMouseListener(mouseListener);
        }
        this.checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // 要去监听被选中后的变化，被禁用时no-op
                if (!checkBox.isEnabled()) {
                    return;
                }

                // The flag is flipped and shown before the parents are asked to update, so they
                // read the new state; the folder level is updated before the level above it.
                isCurrentSelected = !isCurrentSelected;
                checkBox.setSelected(isCurrentSelected);
                // update parent checkbox
                parentPanel.updateCheckBoxState();
                // update all checkbox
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
        this.eastArea.add(this.checkBox);

        // The initial width is 0 here as well: (0-48)*ratio is negative, so getDisplayMethodName
        // falls back to its 5-character minimum until a resize.
        this.methodNameLabel.setText(getDisplayMethodName((int) ((this.getWidth() - 24 - 4 - 20) * actualFilePathRatio)));

        // set dynamic display file path by component width
        this.bodyPanel.addComponentListener(new ComponentAdapter() {
            // Recomputes both texts from the body's new width minus the 48 px taken by the 24, 4
            // and 20 px deductions.
            public void componentResized(ComponentEvent e) {
                int totalWidth = e.getComponent().getWidth();
                int suitableFilePathWidth = (int) ((totalWidth - 24 - 4 - 20) * actualFilePathRatio);
                methodNameLabel.setText(getDisplayMethodName(suitableFilePathWidth));
                if (summaryLabel != null) {
                    summaryLabel.setText(getDisplaySummary((int) ((totalWidth - 24 - 4 - 20) * SUMMARY_WIDTH_FULLFILE_RATIO)));
                }
            }
        });
    }

    /**
     * Builds "name(T1, T2)" with a separator only between parameter types; an empty list gives
     * "name()".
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

    private void onMouseEntered() {
        this.bodyPanel.setOpaque(true);
        // Becomes opaque so the hover background from the parent component is actually painted.
        this.bodyPanel.setBackground(this.parentPanel.getParentPanel().getFileListPanel().getParentComponent().getBackground());
        this.checkBox.setOpaque(true);
        this.checkBox.setBackground(this.parentPanel.getParentPanel().getFileListPanel().getParentComponent().getBackground());
    }

    private void onMouseExited() {
        this.bodyPanel.setOpaque(false);
        this.bodyPanel.setBackground(this.parentPanel.getParentPanel().getFileListPanel().getBackground());
        this.checkBox.setOpaque(false);
        this.checkBox.setBackground(this.parentPanel.getParentPanel().getFileListPanel().getBackground());
    }

    /**
     * 从外部更新checkBox选择状态，内部处理的状态不更新，避免再次回调
     *
     * @param selectedState 要设置的状态
     */
    public void updateCheckBoxStateFromOutside(Boolean selectedState) {
        // Sets the flag and the box without notifying the parent panels, so an update coming from
        // them does not call back into them.
        this.isCurrentSelected = selectedState;
        checkBox.setSelected(selectedState);
    }

    /**
     * 设置checkBox的启用/禁用
     *
     * @param isEnabled enable 为启用
     */
    public void updateCheckBoxEnabled(Boolean isEnabled) {
        checkBox.setEnabled(isEnabled);
    }

    private void onMouseClickForDiffView() {
        // Finds the owning file item by the test file uuid and does nothing unless that file is
        // APPLIED.
        ApplyingFileItem fileItem = parentPanel.getParentPanel().getFileListPanel().getParentComponent().getFileItemByFileUuid(this.parentPanel.getParentPanel().getTestFileUuid());
        if (!ApplyingFileStateEnum.APPLIED.equals(fileItem.getState())) {
            return;
        }

        if (this.testCaseItem.isApplied()) {
            // 已应用 - 打开文件+diff
            parentPanel.getParentPanel().openFileDiffView();
        } else {
            // 未应用 - 展示空文件与生成文件的diff
            if (this.notAppliedDiffWindow != null) {
                // 复用已打开的diff窗口
                try {
                    // Reuses the open window; an Error thrown by show() drops the stale reference
                    // so a new window is built below.
                    this.notAppliedDiffWindow.show();
                    return;
                } catch (Error e) {
                    // 窗口已失效，重新创建
                    this.notAppliedDiffWindow = null;
                }
            }

            String agentTestFilePath = this.testCaseItem.getAgentTestFilePath();
            if (StringUtils.isBlank(agentTestFilePath)) {
                log.warn("getAgentTestFilePath is blank");
                return;
            }
            // Takes the extension after the last dot; a name with no dot yields the whole name,
            // since -1 + 1 = 0.
            FileType fileType = FileTypeRegistry.getInstance().getFileTypeByExtension(
                    fileItem.getTestFileName().substring(fileItem.getTestFileName().lastIndexOf(".") + 1)
            );
            // The left side has empty content, so the diff shows the whole generated file as
            // added.
            VirtualFile emptyVirtualFile = FileUtil.buildVirtualFile(
                    fileItem.getTestFileName(),
                    fileType,
                    "",
                    false);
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

            // Both sides are tagged with KEY_TEMP_FILE_SHOULD_NOT_QUOTE set to true before the
            // diff opens.
            emptyVirtualFile.putUserData(CosyCurrentFileSelectionListener.KEY_TEMP_FILE_SHOULD_NOT_QUOTE, true);
            agentVirtualFile.putUserData(CosyCurrentFileSelectionListener.KEY_TEMP_FILE_SHOULD_NOT_QUOTE, true);

            DiffContent beforeChangeContent = diffContentFactory.create(project, emptyVirtualFile);
            DiffContent afterChangeContent = diffContentFactory.create(project, agentVirtualFile);
            SimpleDiffRequest diffRequest = new SimpleDiffRequest(
                    "Applying Comparison",
                    beforeChangeContent,
                    afterChangeContent,
                    "Before Change",
                    "After Change"
            );
            DiffRequestChain diffRequestChain = new SimpleDiffRequestChain(diffRequest);
            DiffDialogHints diffDialogHints = DiffDialogHints.DEFAULT;

            this.notAppliedDiffWindow = new ApplyingDiffWindow(project, diffRequestChain, diffDialogHints);
            this.notAppliedDiffWindow.show();
            // Once the window's wrapper is disposed the field is reset, so the next click builds a
            // new window instead of reusing a closed one.
            Disposer.register(notAppliedDiffWindow.getWrapper(), this::resetNotAppliedDiffWindow);
        }
    }

    private String getDisplayMethodName(int width) {
        // Assumes about 6 px per character with a floor of 5, e.g. width 120 allows 20, so a
        // 25-character signature shows its first 20 characters plus "...".
        int maxCharLength = Math.max(width / 6, 5);
        String methodName = getMethodName();
        if (methodName.length() <= maxCharLength) {
            return methodName;
        }
        return methodName.substring(0, maxCharLength) + "...";
    }

    private String getDisplaySummary(int width) {
        int maxCharLength = guessSummaryDisplayCharLengthByWidth(width);
        if (testCaseItem.getSummary().length() <= maxCharLength) {
            return testCaseItem.getSummary();
        }
        return testCaseItem.getSummary().substring(0, maxCharLength) + "...";
    }

    /**
     * diff窗口销毁时重置引用
     */
    private void resetNotAppliedDiffWindow() {
        this.notAppliedDiffWindow = null;
    }

    /**
     * Counts 12 px for each Chinese character and 6 px for any other, and returns how many
     * characters it takes to reach the width, e.g. width 30 with "ab中cd" accumulates 6, 12, 24, 30
     * and returns 4. A non-positive width returns 1 for any non-empty summary.
     */
    private int guessSummaryDisplayCharLengthByWidth(int width) {
        String summary = testCaseItem.getSummary();
        int accumulatedWidth = 0;
        for (int i = 0; i < summary.length(); i++) {
            char c = summary.charAt(i);

            if (StringCheckUtil.isChineseChar(c)) {
                // Chinese
                accumulatedWidth += 12;
            } else {
                // English or any DSL
                accumulatedWidth += 6;
            }

            if (accumulatedWidth >= width) {
                return i + 1;
            }
        }

        // The whole summary fits within the width, including the empty case, which returns 0.
        return summary.length();
    }
}
