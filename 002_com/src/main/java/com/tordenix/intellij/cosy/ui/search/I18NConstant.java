/*
 * Holds user-visible strings as public static fields, each filled from the CosyBundle message
 * bundle by loadI18NConstants. The static initializer runs that method once when the class is
 * initialized, so a read through the class sees bundle text rather than null. The fields are not
 * final and the loader is public, so a later call replaces every value in place, while a caller
 * that kept an earlier string still holds the old one. The logger is the only field the loader
 * leaves untouched.
 */
package com.tordenix.intellij.cosy.ui.search;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Locale;

public class I18NConstant {
    /**
     * Every public field here is mutable and has no initializer; its only assignment in this class
     * is inside loadI18NConstants.
     */
    public static String COSY_PLUGIN_NAME;
    public static String SEARCH_ACTION_NAME;
    public static String TOOL_WINDOW_NAME;
    public static String SUGGEST_TIP;
    public static String SEARCH_TIP;
    public static String GENERATE_TIP;
    public static String CONFIRM_TIP;
    public static String SEARCH_DEFAULT_TIP;
    public static String CHAT_DEFAULT_TIP;
    public static String SEARCH_SUGGEST_NLP_TIP;
    public static String LOADING_TIPS;
    public static String TIMEOUT_MESSAGE;
    public static String NO_NET;
    public static String NO_API_RESULT;
    public static String NO_CODE_RESULT;
    public static String NO_COSY_ERROR;
    public static String TRACE_NOTIFY_TITLE;
    public static String TRACE_NOTIFY_CONTENT;
    public static String TRACE_NOTIFY_AGREE;
    public static String TRACE_NOTIFY_DISAGREE;
    public static String UNINSTALL_NOTIFY_CONTENT;
    public static String UNINSTALL_NOTIFY_AGREE;
    public static String UNINSTALL_NOTIFY_DISAGREE;
    public static String ERROR_NOTIFY_TITLE;
    public static String ERROR_NOTIFY_CONTENT;
    public static String COSY_MODEL_UPDATE_BACKGROUND_TITLE;
    /**
     * Icon paths are bundle entries like the texts, so the bundle, not this class, decides which
     * path each holds; these two keep lower camel case names unlike their neighbours.
     */
    public static String quickIconPath;
    public static String lightQuickIconPath;
    /**
     * These addresses are bundle entries rather than literals, so changing one means editing the
     * bundle entry under its key.
     */
    public static String HELP_URL;
    public static String FEEDBACK_URL;
    public static String REPORT_URL;
    public static String MAIN_CONTENT_NAME;
    public static String DOCUMENT_CONTENT_NAME;
    public static String ELLIPSIS_TIP;
    public static String QUESTION_TXT;
    public static String COUNT_ANSWER_TEXT;
    public static String VOTE_TEXT;
    public static String UNVOTE_TEXT;
    public static String ACCEPT_TEXT;
    public static String ANSWER_TEXT;
    public static String DATA_LICENSE_TEXT;
    public static String INVALID_DATA_LICENSE_TEXT;
    public static String RESULT_CNT_TIPS;
    public static String SOURCE_FILTER_BUTTON_TEXT;
    public static String COSY_RESTARTING;
    /**
     * Action labels; the loader reads them from keys of the form action.<ActionName>.text, the
     * shape IntelliJ bundles use for an action's presentation text.
     */
    public static String ACTION_TRIGGER_TESTCASE_GENERATION;
    public static String ACTION_TRIGGER_DESC_GENERATE_CODE;
    public static String ACTION_TRIGGER_EXPLAIN_CODE;
    public static String ACTION_TRIGGER_CODE_GENERATE_COMMENT;
    public static String ACTION_TRIGGER_OPTIMIZE_CODE;
    public static String ACTION_TRIGGER_TRANSLATE_DOCUMENT;
    public static String ACTION_TRIGGER_ASK_SEARCH_TITLE;
    public static String ACTION_TRIGGER_ERROR_INFO_ASK;

