package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.CodeWithExt;
import com.intellij.util.messages.Topic;

/**
 * Listener asking for a diff between generated code and existing code for a session.
 */
public interface QoderCodeDiffNotifier {
    Topic<QoderCodeDiffNotifier> LINGMA_CODE_DIFF = Topic.create("Code diff ", QoderCodeDiffNotifier.class);
    /**
     * code diff request
     *
     * @param sessionId   sessionId
     * @param requestId   request id
     * @param codeWithExt code and ext
     */
    void codeDiff(String sessionId,String requestId, CodeWithExt codeWithExt, SessionTypeEnum sessionType);
}
