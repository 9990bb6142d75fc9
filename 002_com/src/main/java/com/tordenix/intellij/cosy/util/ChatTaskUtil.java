/*
 * Prepares chat request inputs for the IDE chat panels. It creates a fresh GenerateInput with a
 * random session id and resets session state held in application user data. It decides the task
 * name for a quick ask and writes the chosen model key into the request extra, based on session
 * type, login type and the persisted settings. It turns the context tags of a ChatAskInput into
 * ExtraContext entries and image URL lists, and splits the text area's first text element into tag
 * and text elements when it starts with @ or /. For personal users with an enabled custom model,
 * it builds a CustomModelParam from persisted fields, fields loaded through ByokSecureStorage and
 * model flags found in the global ByokConfigResult; every method is static and keeps no state of
 * its own.
 */
package com.tordenix.intellij.cosy.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.chat.model.ChatContext;
import com.tordenix.intellij.cosy.chat.model.ChatContextFeature;
import com.tordenix.intellij.cosy.chat.model.ChatSessionContext;
import com.tordenix.intellij.cosy.chat.model.task.dto.SimpleTextDto;
import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.ByokModelConfig;
import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthUserTypeEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassItem;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.cosy.core.lsp.params.CustomModelParam;
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult;
import com.tordenix.intellij.cosy.core.lsp.result.ByokModel;
import com.tordenix.intellij.cosy.core.lsp.result.ByokProvider;
import com.tordenix.intellij.cosy.core.lsp.result.ByokProviderType;
import com.tordenix.intellij.cosy.core.lsp.result.ChatModelClassResult;
import com.tordenix.intellij.cosy.service.ByokConfigService;
import com.tordenix.intellij.cosy.service.ModelService;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.enums.ChatModelClassEnum;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ChatModelClassChooser;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.ChatInputElement;
import com.tordenix.intellij.cosy.ui.search.model.GenerateInput;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ChatModelConfig;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ExtraContext;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ExtraContextSelectedItem;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.ui.search.topic.ChatModelClassNotifier;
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

public class ChatTaskUtil {

    private static final Logger LOGGER = Logger.getInstance(ChatTaskUtil.class);

