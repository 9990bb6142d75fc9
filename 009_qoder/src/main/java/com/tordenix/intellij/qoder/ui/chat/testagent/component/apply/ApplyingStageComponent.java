/*
 * Displays the test agent's apply step as a chat stage component. It holds a list of
 * ApplyingFileItem parsed from each ChatStep result and lays the title, file list and footer
 * panels out around it. An update either replaces the whole list, when the result carries
 * overallApplyingList, or merges one file into the existing entry with the same testFileUuid. It
 * then refreshes only the affected panels. A status equal to MANUAL_CONFIRM sets
 * waitingMannualConfirm, which drives both the footer's action label and whether the checkboxes
 * are enabled.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.ui.BaseChatStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingFileItem;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatStagePanel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

public class ApplyingStageComponent extends BaseChatStageComponent {
    @Getter
    Project project;
    @Getter
    ChatStagePanel chatStagePanel;

    @Getter
    private List<ApplyingFileItem> fileList;
    /**
     * Maps each testFileUuid to the same object stored in fileList, so a merge through the map
     * also changes the list entry. ConcurrentHashMap rejects null keys, so every item in an
     * overall list needs a testFileUuid.
     */
    private Map<String, ApplyingFileItem> fileUuidMap;

    ApplyingTitlePanel titlePanel;
    ApplyingFileListPanel fileListPanel;
    ApplyingFooterPanel footerPanel;

    @Getter
    boolean waitingMannualConfirm;

    public ApplyingStageComponent(Project project,
            ChatStagePanel chatStagePanel,
            ChatStep chatStep) {
        this.project = project;
        this.chatStagePanel = chatStagePanel;
        this.fileList = new ArrayList<>();
        this.fileUuidMap = new ConcurrentHashMap<>();
        this.waitingMannualConfirm = false;

        this.chatStep = chatStep;
        // Must run before setup, because the child panels read fileList and waitingMannualConfirm
        // while they are being built.
        updateData(chatStep);
        setup();
    }

    private void setup() {
        setLayout(new BorderLayout());
        titlePanel = new ApplyingTitlePanel(this);
        fileListPanel = new ApplyingFileListPanel(this);
        // Created after fileListPanel, because the footer's constructor reads the selection
        // through it.
        footerPanel = new ApplyingFooterPanel(this);

        add(titlePanel, BorderLayout.NORTH);
        add(fileListPanel, BorderLayout.CENTER);
        add(footerPanel, BorderLayout.SOUTH);

        fileListPanel.updateCheckBoxEnabledRecursively(waitingMannualConfirm);
    }

    public ApplyingFileItem getFileItemByFileUuid(String uuid) {
        return fileUuidMap.get(uuid);
    }

    private UpdateScope updateData(ChatStep chatStep) {
        // the step result is untyped; round-trip it through JSON to read it
        Map result = JSON.parseObject(JSON.toJSONString(chatStep.getResult()), Map.class);
        UpdateScope scope = new UpdateScope();
        // Example: a result holding overallApplyingList with two items replaces fileList with
        // those two and rebuilds the map. Any other result is read as a single ApplyingFileItem.
        if (result.containsKey("overallApplyingList")) {
            List<ApplyingFileItem> fileList = JSON.parseArray(
                    JSON.toJSONString(result.get("overallApplyingList")),
                    ApplyingFileItem.class);
            scope.setScope(UpdateScopeEnum.overallUpdate);
            this.fileList = fileList;
            fileUuidMap.clear();
            fileList.forEach(file -> fileUuidMap.put(file.getTestFileUuid(), file));
        } else {
            ApplyingFileItem fileItem = JSON.parseObject(JSON.toJSONString(chatStep.getResult()),
                    ApplyingFileItem.class);
            // A single-file result whose uuid is not in the map is dropped. The scope still names
            // its uuid, so the later panel lookup just finds no match.
            mergeIntoFileList(fileItem);
            scope.setScope(UpdateScopeEnum.singleFileUpdate);
            scope.setTestFileUuid(fileItem.getTestFileUuid());
        }
        // Evaluated for both kinds of update, so the status of every step decides the waiting
        // state.
        waitingMannualConfirm = ChatStepStatusEnum.MANUAL_CONFIRM.getKey().equals(chatStep.getStatus());
        return scope;
    }

    /**
     * Copies the fields onto the existing item in place, which keeps the list and the map pointing
     * at one updated object.
     */
    private void mergeIntoFileList(ApplyingFileItem fileItem) {
        ApplyingFileItem targetFile = fileUuidMap.get(fileItem.getTestFileUuid());
        if (targetFile != null) {
            targetFile.setAgentTestFilePath(fileItem.getAgentTestFilePath());
            targetFile.setState(fileItem.getState());
            targetFile.setProjectTestFilePath(fileItem.getProjectTestFilePath());
            targetFile.setTestCases(fileItem.getTestCases());
            targetFile.setTotalCase(fileItem.getTotalCase());
            targetFile.setAppliedCase(fileItem.getAppliedCase());
        }
    }

    @Override
    public void updateItem(ChatStep stepItem) {
        UpdateScope updateScope = updateData(stepItem);
        // The title is refreshed only on an overall update. A single-file update touches just that
        // file's panel, the summary and the footer.
        if (UpdateScopeEnum.overallUpdate.equals(updateScope.getScope())) {
            titlePanel.updateTitleLabel();
            fileListPanel.updateAllFiles();
            footerPanel.update();
        } else if (UpdateScopeEnum.singleFileUpdate.equals(updateScope.getScope())) {
            fileListPanel.updateSingleFile(updateScope.getTestFileUuid());
            footerPanel.update();
        }
        // Runs last, so checkbox enablement follows the status from this step even after the
        // footer has updated.
        fileListPanel.updateCheckBoxEnabledRecursively(waitingMannualConfirm);
    }

    public Set<String> getCurrentSelectedTestCase() {
        return fileListPanel.getCurrentSelectedTestCase();
    }

    @Override
    public void stop() {
        // Hides the whole footer, including any confirm label, before stopping each file panel.
        footerPanel.setVisible(false);
        fileListPanel.stop();
    }

    @Override
    public void updateUiLanguage() {
        // Guarded for null, unlike the other methods, so it tolerates calls made before setup has
        // built the panels.
        if (footerPanel != null) {
            footerPanel.updateUiLanguage();
        }
        if (fileListPanel != null) {
            fileListPanel.updateUiLanguage();
        }
    }

    @Override
    public boolean shouldRemoveAfterEndStep() {
        // Keeps this component displayed after the end step instead of removing it.
        return false;
    }
}
