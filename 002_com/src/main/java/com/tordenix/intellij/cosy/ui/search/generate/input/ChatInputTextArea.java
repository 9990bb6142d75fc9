/*
 * Chat prompt input field whose styled document mixes plain text runs with embedded
 * ChatAskTagLabel components. A document filter intercepts every insert, replace and remove. Text
 * that equals the last editor copy becomes a selected-code context tag instead of text. Other
 * inserts are capped at 12000 characters, stripped of emojis and blanked at offset 0 when the
 * input starts with an agent or task tag. Removals drop the owning panel's context tags whose
 * labels left the document. getElements walks the document into the ordered text/tag list that
 * canSend and clearAfterSent read, and recoverElements rebuilds the input from such a list.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.qoder.chat.context.FileChatContextRefProvider;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.component.AutoHeightTextArea;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.generate.input.actions.CopyAction;
import com.tordenix.intellij.cosy.ui.search.generate.input.actions.CutAction;
import com.tordenix.intellij.cosy.ui.search.generate.input.actions.PasteAction;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ChatAskTagUtil;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.tordenix.intellij.qoder.util.TagUtil;
import com.google.common.collect.Sets;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputTextKeyListener;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatTextAreaTransferHandler;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatAskTagLabel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputContext;

/**
 * Editable input whose content is a sequence of "content" leaves (text) and "component" leaves
 * (tag labels). Tag state is mirrored in the AskInputPanel reached through inputContext.
 */
public class ChatInputTextArea extends AutoHeightTextArea {
    private static final Logger LOG = Logger.getInstance(ChatInputTextArea.class);
    /**
     * Supplies the project, session type and owning AskInputPanel. Most methods dereference
     * getInputMainPanel() without a null check; only filterAndRemoveContextTags guards against
     * null.
     */
    ChatInputContext inputContext;

    /**
     * Setup order: key listener, then 0.2 line spacing over the document's current range, then the
     * document filter, transfer handler and right-click menu.
     */
    public ChatInputTextArea(ChatInputContext inputContext, AskInputPanel parentPanel, String placeholderText, int maxHeight) {
        super(inputContext.getProject(), parentPanel, placeholderText, maxHeight);
        this.inputContext = inputContext;
        this.addKeyListener(new ChatInputTextKeyListener(this));
        StyledDocument doc = (StyledDocument) this.getStyledDocument();
        SimpleAttributeSet att = new SimpleAttributeSet();
        StyleConstants.setLineSpacing(att, 0.2F);
        doc.setParagraphAttributes(0, doc.getLength(), att, false);
        setupDocumentFilter();
        setupDragDrop();
        setupPopupMenu();
    }

    /**
     * Clears the area and replays a saved element list from offset 0. Trailing newlines are
     * stripped only from the last element, so ["a", "hi\n\n"] restores "a" then "hi". Tags go
     * through the panel's addTag rather than this class's addTag, and elements of any other type,
     * or tags that are null, are skipped.
     */
    public void recoverElements(List<ChatInputElement> elements){
        clearTextArea();
        setCaretPosition(0);
        for (int i = 0; i < elements.size(); i++) {
            ChatInputElement element = elements.get(i);
            if(element.getType().equals("text")){
                String text = element.getText();
                if (i == elements.size() - 1) {
                    text = StringUtils.stripEnd(text, "\n");
                }
                if(!StringUtils.isEmpty(text)){
                    insertText(text);
                }
            }else if(element.getType().equals("tag")){
                ChatAskTag tag = element.getTag();
                if(tag != null){
                    inputContext.getInputMainPanel().addTag(element.getTag());
                }
            }
        }
    }


