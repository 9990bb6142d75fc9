/*
 * Builds and prepares the inputs for a chat request. It resets a new session, picks the chat task
 * and the model, turns the context tags of a question into the request's extra context, and
 * re-reads typed text so that a leading "@..." or "/..." becomes a tag element. It also assembles
 * the parameters of a user-configured custom model. State is shared through application-level user
 * data: a per-project map of selected code and one chat session context. Both are reset by
 * getInitInput, so a new session in any project replaces the previous multi-turn state.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.ChatContextFeature;
import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.chat.model.task.dto.SimpleTextDto;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.qoder.service.ModelService;
import com.tordenix.intellij.qoder.ui.search.component.chat.chooser.ChatModelClassChooser;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatModelConfig;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ExtraContext;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ExtraContextSelectedItem;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelClassNotifier;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.common.ByokModelConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthUserTypeEnum;
import com.tordenix.intellij.cosy.core.lsp.params.CustomModelParam;
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult;
import com.tordenix.intellij.cosy.core.lsp.result.ByokModel;
import com.tordenix.intellij.cosy.core.lsp.result.ByokProvider;
import com.tordenix.intellij.cosy.core.lsp.result.ByokProviderType;
import com.tordenix.intellij.cosy.service.ByokConfigService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.util.ByokSecureStorage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Qoder Chat Task Utils
 */
public class ChatTaskUtil {

    private static final Logger LOGGER = Logger.getInstance(ChatTaskUtil.class);

