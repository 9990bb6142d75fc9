/*
 * Builds the file section of the applying stage: a summary line that counts files and test cases,
 * above a vertical box with one ApplyingFileItemPanel for each entry in the parent's file list.
 * The item panels are created once, in setup, from whatever list the parent holds at construction
 * time. Every later call walks those existing children to refresh, enable, stop or relocalize
 * them. Each refresh then recomputes the summary from the parent's current list. The selection is
 * the union of each item panel's selected test case ids.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingFileItem;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

public class ApplyingFileListPanel extends JPanel {
    @Getter
    private ApplyingStageComponent parentComponent;
    private JLabel summaryCountLabel;
    private Box fileListArea;

    /**
     * The parent's file list must already be filled before this constructor runs, because setup
     * reads it both to count items and to create one panel per file.
     */
    public ApplyingFileListPanel(ApplyingStageComponent parentComponent) {
        this.parentComponent = parentComponent;
        setup();
    }

    private void setup() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(true);
        setBackground(ColorUtil.getEditorBackgroundColor());
        setBorder(new JBEmptyBorder(8, 12, 0, 12));

        // summary area
        JPanel summaryPanel = new JPanel();
        summaryPanel.setOpaque(false);
        summaryPanel.setLayout(new BorderLayout());
        summaryPanel.setPreferredSize(new Dimension(-1, 32));
        // Draws a 2-pixel bottom line in the tool window background colour, which separates the
        // summary row from the file rows.
        summaryPanel.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 0, 0, 2, 0));

        summaryCountLabel = new JLabel();
        summaryCountLabel.setFont(summaryCountLabel.getFont().deriveFont(13f));
        // This call must follow the label's creation, because updateSummaryLabel writes into
        // summaryCountLabel.
        updateSummaryLabel();
        summaryPanel.add(summaryCountLabel, BorderLayout.WEST);

        add(summaryPanel);

        // file list area
        fileListArea = Box.createVerticalBox();
        // Each panel is keyed only by its file's testFileUuid. The later update methods find
        // panels by that id, not by list position.
        for (ApplyingFileItem file : parentComponent.getFileList()) {
            ApplyingFileItemPanel fileItemPanel = new ApplyingFileItemPanel(this, file.getTestFileUuid());
            fileListArea.add(fileItemPanel);
        }
        add(fileListArea);
    }

    /**
     * Rebuilds the summary text from the parent's list each time it is called. Example: three
     * files with 2, null and 1 cases give fileCount 3, so the plural "files" format is used, and
     * caseCount 3, so the plural "cases" format is used. A fileCount of 0 or 1 takes the singular
     * file key. A caseCount of 0 appends nothing. A caseCount of exactly 1 appends the singular
     * case message without any format argument.
     */
    private void updateSummaryLabel() {
        int fileCount = parentComponent.getFileList().size();
        int caseCount = 0;
        for (ApplyingFileItem file : parentComponent.getFileList()) {
            if (file.getTestCases() != null) {
                caseCount += file.getTestCases().size();
            }
        }
        StringBuilder stringBuffer = new StringBuilder();
        if (fileCount <= 1) {
            stringBuffer.append(String.format(CosyBundle.message("test.agent.apply.fileList.summary.file"), fileCount));
        } else {
            stringBuffer.append(String.format(CosyBundle.message("test.agent.apply.fileList.summary.files"), fileCount));
        }
        if (caseCount == 1) {
            stringBuffer.append(CosyBundle.message("test.agent.apply.fileList.summary.case"));
        } else if (caseCount > 1) {
            stringBuffer.append(String.format(CosyBundle.message("test.agent.apply.fileList.summary.cases"), caseCount));
        }
        summaryCountLabel.setText(stringBuffer.toString());
    }

    /**
     * Refreshes every item panel and then the summary. It does not add or remove panels.
     */
    public void updateAllFiles() {
        for (Component component : fileListArea.getComponents()) {
            if (component instanceof ApplyingFileItemPanel) {
                ApplyingFileItemPanel fileComponent = (ApplyingFileItemPanel) component;
                fileComponent.update();
            }
        }
        updateSummaryLabel();
    }

    /**
     * Refreshes only the first panel whose id equals fileUuid. If no panel matches, only the
     * summary changes.
     */
    public void updateSingleFile(String fileUuid) {
        for (Component component : fileListArea.getComponents()) {
            if (component instanceof ApplyingFileItemPanel) {
                ApplyingFileItemPanel fileComponent = (ApplyingFileItemPanel) component;
                if (fileComponent.getTestFileUuid().equals(fileUuid)) {
                    fileComponent.update();
                    break;
                }
            }
        }
        updateSummaryLabel();
    }

    /**
     * Ids selected in several files collapse into one entry, because the results go into a
     * HashSet.
     */
    public Set<String> getCurrentSelectedTestCase() {
        Set<String> resultSet = new HashSet<>();
        for (Component component : fileListArea.getComponents()) {
            if (component instanceof ApplyingFileItemPanel) {
                ApplyingFileItemPanel fileComponent = (ApplyingFileItemPanel) component;
                Set<String> currentSet = fileComponent.getCurrentSelectedTestCase();
                resultSet.addAll(currentSet);
            }
        }
        return resultSet;
    }

    /**
     * Passes the flag on to each item panel. The summary label is left alone.
     */
    public void updateCheckBoxEnabledRecursively(Boolean isEnabled) {
        for (Component component : fileListArea.getComponents()) {
            if (component instanceof ApplyingFileItemPanel) {
                ApplyingFileItemPanel itemPanel = (ApplyingFileItemPanel) component;
                itemPanel.updateCheckBoxEnabledRecursively(isEnabled);
            }
        }
    }

    public void stop() {
        for (Component component : fileListArea.getComponents()) {
            if (component instanceof ApplyingFileItemPanel) {
                ApplyingFileItemPanel itemPanel = (ApplyingFileItemPanel) component;
                itemPanel.stop();
            }
        }
    }

    /**
     * Relocalizes the summary first, then asks each item panel to relocalize its own text.
     */
    public void updateUiLanguage() {
        updateSummaryLabel();
        for (Component component : fileListArea.getComponents()) {
            if (component instanceof ApplyingFileItemPanel) {
                ApplyingFileItemPanel itemPanel = (ApplyingFileItemPanel) component;
                itemPanel.updateUiLanguage();
            }
        }
    }
}