    /**
     * The filter is installed only when the document is an AbstractDocument; otherwise edits pass
     * through unfiltered.
     */
    private void setupDocumentFilter() {
        if (this.getDocument() instanceof AbstractDocument) {
            ((AbstractDocument) this.getDocument()).setDocumentFilter(new DocumentFilter() {
                @Override
                public void insertString(FilterBypass fb, int offset, String text, javax.swing.text.AttributeSet attr) throws BadLocationException {
                    // Compares by exact string equality with the cached selection of the last
                    // editor copy. Any difference, even whitespace, falls through to a plain-text
                    // insert.
                    ActiveFileInfo lastCopyInfo = CosyCacheKeys.KEY_LAST_EDITOR_COPY.get(ApplicationManager.getApplication());
                    if (null != text && null != lastCopyInfo && text.equals(lastCopyInfo.getSelectedCode())) {
                        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(lastCopyInfo.getFilePath());
                        if (null != file) {
                            // A selected-code tag is built only while no non-context ask tag is
                            // present; otherwise the copied code is inserted as ordinary text.
                            if (!inputContext.getInputMainPanel().getInputTagsController().hasNonContextAskTag()) {
                                constructAndAddTag(file, lastCopyInfo);
                                // Returning without calling super means the copied code never
                                // enters the document; only the tag appears.
                                return;
                            }
                        }
                    }

                    String newText = filterEditorInsert(offset, text);
                    if (null != newText) {
                        super.insertString(fb, offset, newText, attr);
                    }
                }

                @Override
                public void replace(FilterBypass fb, int offset, int length, String text, javax.swing.text.AttributeSet attrs) throws BadLocationException {
                    String newText = null;
                    ActiveFileInfo lastCopyInfo = CosyCacheKeys.KEY_LAST_EDITOR_COPY.get(ApplicationManager.getApplication());
                    if (null != text && null != lastCopyInfo && text.equals(lastCopyInfo.getSelectedCode())) {
                        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(lastCopyInfo.getFilePath());
                        if (null != file) {
                            if (!inputContext.getInputMainPanel().getInputTagsController().hasNonContextAskTag()) {
                                constructAndAddTag(file, lastCopyInfo);
                                newText = "";
                            }
                        }
                    }
                    // A null here means no tag was built. filterEditorInsert may still return
                    // null, which vetoes the replace entirely.
                    if (null == newText) {
                        newText = filterEditorInsert(offset, text);
                    }
                    if (null != newText) {
                        super.replace(fb, offset, length, newText, attrs);
                    }
                }

                @Override
                public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                    // The text is captured before the removal happens, because once super.remove
                    // runs those offsets no longer hold it.
                    try {
                        textBeforeDeleted.getAndSet(fb.getDocument().getText(offset, length));
                    } catch (BadLocationException e) {
                        LOG.warn("get text before deleted error", e);
                    }

                    // While pinyin input is active, deletion goes straight through with no tag
                    // bookkeeping.
                    if (ChatInputTextArea.this.isPinyinInput()) {
                        super.remove(fb, offset, length);
                        return;
                    }

                    // 过滤会被删除的context tag
                    List<ChatAskTag> tagsNotInKeepList = listTagsNotInKeepList(offset, length);
                    super.remove(fb, offset, length);
                    if (CollectionUtils.isNotEmpty(tagsNotInKeepList)) {
                        filterAndRemoveContextTags(tagsNotInKeepList);
                    }
                    // When the removed tags count as non-context per ChatAskTag.nonContext, the
                    // tags panel is refreshed for every type except CURRENT_FILE.
                    if (ChatAskTag.nonContext(tagsNotInKeepList)) {
                        inputContext.getInputMainPanel().getInputTagsPanel().updateTagsExcept(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE), 2);
                    }
                }
            });
        }
    }

    /**
     * Resolves a SELECTED_CODE-scoped suggest prompt for the copied file. It then adds both an
     * inline ask tag and the matching context tag to the panel, so the label in the text and the
     * panel's context list describe the same selection.
     */
    private void constructAndAddTag(VirtualFile file, ActiveFileInfo lastCopyInfo) {
        SuggestPrompt suggestPrompt = FileChatContextRefProvider.getSuggestPrompt(file, InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.SELECTED_CODE.getType()), inputContext.getProject());
        Integer startLine = lastCopyInfo.getStatLine();
        Integer endLine = lastCopyInfo.getEndLine();
        ChatContextTag contextTag = constructContextTag(suggestPrompt, startLine, endLine, lastCopyInfo);
        inputContext.getInputMainPanel().addTag(ChatAskTag.buildTagFromContext(contextTag));
        inputContext.getInputMainPanel().addContextTag(contextTag);
    }



    /**
     * The id combines the prompt id with the line range, so two copies from one file with
     * different ranges get distinct tags. The type comes from the prompt's "contextType" extra
     * through String.valueOf, which yields "null" if the key is absent.
     */
    private ChatContextTag constructContextTag(SuggestPrompt suggestPrompt, Integer startLine, Integer endLine, ActiveFileInfo lastCopyInfo) {
        return ChatContextTag.builder()
                .id(TagUtil.getSelectCodeTagId(suggestPrompt.getId(), startLine, endLine))
                .type(String.valueOf(suggestPrompt.getExtra().get("contextType")))
                .text(lastCopyInfo.getFileName())
                .statLine(startLine)
                .endLine(endLine)
                .payload(suggestPrompt.getId())
                .contextProvider(suggestPrompt.getContextProvider())
                .componentType(suggestPrompt.getComponentType())
                .extra(ChatContextTag.buildExtraOfChatContextTag(startLine, endLine, suggestPrompt.getId(), lastCopyInfo.getFileName(), lastCopyInfo.getSelectedCode()))
                .sourceType(suggestPrompt.getSourceType())
                .build();
    }

    /**
     * Returns the text to insert, or null to veto the insert. Whitespace-only text, existing or
     * new, counts as length 0 for the cap. Example: 11990 existing chars plus a 30-char paste
     * gives diff 20, so the first 10 chars are kept. With 12000 existing and a 5-char paste, diff
     * 5 ≥ 5, so it returns null.
     */
    private String filterEditorInsert(int offset, String text) {
        if (text == null || filterPasteTextAreaTag(text)) {
            return null;
        }
        int textLength = 0;
        String oldText = this.getText();
        if (StringUtils.isNotBlank(oldText)) {
            textLength = oldText.length();
        }
        int newTextLength = 0;
        if (StringUtils.isNotBlank(text)) {
            newTextLength = text.length();
        }
        if (textLength + newTextLength > 12000) {
            int diff = textLength + newTextLength - 12000;
            if (diff <= 0 || newTextLength <= diff) {
                return null;
            }
            text = text.substring(0, newTextLength - diff);
        }
        // Agent/task blanking and emoji removal run after truncation, so the result can be shorter
        // than the cap allows. A successful insert also resets textBeforeDeleted to "".
        text = filterTaskAgentText(offset, text);
        String newText = com.tordenix.intellij.qoder.util.StringUtils.removeEmojis(text);
        textBeforeDeleted.getAndSet("");
        return newText;
    }


    /**
     * Splits tag labels into those starting inside [offset, offset+length) and those outside.
     * Returns null when nothing is removed. Removed tags whose id also appears on a surviving
     * label are excluded. Example: two labels with id X and only one deleted returns an empty
     * list, so X's context tag stays.
     */
    private List<ChatAskTag> listTagsNotInKeepList(int offset, int length) {
        StyledDocument doc = this.getStyledDocument();
        ElementIterator iterator = new ElementIterator(doc);
        Element element;

        List<ChatAskTag> tagsToRemove = new ArrayList<>();
        List<ChatAskTag> tagsToKeep = new ArrayList<>();
        while ((element = iterator.next()) != null) {
            try {
                if (element.getName().equals("component")) {
                    Component comp = StyleConstants.getComponent(element.getAttributes());
                    if (comp instanceof ChatAskTagLabel) {
                        ChatAskTagLabel askTag = (ChatAskTagLabel) comp;
                        int start = element.getStartOffset();
                        if (offset <= start && start < (offset + length)) {
                            tagsToRemove.add(askTag.getTag());
                        } else {
                            tagsToKeep.add(askTag.getTag());
                        }
                    }
                }
            } catch (Exception e) {
                LOG.warn("list enable remove context tag error " + e.getMessage(), e);
            }
        }
        if (CollectionUtils.isEmpty(tagsToRemove)) {
            return null;
        }

        if (CollectionUtils.isEmpty(tagsToKeep)) {
            return tagsToRemove;
        }

        List<ChatAskTag> tagsNotInKeepList = new ArrayList<>();
        List<String> noRemoveTagIds = tagsToKeep.stream().map(ChatAskTag::getId).collect(Collectors.toList());
        for (ChatAskTag askTag : tagsToRemove) {
            if (noRemoveTagIds.contains(askTag.getId())) {
                continue;
            }
            tagsNotInKeepList.add(askTag);
        }

        return tagsNotInKeepList;
    }


    /**
     * For each removed ask tag, deletes every panel context tag that is actually valid and equals
     * it. Invalid context tags are left in place even if they match.
     */
    void filterAndRemoveContextTags(List<ChatAskTag> askTags) {
        if (CollectionUtils.isEmpty(askTags)) {
            return;
        }
        AskInputPanel inputMainPanel = inputContext.getInputMainPanel();
        if(inputMainPanel == null){
            return;
        }
        List<ChatContextTag> chatContextTags = inputContext.getInputMainPanel().getInputTagsPanel().getTags();
        if (CollectionUtils.isEmpty(chatContextTags)) {
            return;
        }
        for (ChatAskTag askTag : askTags) {
            for (ChatContextTag contextTag : chatContextTags) {
                if (contextTag.getActualValid() && contextTag.equalsToAskTag(askTag)) {
                    inputContext.getInputMainPanel().getInputTagsPanel().removeById(contextTag.getId());
                }
            }
        }
    }


    /**
     * Fires only when the input is blank and the inserted text equals the clipboard string and
     * starts with "@" or "/". The text is then re-parsed into tags and text by filterTagsFromText,
     * and true vetoes the original raw insert.
     */
    private boolean filterPasteTextAreaTag(String newText) {
        if (StringUtils.isBlank(this.getText())) {
            String data = (String) CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
            if (newText.equals(data))
                if (newText.startsWith("@") || newText.startsWith("/")) {
                    filterTagsFromText(newText);
                    return true;
                }
        }
        return false;
    }


    /**
     * Refuses to send while any image tag is still loading, showing a toast anchored on the send
     * label. An empty input never sends.
     */
    @Override
    public boolean canSend() {
        boolean isImageLoading = isImageLoading();
        if (isImageLoading) {
            LOG.warn("canSend ...isImageLoading="+isImageLoading);
            NotificationFactory.showToast(inputContext.getInputMainPanel().getInputOperationPanel().getSendLabel(), MessageType.INFO, CosyBundle.message("notifications.send.button.image.uploading"));
            return false;
        }
        List<ChatInputElement> elements = getElements();
        if (elements.isEmpty()) {
            return false;
        }
        // With a leading text element, at least some real content is required. With a leading tag,
        // only agents listed in AGENT_MUST_HAVE_CONTEXT need content; any other leading tag can be
        // sent alone.
        ChatInputElement firstElement = elements.get(0);
        if (!"tag".equals(firstElement.getType())) {
            //第一个不是tag，普通场景
            return !isBlankText(elements);
        }
        //第一个是tag。agent两种情况1：必须有上下文，2：不需要上下文
        ChatAskTag tag = firstElement.getTag();
        if (tag != null && "agent".equals(tag.getType())
                && InputConstants.AGENT_MUST_HAVE_CONTEXT.contains(tag.getId())) {
            //需要上下文的agent，如果有内容则允许发送
            return !isBlankText(elements);
        }
        return true;
    }

    /**
     * True if any context tag of IMAGE type, compared case-insensitively, has its loading flag
     * set.
     */
    private boolean isImageLoading() {
        List<ChatContextTag> chatContextTags = inputContext.getInputMainPanel().getInputTagsPanel().getTags();
        if (CollectionUtils.isNotEmpty(chatContextTags)) {
            return chatContextTags.stream().anyMatch(chatContextTag ->
                    ChatContextTypeEnum.IMAGE.getType().equalsIgnoreCase(chatContextTag.getType()) && BooleanUtils.isTrue(chatContextTag.getLoading().get()));
        }
        return false;
    }

    /**
     * Non-blank text or any non-agent tag counts as content. Example: [agent, "  "] is blank,
     * [agent, file tag] is not. Tag elements are assumed to carry a non-null tag here.
     */
    private boolean isBlankText(List<ChatInputElement> elements) {
        boolean isBlank = true;
        for (ChatInputElement element : elements) {
            if (element.getType().equals("text") && StringUtils.isNotBlank(element.getText())) {
                isBlank = false;
                break;
            } else if (element.getType().equals("tag") && !"agent".equals(element.getTag().getType())) {
                isBlank = false;
                break;
            }
        }
        return isBlank;
    }

    /**
     * Drag-and-drop and clipboard transfers are handled by ChatTextAreaTransferHandler using the
     * shared input context.
     */
    private void setupDragDrop() {
        this.setTransferHandler(new ChatTextAreaTransferHandler(inputContext));
    }

    /**
     * Cut, copy and paste actions are shared by every popup; the menu itself is created fresh on
     * each trigger.
     */
    private void setupPopupMenu() {
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        actionGroup.add(new CutAction(this));
        actionGroup.add(new CopyAction(this));
        actionGroup.add(new PasteAction(this));

        // Both press and release are checked because Swing reports the popup trigger on a
        // different event depending on the platform.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handlePopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                handlePopup(e);
            }

            private void handlePopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    ActionPopupMenu popupMenu = ActionManager.getInstance()
                            .createActionPopupMenu("EditorPopup", actionGroup);
                    popupMenu.getComponent().show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Typing at offset 0 in front of a leading agent or task tag is turned into an empty insert,
     * so nothing can precede such a tag.
     */
    private String filterTaskAgentText(int offset, String text) {
        List<ChatInputElement> elements = getElements();
        if (!elements.isEmpty() && offset == 0) {
            ChatInputElement first = elements.get(0);
            ChatAskTag tag = first.getTag();
            if (tag != null && ("agent".equals(tag.getType()) || "task".equals(tag.getType()))) {
                return "";
            }
        }
        return text;
    }

    /**
     * Collects tags in embedded-component order, ignoring components that are not ChatAskTagLabel.
     */
    public List<ChatAskTag> getTags() {
        List<ChatAskTag> tags = new ArrayList<>();
        List<Component> components = getEmbedComponents();
        for (Component component : components) {
            if (component instanceof ChatAskTagLabel) {
                ChatAskTagLabel askTag = (ChatAskTagLabel) component;
                tags.add(askTag.getTag());
            }
        }
        return tags;
    }

    /**
     * Each content leaf becomes its own text entry, so adjacent runs with different attributes
     * appear as separate entries. Each tag label becomes a tag entry. Elements that fail are
     * logged and skipped.
     */
    public List<ChatInputElement> getElements() {
        List<ChatInputElement> elements = new ArrayList<>();
        StyledDocument doc = this.getStyledDocument();
        ElementIterator iterator = new ElementIterator(doc);
        Element element;
        while ((element = iterator.next()) != null) {
            try {
                if (element.getName().equals("content")) {
                    int start = element.getStartOffset();
                    int end = element.getEndOffset();
                    String text = doc.getText(start, (end - start));
                    elements.add(ChatInputElement.builder().text(text).type("text").build());
                } else if (element.getName().equals("component")) {
                    Component comp = StyleConstants.getComponent(element.getAttributes());
                    if (comp != null && comp instanceof ChatAskTagLabel) {
                        ChatAskTagLabel askTag = (ChatAskTagLabel) comp;
                        elements.add(ChatInputElement.builder().tag(askTag.getTag()).type("tag").build());
                    }
                }
            } catch (Exception e) {
                LOG.warn("build input elements error " + e.getMessage(), e);
            }
        }
        // Drops a final text entry that is exactly "\n", such as the paragraph end Swing keeps
        // after a trailing tag. A last run like "hi\n" is kept whole.
        if (!elements.isEmpty()) {
            ChatInputElement lastElement = elements.get(elements.size() - 1);
            if ("\n".equals(lastElement.getText()) && "text".equals(lastElement.getType())) {
                elements.remove(elements.size() - 1);
            }
        }
        return elements;
    }

    /**
     * At the document end, the character before the caret is examined, because the element at the
     * caret is the document's closing paragraph end. For text, only the part from the run start up
     * to the caret is returned: with run "ask /ex" and the caret after "x", it returns "ask /ex".
     * Returns null for other components or on error.
     */
    public ChatInputElement getCaretElement() {
        StyledDocument doc = this.getStyledDocument();
        Element element = null;
        int caretPos = this.getCaretPosition();
        if (caretPos > 0 && caretPos == doc.getLength()) {
            element = doc.getCharacterElement(caretPos - 1);
        } else {
            element = doc.getCharacterElement(caretPos);
        }
        try {
            if (element.getName().equals("content")) {
                int start = element.getStartOffset();
                int end = element.getEndOffset();
                String text = doc.getText(start, (caretPos - start));
                return ChatInputElement.builder().text(text).type("text").build();
            } else if (element.getName().equals("component")) {
                Component comp = StyleConstants.getComponent(element.getAttributes());
                if (comp != null && comp instanceof ChatAskTagLabel) {
                    ChatAskTagLabel askTag = (ChatAskTagLabel) comp;
                    return ChatInputElement.builder().tag(askTag.getTag()).type("tag").build();
                }

            }
        } catch (Exception e) {
            LOG.warn("build input elements error " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Deletes every label that the comparator matches, not just the first one.
     */
    public void removeTag(ChatAskTag targetTag, BiFunction<ChatAskTag, ChatAskTag, Boolean> tagComparator) {
        StyledDocument doc = this.getStyledDocument();
        ElementIterator iterator = new ElementIterator(doc);
        Element e;
        while ((e = iterator.next()) != null) {
            if (e.getName().equals("component")) {
                Component comp = StyleConstants.getComponent(e.getAttributes());
                if (comp instanceof ChatAskTagLabel) {
                    ChatAskTagLabel askTag = (ChatAskTagLabel) comp;
                    if (tagComparator.apply(askTag.getTag(), targetTag)) {
                        try {
                            doc.remove(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
                        } catch (BadLocationException ex) {
                            LOG.warn("removeTag error " + ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each matching label is removed and replaceText is inserted at the element's start offset.
     */
    public void replaceTagWithText(ChatAskTag targetTag, String replaceText, BiFunction<ChatAskTag, ChatAskTag, Boolean> tagComparator) {
        StyledDocument doc = this.getStyledDocument();
        ElementIterator iterator = new ElementIterator(doc);
        Element e;
        while ((e = iterator.next()) != null) {
            if (e.getName().equals("component")) {
                Component comp = StyleConstants.getComponent(e.getAttributes());
                if (comp instanceof ChatAskTagLabel) {
                    ChatAskTagLabel askTag = (ChatAskTagLabel) comp;
                    if (tagComparator.apply(askTag.getTag(), targetTag)) {
                        try {
                            doc.remove(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
                            insertText(e.getStartOffset(), replaceText);
                        } catch (BadLocationException ex) {
                            LOG.warn("replaceTagWithText error " + ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits on single spaces. A word starting with "@" or "/" first flushes the pending plain
     * text. After each word, the accumulated text is tried as a tag. Example: "/explain this code"
     * adds a tag for "/explain" if a prompt named "explain" exists, then inserts "this code " as
     * text, including the trailing space.
     */
    public void filterTagsFromText(String text) {
        String[] words = text.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (word.startsWith("@") || word.startsWith("/")) {
                if (sb.length() > 0) {
                    insertText(sb.toString());
                }
                sb = new StringBuilder();
            }
            sb.append(word).append(" ");
            if (doFilterTagFromText(sb.toString().trim())) {
                sb = new StringBuilder();
            }
        }
        if (sb.length() > 0) {
            insertText(sb.toString());
        }
    }

    /**
     * The leading marker is removed only for lookup. "@" words never become tags here, and only a
     * "/" word whose remainder is a known prompt key for this project and session type does.
     * buildTag may still return null.
     */
    private boolean doFilterTagFromText(String text) {
        String queryText = text;
        if (queryText.startsWith("@") || queryText.startsWith("/")) {
            queryText = queryText.substring(1);
        }
        if (text.startsWith("@")) {
            return false;
        }
        SuggestPrompt suggestPrompt = SuggestPromptUtil.getAllSuggestPromptOfTag(inputContext.getProject(), inputContext.getSessionType()).get(queryText);
        if (suggestPrompt == null) {
            return false;
        }
        ChatAskTag chatAskTag = ChatAskTag.buildTag(suggestPrompt.getId(), text);
        if (chatAskTag != null) {
            addTag(chatAskTag);
            return true;
        }
        return false;
    }

    /**
     * Snapshots elements before clearing, then re-adds, in original order, only tags whose text is
     * in KEEP_TAG_AFTER_SEND. All typed text is discarded.
     */
    public void clearAfterSent() {
        List<ChatInputElement> elements = getElements();
        clearTextArea();
        if (CollectionUtils.isEmpty(elements)) {
            return;
        }
        // 重新加回来
        List<ChatInputElement> keepElements = elements.stream().filter(inputElement -> {
            if (inputElement.getType().equals("tag")) {
                ChatAskTag tag = inputElement.getTag();
                if (tag != null && InputConstants.KEEP_TAG_AFTER_SEND.contains(tag.getText())) {
                    return true;
                }
            }
            return false;
        }).collect(Collectors.toList());
        for (ChatInputElement element : keepElements) {
            if (element.getTag() != null) {
                addTag(element.getTag());
            }
        }

    }

    /**
     * Revalidate and repaint let the new label lay out. The placeholder is recomputed from the
     * current tags, since it depends on them.
     */
    public void addTag(ChatAskTag tag) {
        ChatAskTagLabel askTag = new ChatAskTagLabel(tag);
        insertComponent(askTag);
        this.revalidate();
        this.repaint();
        String placeHolder = ChatAskTagUtil.getPlaceholderByTextArea(this);
        setPlaceholder(placeHolder);
    }

    /**
     * Replaces the document span between the two offsets with the label, then refreshes layout and
     * placeholder as the other addTag does.
     */
    public void addTag(int startOffset, int endOffset, ChatAskTag tag) {
        ChatAskTagLabel askTag = new ChatAskTagLabel(tag);
        replaceComponent(startOffset, endOffset, askTag);
        this.revalidate();
        this.repaint();
        String placeHolder = ChatAskTagUtil.getPlaceholderByTextArea(this);
        setPlaceholder(placeHolder);
    }

    public ChatInputContext getChatInputContext() {
        return inputContext;
    }

    /**
     * Does nothing unless the suggest popup is showing. Otherwise it re-anchors the popup at the
     * input panel's on-screen top-left corner.
     */
    public void updateSuggestPopupPosition() {
        SuggestPromptPopupPanel suggestPromptPopupPanel = inputContext.getInputMainPanel().getChatInputSuggester().getSuggestPromptPopupPanel();
        if (suggestPromptPopupPanel == null || !suggestPromptPopupPanel.isShowPopup()) {
            return;
        }
        int displayY = (int) inputContext.getInputMainPanel().getInputPanel().getLocationOnScreen().getY();
        int displayX = (int) inputContext.getInputMainPanel().getInputPanel().getLocationOnScreen().getX();
        suggestPromptPopupPanel.updatePromptSuggestPopupPosition(new Point(displayX, displayY));
    }

}
