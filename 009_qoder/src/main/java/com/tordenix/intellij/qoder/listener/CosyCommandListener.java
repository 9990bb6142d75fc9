/*
 * Watches IDE commands for one project and decides, once the outermost command finishes, whether
 * to start an inline edit, ask for a completion, or dispose of inline suggestions already shown.
 * commandStarted stores a CommandEditorState snapshot on the selected editor under
 * COMMAND_STATE_KEY. commandFinished reads it back, takes a second snapshot, and compares the two.
 * Inline edit is tried first; completion is tried only when inline edit did not trigger. The
 * activeCommands counter and the startedWithEditor flag are shared by both callbacks, so they rely
 * on the IDE pairing each start with a finish.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.completion.template.TemplateSettingLoader;
import com.tordenix.intellij.qoder.completion.trigger.TriggerCheckContext;
import com.tordenix.intellij.qoder.completion.trigger.TriggerExecutor;
import com.tordenix.intellij.qoder.completion.trigger.TriggerExecutorFactory;
import com.tordenix.intellij.qoder.constants.TongyiCommands;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.editor.cache.InlineEditCache;
import com.tordenix.intellij.qoder.editor.inline.InlineEditUtil;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.listener.inline.TypingChangeWatcher;
import com.tordenix.intellij.qoder.listener.model.CommandEditorState;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.util.CompletionUtil;
import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.command.CommandListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CosyCommandListener implements CommandListener {
    private static final Logger LOG = Logger.getInstance(CosyCommandListener.class);
    /**
     * Matched by substring in isSkipCommand, so any command name that merely contains one of these
     * words is skipped too; the non-Latin entries cover localized IDE command names.
     */
    private static final List<String> skipCommands = Arrays.asList("Undo", "Backspace", "Paste", "Redo", "Copy",
            "撤消粘贴", "退格", "粘贴", "重做粘贴", "复制");
    /**
     * Matched exactly by isValidCommand; only plain typing, in either locale, counts as a
     * completion-worthy command.
     */
    private static final Set<String> ALLOW_COMMANDS = Set.of("Typing", "输入");
    /**
     * Exact-match list of commands whose text change may start an inline edit; unlike completion,
     * it also admits deletions, pastes and the listed vim plugin actions.
     */
    private static final Set<String> ALLOW_INLINE_EDIT_COMMANDS = Set.of(
            "Typing", "输入", "Backspace", "Paste",
            "退格", "粘贴", "重做粘贴",
            // vim plugin:
            "VimEditorBackSpace",
            "VimDeleteMotionAction",
            "VimDeleteCharacterRightAction",
            "VimDeleteCharacterLeftAction",
            "VimPutTextAfterCursorAction",
            "VimPutTextBeforeCursorAction", "VimDeleteVisualAction");
    /**
     * Compared by exact name; commandFinished also treats any name containing "tongyi" in any
     * case, or any name in TongyiCommands.ALL_TONGYI_COMMANDS, the same way.
     */
    private static final List<String> ignoreCommands = Arrays.asList("Apply Tongyi Inline Suggestion",
            "Async Render Tongyi Suggestion", "Chat Insert Code");
    private final Project project;
    /**
     * Command nesting depth; only the outermost start and finish do work. Example: start A takes
     * it 0→1 (handled), nested start B 1→2 (skipped), finish B 2→1 (skipped), finish A 1→0
     * (handled).
     */
    private final AtomicInteger activeCommands = new AtomicInteger();
    /**
     * Set at the outermost start; when false, commandFinished bails out because no start snapshot
     * was taken for this command.
     */
    private final AtomicBoolean startedWithEditor = new AtomicBoolean(false);


    public CosyCommandListener(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public void commandStarted(@NotNull CommandEvent event){
        // getAndIncrement returns the old depth, so only a start at depth 0 proceeds.
        if (activeCommands.getAndIncrement() > 0) {
            LOG.info("Skipping nested commandStarted. Event: " + event);
            return;
        }
        Editor editor = EditorUtil.getSelectedEditorSafely(project);
        if (editor != null) {
            startedWithEditor.set(true);
            // The snapshot lives on the editor and is read back in commandFinished as the "before"
            // state.
            CosyCacheKeys.COMMAND_STATE_KEY.set(editor, CommandEditorState.createCommandState(editor));
        } else {
            startedWithEditor.set(false);
        }
    }

    @Override
    public void commandFinished(@NotNull CommandEvent event) {
        // Reaching 0 after decrementing means this finish closes the outermost command.
        if (activeCommands.decrementAndGet() > 0) {
            LOG.info("Skipping nested commandFinished. Event: " + event);
            return;
        }

        // skip if no editor was selected when the command started, or the command has no name
        if (!startedWithEditor.get() || event.getCommandName() == null) {
            return;
        }

        Editor editor = EditorUtil.getSelectedEditorSafely(project);
        if (editor == null) {
            LOG.debug("invalid editor from project:" + project);
            return;
        }

        // 1. 校验请求事件是否符合要求
        Document document = event.getDocument();
        // A command may have no document of its own; the selected editor's document is used
        // instead.
        if (document == null) {
            document = editor.getDocument();
        }
        if (!DocumentUtils.isValidEditorDocument(document)) {
            LOG.debug("invalid document:" + document.getClass().getName());
            return;
        }

        CosyInlayManager editorManager = CosyInlayManager.getInstance();
        // Work is done only for an editor the inlay manager accepts, with at most one caret, in a
        // supported language.
        if (editorManager.isAvailable(editor) && editor.getCaretModel().getCaretCount() <= 1
                && EditorUtil.isAvailableLanguage(editor)){
            if (!EditorUtil.isActiveProjectEditor(editor)) {
                return;
            }
            // The snapshot is read from the editor selected now; if that editor has none,
            // text-change recording is skipped and both trigger paths receive null.
            CommandEditorState commandStartState = CosyCacheKeys.COMMAND_STATE_KEY.get(editor);
            if (commandStartState != null) {
                CommandEditorState commandEndState = CommandEditorState.createCommandState(editor);
                TypingChangeWatcher.recordTextChange(editor, event, commandStartState, commandEndState);
            }

            TemplateManager templateManager = TemplateManager.getInstance(project);
            // While a live template is active, inline suggestions are disposed and completion is
            // cancelled, and nothing new is triggered.
            if (templateManager.getActiveTemplate(editor) != null) {
                LOG.debug("Skipping template completion. Event: " + event.getCommandName());
                InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.LIVE_TEMPLATE, event.getCommandName());
                editorManager.cancelCompletion(editor);
                return;
            }

            String commandName = event.getCommandName().toLowerCase(Locale.ROOT);
            // The plugin's own commands end processing here; they dispose showing inline edits,
            // except "Apply Tongyi Inline Edit", which leaves them in place.
            if (ignoreCommands.contains(event.getCommandName()) || commandName.contains("tongyi") || TongyiCommands.ALL_TONGYI_COMMANDS.contains(commandName)) {
                if (CosyInlineEditManager.getInstance().hasInlineEdits(editor) &&
                        !"Apply Tongyi Inline Edit".equals(event.getCommandName())) {
                    CosyInlineEditManager.getInstance().disposeInlineEdits(editor, InlayDisposeEventEnum.CHANGE_COMMAND, commandName);
                }
                return;
            }
            // The "after" snapshot is taken only once all early exits have passed; completion runs
            // only when triggerInlineEdit returned false.
            CommandEditorState commandEndState = CommandEditorState.createCommandState(editor);
            boolean inlineTriggered = triggerInlineEdit(editor, commandStartState, commandEndState, event);
            if (!inlineTriggered) {
                triggerCompletion(editor, commandStartState, commandEndState, event);
            }

            if (commandStartState !=  null) {
                int previousOffset = commandStartState.getOffset();
                int newOffset = commandEndState.getOffset();
                // Remembers a short forward insertion with a timestamp. Example: offsets 10→12
                // give a difference of 2, which is less than 3, so the two characters are stored.
                // A jump of 3 or more, a backward move, or a caret at the document end clears the
                // value instead.
                if (previousOffset < newOffset && newOffset - previousOffset < 3 && newOffset < document.getTextLength()) {
                    String addedText = document.getText(new TextRange(previousOffset, newOffset));
                    document.putUserData(CosyCacheKeys.KEY_LAST_CHANGE_TEXT, new Pair<>(addedText, System.currentTimeMillis()));
                } else {
                    editor.getDocument().putUserData(CosyCacheKeys.KEY_LAST_CHANGE_TEXT, null);
                }
            }
        }
    }

    /**
     * 处理补全类型的请求
     */
    private boolean triggerCompletion(Editor editor, CommandEditorState commandStartState, CommandEditorState commandEndState, CommandEvent event) {
        // Returns true only when editorChanged was asked for a TYPING completion. Every other path
        // returns false, after possibly cancelling, disposing or triggering a cursor
        // pre-completion.
        CosyInlayManager editorManager = CosyInlayManager.getInstance();
        // Skipped commands, such as any name containing "Paste" or "vim", clear the remembered
        // last insertion, dispose inline suggestions and cancel any pending completion.
        if (event.getCommandName() != null && isSkipCommand(event.getCommandName())) {
            LOG.debug("Skipping invalid command. Event: " + event.getCommandName());
            editor.getDocument().putUserData(CosyCacheKeys.KEY_LAST_CHANGE_TEXT, null);
            InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.CHANGE_COMMAND, event.getCommandName());
            editorManager.cancelCompletion(editor);
            return false;
        }

        if (commandStartState != null) {
            //delete\cut
            if (StringUtils.isNotBlank(commandStartState.getSelectionText())) {
                return false;
            }
            TypingChangeWatcher.recordType(editor, event, commandStartState, commandEndState);

            if (!"".equals(event.getCommandName()) && LOG.isDebugEnabled()) {
                LOG.debug("document command: " + event.getCommandName());
            }

            boolean needTrggier = false;
            // 先判断是否合法
            if (isValidCommand(editor, event.getCommandName()) && CompletionUtil.isTriggerWhenLookup(editor)) {
                needTrggier = true;
            }

            // Even a valid command triggers only if the trigger executor accepts the change and
            // the current line is not a live-template key.
            if (needTrggier && isDocumentModified(editor, commandStartState, commandEndState, event.getCommandName())
                    && !isCompletionTemplate(editor)) {
                editorManager.editorChanged(CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.TYPING), editor);
                return true;
            }

            // When no completion was requested but the caret moved visually, a cursor
            // pre-completion is requested and inline suggestions are disposed.
            if (isCaretPositionChange(commandStartState, commandEndState)) {
                    CompletionUtil.triggerCursorPreCompletion(editor);
                InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.CHANGE_CARET, event.getCommandName());
            }
        }
        return false;
    }

    /**
     * 判断是否为合法命令
     * 包括：
     * 1. 输入命令
     * 2. 命令名为空且存在活动的lookup
     */
    private boolean isValidCommand(Editor editor, String commandName) {
        if (ALLOW_COMMANDS.contains(commandName)) {
            return true;
        }
        if ("".equals(commandName) && LookupManager.getActiveLookup(editor) != null) {
            return true;
        }
        return false;
    }

    private boolean isSkipCommand(String commandName) {
        // Substring match, and any name containing "vim" in any case is skipped. So
        // "VimEditorBackSpace" never triggers completion, though it may still trigger an inline
        // edit through ALLOW_INLINE_EDIT_COMMANDS.
        boolean skip = skipCommands.stream().anyMatch(commandName::contains);
        if (! skip) {
           if (commandName.toLowerCase(Locale.ROOT).contains("vim")) {
               skip = true;
           }
        }
        return skip;
    }

    @Override
    public void undoTransparentActionStarted() {
        Editor editor = EditorUtil.getSelectedEditorSafely(project);
        // Records the selected editor together with its document stamp, or null when no editor is
        // selected.
        undoTransparentActionStamp.set(editor != null ? createUndoTransparentState(editor) : null);
    }

    @Override
    public void undoTransparentActionFinished() {
    }
    private final AtomicReference<UndoTransparentActionState> undoTransparentActionStamp = new AtomicReference<>();

    private static long getDocumentStamp(@NotNull Document document) {
        // DocumentEx exposes a modification sequence, which is used in preference to the plain
        // modification stamp.
        return document instanceof DocumentEx ? ((DocumentEx)document).getModificationSequence() : document.getModificationStamp();
    }

    @NotNull
    private static UndoTransparentActionState createUndoTransparentState(@NotNull Editor editor) {
        return new UndoTransparentActionState(editor, getDocumentStamp(editor.getDocument()));
    }


    @RequiredArgsConstructor
    @Getter
    @EqualsAndHashCode
    @ToString
    private static final class UndoTransparentActionState {
        @NotNull
        private final Editor editor;
        private final long modificationStamp;

    }

    private boolean isDocumentModified(@NotNull Editor editor, @NotNull CommandEditorState first, @NotNull CommandEditorState second, String commandName) {
        return isDocumentModifiedNewest(editor, first, second, commandName);
    }

    private boolean isDocumentModifiedNewest(@NotNull Editor editor, @NotNull CommandEditorState first, @NotNull CommandEditorState second, String commandName) {
        // Equal stamps mean the command did not change the document, for example a pure caret
        // move, so no completion is needed.
        if (first.getModificationStamp() == second.getModificationStamp()) {
            return false;
        }

        // Only main editors qualify; console, diff and preview editors are rejected, except in
        // unit-test mode.
        if(!editor.getEditorKind().equals(EditorKind.MAIN_EDITOR)
                && !ApplicationManager.getApplication().isUnitTestMode()){
            return false;
        }

        // Read-only documents are rejected before the trigger executor is consulted.
        if (! EditorModificationUtil.checkModificationAllowed(editor)){
            return false;
        }


        try {
            LOG.debug("Checking completion trigger");
            TriggerExecutor executor = TriggerExecutorFactory.getCompletionExecutor();
            // The completion executor judges the change from the start and end caret offsets and
            // the command name. Any exception is logged and treated as no trigger.
            return executor.check(new TriggerCheckContext(editor, first.getOffset(), second.getOffset(), null, commandName), true);
        } catch (Exception e) {
            LOG.error("fail to check document modified.", e);
            return false;
        }
    }

    private boolean triggerInlineEdit(Editor editor, CommandEditorState first, CommandEditorState second, CommandEvent event) {
        // When next-edit suggestions are disabled, this returns false and the caller falls through
        // to completion.
        if (!InlineEditUtil.isEnableNES()) {
            return false;
        }
        // A missing start snapshot gives nothing to compare, so inline edit is not attempted.
        if (first == null || second == null) {
            return false;
        }

        // A qualifying text change starts a TYPING inline edit; otherwise only a caret move can
        // lead to a CURSOR inline edit.
        if (isPassInlineEditTriggerWhenTyping(editor, first, second, event)) {
            CosyInlineEditManager.getInstance().inlineEdit(editor, InlineTriggerModeEnum.TYPING);
            return true;
        } else {
            if (isCaretPositionChange(first, second)) {
                return tryTriggerNesWhenCursorChange(editor, first, second, event.getCommandName());
            }
        }
        return false;
    }

    /**
     * 是否符合触发Inline Edit的条件
     */
    private boolean isPassInlineEditTriggerWhenTyping(Editor editor, CommandEditorState first, CommandEditorState second, CommandEvent event) {
        // Same stamp, editor-kind and writability gates as isDocumentModifiedNewest, followed by a
        // stricter command list.
        if(first.getModificationStamp() == second.getModificationStamp()) {
            return false;
        }

        if (!editor.getEditorKind().equals(EditorKind.MAIN_EDITOR)
                && !ApplicationManager.getApplication().isUnitTestMode()){
            return false;
        }

        if (! EditorModificationUtil.checkModificationAllowed(editor)){
            return false;
        }

        String commandName = event.getCommandName();

        // Exact membership, so a command name merely containing "Paste" is not enough here.
        if (!ALLOW_INLINE_EDIT_COMMANDS.contains(commandName)) {
            return false;
        }

        PsiElement element = PsiUtils.getCaratElement(editor);
        // Typing inside a comment never starts an inline edit.
        if (PsiUtils.isCommentElement(element, editor)) {
            return false;
        }

        try {
            LOG.debug("Checking inline edit trigger");
            TriggerExecutor executor = TriggerExecutorFactory.getInlineEditExecutor();
            // The inline-edit executor receives the same context as completion, but with false as
            // the second argument.
            return executor.check(new TriggerCheckContext(editor, first.getOffset(), second.getOffset(), null, commandName), false);
        } catch (Exception e) {
            LOG.error("Failed to check inline edit trigger", e);
            return false;
        }
    }


    /**
     * 光标所在行变化时触发NES
     */
    private boolean tryTriggerNesWhenCursorChange(@NotNull Editor editor,
                                                  @NotNull CommandEditorState first,
                                                  @NotNull CommandEditorState second,
                                                  String commandName
    ) {
        // Any caret move caused by a named command disposes inline suggestions; only unnamed
        // commands go on to the cursor checks below.
        if (!"".equals(commandName)) {
            InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.CHANGE_CARET, commandName);
            return false;
        }
        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        if (session != null) {
            InlineEditRequest request = session.getCurrentRequest();
            // While an inline edit is showing, the caret move either disposes it (change not
            // activated) or marks it render-active. Returning true then keeps completion from
            // running.
            if (request != null && request.hasShowingInlineEdit()) {
                if (!request.isChangeActivated()) {
                    InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.CHANGE_CARET);
                    return false;
                }
                request.setRenderActive(true);
                return true;
            }
        }

        int beforeLineNum = first.getOffset() < editor.getDocument().getTextLength() ? editor.getDocument().getLineNumber(first.getOffset()): -1 ;
        int afterLineNum = second.getOffset() < editor.getDocument().getTextLength() ? editor.getDocument().getLineNumber(second.getOffset()): -1 ;
        if (beforeLineNum == afterLineNum) {
            LOG.debug(String.format("Caret line not change, skip trigger inline edit, beforeLineNum: %s, afterLineNum: %s",
                    beforeLineNum, afterLineNum));
            return false;
        }

        // Either cache check returning true stops the cursor trigger for this editor.
        if (InlineEditCache.checkNesLineRepeatTrigger(editor)) {
            return false;
        }

        if (InlineEditCache.checkNesLineContentChangeTrigger(editor)) {
            return false;
        }


        PsiElement element = PsiUtils.getCaratElement(editor);
        if (element != null) {
            LOG.debug("caret element class:" + element.getClass() + " parent:" + element.getParent().getClass());
        }

        // A caret landing inside a comment does not start an inline edit.
        if (PsiUtils.isCommentElement(element, editor)) {
            return false;
        }

        String lineText = DocumentUtils.getLineByOffset(editor, second.getOffset());
        // Strips whitespace, braces and comment characters from both ends. Example: "  } // "
        // becomes empty and is rejected, while "}else{" becomes "else" and passes.
        lineText = StringUtils.strip(lineText, " \t\r\n}{/#*<>"); // delete comment block characters.
        if (StringUtils.isBlank(lineText)) {
            return false;
        }

        // 检查是否符合触发lint问题修复条件
        try {
            if(Features.INLINE_EDIT_CURSOR_TRIGGER_ONLY_WHEN_ERROR) {
                boolean validLintError = false;
                List<HighlightInfo> errorLint = EditorUtil.getDiagnostics(editor);
                for (HighlightInfo info : errorLint) {
                    int startLine = editor.getDocument().getLineNumber(info.getStartOffset());
                    int endLine = editor.getDocument().getLineNumber(info.getEndOffset());
                    if (startLine >= afterLineNum && endLine <= afterLineNum) {
                        validLintError = true;
                        break;
                    }
                }

                if (!validLintError) {
                    return false;
                }
            }

        } catch (Exception e) {
            // A failure while reading diagnostics is only logged, and the inline edit is still
            // triggered below.
            LOG.warn("Failed to get diagnostics", e);
        }

        CosyInlineEditManager.getInstance().inlineEdit(editor, InlineTriggerModeEnum.CURSOR);
        return true;
    }


    /**
     * 检查当前内容是否匹配代码模板
     */
    private boolean isCompletionTemplate(@NotNull Editor editor) {
        // True when the trimmed current line equals a template key. Example: the line "  sout"
        // with a key "sout" suppresses completion.
        String currentContent = DocumentUtils.getCurrentLine(editor);
        if (StringUtils.isNotBlank(currentContent)
                && TemplateSettingLoader.getInstance().getCurrentTemplateKeys(editor).contains(currentContent.trim())) {
            LOG.debug(String.format("Current content %s matches with live template, skip", currentContent));
            return true;
        }
        return false;
    }

    /**
     * 判断光标前后是否有变化
     */
    private static boolean isCaretPositionChange(@NotNull CommandEditorState first, @NotNull CommandEditorState second) {
        // Visual positions include the column, so typing a single character on the same line
        // already counts as a caret change.
        return !first.getVisualPosition().equals(second.getVisualPosition());
    }


}
