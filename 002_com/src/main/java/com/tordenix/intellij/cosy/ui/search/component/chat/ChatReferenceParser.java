/*
 * Turns finished chat steps into reference lists stored in the shared stage context. Only steps
 * whose status is DONE are handled: a codebase-determination step yields code chunks, and a
 * relevant-info retrieval step yields document chunks, or just the step's message when no
 * documents came back. Each result is written out as JSON text and parsed back with fastjson, so a
 * result of any runtime type, such as a map, becomes the model class when its field names match.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.cosy.ui.search.enums.ChatStageParseKey;
import com.tordenix.intellij.cosy.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.cosy.ui.search.model.ChatReferenceChunk;
import com.tordenix.intellij.cosy.ui.search.model.ChatReferenceDocItem;
import com.tordenix.intellij.cosy.ui.search.model.ChatReferenceItem;
import com.intellij.openapi.diagnostic.Logger;

import icons.LingmaIcons;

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
        // Running or failed steps are ignored, so partial results never reach the context.
        if (!ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            return;
        }
        if (ChatStepEnum.DETERMINING_CODEBASE.getKey().equals(stepItem.getStep())) {
            Object result = stepItem.getResult();
            // The serialize-then-parse round trip converts the untyped result into a
            // ChatReferenceChunk, matching by field name.
            ChatReferenceChunk chunk = JSON.parseObject(JSON.toJSONString(result), ChatReferenceChunk.class);

            DefaultListModel<ChatReferenceItem> listModel = new DefaultListModel<>();
            // A null chunk or a missing chunk list logs the whole step and adds nothing to the
            // context.
            if (chunk == null || chunk.getChunks() == null) {
                log.warn("ChatReferenceChunk is null. stepItem=" + JSON.toJSONString(stepItem));
                return;
            }
            for (ChatReferenceItem item : chunk.getChunks()) {
                // Each item is tagged as a code chunk so later readers can tell it apart from
                // document chunks, which share the same item class.
                item.setType(ChatStageParseKey.CODE_CHUNK.getKey());
                listModel.addElement(item);
            }
            ctx.addContext(ChatStageParseKey.CODE_CHUNK.getKey(), listModel);
        } else if (ChatStepEnum.RETRIEVE_RELEVANT_INFO.getKey().equals(stepItem.getStep())) {
            Object result = stepItem.getResult();
            // Starts as an empty list so a null result takes the empty branch below instead of
            // reaching the parse call.
            List<ChatReferenceDocItem> docs = new ArrayList<>();
            if (result != null) {
                docs = JSONArray.parseArray(JSON.toJSONString(result), ChatReferenceDocItem.class);
            }
            // With no documents, a non-blank step message is stored under MESSAGE and no DOC_CHUNK
            // entry is added; a blank message adds nothing at all.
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
     * Builds one list entry per document, grouped by file id and numbered from 1 within each
     * group; null or empty input gives an empty model. The groups come from groupingBy's HashMap,
     * so their order follows hash iteration rather than input order, and a null file id makes
     * groupingBy throw.
     */
    public static DefaultListModel<ChatReferenceItem> transferDocItemToReferenceItem(List<ChatReferenceDocItem> chatReferenceDocItems) {
        DefaultListModel<ChatReferenceItem> listModel = new DefaultListModel<>();
        if (CollectionUtils.isEmpty(chatReferenceDocItems)) {
            return listModel;
        }
        Map<String, List<ChatReferenceDocItem>> docMap = chatReferenceDocItems
                .stream()
                .collect(Collectors.groupingBy(ChatReferenceDocItem::getFileId));
        for (String key : docMap.keySet()) {
            List<ChatReferenceDocItem> docs = docMap.get(key);
            // Example: inputs A(file f1), B(f2), C(f1) give A as section 1 and C as section 2
            // under f1, and B as section 1 under f2.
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
        String filePath = "企业知识库";
        if (StringUtils.isNotBlank(knowledgeBaseName)) {
            filePath = knowledgeBaseName;
        }
        ChatReferenceItem chatReferenceItem = new ChatReferenceItem(filePath, null, null);
        chatReferenceItem.setType(ChatStageParseKey.DOC_CHUNK.getKey());
        chatReferenceItem.setIcon(LingmaIcons.FileGreyIcon);
        // The index is zero-based within one file group, so displayed section numbers start at 1.
        chatReferenceItem.setSectionNumber(index + 1);
        chatReferenceItem.setFileName(docItem.getFileName());
        chatReferenceItem.setPageContent(docItem.getPageContent());
        return chatReferenceItem;
    }
}