    // 重置所有标签
    public static GenerateInput getInitInput(Project project, String sessionTab) {
        // 新会话默认不启用上下文
        ChatContext chatContext = ChatContext.builder()
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .filePath("")
                .sessionId(UUID.randomUUID().toString())
                .range(null)
                .methodContent(null)
                .docContent(null)
                .sourceCode(null)
                .inputComplete(false)
                .build();
        // A fresh session gets a random UUID as session id, an empty question and file path, and
        // no range or code content, so no editor context is attached until the user adds some.
        GenerateInput genInput = new GenerateInput("", null, chatContext);
        genInput.setSessionTab(sessionTab);
        // 重置所有标签，新会话默认不启用上下文
        SimpleTextDto simpleTextDto = new SimpleTextDto();
        genInput.setQuestionObject(simpleTextDto);
        // 同时重置已选中代码的map
        Map<String, String> map = ApplicationManager.getApplication().getUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP);
        // The selection-code map is shared by all projects and keyed by project name. It is
        // created on first use; after that, only this project's entry is dropped, so other open
        // projects keep their selected code.
        if (map == null) {
            map = new HashMap<>();
            ApplicationManager.getApplication().putUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP, map);
        } else {
            map.remove(project.getName());
        }
        // 重置多轮对话会话
        ChatSessionContext chatSessionContext = new ChatSessionContext();
        chatSessionContext.setTabType(sessionTab);
        // This overwrites the single application-wide session context rather than a per-project
        // one, so earlier rounds of conversation are no longer sent as history.
        ApplicationManager.getApplication().putUserData(CosyKey.CHAT_SESSION_CONTEXT, chatSessionContext);
        return genInput;
    }

    /**
     * A question asked while history exists becomes REPLY_TASK; retry, free input and
     * terminal-command tasks keep their own task name. For example, a non-empty history with task
     * FREE_INPUT stays FREE_INPUT, while the same history with any other task yields REPLY_TASK.
     */
    public static String getQuickAskChatTask(GenerateInput input) {
        boolean isReply = isReply(input);
        boolean isRetry = ChatTaskEnum.RETRY_TASK.getName().equals(input.getChatTask());
        boolean isFreeInput = ChatTaskEnum.FREE_INPUT.name().equals(input.getChatTask());
        boolean isTerminal = ChatTaskEnum.TERMINAL_COMMAND_GENERATION.name().equals(input.getChatTask());
        return isReply && !isRetry && !isFreeInput && !isTerminal ? ChatTaskEnum.REPLY_TASK.getName() : input.getChatTask();
    }

    /**
     * Counts as a reply only when the history object, its ask/answer list and at least one entry
     * all exist; a null history or an empty list means a first question.
     */
    public static boolean isReply(GenerateInput input) {
        return input.getChatHistory() != null && input.getChatHistory().getAskAnswerList() != null && !input.getChatHistory().getAskAnswerList().isEmpty();
    }

    /**
     * Copies id, text (as name) and type from each tag in input order. A null or empty list yields
     * an empty, mutable list, never null.
     */
    public static List<ChatContextFeature> getFeatureFromTag(List<ChatAskTag> chatAskTags) {
        List<ChatContextFeature> features = new ArrayList<>();
        if (CollectionUtils.isEmpty(chatAskTags)) {
            return features;
        }
        for (ChatAskTag chatAskTag : chatAskTags) {
            ChatContextFeature feature = new ChatContextFeature();
            feature.setId(chatAskTag.getId());
            feature.setName(chatAskTag.getText());
            feature.setType(chatAskTag.getType());
            features.add(feature);
        }
        return features;
    }

    /**
     * Sets input.extra.modelConfig.key, creating the extra object only when a choice is found;
     * when nothing is found it only logs a warning and leaves input unchanged. Builds with the VPC
     * feature enabled skip model selection entirely. Inline sessions use the selected model item's
     * key, and all other session types use a model class id.
     */
    public static void configChatTaskExtraModel(Project project, GenerateInput input, String sessionType) {

        // 去掉专有云
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            return;
        }

        if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
            ChatModelItem selectModel = ModelService.getInstance().getSelectionModelItem(project, sessionType);
            if (selectModel != null) {
                if (input.getExtra() == null) {
                    input.setExtra(new ChatTaskExtra());
                }
                LOGGER.info("Select model is " + selectModel.getKey());
                input.getExtra().setModelConfig(ChatModelConfig.builder().key(selectModel.getKey()).build());
            } else {
                LOGGER.warn("Cannot get config model for " + sessionType);
            }
        } else {
            // 查询所有模型类别列表（包含选中项状态）并初始化
            List<ChatModelClassResult> modelClasses = Cosy.INSTANCE.getLanguageService(project).queryModelClasses(sessionType);
            // The lambda given to the chooser publishes the chosen class on this project's message
            // bus, so any listeners of the model-class topic can refresh their display.
            ChatModelClassItem item = ChatModelClassChooser.getInitModeItem(modelClasses,
                    validItem ->
                            // 发布模型类别切换消息
                            project.getMessageBus()
                                    .syncPublisher(ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER)
                                    .refreshModelClass(validItem));

            if (item != null) {
                if (input.getExtra() == null) {
                    input.setExtra(new ChatTaskExtra());
                }
                LOGGER.info("Select model class is " + item.getModelClassId());
                input.getExtra().setModelConfig(ChatModelConfig.builder().key(item.getModelClassId()).build());
            } else {
                LOGGER.warn("Cannot get config model class for " + sessionType);
            }
        }

    }

    /**
     * Turns each context tag into one ExtraContext, keeping tag order. The caller's tag list is
     * changed here: tags that are not actually valid are removed from chatAskInput itself, so
     * later reads of its tags (such as getChatTaskImageUrls) no longer see them.
     */
    public static ChatTaskExtra getChatTaskExtras(ChatAskInput chatAskInput) {
        // 设置Context
        ChatTaskExtra chatTaskExtra = new ChatTaskExtra();
        List<ExtraContext> extraContextList = new ArrayList<>();

        for (Iterator<ChatContextTag> iterator = chatAskInput.getContextTags().iterator(); iterator.hasNext(); ) {
            ChatContextTag oneContextTag = iterator.next();
            // A tag that has a context provider takes the provider's source type; otherwise it
            // falls back to the tag's own source type.
            String sourceType = null == oneContextTag.getContextProvider() ? oneContextTag.getSourceType() : oneContextTag.getContextProvider().getSourceType();
            ExtraContext extraContext;

            // 实际标签无效，跳过
            if (!oneContextTag.getActualValid()) {
                iterator.remove();
                continue;
            }

            // The map starts with the tag type and payload. If the tag's extra map has a non-blank
            // contextType, that value replaces the tag type under the "contextType" key.
            Map<String, Object> selectedItemExtraMap = new HashMap<>();
            String selectedItemContent = null;

            selectedItemExtraMap.put("contextType", oneContextTag.getType());
            selectedItemExtraMap.put("content", oneContextTag.getPayload());

            String contextType = "";
            Map<String, Object> extra = oneContextTag.getExtra();
            if (null != extra) {
                contextType = MapUtil.getStringOrDefault(extra, "contextType", "");

                if (org.apache.commons.lang3.StringUtils.isNotBlank(contextType)) {
                    selectedItemExtraMap.put("contextType", contextType);
                }

                // 兼容老的 currentFile
                if (ChatContextTypeEnum.CURRENT_FILE.getType().equals(contextType)) {
                    // The map keeps the old "currentFile" value, but the local contextType is
                    // remapped to decide which fields are copied. A tag with both startLine and
                    // endLine is treated as selected code; otherwise it is treated as a whole
                    // file.
                    if (null != extra.get("startLine") && null != extra.get("endLine")) {
                        contextType = ChatContextTypeEnum.SELECTED_CODE.getType();
                    } else {
                        contextType = ChatContextTypeEnum.FILE.getType();
                    }
                }

                if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
                    selectedItemExtraMap.put("fileType", "image");
                    selectedItemExtraMap.put("imgUrl", MapUtil.getStringOrDefault(extra, "imgUrl", ""));
                    selectedItemExtraMap.put("filePath", MapUtil.getStringOrDefault(extra, "filePath", ""));
                } else if (ChatContextTypeEnum.FILE.getType().equals(contextType)) {
                    selectedItemExtraMap.put("fileType", MapUtil.getStringOrDefault(extra, "fileType", ChatContextTypeEnum.FILE.getType()));
                    selectedItemExtraMap.put("filePath", MapUtil.getStringOrDefault(extra, "filePath", ""));
                } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
                    Integer startLine = null, endLine = null;
                    try {
                        // Line numbers arrive as strings. A missing or non-numeric value leaves
                        // that bound null, with no error raised. If startLine parses but endLine
                        // does not, only startLine is set.
                        startLine = Integer.valueOf(MapUtil.getStringOrDefault(extra, "startLine", ""));
                        endLine = Integer.valueOf(MapUtil.getStringOrDefault(extra, "endLine", ""));
                    } catch (Exception e) {
                    }
                    selectedItemExtraMap.put("startLine", startLine);
                    selectedItemExtraMap.put("endLine", endLine);
                    selectedItemExtraMap.put("filePath", MapUtil.getStringOrDefault(extra, "filePath", ""));
                    selectedItemContent = MapUtil.getStringOrDefault(extra, "selectedItemContent", "");
                    // fullContent is copied only when the key exists, so an absent key and a key
                    // mapped to null stay distinct in the sent map.
                    if (extra.containsKey("fullContent")) {
                        selectedItemExtraMap.put("fullContent", extra.get("fullContent"));
                    }
                }
            }

            // Team-docs tags skip the component-type rules. They always carry a selected item
            // built from the tag's name, id and raw extra, and they take their id from the context
            // provider.
            if (ChatContextTypeEnum.TEAM_DOCS.getType().equals(contextType)) {
                extraContext = new ExtraContext(oneContextTag.getContextProvider().getId(), ChatContextTypeEnum.TEAM_DOCS.getType(), oneContextTag.getComponentType(),
                        ExtraContextSelectedItem.builder().name(oneContextTag.getName()).identifier(oneContextTag.getId()).extra(oneContextTag.getExtra()).build(), sourceType);
            } else {
                extraContext = getExtraContext(oneContextTag, selectedItemExtraMap, selectedItemContent);
            }


            extraContextList.add(extraContext);
        }
        chatTaskExtra.setContext(extraContextList);
        return chatTaskExtra;
    }

    /**
     * The component type decides the shape. "comboBox" keeps the selected code content. "general"
     * sends no selected item, and the tag's own id and type are used as provider id and name. Any
     * other type sends the item without content. Provider id and name are null when the tag has no
     * provider.
     */
    @NotNull
    private static ExtraContext getExtraContext(ChatContextTag oneContextTag, Map<String, Object> selectedItemExtraMap, String selectedItemContent) {
        ExtraContextSelectedItem extraSelectedItem;

        String componentType = oneContextTag.getComponentType();
        String sourceType = null == oneContextTag.getContextProvider() ? oneContextTag.getSourceType() : oneContextTag.getContextProvider().getSourceType();

        if ("comboBox".equals(componentType)) {
            extraSelectedItem = new ExtraContextSelectedItem(oneContextTag.getName(), oneContextTag.getId(), null, selectedItemExtraMap, selectedItemContent);
        } else if ("general".equals(componentType)) {
            return new ExtraContext(oneContextTag.getId(), oneContextTag.getType(), oneContextTag.getComponentType(),
                    null, sourceType);
        } else {
            extraSelectedItem = new ExtraContextSelectedItem(oneContextTag.getName(), oneContextTag.getId(), null, selectedItemExtraMap, null);
        }

        return new ExtraContext(
                null == oneContextTag.getContextProvider() ? null : oneContextTag.getContextProvider().getId(),
                null == oneContextTag.getContextProvider() ? null : oneContextTag.getContextProvider().getContextName(),
                componentType,
                extraSelectedItem, sourceType);
    }

    /**
     * Collects non-blank imgUrl values from tags whose extra marks them as images, in tag order.
     * It reads contextType directly and does not check tag validity, so whether invalid image tags
     * are counted depends on whether getChatTaskExtras ran first and removed them.
     */
    public static List<String> getChatTaskImageUrls(ChatAskInput chatAskInput) {

        List<String> imageUrls = new ArrayList<>();

        chatAskInput.getContextTags().forEach(oneContextTag -> {
            if (null != oneContextTag.getExtra()) {
                String contextType = MapUtil.getStringOrDefault(oneContextTag.getExtra(), "contextType", "");
                if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
                    String imageUrl = MapUtil.getStringOrDefault(oneContextTag.getExtra(), "imgUrl", "");
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(imageUrl)) {
                        imageUrls.add(imageUrl);
                    }
                }
            }
        });
        return imageUrls;
    }

    /**
     * Returns the merged elements unchanged when any tag is an agent or task tag. Otherwise, only
     * the first element, if it is text starting with "@" or "/", is re-split into text and tag
     * elements; every other element is copied as is.
     */
    public static List<ChatInputElement> convertTextToElements(ChatInputTextArea textArea) {
        List<ChatInputElement> elements = textArea.getElements();
        // 如果元素中有连续的文本内容，则合并到同一个元素中
        elements = mergeElements(elements);
        if (elements.isEmpty()) {
            return elements;
        }
        // 如果有显著标签，则直接返回
        boolean match = elements.stream().anyMatch(element -> {
            if (element.getType().equals("tag")) {
                ChatAskTag tag = element.getTag();
                return "agent".equals(tag.getType()) || "task".equals(tag.getType());
            }
            return false;
        });
        if (match) {
            return elements;
        }
        Project project = textArea.getChatInputContext().getProject();
        // 否则，检查第一个文本内容是否为 @xxx 或者 /xxx, 如果是则尝试解析成chatTag
        List<ChatInputElement> newElements = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            ChatInputElement element = elements.get(i);
            // Only the first element is re-parsed. When detection runs, its text is replaced
            // entirely by what detectTagsFromText appends, so the original element is not added as
            // well.
            if (i == 0) {
                boolean detected = false;
                // 第一个元素检测是否为 @xxx 或者 /xxx
                if (element.getType().equals("text")) {
                    String elText = element.getText();
                    if (elText != null && (elText.startsWith("@") || elText.startsWith("/"))) {
                        detectTagsFromText(project, textArea, newElements, elText, textArea.getChatInputContext().getBaseChatPanel().getSessionType());
                        detected = true;
                    }
                }
                if (!detected) {
                    newElements.add(element);
                }
            } else {
                newElements.add(element);
            }
        }
        return newElements;
    }

    /**
     * Joins runs of adjacent text elements into the first element of each run. Text is appended
     * onto that element object from the input list, so the caller's elements are modified. For
     * example, text "a", text "b", tag, text "c" becomes "ab", tag, "c".
     */
    public static List<ChatInputElement> mergeElements(List<ChatInputElement> elements) {
        List<ChatInputElement> newElements = new ArrayList<>();
        ChatInputElement lastElement = null;
        for (int i = 0; i < elements.size(); i++) {
            ChatInputElement element = elements.get(i);
            if (lastElement != null) {
                // 类型相同，且都是text，则合并
                if (element.getType().equals(lastElement.getType()) && element.getType().equals("text")) {
                    lastElement.setText(lastElement.getText() + element.getText());
                } else {
                    newElements.add(element);
                    lastElement = element;
                }
            } else {
                newElements.add(element);
                lastElement = element;
            }
        }
        return newElements;
    }

    /**
     * Splits on single spaces and rebuilds the text word by word. A word starting with "@" or "/"
     * first flushes the pending text as its own element. After every word, the trimmed pending
     * text is tried as a tag, and a hit clears it. For example, "/explain this code", where
     * "explain" is a known prompt, gives a tag for "/explain" and then the text "this code " with
     * a trailing space.
     */
    public static void detectTagsFromText(Project project, ChatInputTextArea textArea, List<ChatInputElement> newElements, String text, String sessionType) {
        // split text by space, check if @xxx or /xxx has a tag, if not, concat to regular text
        String[] words = text.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (word.startsWith("@") || word.startsWith("/")) {
                if (sb.length() > 0) {
                    newElements.add(ChatInputElement.builder().text(sb.toString()).type("text").build());
                }
                sb = new StringBuilder();
            }
            sb.append(word).append(" ");
            // The lookup runs on the whole pending text, not just the current word, so pending
            // text without a prefix is also tried against the prompt keys.
            if (detectTagFromText(project, textArea, newElements, sb.toString().trim(), sessionType)) {
                sb = new StringBuilder();
            }
        }
        if (sb.length() > 0) {
            newElements.add(ChatInputElement.builder().text(sb.toString()).type("text").build());
        }

    }

    /**
     * Returns true and appends a tag element only when the text (minus one leading "@" or "/") is
     * a key of the session's suggested prompts and ChatAskTag.buildTag returns a tag.
     */
    public static boolean detectTagFromText(Project project, ChatInputTextArea textArea, List<ChatInputElement> newElements, String text, String sessionType) {
        String queryText = text;
        if (queryText.startsWith("@") || queryText.startsWith("/")) {
            queryText = queryText.substring(1);
        }
        // An "@" prefix is accepted only for the team-docs type; any other "@word" is left as
        // plain text without a lookup.
        if (text.startsWith("@") && !ChatContextTypeEnum.TEAM_DOCS.getType().equals(queryText)) {
            return false;
        }

        // Keys are looked up without the prefix, while the tag is built from the original text
        // that still includes it.
        SuggestPrompt suggestPrompt = SuggestPromptUtil.getAllSuggestPromptOfTag(project, sessionType).get(queryText);
        if (suggestPrompt == null) {
            return false;
        }
        ChatAskTag chatAskTag = ChatAskTag.buildTag(suggestPrompt.getId(), text);
        if (chatAskTag != null) {
            newElements.add(ChatInputElement.builder().tag(chatAskTag).type("tag").build());
            return true;
        }
        return false;
    }

    /**
     * Keeps tag elements in their original order and drops text elements.
     */
    public static List<ChatAskTag> getTagsByElements(List<ChatInputElement> elements) {
        return elements.stream().filter(element -> element.getType().equals("tag")).map(ChatInputElement::getTag).collect(Collectors.toList());
    }

    /**
     * 构建自定义模型参数
     * 仅当用户选中自定义模型（chatModeClassSelected 指向自定义模型 Key）时才返回非 null
     * 
     * <p>敏感字段从 ByokSecureStorage 中读取，非敏感字段从 CosySetting 持久化状态中读取
     * 
     * @return CustomModelParam，无自定义模型时返回 null
     */
    public static CustomModelParam buildCustomModelParam() {
        // 检查个人用户登录态
        final AuthStatus authStatus = (AuthStatus) CosyCacheKeys.KEY_AUTH_STATUS.get(
                ApplicationManager.getApplication());
        // Returns null unless a logged-in personal standard or professional user has selected a
        // model key that matches an enabled custom model config. Null is also returned when
        // settings, the selected key or the config list are missing. The first matching config
        // wins.
        final boolean isPersonalUser = authStatus != null && authStatus.isLoggedIn()
                && (AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(authStatus.getUserType())
                        || AuthUserTypeEnum.UserTypePersonalProfessional.getUserType().equals(authStatus.getUserType()));
        if (!isPersonalUser) {
            return null;
        }

        final CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting == null) {
            return null;
        }
        
        // 检查选择的模型是否为自定义模型
        final String selectedModelId = cosySetting.getChatModeClassSelected();
        if (StringUtils.isEmpty(selectedModelId)) {
            return null;
        }
        
        // 查找自定义模型配置
        final List<ByokModelConfig> byokModelConfigs = cosySetting.getByokModelConfigs();
        if (CollectionUtils.isEmpty(byokModelConfigs)) {
            return null;
        }
        
        for (ByokModelConfig config : byokModelConfigs) {
            if (selectedModelId.equals(config.getModelKey()) && config.getEnabled()) {
                // 从 CosySetting 读取非敏感字段（extraFields）
                final Map<String, String> nonSensitiveFields = new HashMap<>();
                final String extraFieldsJson = config.getExtraFields();
                // An empty or "{}" extraFields string is skipped. JSON values are stored as
                // strings and null values as "". If the JSON cannot be parsed, a warning is logged
                // and the call goes on with no non-sensitive fields.
                if (StringUtils.isNotEmpty(extraFieldsJson) && !"{}".equals(extraFieldsJson)) {
                    try {
                        final JSONObject jsonObject = JSON.parseObject(extraFieldsJson);
                        if (jsonObject != null) {
                            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                                nonSensitiveFields.put(entry.getKey(),
                                        entry.getValue() != null ? entry.getValue().toString() : "");
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Failed to parse extraFields for custom model: " + e.getMessage());
                    }
                }
                
                // 获取敏感字段 key 列表
                final List<String> sensitiveFieldKeys = new ArrayList<>();
                final String sensitiveKeysStr = config.getSensitiveFieldKeys();
                if (StringUtils.isNotEmpty(sensitiveKeysStr)) {
                    // The key list is comma separated, with each entry trimmed and blanks dropped.
                    // For example, "apiKey, token,," gives [apiKey, token].
                    for (String key : sensitiveKeysStr.split(",")) {
                        final String trimmed = key.trim();
                        if (StringUtils.isNotEmpty(trimmed)) {
                            sensitiveFieldKeys.add(trimmed);
                        }
                    }
                }
                
                // 从 ByokSecureStorage 读取所有字段（合并非敏感字段与敏感字段）
                final Map<String, String> parameters = new HashMap<>(
                        ByokSecureStorage.INSTANCE.loadAllFields(
                                config.getProviderKey(), config.getModelKey(),
                                nonSensitiveFields, sensitiveFieldKeys));
                
                // 从全局 ByokConfig 中查找 isVl / isReasoning / maxInputTokens
                final ByokModel matchedModel = findByokModel(config.getProviderKey(), config.getModelKey());
                // When the provider/model pair is not found in the global config, all three
                // capability values are sent as null rather than defaulted.
                final Boolean isVl = matchedModel != null ? matchedModel.isVl() : null;
                final Boolean isReasoning = matchedModel != null ? matchedModel.isReasoning() : null;
                final Integer maxInputTokens = matchedModel != null ? matchedModel.getMaxInputTokens() : null;

                LOGGER.info("Building custom model param: provider=" + config.getProviderKey()
                        + ", model=" + config.getModelKey());
                // parameters is a fresh HashMap copy of what secure storage returned, combining
                // the non-sensitive fields with the stored sensitive ones.
                return new CustomModelParam(config.getProviderKey(), config.getModelKey(),
                        isVl, isReasoning, maxInputTokens, parameters);
            }
        }
        
        return null;
    }

    /**
     * 从全局 ByokConfig 中查找指定 providerKey + modelKey 对应的模型信息
     *
     * @param providerKey 供应商 Key
     * @param modelKey    模型 Key
     * @return 匹配的 {@link ByokModel}，未找到时返回 null
     */
    private static ByokModel findByokModel(String providerKey, String modelKey) {
        // Searches providers, then their types, then their models, and returns the first model
        // whose key matches under a provider with the matching key. A missing config, provider
        // list, or null keys and lists at any level are skipped, leading to null.
        final ByokConfigResult byokConfig = ByokConfigService.INSTANCE.getByokConfig();
        if (byokConfig == null || byokConfig.getProviders() == null) {
            return null;
        }
        for (ByokProvider provider : byokConfig.getProviders()) {
            if (provider.getKey() == null || !provider.getKey().equals(providerKey)) {
                continue;
            }
            if (provider.getTypes() == null) {
                continue;
            }
            for (ByokProviderType type : provider.getTypes()) {
                if (type.getModels() == null) {
                    continue;
                }
                for (ByokModel model : type.getModels()) {
                    if (model.getKey() != null && model.getKey().equals(modelKey)) {
                        return model;
                    }
                }
            }
        }
        return null;
    }
}
