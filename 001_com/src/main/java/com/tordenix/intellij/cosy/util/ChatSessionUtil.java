/*
 * Rebuilds chat input from a stored chat record and keeps request ids in application-wide storage.
 * getChatAskInputFromRecord reads the display text from the record's JSON chat context. It adds
 * prompt tags from getChatTagsFromRecord and context tags from getChatContextTagsFromRecord, while
 * getExtraTextFromRecord separately renders the task's code as a fenced block. Answering
 * timestamps live in application user data under CosyKey.REQUEST_ANSWERING. Per-session request
 * ids live under CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP, which initAndGetRequestIdMap creates the
 * first time getRequestId or updateRequestId finds it missing.
 */
package com.tordenix.intellij.cosy.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.chat.model.ChatContextFeature;
import com.tordenix.intellij.cosy.chat.model.task.dto.BaseChatTaskDto;
import com.tordenix.intellij.cosy.chat.model.task.dto.CodeProblemSolveDto;
import com.tordenix.intellij.cosy.chat.model.task.dto.CodeRelatedDto;
import com.tordenix.intellij.cosy.chat.model.task.dto.ExplainCodeDto;
import com.tordenix.intellij.cosy.chat.model.task.dto.TestcaseGenerationDto;
import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatRecord;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ExtraContext;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ChatSessionUtil {

    private static final Logger log= Logger.getInstance(ChatSessionUtil.class);

    /**
     * JSON keys read from the chat context: "text" for ordinary tasks and "displayText" for reply
     * and retry tasks.
     */
    private static String CHAT_CONTEXT_FIELD_TEXT_FIELD = "text";
    private static String CHAT_CONTEXT_FIELD_DISPLAY_TEXT = "displayText";

    /**
     * Returns null when the record or its chat context is null. Otherwise it always returns an
     * input, whose text may be null and whose tag lists may each be null, as the two tag helpers
     * allow.
     */
    public static ChatAskInput getChatAskInputFromRecord(ChatRecord chatRecord, Project project) {
        if (chatRecord == null || chatRecord.getChatContext() == null) {
            return null;
        }
        // A parse failure here reaches the caller, unlike in getChatContextTagsFromRecord, which
        // catches it and returns null.
        JSONObject chatContextJson = JSON.parseObject(chatRecord.getChatContext());
        String text = null;
        if (chatContextJson != null) {
            // Reply and retry tasks prefer displayText and fall back to the record's question when
            // that is blank. Every other task reads the "text" key, which gives null when the key
            // is absent.
            if (ChatTaskEnum.REPLY_TASK.getName().equals(chatRecord.getChatTask())
                    || ChatTaskEnum.RETRY_TASK.getName().equals(chatRecord.getChatTask())) {
                text = chatContextJson.getString(CHAT_CONTEXT_FIELD_DISPLAY_TEXT);
                if (StringUtils.isBlank(text)) {
                    text = chatRecord.getQuestion();
                }
            } else {
                text = chatContextJson.getString(CHAT_CONTEXT_FIELD_TEXT_FIELD);
            }
        }
        List<ChatAskTag> tags = getChatTagsFromRecord(chatRecord, project);
        List<ChatContextTag> contextTags = getChatContextTagsFromRecord(chatRecord, project);
        ChatAskInput chatAskInput = new ChatAskInput(text, tags, contextTags);

        return chatAskInput;
    }

    /**
     * Without a task or context the raw question is returned. Otherwise the task type picks which
     * DTO's code field to read, and that code is wrapped in a markdown fence. A task type that
     * matches no branch yields an empty string.
     */
    public static String getExtraTextFromRecord(ChatRecord chatRecord){
        if (chatRecord == null) {
            return null;
        }
        if (chatRecord.getChatTask() == null || chatRecord.getChatContext() == null) {
            return chatRecord.getQuestion();
        }

        String chatTask = chatRecord.getChatTask();
        String code = null;
        StringBuilder textBuilder = new StringBuilder();
        if (ChatTaskEnum.GENERATE_TESTCASE.getName().equals(chatTask)) {
            TestcaseGenerationDto testcaseGenerationDto = JSON.parseObject(chatRecord.getChatContext(), TestcaseGenerationDto.class);
            if (testcaseGenerationDto != null) {
                code = testcaseGenerationDto.getSelectionCode();
            }
        } else if (ChatTaskEnum.EXPLAIN_CODE.getName().equals(chatTask)) {
            ExplainCodeDto explainCodeDto = JSON.parseObject(chatRecord.getChatContext(), ExplainCodeDto.class);
            if (explainCodeDto != null) {
                code = explainCodeDto.getCode();
            }
        } else  if (InputConstants.SIMPLE_CODE_RELATED_TASKS.contains(chatTask)) {
            CodeRelatedDto codeRelatedDto = JSON.parseObject(chatRecord.getChatContext(), CodeRelatedDto.class);
            if (codeRelatedDto != null) {
                code = codeRelatedDto.getCode();
            }
        } else if (ChatTaskEnum.CODE_PROBLEM_SOLVE.getName().equals(chatTask)) {
            CodeProblemSolveDto codeProblemSolveDto = JSON.parseObject(chatRecord.getChatContext(), CodeProblemSolveDto.class);
            StringBuilder codeProblemsText = new StringBuilder();
            codeProblemsText.append(CosyBundle.message("code.problems.solve.text"));
            codeProblemsText.append("\n");
            if (CollectionUtils.isNotEmpty(codeProblemSolveDto.getErrorMessages())) {
                List<String> errorMessages = codeProblemSolveDto.getErrorMessages();
                for (int index = 0; index < errorMessages.size(); index++) {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append(index+1);
                    errorMessage.append(". ");
                    errorMessage.append(errorMessages.get(index));
                    errorMessage.append("\n");
                    codeProblemsText.append(errorMessage);
                }
            }
            code = codeProblemSolveDto.getCode();
            textBuilder.append(codeProblemsText);
        }
        // Blank code adds no fence. The result is then only the code-problem text, or an empty
        // string for every other branch.
        if (StringUtils.isNotBlank(code)) {
            textBuilder.append("```\n");
            textBuilder.append(code);
            textBuilder.append("```\n");
        }
        return textBuilder.toString();
    }

    /**
     * Returns null when the record, task or context is missing, or when the context parses to
     * null; otherwise it returns a list, possibly empty. Each feature in the context becomes a tag
     * in order, and buildTag results that are null are dropped. With no features, the task's query
     * text from CHAT_TASK_QUERY_MAP is looked up as a suggest prompt instead.
     */
    public static List<ChatAskTag> getChatTagsFromRecord(ChatRecord chatRecord, Project project) {
        if (chatRecord == null) {
            return null;
        }
        if (chatRecord.getChatTask() == null || chatRecord.getChatContext() == null) {
            return null;
        }
        BaseChatTaskDto baseChatTaskDto = JSON.parseObject(chatRecord.getChatContext(), BaseChatTaskDto.class);
        if (baseChatTaskDto == null) {
            return null;
        }
        List<ChatAskTag> tags = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(baseChatTaskDto.getFeatures())) {
            List<ChatContextFeature> features = baseChatTaskDto.getFeatures();
            for (ChatContextFeature feature: features) {
                ChatAskTag chatAskTag = ChatAskTag.buildTag(feature.getId(), feature.getName());
                if (chatAskTag != null) {
                    tags.add(chatAskTag);
                }
            }
        } else {
            String text = InputConstants.CHAT_TASK_QUERY_MAP.get(chatRecord.getChatTask());
            // The length check keeps substring(1) non-empty. The lookup key drops the first
            // character, so a text such as "#test" looks up "test", while the tag keeps the full
            // "#test".
            if (StringUtils.isNotBlank(text) && text.length() > 1) {
                SuggestPrompt suggestPrompt = SuggestPromptUtil.getAllSuggestPrompt(project, chatRecord.getSessionType()).get(text.substring(1));
                if (suggestPrompt != null) {
                    ChatAskTag chatAskTag = ChatAskTag.buildTag(suggestPrompt.getId(), text);
                    if (chatAskTag != null) {
                        tags.add(chatAskTag);
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Rebuilds the attached context tags from the record's extra JSON. Returns null when the
     * record is null, extra is blank, parsing throws, or the parse gives null. Otherwise it
     * returns a list with one tag per context entry; any entry whose conversion throws is left out
     * without notice.
     */
    public static List<ChatContextTag> getChatContextTagsFromRecord(ChatRecord chatRecord, Project project) {
        if (chatRecord == null) {
            return null;
        }
        if (StringUtils.isBlank(chatRecord.getExtra())) {
            return null;
        }
        ChatTaskExtra chatTaskExtra = null;
        try {
            chatTaskExtra = JSON.parseObject(chatRecord.getExtra(), ChatTaskExtra.class);
            if (chatTaskExtra == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        List<ChatContextTag> tags = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(chatTaskExtra.getContext())) {
            List<ExtraContext> contexts = chatTaskExtra.getContext();
            for (ExtraContext context:contexts) {
                try {
                    // An entry without a selected-item identifier becomes a tag built from the
                    // context alone. Its id and payload are the context identifier, its text and
                    // type are the context name, and the name is also recorded as contextType in a
                    // fresh extra map.
                    if (context.getSelectedItem() == null || StringUtils.isEmpty(context.getSelectedItem().getIdentifier())) {
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("contextType", context.getName());
                        ChatContextTag chatContextTag = ChatContextTag.builder().id(context.getIdentifier())
                                .text(context.getName()).type(context.getName()).componentType(context.getComponentType()).payload(context.getIdentifier()).extra(extra).sourceType(context.getSourceType())
                                .build();
                        tags.add(chatContextTag);
                        continue;
                    }
                    // Selected-item entries reuse the item's extra map. If that map is null, the
                    // getOrDefault call below throws, and the entry is skipped.
                    Map<String, Object> extra = context.getSelectedItem().getExtra();
                    ChatContextTag chatContextTag = new ChatContextTag();
                    chatContextTag.setId(context.getSelectedItem().getIdentifier());
                    chatContextTag.setComponentType(context.getComponentType());
                    // Type defaults to the file context type when contextType is missing. The
                    // provider looked up by that type may be null.
                    String contextType = MapUtil.getStringOrDefault(extra,"contextType", ChatContextTypeEnum.FILE.getType());
                    chatContextTag.setType(contextType);
                    chatContextTag.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.getOrDefault(contextType, null));
                    chatContextTag.setPayload(extra.getOrDefault("content", null));
                    // Removing "content" after copying it to the payload keeps the body only in
                    // the payload, not also in the tag's extra map.
                    extra.remove("content");
                    chatContextTag.setExtra(extra);
                    // Line bounds are parsed with Integer.valueOf, so "12" gives 12. A non-numeric
                    // value throws NumberFormatException, and the catch below then drops the whole
                    // entry.
                    String startLine = MapUtil.getStringOrDefault(extra, "startLine", "");
                    if (StringUtils.isNotBlank(startLine)) {
                        chatContextTag.setStatLine(Integer.valueOf(startLine));
                    }
                    String endLine = MapUtil.getStringOrDefault(extra, "endLine", "");
                    if (StringUtils.isNotBlank(endLine)) {
                        chatContextTag.setEndLine(Integer.valueOf(endLine));
                    }
                    // Falls back to the selected item's name when the tag text is blank.
                    if (StringUtils.isBlank(chatContextTag.getText())) {
                        chatContextTag.setText(context.getSelectedItem().getName());
                    }

                    tags.add(chatContextTag);
                } catch (Exception e) {}
            }
        }
        return tags;
    }

    /**
     * Records a request as answering by storing the current time under its id in an
     * application-wide concurrent map, created on first use. Blank ids are logged and ignored.
     * Nothing in this class removes entries, so an id stays answering once recorded.
     */
    public static void updateAnsweringStatus(String requestId) {
        if (StringUtils.isBlank(requestId)) {
            log.warn("requestId is blank when updateAnsweringStatus");
            return;
        }
        Map<String, Long> requestAnsweringMap = (Map<String, Long>)ApplicationManager.getApplication().getUserData(
            CosyKey.REQUEST_ANSWERING);
        if (requestAnsweringMap == null) {
            requestAnsweringMap = new ConcurrentHashMap<>();
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_ANSWERING, requestAnsweringMap);
        }
        requestAnsweringMap.put(requestId, System.currentTimeMillis());
    }

    /**
     * Returns true only for an id that updateAnsweringStatus has stored. A blank id or a missing
     * map gives false, and the stored timestamp is not checked.
     */
    public static boolean isRequestAnswering(String requestId) {
        if (StringUtils.isBlank(requestId)) {
            return false;
        }
        Map<String, Long> requestAnsweringMap = (Map<String, Long>)ApplicationManager.getApplication().getUserData(
            CosyKey.REQUEST_ANSWERING);
        if (requestAnsweringMap == null) {
            return false;
        }
        return requestAnsweringMap.containsKey(requestId);
    }


    /**
     * Returns the current request id for the session type. The shared map is created if missing,
     * and a random UUID is added for a type without one. Repeated calls return the same id until
     * updateRequestId replaces it.
     */
    public static String getRequestId(String sessionType) {
        Map<String, String> map = CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.get(ApplicationManager.getApplication());
        if (null == map) {
            map = initAndGetRequestIdMap();
        }
        return map.computeIfAbsent(sessionType, key -> UUID.randomUUID().toString());
    }

    /**
     * Overwrites the session type's id with a new random UUID, so the next getRequestId call for
     * that type returns the new id.
     */
    public static void updateRequestId(String sessionType) {
        Map<String, String> map = CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.get(ApplicationManager.getApplication());
        if (null == map) {
            map = initAndGetRequestIdMap();
        }
        map.put(sessionType, UUID.randomUUID().toString());
    }

    /**
     * Synchronized on the class, so concurrent first callers end up sharing one map: a later
     * caller re-reads the key and returns the map already installed. The map starts with ids for
     * CHAT, DEVELOPER and ASSISTANT; any other type gets its id lazily in getRequestId.
     */
    public synchronized static Map<String, String> initAndGetRequestIdMap() {
        Map<String, String> map = CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.get(ApplicationManager.getApplication());
        if (null != map) {
            return map;
        }
        Map<String, String> requestIdMap = new HashMap<String, String>() {
            private static final long serialVersionUID = -4156224460839905563L;

            {
                put(SessionTypeEnum.CHAT.getType(),  UUID.randomUUID().toString());
                put(SessionTypeEnum.DEVELOPER.getType(),  UUID.randomUUID().toString());
                put(SessionTypeEnum.ASSISTANT.getType(),  UUID.randomUUID().toString());
            }
        };
        CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.set(ApplicationManager.getApplication(), requestIdMap);

        return requestIdMap;
    }
}
