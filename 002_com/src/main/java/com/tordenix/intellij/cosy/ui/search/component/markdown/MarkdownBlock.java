/*
 * Holds one segment of a rendered chat answer: its text, a type tag, an optional language, a
 * completion flag, and the MarkdownComponent that displays it, plus tool, file, think-time or
 * queued-question data where the segment needs it. Most constructors key the block with
 * Md5Util.encode of the content bytes. Tool blocks, queued blocks and callers that pass an
 * identifier supply their own key instead. update swaps in new content and recomputes that key.
 * Lombok's @Data generates the accessors that other code uses to attach the component or change
 * needUpdate.
 */
package com.tordenix.intellij.cosy.ui.search.component.markdown;

import com.tordenix.intellij.qoder.chat.model.ToolInfo;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatQueueParams;
import com.tordenix.intellij.qoder.util.Md5Util;

import lombok.Data;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownComponent;

@Data
public class MarkdownBlock {
    /**
     * Values meant for the type field; the constructors store whatever type string they are given
     * without checking it against these five.
     */
    public static final String TEXT_BLOCK = "content";
    public static final String CODE_BLOCK = "code";
    public static final String FILE_BLOCK = "file";
    public static final String TOOL_BLOCK = "tool";
    public static final String THINK_BLOCK = "think";
    private String identifier;
    private String content;
    private String type;
    private String language;
    private boolean completed;
    private MarkdownComponent component;
    private ToolInfo toolInfo;
    private String workingItemId;
    private String filePath;
    /**
     * Starts true for every new block; nothing in this class clears it, so it changes only through
     * the generated setter.
     */
    private boolean needUpdate = true;
    private Long thinkTime;
    private ChatQueueParams queuedInfo;

    public MarkdownBlock(String content, String type) {
        this.content = content;
        this.type = type;
        this.completed = true;
        // getBytes uses the platform default charset, and a null content throws
        // NullPointerException here, before any identifier exists.
        this.identifier = Md5Util.encode(content.getBytes());
    }

    public MarkdownBlock(String content, String type, boolean completed) {
        this.content = content;
        this.type = type;
        this.completed = completed;
        this.identifier = Md5Util.encode(content.getBytes());
    }

    public MarkdownBlock(String content, String type, String language) {
        this.content = content;
        this.type = type;
        this.completed = true;
        // Trimming means " java " is stored as "java"; a null language stays null.
        this.language = language == null ? null : language.trim();
        this.identifier = Md5Util.encode(content.getBytes());
    }

    /**
     * Delegates to the four-argument constructor, then boxes thinkTime; every other constructor
     * leaves thinkTime null.
     */
    public MarkdownBlock(String content, String type, boolean completed, String language, long thinkTime) {
        this(content,type,completed,language);
        this.thinkTime = thinkTime;
    }

    public MarkdownBlock(String content, String type, String language, String workingItemId) {
        this.content = content;
        this.type = type;
        this.completed = true;
        this.language = language == null ? null : language.trim();
        this.identifier = Md5Util.encode(content.getBytes());
        this.workingItemId = workingItemId;
    }

    public MarkdownBlock(String content, String type, boolean completed, String language) {
        this.content = content;
        this.type = type;
        this.completed = completed;
        this.language = language == null ? null : language.trim();
        this.identifier = Md5Util.encode(content.getBytes());
    }

    /**
     * A queued question shown at the end of the answer; it is keyed by its request id.
     */
    public MarkdownBlock(ChatQueueParams queuedInfo, String type) {
        this.queuedInfo = queuedInfo;
        // The request id serves as both content and identifier, so two queued blocks with the same
        // request id share one key.
        this.content = queuedInfo.getRequestId();
        this.type = type;
        this.completed = true;
        this.identifier = queuedInfo.getRequestId();
    }

    public MarkdownBlock(ToolInfo toolInfo, String type) {
        this.toolInfo = toolInfo;
        // A tool named grep with call id c1 and status DONE gives "grep::c1::DONE", so a status
        // change alters content while the identifier, the call id, stays the same.
        this.content = String.format(
                "%s::%s::%s", toolInfo.getToolName(),
                toolInfo.getToolCallId(),
                toolInfo.getToolCallStatus());
        this.type = type;
        this.completed = true;
        this.identifier = toolInfo.getToolCallId();
    }

    public MarkdownBlock(String content, String type, boolean completed, String language, String identifier, String filePath) {
        this.content = content;
        this.type = type;
        this.completed = completed;
        this.language = language == null ? null : language.trim();
        // A null identifier falls back to the content digest, matching the other constructors.
        this.identifier = identifier != null? identifier : Md5Util.encode(content.getBytes());
        this.filePath = filePath;
    }

    /**
     * Unlike the constructors, this stores language untrimmed, and it replaces the identifier with
     * a content digest even on blocks keyed by a tool call id or request id.
     */
    public void update(String content, String language, boolean completed) {
        this.content = content;
        this.identifier = Md5Util.encode(content.getBytes());
        this.language = language;
        this.completed = completed;
    }
}
