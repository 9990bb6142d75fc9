package com.tordenix.intellij.qoder.constants;

import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatThinkingParams;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keys and maps by which chat answers find their way back: the request maps are kept on the
 * application, the inline chat panel on its editor. The request maps are keyed by request id.
 */
public interface CosyKey {
    Key<Map<String, Project>> REQUEST_TO_PROJECT = Key.create("qoder.request.to.project");

    Key<Map<String, String>> REQUEST_TO_SESSION_TYPE = Key.create("qoder.request.to.session.type");

    Key<Map<String, List<String>>> REQUEST_TO_ANSWER_LIST = Key.create("qoder.request.to.answer.list");

    Key<Map<String, CopyOnWriteArrayList<ChatThinkingParams>>> REQUEST_TO_THINKING_LIST = Key.create("qoder.request.to.thinking.list");

    Key<Map<String, Long>> REQUEST_ANSWERING = Key.create("qoder.request.answering");

    Key<Map> PROJECT_FREE_INPUT_SELECTION_CODE_MAP = Key.create("qoder.project.free.input.selection.code");

    Key<Map> fileVariableKey = Key.create("qoder.file.variable");

    Key<ChatSessionContext> CHAT_SESSION_CONTEXT = Key.create("qoder.chat.session.context");

    Key<JBPopup> CHAT_POPUP = Key.create("qoder.chat.popup");

    Key<InlineChatPanel> INLINE_CHAT_PANEL_KEY = Key.create("qoder.inline.chat.panel");

    /**
     * Request ids of each project, by project name.
     */
    Map<String, Set<String>> PROJECT_TO_REQUEST = new ConcurrentHashMap<>();

    /**
     * The shell of each project's terminal, by project base path.
     */
    Map<String, String> PROJECT_SHELL_PATH_MAP = new ConcurrentHashMap<>();

    Float textFontSize = 13f;

    Float detailFontSize = 12f;
}
