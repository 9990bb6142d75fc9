/*
 * Rebuilds chat input state from stored chat history records and tracks request identifiers in
 * application-wide storage. For a history record, getChatAskInputFromRecord picks the question
 * text from the record's JSON chat context and then adds the tool tags and context tags that the
 * two tag builders derive. getExtraTextFromRecord separately renders the code-bearing part of a
 * record as a fenced block. Answering status is a map from request id to timestamp, created lazily
 * as application user data. The current request id for each session type lives in a map under a
 * cache key; a synchronized initializer creates it when getRequestId or updateRequestId finds it
 * absent.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContextFeature;
import com.tordenix.intellij.qoder.chat.model.task.dto.BaseChatTaskDto;
import com.tordenix.intellij.qoder.chat.model.task.dto.CodeProblemSolveDto;
import com.tordenix.intellij.qoder.chat.model.task.dto.CodeRelatedDto;
import com.tordenix.intellij.qoder.chat.model.task.dto.ExplainCodeDto;
import com.tordenix.intellij.qoder.chat.model.task.dto.TestcaseGenerationDto;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatRecord;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ExtraContext;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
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

/**
 * Static helpers only, with no instance state; every piece of shared state is kept on the
 * application object.
 */
public class ChatSessionUtil {

    private static final Logger log = Logger.getInstance(ChatSessionUtil.class);

    /**
     * JSON keys read from the chat context: "text" for ordinary tasks and "displayText" for reply
     * and retry tasks.
     */
    private static String CHAT_CONTEXT_FIELD_TEXT_FIELD = "text";
    private static String CHAT_CONTEXT_FIELD_DISPLAY_TEXT = "displayText";


    /**
     * 从历史聊天记录中构建用户提问数据
     */
    public static ChatAskInput getChatAskInputFromRecord(ChatRecord chatRecord, Project project) {
        // A null record, or one without chat context, yields null rather than an input with empty
        // parts, so callers must check for null.
        if (chatRecord == null || chatRecord.getChatContext() == null) {
            return null;
        }
        // If parsing yields null, text stays null, but the tags and context tags are still built
        // from the record.
        JSONObject chatContextJson = JSON.parseObject(chatRecord.getChatContext());
        String text = null;
        if (chatContextJson != null) {
            // Reply and retry records show displayText and fall back to the raw question when it
            // is blank; for example, a retry whose context has displayText "" yields
            // chatRecord.getQuestion().
            if (ChatTaskEnum.REPLY_TASK.getName().equals(chatRecord.getChatTask()) ||
                    ChatTaskEnum.RETRY_TASK.getName().equals(chatRecord.getChatTask())) {
                text = chatContextJson.getString(CHAT_CONTEXT_FIELD_DISPLAY_TEXT);
                if (StringUtils.isBlank(text)) {
                    text = chatRecord.getQuestion();
                }
            } else {
                text = chatContextJson.getString(CHAT_CONTEXT_FIELD_TEXT_FIELD);
            }
        }

        // Each tag list is computed independently and passed through as is, so either one may be
        // null under its own guards.
        List<ChatAskTag> tags = getChatTagsFromRecord(chatRecord, project);
        List<ChatContextTag> contextTags = getChatContextTagsFromRecord(chatRecord, project);
        return new ChatAskInput(text, tags, contextTags);
    }

    /**
     * 从历史聊天记录中获取上下文代码信息（如单测代码）
     */
    public static String getExtraTextFromRecord(ChatRecord chatRecord) {
        if (chatRecord == null) {
            return null;
        }
        // Records missing either the task or the context fall back to the plain question text
        // instead of an empty string.
        if (chatRecord.getChatTask() == null || chatRecord.getChatContext() == null) {
            return chatRecord.getQuestion();
        }

        String chatTask = chatRecord.getChatTask();
        String code = null;
        StringBuilder text = new StringBuilder();
        // Each recognised task parses the context into its own DTO and takes its code. Any other
        // task leaves code null and text empty, so the method returns "".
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
        } else if (InputConstants.SIMPLE_CODE_RELATED_TASKS.contains(chatTask)) {
            CodeRelatedDto codeRelatedDto = JSON.parseObject(chatRecord.getChatContext(), CodeRelatedDto.class);
            if (codeRelatedDto != null) {
                code = codeRelatedDto.getCode();
            }
        } else if (ChatTaskEnum.CODE_PROBLEM_SOLVE.getName().equals(chatTask)) {
            CodeProblemSolveDto codeProblemSolveDto = JSON.parseObject(chatRecord.getChatContext(), CodeProblemSolveDto.class);
            StringBuilder codeProblemsText = new StringBuilder();
            // The problem-solve text starts with a localized heading line and then numbers each
            // error from 1; for example, messages ["a","b"] append "1. a\n2. b\n" after the
            // heading.
            codeProblemsText.append(CosyBundle.message("code.problems.solve.text"));
            codeProblemsText.append("\n");
            if (CollectionUtils.isNotEmpty(codeProblemSolveDto.getErrorMessages())) {
                List<String> errorMessages = codeProblemSolveDto.getErrorMessages();
                for (int index = 0; index < errorMessages.size(); index++) {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append(index + 1);
                    errorMessage.append(". ");
                    errorMessage.append(errorMessages.get(index));
                    errorMessage.append("\n");
                    codeProblemsText.append(errorMessage);
                }
            }
            code = codeProblemSolveDto.getCode();
            text.append(codeProblemsText);
        }

