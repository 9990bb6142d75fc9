/*
 * Renders list rows for AI-development files in the accepted state. Default and hover rendering
 * both run the base behaviour first. They then add the line-change and change-type labels and
 * adjust the file name label, so these changes sit on top of what the base set.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;

import javax.swing.JPanel;

/**
 * AI 开发文件已采纳上下文
 */
public class AcceptedFileContextProvider extends BaseAIDevFileContextProvider {
    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.ACCEPTED;
    }

    @Override
    public void handleDefaultStatus(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel) {
        super.handleDefaultStatus(listPanel, fileItemPanel);
        // 构造添加/删除行数 和 变更类型
        constructChangeLinesAndTypeLabel(fileItemPanel);
        // 处理文件名
        processFileNameLabel(fileItemPanel);
    }

    @Override
    public void handleFileHovering(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel) {
        super.handleFileHovering(listPanel, fileItemPanel);
        // 构造添加/删除行数 和 变更类型
        constructChangeLinesAndTypeLabel(fileItemPanel);
        // 处理文件名
        processFileNameLabel(fileItemPanel);
    }
}
