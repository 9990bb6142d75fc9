/*
 * Builds one file row in the test agent's apply list. The row has a title bar with the file's
 * icon, a name cut to fit the width, and either a state label or a three-state checkbox. Under it
 * sits a vertical box of test case folder panels, grouped by run result. The panel keeps only the
 * file's uuid and fetches the ApplyingFileItem again from the list panel's parent every time it
 * builds, updates, stops or opens a diff. Checkbox clicks flow down to the folders through
 * updateCheckBoxStateRecursively, folder changes flow up through updateCheckBoxState, and both
 * paths end by refreshing the parent's footer when one exists.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.listener.CosyCurrentFileSelectionListener;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingFileStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingTestCaseRunningStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingFileItem;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingTestCaseItem;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffDialogHints;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.ThreeStateCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ApplyingFileItemPanel extends JPanel {
    private static final Logger log = Logger.getInstance(ApplyingFileItemPanel.class);
    // ===== constant =====
    public static final int MIN_TOTAL_HEIGHT = 28;
    /**
     * Height of the title bar inside the 28 px row; the 4 px left over become two 2 px spacers
     * above and below it.
     */
    public static final int MIN_TITLE_PANEL_HEIGHT = 24;
    public static final int SIDE_MARGIN = 4;
    /**
     * Share of the width left over for the name that it may actually use; for example 192 px of
     * room gives 153 px after the cast.
     */
    public static final float FILE_PATH_WIDTH_FULLFILE_RATIO = 0.8f;
    /**
     * Smallest character budget for the name, so a zero or negative width still shows five
     * characters before the ellipsis.
     */
    public static final int MIN_FILE_PATH_LENGTH = 5;
    /**
     * Assumed pixel width of one character when getDisplayFileName turns a pixel width into a
     * character budget.
     */
    public static final int WIDTH_PRE_ENGLISH_CHAR = 6;
    public static final int WIDTH_PRE_CHINESE_CHAR = 12;

    // ===== state =====
    @Getter
    private ApplyingFileListPanel fileListPanel;
    @Getter
    String testFileUuid;

    // ===== ui =====
    RoundRectPanel fileNamePanel;
    JLabel fileNameLabel;
    JLabel fileStateLabel;
    ThreeStateCheckBox checkBox;
    Box testCasesArea;
    /**
     * Set once a diff window has been opened; while it is non-null, openFileDiffView returns at
     * once.
     */
    private ApplyingDiffWindow fileDiffWindow;

    // ===== listener =====
    private MouseAdapter hoverMouseAdapter;

    ApplyingFileItemPanel(ApplyingFileListPanel fileListPanel, String testFileUuid) {
        this.fileListPanel = fileListPanel;
        this.testFileUuid = testFileUuid;
        // The hover handler is created before setup runs, because setup attaches it to the title
        // bar's children.
        hoverMouseAdapter = new MouseAdapter() {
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
        // The item is read once here and then passed to updateFileNamePanel and updateTestCaseArea
        // at the end of setup.
        ApplyingFileItem fileItem = fileListPanel.getParentComponent().getFileItemByFileUuid(testFileUuid);

        setLayout(new BorderLayout());
        setOpaque(false);
        setBackground(fileListPanel.getBackground());

        JPanel titleOuterPanel = new JPanel(new BorderLayout());
        titleOuterPanel.setOpaque(false);
        titleOuterPanel.setPreferredSize(new Dimension(-1, MIN_TOTAL_HEIGHT));

        JPanel emptyTopPanel = new JPanel();
        // (28 - 24) / 2 = 2 px of space, so the title bar sits centered in the fixed 28 px row.
        emptyTopPanel.setPreferredSize(new Dimension(-1, (MIN_TOTAL_HEIGHT - MIN_TITLE_PANEL_HEIGHT) / 2));
        emptyTopPanel.setOpaque(false);
        JPanel emptyBottomPanel = new JPanel();
        emptyBottomPanel.setPreferredSize(new Dimension(-1, (MIN_TOTAL_HEIGHT - MIN_TITLE_PANEL_HEIGHT) / 2));
        emptyBottomPanel.setOpaque(false);

        fileNamePanel = new RoundRectPanel(new BorderLayout());
        fileNamePanel.setBackground(fileListPanel.getBackground());
        fileNamePanel.setPreferredSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        fileNamePanel.setMaximumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        fileNamePanel.setMinimumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        fileNamePanel.setOpaque(false);
        fileNamePanel.setBorder(new JBEmptyBorder(0, SIDE_MARGIN, 0, SIDE_MARGIN));

        titleOuterPanel.add(emptyTopPanel, BorderLayout.NORTH);
        titleOuterPanel.add(fileNamePanel, BorderLayout.CENTER);
        titleOuterPanel.add(emptyBottomPanel, BorderLayout.SOUTH);

        fileNameLabel = new JLabel();
        fileStateLabel = new JLabel();
        fileStateLabel.setFont(fileStateLabel.getFont().deriveFont(12f));
        fileStateLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        fileNamePanel.add(fileNameLabel, BorderLayout.WEST);

        checkBox = new ThreeStateCheckBox();
        checkBox.setBackground(fileListPanel.getBackground());
        // remove default listener
        for (MouseListener mouseListener : checkBox.getMouseListeners()) {
            // Clicking no longer goes through the checkbox's own press handling; the state changes
            // only in the mouseClicked handler below, which also passes the change down to the
            // test case folders.
            checkBox.removeMouseListener(mouseListener);
        }
        checkBox.addMouseListener(new MouseAdapter() {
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
                // stop and updateCheckBoxEnabledRecursively disable the checkbox, so clicks on a
                // stopped or locked row are ignored.
                if (!checkBox.isEnabled()) {
                    return;
                }
                ThreeStateCheckBox.State currentState = checkBox.getState();
                // SELECTED becomes all deselected, while NOT_SELECTED or DONT_CARE becomes all
                // selected, so a partly checked file is filled in on the first click.
                updateCheckBoxStateRecursively(!ThreeStateCheckBox.State.SELECTED.equals(currentState));
            }
        });

        add(titleOuterPanel, BorderLayout.NORTH);
        // The name is cut again on every resize, using the width of whatever component currently
        // sits in the EAST slot (state label or checkbox).
        fileNamePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int totalWidth = e.getComponent().getWidth();
                // Example: a 300 px bar with an 80 px EAST component gives (300 - 20 - 8 - 80) *
                // 0.8 = 153 px, which getDisplayFileName turns into 25 characters.
                int suitableWidth = (int) ((totalWidth - SIDE_MARGIN * 5 - SIDE_MARGIN * 2
                        - ((BorderLayout) fileNamePanel.getLayout()).getLayoutComponent(BorderLayout.EAST).getWidth())
                        * FILE_PATH_WIDTH_FULLFILE_RATIO);
                fileNameLabel.setText(getDisplayFileName(suitableWidth));
            }
        });
        testCasesArea = Box.createVerticalBox();
        testCasesArea.setOpaque(false);
        add(testCasesArea, BorderLayout.CENTER);

        updateFileNamePanel(fileItem);
        // This runs after updateFileNamePanel so that the EAST component is already a child and
        // gets the hover listener too.
        SwingUtil.foreachChildComponent(fileNamePanel, jComponent -> jComponent.addMouseListener(hoverMouseAdapter));
        updateTestCaseArea(fileItem);
    }

    /**
     * Picks the EAST component and the state label text from the item's state, then sets the file
     * icon and cuts the name to the current width.
     */
    private void updateFileNamePanel(ApplyingFileItem fileItem) {
        if (ApplyingFileStateEnum.PENDING.equals(fileItem.getState())) {
            fileStateLabel.setVisible(true);
            checkBox.setVisible(false);
            // BorderLayout keeps one component per constraint, so adding to EAST puts the label in
            // place of the checkbox that may sit there.
            fileNamePanel.add(fileStateLabel, BorderLayout.EAST);
            fileStateLabel.setIcon(QoderIcons.PendingGreyIcon);
            fileStateLabel.setText(CosyBundle.message("test.agent.apply.file.state.pending"));
        } else if (ApplyingFileStateEnum.APPLYING.equals(fileItem.getState())) {
            fileStateLabel.setVisible(true);
            checkBox.setVisible(false);
            fileNamePanel.add(fileStateLabel, BorderLayout.EAST);
            fileStateLabel.setIcon(QoderIcons.StatusBarLoadingIcon);
            fileStateLabel.setText(CosyBundle.message("test.agent.apply.file.state.merging"));
        } else if (ApplyingFileStateEnum.APPLIED.equals(fileItem.getState())) {
            fileStateLabel.setVisible(false);
            checkBox.setVisible(true);
            fileNamePanel.add(checkBox, BorderLayout.EAST);
        } else if (ApplyingFileStateEnum.ERROR.equals(fileItem.getState())) {
            fileStateLabel.setVisible(true);
            checkBox.setVisible(false);
            fileNamePanel.add(fileStateLabel, BorderLayout.EAST);
            fileStateLabel.setIcon(QoderIcons.ErrorRedIcon);
            fileStateLabel.setText(CosyBundle.message("test.agent.apply.file.state.error"));
        } else if (ApplyingFileStateEnum.CANCELED.equals(fileItem.getState())) {
            fileStateLabel.setVisible(true);
            checkBox.setVisible(false);
            fileNamePanel.add(fileStateLabel, BorderLayout.EAST);
            fileStateLabel.setIcon(QoderIcons.ErrorRedIcon);
            fileStateLabel.setText(CosyBundle.message("test.agent.apply.file.state.canceled"));
        } else if (ApplyingFileStateEnum.PROGRESS.equals(fileItem.getState())) {
            // The PROGRESS state only rewrites the label text with the counts; for example 3 of 7
            // applied shows the merging message followed by 3/7.
            fileStateLabel.setText(String.format("%s %d/%d", CosyBundle.message("test.agent.apply.file.state.merging")
                    , fileItem.getAppliedCase(), fileItem.getTotalCase()));
        }
        fileNameLabel.setIcon(getIconByFileType(fileItem));
        // Same width formula as the resize listener, so the name fits right after a state change
        // without waiting for a resize.
        fileNameLabel.setText(getDisplayFileName(
                (int) ((fileNamePanel.getWidth() - SIDE_MARGIN * 5 - SIDE_MARGIN * 2
                        - ((BorderLayout) fileNamePanel.getLayout()).getLayoutComponent(BorderLayout.EAST).getWidth())
                        * FILE_PATH_WIDTH_FULLFILE_RATIO)));
    }

    private void updateTestCaseArea(ApplyingFileItem fileItem) {
        // The area is rebuilt from scratch, so earlier folder panels and their selections are
        // dropped on each update.
        testCasesArea.removeAll();
        if (CollectionUtils.isNotEmpty(fileItem.getTestCases())) {
            // Test cases are split by running state and added in the order PASS, FAILED,
            // COMPILE_ERROR; other states get no folder, and an empty group adds no panel.
            List<ApplyingTestCaseItem> runSuccessTestCases = fileItem.getTestCases().stream()
                    .filter(item -> ApplyingTestCaseRunningStateEnum.PASS.equals(item.getRunningState()))
                    .collect(Collectors.toList());
            List<ApplyingTestCaseItem> runFailedTestCases = fileItem.getTestCases().stream()
                    .filter(item -> ApplyingTestCaseRunningStateEnum.FAILED.equals(item.getRunningState()))
                    .collect(Collectors.toList());
            List<ApplyingTestCaseItem> compileErrorTestCases = fileItem.getTestCases().stream()
                    .filter(item -> ApplyingTestCaseRunningStateEnum.COMPILE_ERROR.equals(item.getRunningState()))
                    .collect(Collectors.toList());

            if (!runSuccessTestCases.isEmpty()) {
                ApplyingTestCaseFolderPanel appliedTestCaseFolderPanel =
                        new ApplyingTestCaseFolderPanel(this, runSuccessTestCases, ApplyingTestCaseRunningStateEnum.PASS);
                testCasesArea.add(appliedTestCaseFolderPanel);
            }
            if (!runFailedTestCases.isEmpty()) {
                ApplyingTestCaseFolderPanel notAppliedTestCaseFolderPanel =
                        new ApplyingTestCaseFolderPanel(this, runFailedTestCases, ApplyingTestCaseRunningStateEnum.FAILED);
                testCasesArea.add(notAppliedTestCaseFolderPanel);
            }
            if (!compileErrorTestCases.isEmpty()) {
                ApplyingTestCaseFolderPanel notAppliedTestCaseFolderPanel =
                        new ApplyingTestCaseFolderPanel(this, compileErrorTestCases, ApplyingTestCaseRunningStateEnum.COMPILE_ERROR);
                testCasesArea.add(notAppliedTestCaseFolderPanel);
            }
            // The file checkbox is worked out from the new folders only when some test cases
            // exist; with a null or empty list the area stays empty.
            updateCheckBoxState();
        }
    }

    /**
     * 获取当前file panel下被选中的testCase
     */
    public Set<String> getCurrentSelectedTestCase() {
        // A set is used, so an id returned by more than one folder is counted once.
        Set<String> resultSet = new HashSet<>();
        for (Component component : testCasesArea.getComponents()) {
            if (component instanceof ApplyingTestCaseFolderPanel) {
                resultSet.addAll(((ApplyingTestCaseFolderPanel) component).getCurrentSelectedTestCase());
            }
        }
        return resultSet;
    }

    /**
     * Enables or disables the file checkbox together with every folder below it, so the whole row
     * is locked or unlocked as one.
     */
    public void updateCheckBoxEnabledRecursively(Boolean isEnabled) {
        checkBox.setEnabled(isEnabled);
        for (Component component : testCasesArea.getComponents()) {
            if (component instanceof ApplyingTestCaseFolderPanel) {
                ((ApplyingTestCaseFolderPanel) component).updateCheckBoxEnabledRecursively(isEnabled);
            }
        }
    }

    private Icon getIconByFileType(ApplyingFileItem fileItem) {
        // Only a name ending in .java gets the Java icon; every other name gets the generic file
        // icon.
        if (fileItem.getTestFileName().endsWith(".java")) {
            return AllIcons.FileTypes.Java;
        } else {
            return AllIcons.FileTypes.Any_type;
        }
    }

    public void update() {
        ApplyingFileItem fileItem = fileListPanel.getParentComponent().getFileItemByFileUuid(testFileUuid);
        // The test case area is rebuilt before the title bar, which recomputes the checkbox and
        // footer before the state label and name are refreshed.
        updateTestCaseArea(fileItem);
        updateFileNamePanel(fileItem);
    }

    /**
     * On hover, the title bar and checkbox paint the parent component's background; on exit they
     * go back to transparent with the list panel's background.
     */
    private void onMouseEntered() {
        fileNamePanel.setOpaque(true);
        fileNamePanel.setBackground(fileListPanel.getParentComponent().getBackground());
        checkBox.setOpaque(true);
        checkBox.setBackground(fileListPanel.getParentComponent().getBackground());
    }

    private void onMouseExited() {
        fileNamePanel.setOpaque(false);
        fileNamePanel.setBackground(fileListPanel.getBackground());
        checkBox.setOpaque(false);
        checkBox.setBackground(fileListPanel.getBackground());
    }

    public void openFileDiffView() {
        // Only one diff window is opened per row while the field stays set.
        if (fileDiffWindow != null) {
            return;
        }
        ApplyingFileItem fileItem = fileListPanel.getParentComponent().getFileItemByFileUuid(testFileUuid);
        // Only an APPLIED file gets a diff view; every other state returns without doing anything.
        if (ApplyingFileStateEnum.APPLIED.equals(fileItem.getState())) {
            String agentTestFilePath = fileItem.getAgentTestFilePath();
            if (StringUtils.isBlank(agentTestFilePath)) {
                log.warn("Cannot view Diff due to agentTestFilePath is blank");
                return;
            }

            VirtualFile projectVirtualFile;
            // If the project test file does not exist yet, an empty in-memory file of the matching
            // type becomes the left side, so the diff shows the whole agent file as added.
            if (!FileUtil.exists(fileItem.getProjectTestFilePath())) {
                // The extension is the text after the last dot; a name with no dot has lastIndexOf
                // -1, so the whole name is used as the extension.
                FileType fileType = FileTypeRegistry.getInstance()
                        .getFileTypeByExtension(fileItem.getTestFileName()
                                .substring(fileItem.getTestFileName().lastIndexOf(".") + 1));
                projectVirtualFile = com.tordenix.intellij.qoder.util.FileUtil.buildVirtualFile(
                        fileItem.getTestFileName(), fileType, "", false);
            } else {
                projectVirtualFile = LocalFileSystem.getInstance().findFileByPath(fileItem.getProjectTestFilePath());
            }
            VirtualFile agentVirtualFile = LocalFileSystem.getInstance().findFileByPath(agentTestFilePath);
            DiffContentFactory diffContentFactory = DiffContentFactory.getInstance();
            Project project = fileListPanel.getParentComponent().getProject();
            if (projectVirtualFile == null) {
                log.warn("Cannot view Diff due to projectVirtualFile is blank: " + fileItem.getProjectTestFilePath());
                return;
            }
            // Both files are tagged with this user data key, which
            // CosyCurrentFileSelectionListener uses for temporary files.
            projectVirtualFile.putUserData(CosyCurrentFileSelectionListener.KEY_TEMP_FILE_SHOULD_NOT_QUOTE, true);
            DiffContent beforeChangeContent = diffContentFactory.create(project, projectVirtualFile);
            if (agentVirtualFile == null) {
                log.warn("Cannot view Diff due to agentVirtualFile is null: " + agentTestFilePath);
                return;
            }
            agentVirtualFile.putUserData(CosyCurrentFileSelectionListener.KEY_TEMP_FILE_SHOULD_NOT_QUOTE, true);
            DiffContent afterChangeContent = diffContentFactory.create(project, agentVirtualFile);
            // The left side is the project file and the right side is the agent's generated file,
            // in one request chain.
            SimpleDiffRequest diffRequest = new SimpleDiffRequest("Applying Comparison",
                    beforeChangeContent, afterChangeContent, "Before Change", "After Change");
            DiffRequestChain diffRequestChain = new SimpleDiffRequestChain(diffRequest);
            DiffDialogHints diffDialogHints = DiffDialogHints.DEFAULT;
            fileDiffWindow = new ApplyingDiffWindow(project, diffRequestChain, diffDialogHints);
        }
    }

    /**
     * 现checkBox为三态，根据下属数据来动态更新状态
     */
    public void updateCheckBoxState() {
        // Counts the folders in each state and derives the file checkbox state from those counts.
        int selectedCount = 0;
        int unselectedCount = 0;
        int dontCareCount = 0;
        for (Component component : testCasesArea.getComponents()) {
            if (component instanceof ApplyingTestCaseFolderPanel) {
                ThreeStateCheckBox.State state = ((ApplyingTestCaseFolderPanel) component).getCurrentCheckBoxState();
                if (state == ThreeStateCheckBox.State.SELECTED) {
                    selectedCount++;
                } else if (state == ThreeStateCheckBox.State.NOT_SELECTED) {
                    unselectedCount++;
                } else if (state == ThreeStateCheckBox.State.DONT_CARE) {
                    dontCareCount++;
                }
            }
        }
        // Example: two SELECTED folders give SELECTED; SELECTED and NOT_SELECTED together give
        // DONT_CARE; no folders at all also give DONT_CARE.
        if (selectedCount > 0 && unselectedCount == 0 && dontCareCount == 0) {
            checkBox.setState(ThreeStateCheckBox.State.SELECTED);
        } else if (selectedCount == 0 && unselectedCount > 0 && dontCareCount == 0) {
            checkBox.setState(ThreeStateCheckBox.State.NOT_SELECTED);
        } else {
            checkBox.setState(ThreeStateCheckBox.State.DONT_CARE);
        }
        // The footer is refreshed only if the parent has created one, so this can run while the
        // footer is still null.
        if (fileListPanel.getParentComponent().footerPanel != null) {
            fileListPanel.getParentComponent().footerPanel.update();
        }
    }

    private void updateCheckBoxStateRecursively(Boolean isSelected) {
        // The file checkbox is set directly, without counting the folders, because the same value
        // is then pushed down to every folder.
        checkBox.setState(isSelected ? ThreeStateCheckBox.State.SELECTED : ThreeStateCheckBox.State.NOT_SELECTED);
        for (Component component : testCasesArea.getComponents()) {
            if (component instanceof ApplyingTestCaseFolderPanel) {
                ((ApplyingTestCaseFolderPanel) component).updateCheckBoxStateRecursively(isSelected);
            }
        }
        if (fileListPanel.getParentComponent().footerPanel != null) {
            fileListPanel.getParentComponent().footerPanel.update();
        }
    }

    /**
     * Turns a pixel width into a character budget of width / 6, at least 5. Example: 153 px gives
     * 25, so a 30-character name becomes its first 25 characters plus "...".
     */
    private String getDisplayFileName(int width) {
        ApplyingFileItem fileItem = fileListPanel.getParentComponent().getFileItemByFileUuid(testFileUuid);
        String fileName = fileItem.getTestFileName();
        int maxCharLength = Math.max(width / WIDTH_PRE_ENGLISH_CHAR, MIN_FILE_PATH_LENGTH);
        if (fileName.length() <= maxCharLength) {
            return fileName;
        }
        return fileName.substring(0, maxCharLength) + "...";
    }

    public void stop() {
        ApplyingFileItem fileItem = fileListPanel.getParentComponent().getFileItemByFileUuid(testFileUuid);
        // A null or unfinished state becomes CANCELED, while finished states are kept, so an
        // applied file still shows its checkbox after stopping.
        if (fileItem.getState() == null || !fileItem.getState().isFinished()) {
            fileItem.setState(ApplyingFileStateEnum.CANCELED);
        }
        updateFileNamePanel(fileItem);
        // The checkbox stays visible for a finished file but can no longer be clicked, and each
        // folder is told to stop as well.
        checkBox.setEnabled(false);
        for (Component component : testCasesArea.getComponents()) {
            if (component instanceof ApplyingTestCaseFolderPanel) {
                ((ApplyingTestCaseFolderPanel) component).stop();
            }
        }
    }

    /**
     * Only the folder panels are told about the language change; the title bar text is set again
     * on the next update.
     */
    public void updateUiLanguage() {
        for (Component component : testCasesArea.getComponents()) {
            if (component instanceof ApplyingTestCaseFolderPanel) {
                ((ApplyingTestCaseFolderPanel) component).updateUiLanguage();
            }
        }
    }

    /**
     * Clears the reference that openFileDiffView uses as its guard, so a later call can open a new
     * diff window.
     */
    private void resetFileDiffWindow() {
        this.fileDiffWindow = null;
    }
}
