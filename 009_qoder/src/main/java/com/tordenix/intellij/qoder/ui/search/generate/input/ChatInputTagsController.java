/*
 * Turns local files and folders into context tags in the chat input. addTagByFiles refuses when
 * the input already starts with a non-context ask tag. It then validates every file before adding
 * any, so a batch is added whole or not at all. Each file becomes a SuggestPrompt wrapped in a
 * SelectedSuggestResult and is handed to the input suggester reached through the shared
 * ChatInputContext. The add mode picks between the suggester's context-tag path and its
 * prompt-selection path.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.generate.SelectedSuggestResult;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ChatInputTagsController {
    private static final Logger LOG = Logger.getInstance(ChatInputTagsController.class);
    /**
     * Add modes for addTagByFile: ONLY_CONTEXT_TAG goes to triggerAddContextTag, and any other
     * value, this one included, goes to triggerChooserSuggestPromptSelection.
     */
    public static final int BOTH_CONTEXT_AND_ASK_TAG = 1;
    public static final int ONLY_CONTEXT_TAG = 2;

    ChatInputContext inputContext;
    ChatInputTextArea textArea;
    ChatContextTagsPanel inputTagsPanel;

    public ChatInputTagsController (@NotNull ChatInputContext inputContext,
                                    @NotNull ChatContextTagsPanel inputTagsPanel,
                                    @NotNull ChatInputTextArea textArea) {
        this.inputContext = inputContext;
        this.inputTagsPanel = inputTagsPanel;
        this.textArea = textArea;
    }

    /**
     * Runs its checks in order and stops at the first failure, which logs a warning, shows a toast
     * on the tags panel and returns false. The checks are: the file must resolve in the local
     * virtual file system, must not be inside an archive, must not be a non-image binary file, and
     * must not be an image that is too large.
     */
    private boolean isValidFile(File file) {
        LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
        // Refreshing before the lookup lets a file created outside the IDE resolve; a null result
        // means it could not be found.
        VirtualFile virtualFile = localFileSystem.refreshAndFindFileByIoFile(file);
        if (virtualFile == null) {
            LOG.warn("file not found " + file.getAbsolutePath());
            NotificationFactory.showToast(inputTagsPanel, MessageType.WARNING, CosyBundle.message("notifications.invalid.file"));
            return false;
        }
        if (FileUtil.isFileInArchive(virtualFile,  false)) {
            LOG.warn("file is in archive " + file.getAbsolutePath());
            NotificationFactory.showToast(inputTagsPanel, MessageType.WARNING, CosyBundle.message("notifications.invalid.file"));
            return false;
        }
        // Directories skip this check. For example, a binary file that is not a recognised image
        // format is rejected here with the binary-file message, while a recognised image passes on
        // to the size check.
        if (!virtualFile.isDirectory() && virtualFile.getFileType().isBinary() && !FileUtil.isValidImageFormat(file.getAbsolutePath())) {
            LOG.warn("file is not valid binary " + file.getAbsolutePath());
            NotificationFactory.showToast(inputTagsPanel, MessageType.WARNING, CosyBundle.message("notifications.invalid.binary.file"));
            return false;
        }

        if (FileUtil.isValidImageFormat(file.getAbsolutePath()) && FileUtil.isLargeImageFile(virtualFile)) {
            LOG.warn("file is too large " + file.getAbsolutePath());
            NotificationFactory.showToast(inputTagsPanel, MessageType.WARNING, CosyBundle.message("notifications.too.large.file"));
            return false;
        }

        return true;
    }

    /**
     * An empty list adds nothing and returns true.
     */
    public boolean addTagByFiles(List<File> files, int addMode) {
        if (hasNonContextAskTag()) {
            LOG.warn("ignore non-context ask tag");
            return false;
        }

        // Every file is validated before any tag is added, so one bad file rejects the whole list.
        // Only the first invalid file gets a toast, because the method returns at that file.
        for (File file : files) {
            if (!isValidFile(file)) {
                LOG.warn("ignore invalid tag for file:" + file.getAbsolutePath());
                return false;
            }
        }

        for (File file : files) {
            addTagByFile(file, addMode);
        }

        return true;
    }

    public void addTagByFile(File file, int addMode) {
        ChatInputSuggester chatInputSuggester = inputContext.getInputMainPanel().getChatInputSuggester();

        SuggestPrompt suggestPrompt = new SuggestPrompt();
        // The absolute path serves as the prompt id, and the bare file name is the text shown.
        suggestPrompt.setId(file.getAbsolutePath());
        suggestPrompt.setText(file.getName());
        suggestPrompt.setType("context");
        suggestPrompt.setDrillDownEnable(false);
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());

        Map<String, Object> extra = new HashMap<>();
        // Folders carry only contextType in extra, while files also carry fileType and filePath.
        // Both branches look up the context provider in SCOPE_SUGGEST_PROMPT_MAP using the same
        // type key they store as the context name.
        if (file.isDirectory()) {
            suggestPrompt.setContextName(ChatContextTypeEnum.FOLDER.getType());
            extra.put("contextType", ChatContextTypeEnum.FOLDER.getType());
            suggestPrompt.setExtra(extra);
            suggestPrompt.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FOLDER.getType()));
        } else {
            suggestPrompt.setContextName(ChatContextTypeEnum.FILE.getType());
            extra.put("contextType", ChatContextTypeEnum.FILE.getType());
            extra.put("fileType", "file");
            extra.put("filePath", file.getAbsolutePath());
            suggestPrompt.setExtra(extra);
            suggestPrompt.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType()));
        }

        SelectedSuggestResult selectedSuggestResult = new SelectedSuggestResult();
        selectedSuggestResult.setSuggestPrompt(suggestPrompt);

        if (addMode == ONLY_CONTEXT_TAG) {
            chatInputSuggester.triggerAddContextTag(selectedSuggestResult, true);
        } else {
            chatInputSuggester.triggerChooserSuggestPromptSelection(selectedSuggestResult);
        }
    }

    /**
     * Inspects only the first input element. It returns true when that element is a tag that
     * ChatAskTag.nonContext accepts, and false for a null or empty element list.
     */
    public boolean hasNonContextAskTag() {
        // The text area is fetched through inputContext at call time rather than read from the
        // field.
        ChatInputTextArea textArea = inputContext.getInputMainPanel().getTextArea();
        List<ChatInputElement> elements = textArea.getElements();

        if (elements == null || elements.isEmpty()) {
            return false;
        }

        ChatInputElement firstElement = elements.get(0);
        if (firstElement.getType().equals("tag")) {
            ChatAskTag firstTag = firstElement.getTag();
            if (ChatAskTag.nonContext(List.of(firstTag))) {
                return true;
            }
        }
        return false;
    }
}