    /**
     * Warning texts for chat preconditions, all read from keys under chat.warn.
     */
    public static String CHAT_NOTIFY_SELECT_CODE;
    public static String CHAT_NOTIFY_NO_CODE_DIFF;
    public static String CHAT_NOTIFY_NEWFILE_NO_PATH;
    public static String CHAT_NOTIFY_SELECTION_LINE_EXCEED;
    public static String ACTION_TRIGGER_SELECTION_CHAT;

    /**
     * Answer and error texts shown in chat, plus the two login messages read from login.message
     * keys.
     */
    public static String CHAT_ANSWER_ABNORMAL;
    public static String CHAT_ANSWER_DONT_KNOW;
    public static String CHAT_ANSWER_TIMEOUT;
    public static String CHAT_ERROR_RETRY_TIPS;
    public static String CHAT_CONTINUE_TIPS;
    public static String CHAT_TOO_MANY_REQUESTS;
    public static String CHAT_INTERNAL_ERROR;
    public static String FUNCTION_CALL_UNSUPPORTED_ERROR;
    public static String DIRECTORY_NOT_EXISTED_ERROR;
    public static String CHAT_BLOCKED_BY_FILTER;
    public static String LOGIN_MSG_GET_FAILED;
    public static String LOGIN_MSG_REQUIRE_LOGIN;

    public static String CHAT_INPUT_TIPS_SEND;
    public static String CHAT_INPUT_TIPS_NEWLINE;

    /**
     * Authentication failure texts; ASK_DATE_FORMAT sits with them but is loaded from its own
     * ask.date.format key.
     */
    public static String AUTH_SIGNATURE_INVALID;
    public static String AUTH_TIMESTAMP_OUTDATED;
    public static String AUTH_DUPLICATE_REQUEST;
    public static String AUTH_WHITELIST_QUOTA_INVALID;
    public static String AUTH_LOGIN_OUTDATED;
    public static String ASK_DATE_FORMAT;

    public static String CHAT_HELP_QUESTION;

    public static String INTENTION_INVALID;

    public static String TERMINAL_GENERATE_COMMAND;
    public static String TERMINAL_EXPLAIN_FIX;
    public static String TERMINAL_NOTIFY_SELECTION_LINE_EXCEED;

    /**
     * One label per file change state; the six names match six keys under chat.file.status.
     */
    public static String CHAT_FILE_STATUS_GENERATING;
    public static String CHAT_FILE_STATUS_APPLYING;
    public static String CHAT_FILE_STATUS_APPLIED;
    public static String CHAT_FILE_STATUS_ACCEPTED;
    public static String CHAT_FILE_STATUS_CANCELED;
    public static String CHAT_FILE_STATUS_REJECTED;
    /**
     * Eight snapshot states, two more than the file states (partially accepted and outdated); the
     * keys spell canceled differently in the two groups, and each must match its bundle entry
     * exactly.
     */
    public static String WORKING_SPACE_SNAPSHOT_STATUS_GENERATING;
    public static String WORKING_SPACE_SNAPSHOT_STATUS_APPLYING;
    public static String WORKING_SPACE_SNAPSHOT_STATUS_APPLIED;
    public static String WORKING_SPACE_SNAPSHOT_STATUS_ACCEPTED;
    public static String WORKING_SPACE_SNAPSHOT_STATUS_PARTIALLY_ACCEPTED;
    public static String WORKING_SPACE_SNAPSHOT_STATUS_REJECTED;
    public static String WORKING_SPACE_SNAPSHOT_STATUS_CANCELLED;
    public static String WORKING_SPACE_SNAPSHOT_STATUS_OUTDATED;

    public static String CHAT_ERROR_RETRY_NO_HISTORY;

    /**
     * The last two texts, both read from keys under chat.error.byok.
     */
    public static String BYOK_BAD_REQUEST_ERROR;
    public static String BYOK_UNAUTHORIZED_ERROR;

    /**
     * Declared after the string fields but before the static block: static initializers run in
     * textual order, so moving this below the block would leave log null when the block calls
     * log.info.
     */
    private static final Logger log = Logger.getInstance(I18NConstant.class);

    static {
        // Logs the JVM default locale as it stands when the strings are first loaded, so the IDE
        // log shows which locale was in effect.
        log.info("Local language and country: " + Locale.getDefault());
        // Loads all strings during class initialization; the fields above carry no initializers,
        // so nothing resets them afterwards, but a field declared below this block with its own
        // initializer would be reassigned after this load.
        loadI18NConstants();
    }


