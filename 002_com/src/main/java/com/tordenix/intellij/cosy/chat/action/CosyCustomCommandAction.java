/*
 * Runs chat requests driven by a user-defined slash command. The first tag of type "task" in the
 * input supplies the command id, the question text and the extra command payload. That id is
 * matched against the prompts in InputConstants.CUSTOM_SUGGEST_PROMPT_MAP. The matched prompt
 * decides two things: which context items checkCommandContext demands before sending, and whether
 * needClearContext returns true. When the first missing required item is found, a notification is
 * shown and false is returned.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.CustomCommandRequiredContextProvider;
import com.tordenix.intellij.cosy.core.lsp.model.params.CustomCommandCheckContextItemsParams;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ExtraCommand;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.action.BaseCosySelectGenerationAction;

public class CosyCustomCommandAction extends BaseCosySelectGenerationAction {

    /**
     * Provider names with their own warning in checkCommandContext; any other required name gets
     * the generic "context required" message.
     */
    private static final String CHECK_CONTEXT_ITEM_KEY_USER_INPUT = "userInput";
    private static final String CHECK_CONTEXT_ITEM_KEY_SELECT_CODE = "selectedCode";
    private static final String CHECK_CONTEXT_ITEM_KEY_FILE = "file";
    private static final String EXTRA_KEY_COMMAND = "command";
    private static final String EXTRA_COMMAND_KEY_ID = "identifier";

    /**
     * No fixed task enum is returned; the task id comes from the task tag through getChatTask.
     */
    @Override
    protected ChatTaskEnum getChatTaskEnum() {
        return null;
    }

    /**
     * No up-front code-selection check; selected code is only demanded when a command lists
     * selectedCode as a required provider.
     */
    @Override
    protected boolean needCheckCode() {
        return false;
    }

    /**
     * Returns true when there is no task tag, the command id is unknown, or the command declares
     * no providers. Otherwise it walks the required providers in order and stops at the first
     * unmet one, so at most one notification is shown.
     */
    @Override
    protected Boolean checkCommandContext(Project project, ChatContext chatContext,
            ChatAskInput chatAskInput, String chatTask) {
        CustomCommandCheckContextItemsParams checkContextItemsParams = new CustomCommandCheckContextItemsParams();

        List<ChatAskTag> taskTags = chatAskInput.getTags().stream().filter(tag -> tag.getType().equals("task")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(taskTags)) {
            return true;
        }
        SuggestPrompt targetCommand = getCustomCommand(chatTask);
        if (targetCommand == null) {
            return true;
        }
        List<CustomCommandRequiredContextProvider> requiredContextItems = targetCommand.getRequiredContextProviders();
        if (CollectionUtils.isEmpty(requiredContextItems)) {
            return true;
        }
        // filter required
        requiredContextItems = requiredContextItems.stream()
                .filter(contextProvider -> BooleanUtils.isTrue(contextProvider.getRequired()))
                .collect(Collectors.toList());

        List<ChatContextTag> contextTags = chatAskInput.getContextTags();
        // keep text elements, context tags and untagged elements
        List<ChatInputElement> userInputElements = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(chatAskInput.getChatInputElements())) {
            // Drops tagged elements whose tag type is not "context", such as the task tag itself.
            // Any text element, context tag or untagged element then satisfies a "userInput"
            // requirement.
            userInputElements = chatAskInput.getChatInputElements().stream()
                    .filter(chatInputElement -> {
                        if ("text".equals(chatInputElement.getType())) {
                            return true;
                        }
                        if (chatInputElement.getTag() != null) {
                            String tagType = chatInputElement.getTag().getType();
                            return "context".equals(tagType);
                        }
                        return true;
                    }).collect(Collectors.toList());
        }

        List<String> contextTagTextList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(contextTags)) {
            for (ChatContextTag contextTag : contextTags) {
                if (contextTag.getContextProvider() != null && contextTag.getContextProvider().getText() != null) {
                    // Strips the first character of the tag text, e.g. "@file" becomes "file", so
                    // it can be compared with provider names. The provider's text takes priority
                    // over the tag's own text.
                    contextTagTextList.add(contextTag.getContextProvider().getText().substring(1));
                } else if (contextTag.getText() != null) {
                    contextTagTextList.add(contextTag.getText().substring(1));
                }
            }
        }

        for (CustomCommandRequiredContextProvider requiredContextItem : requiredContextItems) {
            // A requirement is met when a context tag with the same name was attached; e.g. a
            // "file" tag satisfies a required "file" provider.
            if (contextTagTextList.contains(requiredContextItem.getName())) {
                continue;
            }
            // Reaching this branch means no matching tag was attached, so selectedCode and file
            // fail at once without inspecting the editor.
            if (CHECK_CONTEXT_ITEM_KEY_SELECT_CODE.equals(requiredContextItem.getName())) {
                NotificationFactory.showInfoNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
                return false;
            } else if (CHECK_CONTEXT_ITEM_KEY_USER_INPUT.equals(requiredContextItem.getName())) {
                // userInput fails only when the filtered input element list is empty; otherwise
                // the loop moves on to the next requirement.
                if (CollectionUtils.isEmpty(userInputElements)) {
                    NotificationFactory.showInfoNotification(project, CosyBundle.message("chat.warn.user.input.empty"));
                    return false;
                }
            } else if (CHECK_CONTEXT_ITEM_KEY_FILE.equals(requiredContextItem.getName())) {
                NotificationFactory.showInfoNotification(project, CosyBundle.message("chat.warn.context.required.file"));
                return false;
            } else {
                // The bundle text is used as a format pattern with the provider name as its
                // argument.
                String message = String.format(CosyBundle.message("chat.warn.context.required"), requiredContextItem.getName());
                NotificationFactory.showInfoNotification(project, message);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the current editor's selected text, or null when there is no editor or nothing is
     * selected.
     */
    private String getSelectedCode(Project project) {
        Editor editor = EditorUtil.getSelectedEditorSafely(project);
        String code = null;
        if (editor != null && editor.getSelectionModel().getSelectedText() != null) {
            SelectionModel selectionModel = editor.getSelectionModel();
            code = selectionModel.getSelectedText();
        }
        return code;
    }

    @Override
    protected String getQuestion(ChatAskInput chatAskInput) {
        // Uses the text of the first task tag as the question, or null when no task tag exists.
        List<ChatAskTag> taskTags = chatAskInput.getTags().stream().filter(tag -> tag.getType().equals("task")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(taskTags)) {
            return null;
        }
        return taskTags.get(0).getText();
    }

    @Override
    protected String getChatTask(ChatAskInput chatAskInput) {
        // Returns the first task tag's id, which is the value getCustomCommand matches against
        // prompt ids.
        List<ChatAskTag> taskTags = chatAskInput.getTags().stream().filter(tag -> tag.getType().equals("task")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(taskTags)) {
            return null;
        }
        return taskTags.get(0).getId();
    }

    @Override
    protected String getTaskDefinitionType() {
        return TaskDefinitionTypeEnum.System_COMMAND.getType();
    }

    /**
     * Returns an extra with no command when there is no task tag. Otherwise the tag text, with
     * every "/" removed, is used for both text arguments; e.g. "/review" gives "review". Null or
     * empty text becomes "".
     */
    @Override
    protected ChatTaskExtra getExtra(ChatAskInput chatAskInput) {
        ChatTaskExtra chatTaskExtra = new ChatTaskExtra();

        List<ChatAskTag> taskTags = chatAskInput.getTags().stream().filter(tag -> tag.getType().equals("task")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(taskTags)) {
            return chatTaskExtra;
        }
        ChatAskTag chatAskTag = taskTags.get(0);
        String text = StringUtils.isEmpty(chatAskTag.getText()) ? "" : chatAskTag.getText().replace("/", "");
        ExtraCommand command = new ExtraCommand(chatAskTag.getId(), text, text);
        chatTaskExtra.setCommand(command);
        return chatTaskExtra;
    }

    @Override
    protected Boolean needClearContext(String chatTask) {
        // An unknown command clears context; a known one returns its own flag as-is.
        SuggestPrompt targetCommand = getCustomCommand(chatTask);
        if (targetCommand == null) {
            return true;
        }
        return targetCommand.getNeedClearContext();
    }

    /**
     * Linear scan of the map values, returning the first prompt with an equal id in the map's
     * iteration order. It returns null when the map is empty or nothing matches; a null chatTask
     * never matches.
     */
    private SuggestPrompt getCustomCommand(String chatTask) {
        Collection<SuggestPrompt> suggestPrompts = InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values();
        if (CollectionUtils.isEmpty(suggestPrompts)) {
            return null;
        }
        List<SuggestPrompt> targetCommand = suggestPrompts.stream().filter(item -> item.getId() != null && item.getId().equals(chatTask)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(targetCommand)) {
            return null;
        }
        return targetCommand.get(0);
    }

}
