package com.tordenix.intellij.qoder.common;

import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalEndpointConfig;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayList;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.listener.model.CommandEditorState;
import com.tordenix.intellij.qoder.ui.search.component.markdown.CodeMarkdownHighlightComponent;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatCopyContext;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys of the values the assistant caches on the application, projects, editors and documents.
 */
public final class CosyCacheKeys {
    public static final Key<AuthStatus> KEY_AUTH_STATUS = Key.create("qoder.auth.status");

    public static final Key<GlobalConfig> KEY_GLOBAL_CONFIG = Key.create("qoder.global.config");

    public static final Key<GlobalEndpointConfig> KEY_ENDPOINT_CONFIG = Key.create("qoder.endpoint.config");

    /**
     * Chat request id by session id.
     */
    public static final Key<Map<String, String>> KEY_CHAT_REQUEST_ID_MAP = Key.create("qoder.chat.request.id.map");


    /**
     * The code blocks of the last chat answer that were applied to files, by file path.
     */
    public static final Key<LinkedHashMap<String, CodeMarkdownHighlightComponent>> KEY_LAST_ASK_APPLY_COMPONENT =
            Key.create("qoder.last.ask.apply.component");

    public static final Key<ChatCopyContext> KEY_COPY_PASTE = Key.create("qoder.copy.paste");

    public static final Key<ActiveFileInfo> KEY_LAST_EDITOR_COPY = Key.create("qoder.last.editor.copy");

    /**
     * Text added by the last typing in a document, with the time it was added.
     */
    public static final Key<Pair<String, Long>> KEY_LAST_CHANGE_TEXT = Key.create("qoder.last.change.text");

    public static final Key<CommandEditorState> COMMAND_STATE_KEY = Key.create("qoder.command.state");

    public static final Key<Boolean> NEED_INIT_WELCOME_WINDOW = Key.create("qoder.need.init.welcome.window");

    /**
     * Whether an editor can show inline completions, worked out on first use.
     */
    public static final Key<Boolean> KEY_EDITOR_INLAY_SUPPORTED = Key.create("qoder.editor.inlay.supported");

    /**
     * The suggestions of an editor's latest completion request.
     */
    public static final Key<CosyEditorInlayList> KEY_COMPLETION_INLAY_ITEMS = Key.create("qoder.completion.inlay.items");

    public static final Key<InlayCompletionRequest> KEY_COMPLETION_LATEST_REQUEST = Key.create("qoder.completion.latest.request");

    public static final Key<InlayCompletionRequest> KEY_COMPLETION_LATEST_PROJECT_REQUEST =
            Key.create("qoder.completion.latest.project.request");

    /**
     * True while a suggestion is being drawn in an editor; it is not applied meanwhile.
     */
    public static final Key<Boolean> KEY_COMPLETION_PROCESSING = Key.create("qoder.completion.processing");

    /**
     * The BYOK configuration, cached on the application.
     */
    public static final Key<ByokConfigResult> KEY_BYOK_CONFIG = Key.create("qoder.byok.config");

    /**
     * The next-edit session of a project: the suggestion shown and the requests behind it.
     */
    public static final Key<InlineEditSession> KEY_INLINE_EDIT_SESSION = Key.create("qoder.inline.edit.session");

    private CosyCacheKeys() {
    }
}
