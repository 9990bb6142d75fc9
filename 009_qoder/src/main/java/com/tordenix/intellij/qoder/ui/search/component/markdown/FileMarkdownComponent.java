/*
 * Turns markdown blocks that name files into rows of a file panel on a chat card. Each block with
 * non-null content gives a file item whose path is the block content, whose status starts as
 * GENERATING and whose id is the block's working item id. Items can be added later through
 * addFileItem as more blocks stream in, which updates both the stored block list and the panel.
 * Text updates and color refreshes leave the panel unchanged.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.cosy.ui.search.component.markdown.MarkdownBlock;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

/**
 * Lombok generates getters for the fields, so callers can read the project, the block list and the
 * panel.
 */
@Getter
public class FileMarkdownComponent implements MarkdownComponent, RefreshColorComponent {
    private static final int BLOCK_MAX_HEIGHT = 400;

    private Project project;
    private List<MarkdownBlock> fileItems;
    private AIDevFilePanel aiDevFilePanel;

    public FileMarkdownComponent(Project project, List<MarkdownBlock> fileItems, String sessionId) {
        this.project = project;
        // Keeps the caller's list itself, not a copy, and addFileItem appends to it, so that list
        // must allow adding.
        this.fileItems = fileItems;
        this.aiDevFilePanel = new AIDevFilePanel(project, AIDevFileUsageEnum.CHAT_CARD, this.getFileItemsFromBlock(fileItems, sessionId));
    }

    public FileMarkdownComponent(Project project, MarkdownBlock fileItem, String sessionId) {
        this.project = project;
        // A fresh mutable list holds the single block, so later addFileItem calls can append.
        this.fileItems = new ArrayList<>();
        this.fileItems.add(fileItem);
        this.aiDevFilePanel = new AIDevFilePanel(project, AIDevFileUsageEnum.CHAT_CARD, this.getFileItemsFromBlock(fileItems, sessionId));
    }

    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeBackgroundColor) {

    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        // 不做处理
    }

    @Override
    public Component getComponent() {
        return this.aiDevFilePanel;
    }


    /**
     * Keeps the block order and skips blocks with null content, so an all-null list gives an empty
     * panel.
     */
    private List<AIDevFilePanel.FileItem> getFileItemsFromBlock(List<MarkdownBlock> blocks, String sessionId) {
        List<AIDevFilePanel.FileItem> fileItemList = new ArrayList<>();
        for (MarkdownBlock block : blocks) {
            if (block.getContent() == null) {
                continue;
            }
            fileItemList.add(constructFileItem(sessionId, block));
        }
        return fileItemList;
    }

    private @NotNull AIDevFilePanel.FileItem constructFileItem(String sessionId, MarkdownBlock block) {
        String filePath = block.getContent();
        String fileName = FileUtil.getFileName(filePath);
        AIDevFilePanel.FileItem fileItem = new AIDevFilePanel.FileItem();
        fileItem.setName(fileName);
        fileItem.setStatus(AIDevFileStatusEnum.GENERATING);
        fileItem.setPath(filePath);
        // The path also serves as the file id, so two blocks with the same path give items with
        // the same id.
        fileItem.setFileId(filePath);
        fileItem.setId(block.getWorkingItemId());
        fileItem.setIcon(IconUtil.getFileTypeIcon(this.project, filePath));
        fileItem.setSessionId(sessionId);
        return fileItem;
    }

    /**
     * A block with null content is ignored, as in the constructors, so the stored list and the
     * panel stay in step.
     */
    public void addFileItem(String sessionId, MarkdownBlock block) {
        if (null != block.getContent()) {
            this.fileItems.add(block);
            aiDevFilePanel.addFileItem(constructFileItem(sessionId, block));
        }
    }
}
