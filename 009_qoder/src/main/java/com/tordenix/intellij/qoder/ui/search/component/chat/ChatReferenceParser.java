/*
 * Turns finished chat steps into reference list models and stores them in the chat stage context
 * under a key naming their kind. Steps whose status is not DONE are ignored. A
 * codebase-determination step yields code chunks, a relevant-info retrieval step yields document
 * sections or a fallback message, and any other step adds nothing. Document items go through the
 * public transferDocItemToReferenceItem, which groups them by file and numbers the sections within
 * each file via getChatReferenceItem.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStageParseKey;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceChunk;
import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceDocItem;
import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceItem;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ChatReferenceParser implements ChatStageParser {

    private static final Logger log = Logger.getInstance(ChatReferenceParser.class);

    @Override
    public void parse(ChatStageContext ctx, ChatStep stepItem) {
        // Only completed steps carry a usable result; earlier status updates for the same step are
        // skipped.
        if (!ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            return;
        }

        if (ChatStepEnum.DETERMINING_CODEBASE.getKey().equals(stepItem.getStep())) {
            Object result = stepItem.getResult();
            // The untyped result is serialized and parsed again with fastjson to turn it into a
            // ChatReferenceChunk.
            ChatReferenceChunk chunk = JSON.parseObject(JSON.toJSONString(result), ChatReferenceChunk.class);
            DefaultListModel<ChatReferenceItem> listModel = new DefaultListModel<>();
            // A missing result or chunk list logs the whole step and adds no context; an empty
            // chunk list still adds an empty model.
            if (chunk == null || chunk.getChunks() == null) {
                log.warn("ChatReferenceChunk is null. stepItem=" + JSON.toJSONString(stepItem));
                return;
            }
            for (ChatReferenceItem item : chunk.getChunks()) {
                // Tagging each item as CODE_CHUNK makes the reference panel open it as a file at
                // its line range and show its parent directory.
                item.setType(ChatStageParseKey.CODE_CHUNK.getKey());
                listModel.addElement(item);
            }

            ctx.addContext(ChatStageParseKey.CODE_CHUNK.getKey(), listModel);

        } else if (ChatStepEnum.RETRIEVE_RELEVANT_INFO.getKey().equals(stepItem.getStep())) {
            Object result = stepItem.getResult();
            List<ChatReferenceDocItem> docs = new ArrayList<>();
            if (result != null) {
                docs = JSONArray.parseArray(JSON.toJSONString(result), ChatReferenceDocItem.class);
            }
            // With no documents, the step's message is stored under MESSAGE instead of a list,
            // provided it is not blank.
            if (CollectionUtils.isEmpty(docs)) {
                if (StringUtils.isNotBlank(stepItem.getMessage())) {
                    ctx.addContext(ChatStageParseKey.MESSAGE.getKey(), stepItem.getMessage());
                }
                return;
            }
            DefaultListModel<ChatReferenceItem> listModel = transferDocItemToReferenceItem(docs);
            ctx.addContext(ChatStageParseKey.DOC_CHUNK.getKey(), listModel);
        }
    }

    /**
     * Builds document rows: items are grouped by file id, and each group's items are numbered from
     * 1 in their input order, e.g. ids A, B, A give A sections 1 and 2 and B section 1. Group
     * order follows the map built by groupingBy, not the input order. Empty or null input returns
     * an empty model.
     */
    public static DefaultListModel<ChatReferenceItem> transferDocItemToReferenceItem(List<ChatReferenceDocItem> chatReferenceDocItems) {
        DefaultListModel<ChatReferenceItem> listModel = new DefaultListModel<>();
        if (CollectionUtils.isEmpty(chatReferenceDocItems)) {
            return listModel;
        }
        Map<String, List<ChatReferenceDocItem>> docMap = chatReferenceDocItems.stream()
            .collect(Collectors.groupingBy(ChatReferenceDocItem::getFileId));
        for (String key : docMap.keySet()) {
            List<ChatReferenceDocItem> docs = docMap.get(key);
            for (int index = 0; index < docs.size(); index++) {
                ChatReferenceDocItem docItem = docs.get(index);
                ChatReferenceItem chatReferenceItem = getChatReferenceItem(docItem, index);
                listModel.addElement(chatReferenceItem);
            }
        }
        return listModel;
    }

    @NotNull
    private static ChatReferenceItem getChatReferenceItem(ChatReferenceDocItem docItem, int index) {
        String knowledgeBaseName = docItem.getKnowledgeBaseName();
        // Fixed label shown in the path column when the knowledge base name is blank or null.
        String filePath = "企业知识库";
        if (StringUtils.isNotBlank(knowledgeBaseName)) {
            filePath = knowledgeBaseName;
        }
        ChatReferenceItem chatReferenceItem = new ChatReferenceItem(filePath, null, null);
        // The DOC_CHUNK type makes a click open the page content as a temporary document at this
        // item's section number.
        chatReferenceItem.setType(ChatStageParseKey.DOC_CHUNK.getKey());
        chatReferenceItem.setIcon(QoderIcons.FileGreyIcon);
        // index is zero-based within the file's group, so sections count from 1.
        chatReferenceItem.setSectionNumber(index + 1);
        chatReferenceItem.setFileName(docItem.getFileName());
        chatReferenceItem.setPageContent(docItem.getPageContent());
        return chatReferenceItem;
    }
}