    /**
     * Assigns each public field in one pass, one fixed key per field, by calling
     * CosyBundle.message for all but two; what a missing key yields depends on CosyBundle. Each
     * call overwrites every field, so a rerun refreshes all texts together from whatever the
     * bundle returns at that time.
     */
    public static void loadI18NConstants() {
        // The only field set to a literal instead of a bundle lookup, so its value does not depend
        // on the bundle or the locale.
        MAIN_CONTENT_NAME = "";
        DOCUMENT_CONTENT_NAME = CosyBundle.message("document.content.name");
        ELLIPSIS_TIP = CosyBundle.message("ellipsis.label.tip");
        QUESTION_TXT = CosyBundle.message("question.txt");
        COUNT_ANSWER_TEXT = CosyBundle.message("count.answer.txt");
        VOTE_TEXT = CosyBundle.message("vote.label.txt");
        UNVOTE_TEXT = CosyBundle.message("un.vote.label.txt");
        ACCEPT_TEXT = CosyBundle.message("accept.label.txt");
        ANSWER_TEXT = CosyBundle.message("answer.label.txt");
        TRACE_NOTIFY_TITLE = CosyBundle.message("trace.notify.title");
        TRACE_NOTIFY_CONTENT = CosyBundle.message("trace.notify.content");
        TRACE_NOTIFY_AGREE = CosyBundle.message("trace.notify.agree");
        TRACE_NOTIFY_DISAGREE = CosyBundle.message("trace.notify.disagree");
        UNINSTALL_NOTIFY_CONTENT = CosyBundle.message("uninstall.notify.content");
        UNINSTALL_NOTIFY_AGREE = CosyBundle.message("uninstall.notify.agree");
        UNINSTALL_NOTIFY_DISAGREE = CosyBundle.message("uninstall.notify.disagree");
        ERROR_NOTIFY_TITLE = CosyBundle.message("error.notify.title");
        // The only lookup here that goes through messageQoder rather than message, so a change to
        // this key must follow that method's lookup, not message's.
        ERROR_NOTIFY_CONTENT = CosyBundle.messageQoder("error.notify.content");
        SUGGEST_TIP = CosyBundle.message("suggest.tips");
        SEARCH_TIP = CosyBundle.message("search.tips");
        GENERATE_TIP = CosyBundle.message("generate.tips");
        CONFIRM_TIP = CosyBundle.message("confirm.tips");
        SEARCH_DEFAULT_TIP = CosyBundle.message("search.field.default.text");
        CHAT_DEFAULT_TIP = CosyBundle.message("chat.field.default.text");
        SEARCH_ACTION_NAME = CosyBundle.message("search.action.name");
        // The key follows the toolwindow.stripe.<id> form the platform uses for a tool window's
        // stripe title, so this field and the stripe share one bundle entry.
        TOOL_WINDOW_NAME = CosyBundle.message("toolwindow.stripe.Code_Search");
        TIMEOUT_MESSAGE = CosyBundle.message("timeout.tips");
        NO_NET = CosyBundle.message("no.net.tips");
        NO_API_RESULT = CosyBundle.message("no.api.result.tips");
        NO_CODE_RESULT = CosyBundle.message("no.code.result.tips");
        NO_COSY_ERROR = CosyBundle.message("no.cosy.error.tips");
        COSY_MODEL_UPDATE_BACKGROUND_TITLE = CosyBundle.message("update.cosy.text");
        // Paths, not display text, are read the same way as the messages, so both icon variants
        // come from the bundle.
        quickIconPath = CosyBundle.message("quick.cut.path");
        lightQuickIconPath = CosyBundle.message("light.quick.cut.path");
        // Three addresses read from keys under cosy., each a separate entry, so they can be
        // changed independently.
        HELP_URL = CosyBundle.message("cosy.help.url");
        FEEDBACK_URL = CosyBundle.message("cosy.feedback.url");
        REPORT_URL = CosyBundle.message("cosy.report.url");
        // The key mixes an underscore into its first segment; the lookup needs that exact
        // spelling.
        SEARCH_SUGGEST_NLP_TIP = CosyBundle.message("search_keyword.suggest.nlp.tips");
        LOADING_TIPS = CosyBundle.message("loading.text");
        DATA_LICENSE_TEXT = CosyBundle.message("data.license.txt");
        INVALID_DATA_LICENSE_TEXT = CosyBundle.message("invalid.data.license.txt");
        RESULT_CNT_TIPS = CosyBundle.message("result.cnt.tips");
        SOURCE_FILTER_BUTTON_TEXT = CosyBundle.message("filter.source");
        COSY_RESTARTING = CosyBundle.message("cosy.restarting");
        // Action labels are loaded in one block; ACTION_TRIGGER_SELECTION_CHAT comes first here
        // though it is declared later above.
        ACTION_TRIGGER_SELECTION_CHAT = CosyBundle.message("action.TriggerCosySelectionChatAction.text");
        ACTION_TRIGGER_TESTCASE_GENERATION = CosyBundle.message("action.TriggerCosyTestcaseGenerationAction.text");
        ACTION_TRIGGER_DESC_GENERATE_CODE = CosyBundle.message("action.TriggerCosyDescriptionGenerateCodeGenerationAction.text");
        ACTION_TRIGGER_EXPLAIN_CODE = CosyBundle.message("action.TriggerCosyExplainCodeGenerationAction.text");
        ACTION_TRIGGER_CODE_GENERATE_COMMENT = CosyBundle.message("action.TriggerCosyCodeGenerateCommentGenerationAction.text");
        ACTION_TRIGGER_OPTIMIZE_CODE = CosyBundle.message("action.TriggerCosyOptimizeCodeGenerationAction.text");
        ACTION_TRIGGER_TRANSLATE_DOCUMENT = CosyBundle.message("action.TriggerCosyTranslateDocumentAction.text");
        ACTION_TRIGGER_ASK_SEARCH_TITLE = CosyBundle.message("action.TriggerCosyAskSearchTitleAction.text");
        ACTION_TRIGGER_ERROR_INFO_ASK = CosyBundle.message("action.TriggerCosyErrorInfoAskAction.text");
        // The two terminal action labels reuse action.*.text keys, while the terminal selection
        // warning below uses a terminal.warn key.
        TERMINAL_GENERATE_COMMAND = CosyBundle.message("action.TriggerCosyGenerateCommandAction.text");
        TERMINAL_EXPLAIN_FIX = CosyBundle.message("action.TriggerCosyCodeProblemsTreePopupAction.text");
        TERMINAL_NOTIFY_SELECTION_LINE_EXCEED = CosyBundle.message("terminal.warn.selection.line.exceed.notify");

        // Chat warnings for missing selection, no diff, a new file without a path, and an
        // over-long selection.
        CHAT_NOTIFY_SELECT_CODE = CosyBundle.message("chat.warn.select.code.notify");
        CHAT_NOTIFY_NO_CODE_DIFF = CosyBundle.message("chat.warn.no.code.diff.notify");
        CHAT_NOTIFY_NEWFILE_NO_PATH = CosyBundle.message("chat.warn.no.code.newfile.path.notify");
        CHAT_NOTIFY_SELECTION_LINE_EXCEED = CosyBundle.message("chat.warn.selection.line.exceed.notify");

        // The plugin name shown in messages comes from the bundle here, separately from
        // Constants.PLUGIN_NAME, which is chosen from configuration; the two are not tied
        // together.
        COSY_PLUGIN_NAME = CosyBundle.message("cosy.plugin.name");
        CHAT_ANSWER_ABNORMAL = CosyBundle.message("chat.answer.abnormal");
        CHAT_ANSWER_DONT_KNOW = CosyBundle.message("chat.answer.unknown");
        CHAT_ANSWER_TIMEOUT = CosyBundle.message("chat.answer.timeout");
        CHAT_ERROR_RETRY_TIPS = CosyBundle.message("chat.error.retry.tips");
        CHAT_CONTINUE_TIPS = CosyBundle.message("chat.continue.tips");
        CHAT_TOO_MANY_REQUESTS = CosyBundle.message("chat.error.too.many.requests");
        CHAT_INTERNAL_ERROR = CosyBundle.message("chat.error.internal");
        FUNCTION_CALL_UNSUPPORTED_ERROR = CosyBundle.message("chat.error.function.call.unsupported");
        DIRECTORY_NOT_EXISTED_ERROR = CosyBundle.message("chat.error.directory.not.existed");
        // Its key sits under message.chat rather than chat.error like its neighbours.
        CHAT_BLOCKED_BY_FILTER = CosyBundle.message("message.chat.blocked");
        LOGIN_MSG_GET_FAILED = CosyBundle.message("login.message.get.failed");
        LOGIN_MSG_REQUIRE_LOGIN = CosyBundle.message("login.message.require.login");

        CHAT_INPUT_TIPS_SEND = CosyBundle.message("chat.input.tips.send");
        CHAT_INPUT_TIPS_NEWLINE = CosyBundle.message("chat.input.tips.newline");

        // Authentication texts, each from a key under auth.
        AUTH_SIGNATURE_INVALID = CosyBundle.message("auth.signature.invalid");
        AUTH_TIMESTAMP_OUTDATED = CosyBundle.message("auth.timestamp.outdated");
        AUTH_DUPLICATE_REQUEST = CosyBundle.message("auth.duplicate.request");
        AUTH_WHITELIST_QUOTA_INVALID = CosyBundle.message("auth.whitelist.quota.invalid");
        AUTH_LOGIN_OUTDATED = CosyBundle.message("auth.login.outdated");
        // A date format read from the bundle, so its pattern can differ by bundle rather than
        // being fixed in code.
        ASK_DATE_FORMAT = CosyBundle.message("ask.date.format");
        CHAT_HELP_QUESTION = CosyBundle.message("chat.help.question");
        INTENTION_INVALID = CosyBundle.message("chat.error.intention.invalid");

        // File status labels, assigned in declaration order.
        CHAT_FILE_STATUS_GENERATING = CosyBundle.message("chat.file.status.generating");
        CHAT_FILE_STATUS_APPLYING = CosyBundle.message("chat.file.status.applying");
        CHAT_FILE_STATUS_APPLIED = CosyBundle.message("chat.file.status.applied");
        CHAT_FILE_STATUS_ACCEPTED = CosyBundle.message("chat.file.status.accepted");
        CHAT_FILE_STATUS_CANCELED = CosyBundle.message("chat.file.status.canceled");
        CHAT_FILE_STATUS_REJECTED = CosyBundle.message("chat.file.status.rejected");

        // Snapshot status labels, one key per state, assigned in declaration order.
        WORKING_SPACE_SNAPSHOT_STATUS_GENERATING = CosyBundle.message("working.space.snapshot.status.generating");
        WORKING_SPACE_SNAPSHOT_STATUS_APPLYING = CosyBundle.message("working.space.snapshot.status.applying");
        WORKING_SPACE_SNAPSHOT_STATUS_APPLIED = CosyBundle.message("working.space.snapshot.status.applied");
        WORKING_SPACE_SNAPSHOT_STATUS_ACCEPTED = CosyBundle.message("working.space.snapshot.status.accepted");
        WORKING_SPACE_SNAPSHOT_STATUS_PARTIALLY_ACCEPTED = CosyBundle.message("working.space.snapshot.status.partially.accepted");
        WORKING_SPACE_SNAPSHOT_STATUS_REJECTED = CosyBundle.message("working.space.snapshot.status.rejected");
        WORKING_SPACE_SNAPSHOT_STATUS_CANCELLED = CosyBundle.message("working.space.snapshot.status.cancelled");
        WORKING_SPACE_SNAPSHOT_STATUS_OUTDATED = CosyBundle.message("working.space.snapshot.status.outdated");

        // Read from its own chat.error.retry key, separate from CHAT_ERROR_RETRY_TIPS loaded
        // earlier.
        CHAT_ERROR_RETRY_NO_HISTORY = CosyBundle.message("chat.error.retry.no.history");

        // The last assignments; after this line every public field has been set by this call.
        BYOK_BAD_REQUEST_ERROR = CosyBundle.message("chat.error.byok.bad.request");
        BYOK_UNAUTHORIZED_ERROR = CosyBundle.message("chat.error.byok.unauthorized");
    }
}