    /**
     * Creates the blank input for a new chat tab. The context gets a random UUID session id, an
     * empty file path and the project's language file type, and is wrapped in a GenerateInput with
     * empty text. As side effects it clears this project's entry in the shared selection-code map
     * and replaces the application-wide ChatSessionContext, so callers lose any earlier session
     * state of that kind.
     */
    public static GenerateInput getInitInput(Project project, String sessionTab) {
        // 创建对话上下文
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
        // 创建 GenerateInput
        GenerateInput genInput = new GenerateInput("", null, chatContext);
        genInput.setSessionTab(sessionTab);
        SimpleTextDto simpleTextDto = new SimpleTextDto();
        genInput.setQuestionObject(simpleTextDto);

        // The map lives on the application and is keyed by project name, so all open projects
        // share it. On first use it is created and stored; otherwise only this project's entry is
        // removed, and other projects keep their selections.
        Map<String, String> map = ApplicationManager.getApplication().getUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP);
        if (map == null) {
            map = new HashMap<>();
            ApplicationManager.getApplication().putUserData(CosyKey.PROJECT_FREE_INPUT_SELECTION_CODE_MAP, map);
        } else {
            map.remove(project.getName());
        }
        ChatSessionContext chatSessionContext = new ChatSessionContext();
        chatSessionContext.setTabType(sessionTab);
        // This overwrites the single ChatSessionContext stored for the whole application, not only
        // for this project, with one that carries the new tab type.
        ApplicationManager.getApplication().putUserData(CosyKey.CHAT_SESSION_CONTEXT, chatSessionContext);
        return genInput;
    }

    /**
     * Returns the reply task name when the input already has chat history, unless the current task
     * is retry, free input or terminal command generation, which keep their own task. Retry is
     * matched through getName(), while the other two are matched through the enum constant's
     * name(). Example: a history with one ask-answer pair and any other task gives the reply task
     * name; the same history with the retry task returns the retry name unchanged.
     */
    public static String getQuickAskChatTask(GenerateInput input) {
        boolean isReply = isReply(input);
        boolean isRetry = ChatTaskEnum.RETRY_TASK.getName().equals(input.getChatTask());
        boolean isFreeInput = ChatTaskEnum.FREE_INPUT.name().equals(input.getChatTask());
        boolean isTerminal = ChatTaskEnum.TERMINAL_COMMAND_GENERATION.name().equals(input.getChatTask());
        return isReply && !isRetry && !isFreeInput && !isTerminal ? ChatTaskEnum.REPLY_TASK.getName() : input.getChatTask();
    }

    // 会话历史为空时不是回复
    public static boolean isReply(GenerateInput input) {
        // Each null check has to come before the next getter so that the chain cannot throw. A
        // null history, a null list and an empty list all count as not a reply; at least one
        // recorded pair is needed for a reply.
        return input.getChatHistory() != null
            && input.getChatHistory().getAskAnswerList() != null
            && !input.getChatHistory().getAskAnswerList().isEmpty();
    }

    /**
     * Copies each tag's id, its text (as the name) and its type into a new ChatContextFeature, one
     * per tag and in the same order. A null or empty list gives an empty mutable list, never null.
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
     * Writes the chosen model key into the input's extra, creating the ChatTaskExtra when needed,
     * and does nothing at all while the VPC_ENABLED build feature is on. Inline sessions and
     * non-personal users take the selection item from ModelService. Personal users take the
     * persisted chatModeClassSelected when it names an enabled custom model; otherwise they take
     * the item chosen by ChatModelClassChooser from the language service's model classes, with
     * "auto" as the last resort.
     */
    public static void configChatTaskExtraModel(Project project, GenerateInput input, String sessionType) {
        // VPC 模式下不配置模型
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            return;
        }
        // Inline sessions skip the login check. When no model is found here, no extra is created
        // and any existing model config is left as it was.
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
            // 先检查全局登录态，只有个人用户才走模型类逻辑
            final AuthStatus authStatus = (AuthStatus) CosyCacheKeys.KEY_AUTH_STATUS.get(
                    ApplicationManager.getApplication());
            // Personal means logged in with the personal-standard or the personal-professional
            // user type. A missing auth status, a logged-out user or any other user type falls
            // into the model-list branch.
            final boolean isPersonalUser = authStatus != null && authStatus.isLoggedIn()
                    && (AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(authStatus.getUserType())
                            || AuthUserTypeEnum.UserTypePersonalProfessional.getUserType().equals(authStatus.getUserType()));

            if (!isPersonalUser) {
                // 企业用户走模型列表逻辑
                ChatModelItem selectedModelItem = ModelService.getInstance().getSelectionModelItem(project, sessionType);
                // Unlike the inline branch, this branch creates the extra even when no model was
                // selected, leaving its model config unset in that case.
                if (input.getExtra() == null) {
                    input.setExtra(new ChatTaskExtra());
                }
                LOGGER.info("Select model (enterprise, from model list) is " +
                        (selectedModelItem != null ? selectedModelItem.getKey() : "null") +
                        " for sessionType:" + sessionType);
                if (selectedModelItem != null) {
                    input.getExtra().setModelConfig(ChatModelConfig.builder().key(selectedModelItem.getKey()).build());
                }
            } else {
                // 个人用户优先使用已启用的自定义模型（chatModeClassSelected 为自定义模型 Key），否则使用内置模型类
                final CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
                // A null settings state gives a null id, which makes isCustomModel false and leads
                // to the model-class query.
                final String selectedModelId = cosySetting != null ? cosySetting.getChatModeClassSelected() : null;
                // The id counts as a custom model only if it is non-empty, is not the id of a
                // built-in ChatModelClassEnum entry, and matches an enabled ByokModelConfig. A
                // built-in class id fails the second test even when a custom config has the same
                // key, so the built-in class wins.
                final boolean isCustomModel = StringUtils.isNotEmpty(selectedModelId)
                        && ChatModelClassEnum.getById(selectedModelId) == null
                        && isEnabledCustomModel(cosySetting, selectedModelId);
                if (isCustomModel) {
                    if (input.getExtra() == null) {
                        input.setExtra(new ChatTaskExtra());
                    }
                    LOGGER.info("Select custom model class is " + selectedModelId);
                    input.getExtra().setModelConfig(ChatModelConfig.builder().key(selectedModelId).build());
                } else {
                    List<ChatModelClassResult> modelClasses = Cosy.INSTANCE.getLanguageService(project)
                            .queryModelClasses(sessionType);
                    // The callback publishes any item the chooser hands it on the project's
                    // ChatModelClassNotifier topic, so listeners can refresh their selected class.
                    // syncPublisher delivers the call to listeners on the calling thread.
                    ChatModelClassItem item = ChatModelClassChooser.getInitModeItem(modelClasses, validItem -> {
                        ((ChatModelClassNotifier) project.getMessageBus().syncPublisher(ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER)).refreshModelClass(validItem);
                    });
                    if (input.getExtra() == null) {
                        input.setExtra(new ChatTaskExtra());
                    }
                    // Both outcomes set a model config, so on this path the request always carries
                    // a model key.
                    if (item != null) {
                        LOGGER.info("Select model class is " + item.getModelClassId());
                        input.getExtra().setModelConfig(ChatModelConfig.builder().key(item.getModelClassId()).build());
                    } else {
                        LOGGER.warn("Cannot get config model class for " + sessionType + ", fallback to auto");
                        // 如果没有模型类，给一个auto
                        input.getExtra().setModelConfig(ChatModelConfig.builder().key("auto").build());
                    }
                }
            }
        }
    }


    /**
     * Turns each valid context tag into one ExtraContext, in tag order, and returns them in a new
     * ChatTaskExtra. Tags whose actual-valid flag is false are removed from chatAskInput's own tag
     * list, so the caller's list is changed as a side effect. Team-docs tags are built directly;
     * all other tags go through getExtraContext.
     */
    public static ChatTaskExtra getChatTaskExtras(ChatAskInput chatAskInput) {
        ChatTaskExtra chatTaskExtra = new ChatTaskExtra();
        List<ExtraContext> extraContextList = new ArrayList<>();
        Iterator<ChatContextTag> iterator = chatAskInput.getContextTags().iterator();
        // 每一个 ChatContextTag 对应 extraContext 中的一个元素
        while (iterator.hasNext()) {
            ChatContextTag oneContextTag = iterator.next();
            // The source type comes from the context provider when one is set, and from the tag
            // itself otherwise.
            String sourceType = null == oneContextTag.getContextProvider() ? oneContextTag.getSourceType()
                : oneContextTag.getContextProvider().getSourceType();
            if (!oneContextTag.getActualValid()) {
                // Removing through the iterator is what allows elements to be dropped during this
                // loop without a ConcurrentModificationException.
                iterator.remove();
                continue;
            }
            // 用 contextType 来确定 selectedItemExtraMap 中将要填入哪些值
            Map<String, Object> selectedItemExtraMap = new HashMap<>();
            // 对应 选中代码的内容
            String selectedItemContent = null;
            // ChatContextTag 没有 contextType 字段，只有type，这个 type 有些可以对应contextType，比如图片，有些不能对应
            selectedItemExtraMap.put("contextType", oneContextTag.getType());
            // The payload is sent as content for every tag. contextType starts as the tag's type
            // and is replaced below only when extra holds a non-blank contextType.
            selectedItemExtraMap.put("content", oneContextTag.getPayload());
            // 传递 contentData 给后端
            final Map<String, Object> extraMap = oneContextTag.getExtra();
            // Only the presence of the key is checked, so a contentData entry holding null is
            // still copied.
            if (extraMap != null && extraMap.containsKey("contentData")) {
                selectedItemExtraMap.put("contentData", extraMap.get("contentData"));
            }
            // When extra is null, contextType stays "" and matches none of the branches below.
            // Such a tag gets only contextType and content in its map and takes the non-team-docs
            // route.
            String contextType = "";
            final Map<String, Object> extra = oneContextTag.getExtra();
            if (null != extra) {
                contextType = MapUtil.getStringOrDefault(extra, "contextType", "");
                if (StringUtils.isNotBlank(contextType)) {
                    selectedItemExtraMap.put("contextType", contextType);
                }
                // 这里把当前文件类型重新改为 file 或 selectedCode
                if (ChatContextTypeEnum.CURRENT_FILE.getType().equals(contextType)) {
                    // A current-file tag becomes selected code when both startLine and endLine
                    // hold non-null values, and a whole file otherwise. Only the local variable
                    // changes, so the map still carries the current-file contextType written
                    // above.
                    if (null != extra.get("startLine") && null != extra.get("endLine")) {
                        contextType = ChatContextTypeEnum.SELECTED_CODE.getType();
                    } else {
                        contextType = ChatContextTypeEnum.FILE.getType();
                    }
                }
                // For images, fileType is fixed to "image", and imgUrl and filePath each default
                // to "".
                if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
                    selectedItemExtraMap.put("fileType", "image");
                    selectedItemExtraMap.put("imgUrl", MapUtil.getStringOrDefault(extra, "imgUrl", ""));
                    selectedItemExtraMap.put("filePath", MapUtil.getStringOrDefault(extra, "filePath", ""));
                } else if (ChatContextTypeEnum.FILE.getType().equals(contextType)) {
                    // For files, fileType comes from extra and defaults to the FILE type string.
                    selectedItemExtraMap.put("fileType", MapUtil.getStringOrDefault(extra, "fileType", ChatContextTypeEnum.FILE.getType()));
                    selectedItemExtraMap.put("filePath", MapUtil.getStringOrDefault(extra, "filePath", ""));
                } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
                    Integer startLine = null;
                    Integer endLine = null;
                    try {
                        // Both lines are parsed from their string form. An empty default or
                        // non-numeric text throws NumberFormatException, which is caught here. A
                        // failed start line leaves both values null, while a failed end line
                        // leaves only endLine null; for example, startLine "12" with endLine ""
                        // gives 12 and null.
                        startLine = Integer.valueOf(MapUtil.getStringOrDefault(extra, "startLine", ""));
                        endLine = Integer.valueOf(MapUtil.getStringOrDefault(extra, "endLine", ""));
                    } catch (Exception e) {

                    }
                    selectedItemExtraMap.put("startLine", startLine);
                    selectedItemExtraMap.put("endLine", endLine);
                    selectedItemExtraMap.put("filePath", MapUtil.getStringOrDefault(extra, "filePath", ""));
                    // selectedItemContent is set only in this branch, so only selected-code tags
                    // can pass content to getExtraContext, and even then only comboBox components
                    // keep it.
                    selectedItemContent = MapUtil.getStringOrDefault(extra, "selectedItemContent", "");

                    // fullContent is copied only when the key is present in extra.
                    if (extra.containsKey("fullContent")) {
                        selectedItemExtraMap.put("fullContent", extra.get("fullContent"));
                    }
                }
            }
            ExtraContext extraContext;
            // Team-docs tags use the provider's id and the fixed team-docs type, and pass the
            // tag's whole extra map instead of the map built above. This branch reads the context
            // provider directly, so it requires one.
            if (ChatContextTypeEnum.TEAM_DOCS.getType().equals(contextType)) {
                extraContext = new ExtraContext(oneContextTag.getContextProvider().getId(), ChatContextTypeEnum.TEAM_DOCS.getType(), oneContextTag.getComponentType(),
                        ExtraContextSelectedItem.builder()
                                .name(oneContextTag.getName())
                                .identifier(oneContextTag.getId())
                                .extra(oneContextTag.getExtra())
                                .build(),
                        sourceType);
            } else {
                extraContext = getExtraContext(oneContextTag, selectedItemExtraMap, selectedItemContent);
            }
            extraContextList.add(extraContext);
        }
        chatTaskExtra.setContext(extraContextList);
        return chatTaskExtra;
    }

    /**
     * Builds the ExtraContext for a non-team-docs tag and picks the selected item by component
     * type. comboBox keeps the selected content; general gets no selected item and uses the tag's
     * own id and type as the first two constructor arguments; any other type keeps the extra map
     * but drops the content. Apart from general, the first two arguments come from the context
     * provider's id and context name, and both are null when the tag has no provider.
     */
    @NotNull
    private static ExtraContext getExtraContext(ChatContextTag oneContextTag, Map<String, Object> selectedItemExtraMap, String selectedItemContent) {
        ExtraContextSelectedItem extraSelectedItem = null;
        // 用 componentType 来确定 selectedItem 字段的值，除了 general 外，都有selectedItem字段
        final String componentType = oneContextTag.getComponentType();
        String sourceType = null == oneContextTag.getContextProvider() ? oneContextTag.getSourceType()
            : oneContextTag.getContextProvider().getSourceType();
        // The component type checks are exact, case-sensitive string matches, and a null
        // componentType falls into the last branch.
        if ("comboBox".equals(componentType)) {
            extraSelectedItem = new ExtraContextSelectedItem(oneContextTag.getName(), oneContextTag.getId(),
                null, selectedItemExtraMap, selectedItemContent);
        } else if ("general".equals(componentType)) {
            // componentType为 general 时，selectedItem 字段值必为 null
            return new ExtraContext(oneContextTag.getId(), oneContextTag.getType(), oneContextTag.getComponentType(),
                null, sourceType);
        } else {
            // 其他 componentType 不传选中内容
            extraSelectedItem = new ExtraContextSelectedItem(oneContextTag.getName(), oneContextTag.getId(),
                null, selectedItemExtraMap, null);
        }
        return new ExtraContext(null == oneContextTag.getContextProvider() ? null : oneContextTag.getContextProvider().getId(),
            null == oneContextTag.getContextProvider() ? null : oneContextTag.getContextProvider().getContextName(),
            componentType, extraSelectedItem, sourceType);
    }

    /**
     * Collects, in tag order, the imgUrl of each tag whose extra has the image contextType and a
     * non-blank URL. contextType is read only from extra, and the valid flag is not checked, so
     * invalid tags count unless getChatTaskExtras has already removed them.
     */
    public static List<String> getChatTaskImageUrls(ChatAskInput chatAskInput) {
        List<String> imageUrls = new ArrayList<>();
        chatAskInput.getContextTags().forEach(oneContextTag -> {
            if (null != oneContextTag.getExtra()) {
                String contextType = MapUtil.getStringOrDefault(oneContextTag.getExtra(), "contextType", "");
                if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
                    String imageUrl = MapUtil.getStringOrDefault(oneContextTag.getExtra(), "imgUrl", "");
                    if (StringUtils.isNotBlank(imageUrl)) {
                        imageUrls.add(imageUrl);
                    }
                }
            }
        });
        return imageUrls;
    }

    /**
     * Normalizes the text area's elements. When the first merged element is text starting with @
     * or /, that text is split into tag and text elements, and all other elements are kept in
     * order. An empty list, or one that already holds an agent or task tag, is returned as merged
     * without detection.
     */
    public static List<ChatInputElement> convertTextToElements(ChatInputTextArea textArea) {
        List<ChatInputElement> elements = textArea.getElements();
        // Merging first joins adjacent text elements, so the prefix check sees the whole leading
        // text. For example, text "/" followed by text "explain" becomes "/explain".
        elements = mergeElements(elements);
        if (elements.isEmpty()) {
            return elements;
        }

        // 已经有 agent 或 task 说明已经合成过了，直接返回即可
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
        List<ChatInputElement> newElements = new ArrayList<>();
        // Only index 0 is examined, so later text that begins with @ or / stays plain text.
        for (int i = 0; i < elements.size(); i++) {
            ChatInputElement element = elements.get(i);
            // 只处理第一个
            if (i == 0) {
                boolean detected = false;
                // 必须是文本
                if (element.getType().equals("text")) {
                    String elText = element.getText();
                    // 必须以 @ 或者 / 开头
                    if (elText != null && (elText.startsWith("@") || elText.startsWith("/"))) {
                        // The elements appended by detectTagsFromText take the place of the
                        // original first element, which is not added itself.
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
     * Joins each run of consecutive text elements into the first element of the run by
     * concatenating their text, and keeps every other element as it is. The first element is
     * modified in place, so the caller's element objects change. Example: [text "a", text "b",
     * tag, text "c"] becomes [text "ab", tag, text "c"].
     */
    public static List<ChatInputElement> mergeElements(List<ChatInputElement> elements) {
        List<ChatInputElement> newElements = new ArrayList<>();
        ChatInputElement lastElement = null;
        for (int i = 0; i < elements.size(); i++) {
            ChatInputElement element = elements.get(i);
            if (lastElement != null && element.getType().equals(lastElement.getType()) && element.getType().equals("text")) {
                lastElement.setText(lastElement.getText() + element.getText());
            } else {
                newElements.add(element);
                lastElement = element;
            }
        }
        return newElements;
    }

    /**
     * Splits the text on single spaces and rebuilds it word by word. A word starting with @ or /
     * flushes the pending text as a text element and starts a new buffer. After each word, the
     * trimmed buffer is tried as a tag and cleared on success; buffers without a prefix are tried
     * too. Example: "/explain this code" with a known "explain" prompt yields a tag for "/explain"
     * and then the text "this code ".
     */
    public static void detectTagsFromText(Project project, ChatInputTextArea textArea, List<ChatInputElement> newElements, String text, String sessionType) {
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
            if (detectTagFromText(project, textArea, newElements, sb.toString().trim(), sessionType)) {
                sb = new StringBuilder();
            }
        }

        // The leftover words, including the space appended after each one, become the final text
        // element.
        if (sb.length() > 0) {
            newElements.add(ChatInputElement.builder().text(sb.toString()).type("text").build());
        }
    }

    /**
     * Strips one leading @ or / and looks up the rest among the suggest prompts for the session
     * type; text without a prefix is looked up as it is. Text starting with @ is accepted only
     * when the rest equals the team-docs type. On a match it appends a tag built from the prompt
     * id and the original text and returns true. A missing prompt or a null result from
     * ChatAskTag.buildTag returns false and appends nothing.
     */
    public static boolean detectTagFromText(Project project, ChatInputTextArea textArea, List<ChatInputElement> newElements, String text, String sessionType) {
        String queryText = text;
        if (queryText.startsWith("@") || queryText.startsWith("/")) {
            queryText = queryText.substring(1);
        }

        // 以 @ 开头时只识别团队文档上下文
        if (text.startsWith("@")) {
            if (!ChatContextTypeEnum.TEAM_DOCS.getType().equals(queryText)) {
                return false;
            }
        }

        // The prompt map is fetched again on every call, which means once per word processed by
        // detectTagsFromText.
        Map<String, SuggestPrompt> allTags = SuggestPromptUtil.getAllSuggestPromptOfTag(project, sessionType);
        SuggestPrompt suggestPrompt = allTags.get(queryText);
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
     * Returns the tags of all tag elements in order and drops every text element.
     */
    public static List<ChatAskTag> getTagsByElements(List<ChatInputElement> elements) {
        return elements.stream().filter(element -> element.getType().equals("tag")).map(ChatInputElement::getTag).collect(Collectors.toList());
    }

    /**
     * 判断指定的模型Key是否为已启用的自定义模型
     */
    private static boolean isEnabledCustomModel(CosySetting cosySetting, String modelKey) {
        // Returns true only for a config whose modelKey equals the given key and whose enabled
        // flag is true. A null settings object or an empty config list gives false. modelKey must
        // be non-null; the caller passes it only after checking that it is non-empty.
        if (cosySetting == null || CollectionUtils.isEmpty(cosySetting.getByokModelConfigs())) {
            return false;
        }
        for (ByokModelConfig config : cosySetting.getByokModelConfigs()) {
            if (modelKey.equals(config.getModelKey()) && config.getEnabled()) {
                return true;
            }
        }
        return false;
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
        // Uses the same personal-user test as configChatTaskExtraModel. Unlike that method, it
        // does not exclude built-in model class ids, so any enabled config whose key equals the
        // selection is used.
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
        
        // The first enabled config whose modelKey equals the selected id wins; later duplicates
        // are ignored, and no match returns null.
        for (ByokModelConfig config : byokModelConfigs) {
            if (selectedModelId.equals(config.getModelKey()) && config.getEnabled()) {
                // 从 CosySetting 读取非敏感字段（extraFields）
                final Map<String, String> nonSensitiveFields = new HashMap<>();
                final String extraFieldsJson = config.getExtraFields();
                // An empty or "{}" extraFields string skips parsing. Invalid JSON is logged and
                // leaves the non-sensitive map empty instead of failing. Values are stringified,
                // with null becoming ""; for example, {"temperature":0.7,"region":null} gives
                // temperature "0.7" and region "".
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
                    // Each comma-separated key is trimmed and blank pieces are dropped; for
                    // example, " apiKey, ,token " gives [apiKey, token].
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
                final Boolean isVl = matchedModel != null ? matchedModel.isVl() : null;
                final Boolean isReasoning = matchedModel != null ? matchedModel.isReasoning() : null;
                final Integer maxInputTokens = matchedModel != null ? matchedModel.getMaxInputTokens() : null;

                LOGGER.info("Building custom model param: provider=" + config.getProviderKey()
                        + ", model=" + config.getModelKey());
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
        // Scans the providers whose key equals providerKey, then each type's model list, and
        // returns the first model whose key equals modelKey. Providers with a null key, null type
        // lists, null model lists and models with null keys are skipped. A null config or provider
        // list returns null, and when several providers share the key the search goes on through
        // all of them.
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
