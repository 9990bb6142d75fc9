package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.CodeWithExt;
import com.intellij.util.messages.Topic;

/**
 * Listener asking for generated code to be written to a new file, optionally previewed first.
 */
public interface QoderCodeNewFileNotifier {
    Topic<QoderCodeNewFileNotifier> LINGMA_CODE_NEW_FILE = Topic.create("Code new file ", QoderCodeNewFileNotifier.class);

    /**
     * code new file request
     *
     * @param sessionId   sessionId
     * @param requestId   request id
     * @param codeWithExt code and ext
     * @param usePreview  preview
     * @param sessionType session type
     */
    void newFile(String sessionId,String requestId, CodeWithExt codeWithExt, Boolean usePreview,SessionTypeEnum sessionType);
}