        // The code is wrapped in a Markdown fence. Only the opening fence is followed by a
        // newline, and the closing fence is appended right after the code, so it sits on its own
        // line only when the code ends with a newline.
        if (StringUtils.isNotBlank(code)) {
            text.append("```\n");
            text.append(code);
            text.append("```\n");
        }

        return text.toString();
    }

    /**
     * 从历史聊天记录中获取tools信息
     */
    public static List<ChatAskTag> getChatTagsFromRecord(ChatRecord chatRecord, Project project) {
        if (chatRecord == null) {
            return null;
        }
        if (chatRecord.getChatTask() == null || chatRecord.getChatContext() == null) {
            return null;
        }

        // Only the base DTO's feature list is used here, so the same parse works for every task
        // type.
        BaseChatTaskDto baseChatTaskDto = JSON.parseObject(chatRecord.getChatContext(), BaseChatTaskDto.class);
        if (baseChatTaskDto == null) {
            return null;
        }
        List<ChatAskTag> tags = new ArrayList<>();
        // Explicit features take priority, and each one becomes a tag; a feature is skipped when
        // buildTag returns null.
        if (CollectionUtils.isNotEmpty(baseChatTaskDto.getFeatures())) {
            List<ChatContextFeature> features = baseChatTaskDto.getFeatures();
            for (ChatContextFeature feature : features) {
                ChatAskTag chatAskTag = ChatAskTag.buildTag(feature.getId(), feature.getName());
                if (chatAskTag != null) {
                    tags.add(chatAskTag);
                }
            }
        } else {
            // Without features, the task's query text is looked up among the suggest prompts with
            // its first character dropped. For example, a text "#abc" looks up key "abc", while
            // the tag keeps the full "#abc". The length check guarantees the lookup key is not
            // empty.
            String text = InputConstants.CHAT_TASK_QUERY_MAP.get(chatRecord.getChatTask());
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
     * 从历史聊天记录中获取chat context信息
     * <p>
     * 没有覆盖text， displayText，这两个得外面自己拿
     */
    public static List<ChatContextTag> getChatContextTagsFromRecord(ChatRecord chatRecord, Project project) {
        if (chatRecord == null) {
            return null;
        }
        // Context tags come from the record's extra field rather than its chat context, so a
        // record can have tool tags but no context tags.
        if (StringUtils.isBlank(chatRecord.getExtra())) {
            return null;
        }
        ChatTaskExtra chatTaskExtra;
        // Malformed extra JSON makes the method return null instead of throwing.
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
            for (ExtraContext context : contexts) {
                try {
                    // A context with no selected item, or one without an identifier, becomes a
                    // generic tag. The context identifier serves as both id and payload, the
                    // context name serves as both text and type, and the name is also stored in
                    // extra as contextType.
                    if (context.getSelectedItem() == null || StringUtils.isEmpty(context.getSelectedItem().getIdentifier())) {
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("contextType", context.getName());
                        ChatContextTag chatContextTag = ChatContextTag.builder().id(context.getIdentifier())
                                .text(context.getName())
                                .type(context.getName())
                                .componentType(context.getComponentType())
                                .payload(context.getIdentifier())
                                .extra(extra).sourceType(context.getSourceType())
                                .build();
                        tags.add(chatContextTag);
                    } else {
                        // Otherwise the selected item's extra map drives the tag: its type comes
                        // from contextType (defaulting to the file type), and that type selects
                        // the context provider.
                        Map<String, Object> extra = context.getSelectedItem().getExtra();

                        ChatContextTag chatContextTag = new ChatContextTag();
                        chatContextTag.setId(context.getSelectedItem().getIdentifier());
                        chatContextTag.setComponentType(context.getComponentType());
                        //将 contextType设置到chatContextTag tag中
                        String contextType = MapUtil.getStringOrDefault(extra, "contextType",
                                ChatContextTypeEnum.FILE.getType());
                        chatContextTag.setType(contextType);

                        chatContextTag.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.getOrDefault(contextType, null));

                        //当前tag代表的上下文信息添加到chatContextTag tag中
                        chatContextTag.setPayload(extra.getOrDefault("content", null));
                        // The content is copied into the payload and then removed from the extra
                        // map, so the tag's extra does not carry it a second time.
                        extra.remove("content");
                        chatContextTag.setExtra(extra);

                        //拿到选中文件的startLine,endLine
                        String startLine = MapUtil.getStringOrDefault(extra, "startLine", "");
                        // Line numbers are stored as strings in extra, and a blank value means
                        // absent. A non-numeric value throws, and the surrounding catch then skips
                        // this whole context.
                        if (StringUtils.isNotBlank(startLine)) {
                            chatContextTag.setStatLine(Integer.valueOf(startLine));
                        }
                        String endLine = MapUtil.getStringOrDefault(extra, "endLine", "");
                        if (StringUtils.isNotBlank(endLine)) {
                            chatContextTag.setEndLine(Integer.valueOf(endLine));
                        }

                        // Nothing in this branch sets the text earlier, so the text falls back to
                        // the selected item's name while it is still blank.
                        if (StringUtils.isBlank(chatContextTag.getText())) {
                            chatContextTag.setText(context.getSelectedItem().getName());
                        }

                        tags.add(chatContextTag);
                    }
                } catch (Exception ignore) {
                    //历史数据问题直接忽略
                }
            }
        }
        // The result is an empty list when extra parses but holds no contexts, as opposed to null
        // for missing or unparseable extra.
        return tags;

    }

    /**
     * Records, per request id, the millisecond time of the latest call; a blank id is only logged
     * and nothing is stored.
     */
    public static void updateAnsweringStatus(String requestId) {
        if (StringUtils.isBlank(requestId)) {
            log.warn("requestId is blank when updateAnsweringStatus");
            return;
        }
        Map<String, Long> requestAnsweringMap = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING);
        // The map is created on first use and stored on the application, where isRequestAnswering
        // later reads it.
        if (requestAnsweringMap == null) {
            requestAnsweringMap = new ConcurrentHashMap<>();
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_ANSWERING, requestAnsweringMap);
        }
        requestAnsweringMap.put(requestId, System.currentTimeMillis());
    }

    /**
     * A request counts as answering as soon as its id has been recorded; the stored timestamp is
     * not compared with anything.
     */
    public static boolean isRequestAnswering(String requestId) {
        if (StringUtils.isBlank(requestId)) {
            return false;
        }
        Map<String, Long> requestAnsweringMap = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING);
        return requestAnsweringMap != null && requestAnsweringMap.containsKey(requestId);
    }

    /**
     * 每次接收消息的session ID
     */
    public static String getRequestId(String sessionType) {
        // Returns the session type's current id and creates a random UUID on first use; the same
        // id keeps coming back until updateRequestId replaces it.
        Map<String, String> map =
                CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.get(ApplicationManager.getApplication());
        if (null == map) {
            map = initAndGetRequestIdMap();
        }
        return map.computeIfAbsent(sessionType, key -> UUID.randomUUID().toString());
    }

    public static void updateRequestId(String sessionType) {
        Map<String, String> map =
                CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.get(ApplicationManager.getApplication());
        if (null == map) {
            map = initAndGetRequestIdMap();
        }
        // The id is replaced unconditionally, so every later getRequestId call for this session
        // type returns the new UUID.
        map.put(sessionType, UUID.randomUUID().toString());
    }

    /**
     * 初始化并且拿到RequestIdMap
     * 单例方式
     */
    public static synchronized Map<String, String> initAndGetRequestIdMap() {
        // Because the method is synchronized and re-reads the cache, concurrent first callers all
        // receive the same map instance.
        Map<String, String> map = CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.get(ApplicationManager.getApplication());
        if (null != map) {
            return map;
        }
        // The map is pre-seeded with a fresh UUID for each of the chat, developer and assistant
        // session types, so getRequestId only generates ids for other types.
        Map<String, String> requestIdMap = new HashMap<String, String>() {
            private static final long serialVersionUID = -4156224460839905563L;

            {
                put(SessionTypeEnum.CHAT.getType(), UUID.randomUUID().toString());
                put(SessionTypeEnum.DEVELOPER.getType(), UUID.randomUUID().toString());
                put(SessionTypeEnum.ASSISTANT.getType(), UUID.randomUUID().toString());
            }
        };
        CosyCacheKeys.KEY_CHAT_REQUEST_ID_MAP.set(ApplicationManager.getApplication(), requestIdMap);
        return requestIdMap;
    }

}
