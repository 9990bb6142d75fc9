package com.tordenix.intellij.qoder.ui.search.model;

import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A context item attached to a chat question: a file, a selection, a folder, an image and so on.
 * Its extra map says what it is ("contextType") and carries the data sent with the question.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatContextTag {

    public static final String KEY_CONTEXT_TYPE = "contextType";

    String id;

    String name;

    String text;

    String type;

    String componentType;

    SuggestPrompt contextProvider;

    Map<String, Object> extra;

    Object payload;

    /**
     * 1-based first line of a selection.
     */
    Integer statLine;

    Integer endLine;

    String filePath;

    String remoteFileUrl;

    String localFilePath;

    String sourceType;

    @Builder.Default
    AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * False for a tag that stays shown but is no longer sent, e.g. a file that was removed.
     */
    @Builder.Default
    Boolean actualValid = true;

    Boolean recommended;

    boolean sticky;

    public static String getContextType(Map<String, Object> extra) {
        Object type = extra == null ? null : extra.get(KEY_CONTEXT_TYPE);
        return type == null ? null : String.valueOf(type);
    }

    /**
     * The extra of a code selection: its lines, file and text.
     */
    public static Map<String, Object> buildExtraOfChatContextTag(Integer startLine, Integer endLine, String filePath,
                                                                 String fileName, String selectedCode) {
        Map<String, Object> extra = new HashMap<>();
        extra.put(KEY_CONTEXT_TYPE, ChatContextTypeEnum.SELECTED_CODE.getType());
        extra.put("startLine", startLine);
        extra.put("endLine", endLine);
        extra.put("filePath", filePath);
        extra.put("fileName", fileName);
        extra.put("content", selectedCode);
        return extra;
    }

    /**
     * The extra of a whole file.
     */
    public static Map<String, Object> buildExtraOfChatFileContextTag(String fileName, String filePath, String protocol,
                                                                     String fileType) {
        Map<String, Object> extra = new HashMap<>();
        extra.put(KEY_CONTEXT_TYPE, ChatContextTypeEnum.FILE.getType());
        extra.put("fileName", fileName);
        extra.put("filePath", filePath);
        extra.put("protocol", protocol);
        extra.put("fileType", fileType);
        return extra;
    }

    /**
     * The extra of a whole file with its text, e.g. a file that is not on the local disk.
     */
    public static Map<String, Object> buildExtraOfChatFileContextTag(String fileName, String filePath, String protocol,
                                                                     String fileType, String content) {
        Map<String, Object> extra = buildExtraOfChatFileContextTag(fileName, filePath, protocol, fileType);
        extra.put("content", content);
        return extra;
    }

    /**
     * The tag of the editor's file: its selection when it has one, else the current file; null
     * without a file.
     */
    public static ChatContextTag buildFromActiveFileInfo(ActiveFileInfo info) {
        if (info == null || info.getFilePath() == null) {
            return null;
        }
        boolean selection = info.getSelectedCode() != null && info.getStatLine() != null;
        ChatContextTypeEnum type = selection ? ChatContextTypeEnum.SELECTED_CODE : ChatContextTypeEnum.CURRENT_FILE;
        Map<String, Object> extra = selection
                ? buildExtraOfChatContextTag(info.getStatLine(), info.getEndLine(), info.getFilePath(), info.getFileName(), info.getSelectedCode())
                : buildExtraOfChatFileContextTag(info.getFileName(), info.getFilePath(), info.getFileProtocol(), null);
        extra.put(KEY_CONTEXT_TYPE, type.getType());
        return ChatContextTag.builder()
                .id(info.getFilePath())
                .name(info.getFileName())
                .text(info.getFileName())
                .type(type.getType())
                .componentType(ComponentTypeEnum.COMBOBOX.getType())
                .filePath(info.getFilePath())
                .statLine(info.getStatLine())
                .endLine(info.getEndLine())
                .extra(extra)
                .sticky(!selection)
                .build();
    }

    /**
     * The tag of an inline chat: always the selected code, the whole file standing for an empty
     * selection.
     */
    public static ChatContextTag buildFromActiveFileInfoForInline(ActiveFileInfo info) {
        ChatContextTag tag = buildFromActiveFileInfo(info);
        if (tag != null && !ChatContextTypeEnum.SELECTED_CODE.getType().equals(tag.getType())) {
            tag.setType(ChatContextTypeEnum.SELECTED_CODE.getType());
            tag.setExtra(buildExtraOfChatContextTag(info.getStatLine(), info.getEndLine(), info.getFilePath(),
                    info.getFileName(), info.getSelectedCode()));
        }
        return tag;
    }

    /**
     * Whether the question's tag stands for this context: the same id.
     */
    public boolean equalsToAskTag(ChatAskTag askTag) {
        return askTag != null && Objects.equals(id, askTag.getId());
    }

    /**
     * The tag in a question's markdown: a link to its file, or the label as code.
     */
    public String toMarkdownLabelString(String label) {
        if (filePath != null) {
            String lines = statLine == null ? "" : "#L" + statLine + (endLine == null ? "" : "-L" + endLine);
            return String.format("[%s](file://%s%s)", label, filePath, lines);
        }
        return String.format("`%s`", label);
    }
}
