/*
 * Shows a chat's context tags as a wrapping row of tag buttons, together with an add button and a
 * clickable hint label while no tags are present. Tags come in through addTag and
 * doAddOrUpdateTag, which build buttons with buildTagButton and the type's provider. They leave
 * through removeTag, removeById, removeCurrentTag and the type-filtered updateTagsWithCondition.
 * Adds and removals also update selectedTagIds, and removing or disabling a tag asks the input
 * main panel to turn matching inline ask tags back into plain text. The add button, the hint and
 * drag-and-drop exist only when the input context has a main panel.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.chat.context.ImageChatContextRefProvider;
import com.tordenix.intellij.cosy.chat.model.ChatSessionContext;
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.layout.ChatContextTagLayout;
import com.tordenix.intellij.cosy.service.ModeService;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextAddButton;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ChatMode;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.tordenix.intellij.cosy.util.LoginUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TooManyListenersException;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Lombok generates a getter for every field, so selectedTagIds, usage and contextAddButton are
 * readable from outside.
 */
@Getter
public class ChatContextTagsPanel extends JPanel {
    private static final Logger log = Logger.getInstance(ChatContextTagsPanel.class);
    /**
     * Passed to the tag layout as the minimum row height, next to the 4-pixel horizontal and
     * vertical gaps.
     */
    private static final int MIN_ROW_HEIGHT = 24;
    public static final int BOTTOM_MARGIN = 8;


    /**
     * Filter values for getRecommendedTags: -1 drops tags flagged recommended, 1 drops tags
     * flagged not recommended, and 0 (like any other value) keeps every tag.
     */
    public static final int FILTER_OPTION_NO_RECOMMEND = -1;
    public static final int FILTER_OPTION_ALL = 0;
    public static final int FILTER_OPTION_RECOMMEND = 1;
    /**
     * Compared against usage in setBackground to choose the panel color; any other usage falls
     * back to the editor background.
     */
    public static String USAGE_QUESTION_PANEL = "QUESTION_PANEL";
    public static String USAGE_INPUT_PANE = "INPUT_PANEL";

    private ChatContextAddButton contextAddButton;
    Project project;
    ChatInputContext chatInputContext;
    private JLabel emptyLabel;
    /**
     * Ids of tags that were added without being flagged recommended; an id is dropped again when
     * its button is removed through most removal paths.
     */
    private final Set<String> selectedTagIds;
    private final String usage;

    public ChatContextTagsPanel(ChatInputContext inputContext, String usage) {
        this.project = inputContext.getProject();
        this.chatInputContext = inputContext;
        // usage is set before setBackground is called below, because the overridden setBackground
        // reads it to pick the color.
        this.usage = usage;
        this.selectedTagIds = new HashSet<>();
        this.setBackground(ColorUtil.getEditorBackgroundColor());
        setBorder(JBUI.Borders.emptyBottom(BOTTOM_MARGIN));

        this.setLayout(new ChatContextTagLayout(4, 4, MIN_ROW_HEIGHT));
        // A panel without an input main panel gets no add button, hint label or drop support, and
        // its tag buttons are built without dragging enabled.
        if (chatInputContext.getInputMainPanel() != null) {
            contextAddButton = new ChatContextAddButton(this);
            add(contextAddButton);
            addEmptyTooltip();

            setupDragDrop();

        }
    }

    /**
     * Installs one object as both the transfer handler and an extra drop-target listener.
     * setTransferHandler gives the panel its drop target, so it must run before getDropTarget.
     */
    private void setupDragDrop() {
        ChatContextTagsDropTargetListener listener = new ChatContextTagsDropTargetListener(this.chatInputContext);
        this.setTransferHandler(listener);
        try {
            getDropTarget().addDropTargetListener(listener);
        } catch (TooManyListenersException e) {
            log.warn("add drop target listener error", e);
        }
    }

    /**
     * Adds a codebase tag only for a fresh conversation, i.e. empty history. It is skipped when
     * the session records that the user removed the codebase tag, or when a non-recommended
     * codebase tag is already shown.
     */
    public void initCodebaseTag() {
        if (!this.chatInputContext.getHistoryEmpty().get()) {
            return;
        }
        ChatSessionContext userData = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
        if (null != userData && userData.isCodeBaseRemoved()) {
            return;
        }

        // getTags leaves out recommended tags, so a codebase tag flagged recommended does not stop
        // another from being added.
        List<ChatContextTag> tags = this.chatInputContext.getInputMainPanel().getInputTagsPanel().getTags();
        if (CollectionUtils.isNotEmpty(tags)) {
            List<ChatContextTag> codebaseTags = tags.stream().filter(tag -> ChatContextTypeEnum.CODEBASE.getType().equals(tag.getType())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(codebaseTags)) {
                return;
            }
        }
        SuggestPrompt codeBaseSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.CODEBASE.getType());
        if (codeBaseSuggestPrompt != null) {
            // The tag is added through the input suggester rather than addTag, so it follows the
            // same path as picking the codebase prompt by hand.
            this.chatInputContext.getInputMainPanel().getChatInputSuggester().addContextTag(codeBaseSuggestPrompt);
        }
    }

    /**
     * Adds a tag for the file open in the selected editor. Each check returns silently: no editor,
     * no backing file, a file not valid for the project, a current-file tag the user removed this
     * session, a tag that could not be built, or agent mode.
     */
    public void initTags() {
        Editor editor = EditorUtil.getSelectedEditorSafely(this.project);
        if (editor == null) {
            return;
        }
        Document document = editor.getDocument();
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        if (file == null) {
            return;
        }
        Boolean isValid = FileUtil.isValidProjectFile(project, file);
        if (!isValid) {
            return;
        }
        ChatSessionContext chatSessionContext = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
        if (null != chatSessionContext && chatSessionContext.isCurrentFileRemoved()) {
            return;
        }
        ChatContextTag tag = ChatContextTag.buildFromActiveFileInfo(ActiveFileInfo.getFromEditor(editor));
        if (tag == null) {
            return;
        }
        if (ChatMode.AGENT.getMode().equals(ModeService.getInstance().getSelectionModeItem(project).getMode())) {
            return;
        }
        addTag(tag);
    }

    /**
     * index counts every child, including the add button and hint label; out-of-range values are
     * ignored.
     */
    public void focusTag(int index) {
        if (index < 0 || index >= getComponentCount()) {
            return;
        }
        Component component = getComponent(index);
        component.requestFocusInWindow();
    }

    /**
     * Returns the child index as used by focusTag, or -1 when no child owns focus.
     */
    public int getFocusIndex() {
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component.isFocusOwner()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike setEnabled, which only reaches the add button, this also enables or disables every
     * tag button and the hint label.
     */
    public void setComponentEnabled(boolean enabled) {
        setEnabled(enabled);
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            component.setEnabled(enabled);
        }
    }

    /**
     * 检查组件状态
     */

    public void checkState() {
        // Relies on contextAddButton, which exists only when the panel was built with an input
        // main panel.
        contextAddButton.checkState();
    }

    /**
     * The label is built only when absent. Removal nulls it, so each time the hint reappears a
     * fresh label with current text is created.
     */
    private void addEmptyTooltip() {
        if (emptyLabel == null) {
            emptyLabel = new JLabel(CosyBundle.message("chat.context.add.tooltip"));
            emptyLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            emptyLabel.setFont(FontUtil.LABEL_TAG_SMALL_FONT);
            emptyLabel.addMouseListener(
                    new MouseAdapter() {

                        @Override
                        public void mouseClicked(MouseEvent e) {
                            // Login is checked live for the project here; when not logged in,
                            // clicking the hint does nothing.
                            if (AuthStateEnum.LOGIN.getValue() == LoginUtil.getAuthStatus(project).getStatus()) {
                                contextAddButton.handleClick();
                            }
                        }
                    }
            );
        }
        add(emptyLabel);
    }

    /**
     * Nulling the field makes the next addEmptyTooltip build a new label and stops updateUiTexts
     * from touching a detached one.
     */
    private void removeEmptyTooltip() {
        if (emptyLabel != null) {
            remove(emptyLabel);
            emptyLabel = null;
        }
    }

    /**
     * The color argument is ignored; the background always comes from usage, e.g. question panels
     * get the chat card child color.
     */
    @Override
    public void setBackground(Color bg) {
        if (USAGE_QUESTION_PANEL.equals(usage)) {
            super.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        } else {
            super.setBackground(ColorUtil.getEditorBackgroundColor());
        }
    }

    /**
     * Appends a button for the tag at the end of the row. Disabled panels and tags with blank text
     * are ignored. The hint label is removed first so it does not sit among the tags.
     */
    public void addTag(ChatContextTag tag) {
        if (!isEnabled()) {
            return;
        }
        if (StringUtils.isBlank(tag.getText())) {
            return;
        }
        removeEmptyTooltip();
        //if tag in question,don't create eventListener
        boolean needSetup = true;
        // Without a main panel, buildTagButton skips provider setup for image tags, while other
        // tag types are still set up.
        if (chatInputContext.getInputMainPanel() == null) {
            needSetup = false;
        }
        ChatContextTagButton askTag = buildTagButton(tag, needSetup);
        // An image tag counts as valid only once it has a remote file URL: grey icon when
        // uploaded, red failure icon otherwise. This overrides the type's default icon set by
        // buildTagButton.
        if (ChatContextTypeEnum.IMAGE.getType().equals(tag.getType())) {
            if (StringUtils.isNotBlank(tag.getRemoteFileUrl())) {
                askTag.setIcon(LingmaIcons.ImageGreyIcon);
                askTag.setValid(true);
            } else {
                askTag.setIcon(LingmaIcons.ImageFailRedIcon);
                askTag.setValid(false);
            }
        } else if (!tag.getActualValid()) {
            askTag.setValid(false);
        }

        add(askTag);
        updateSelectedTagIds(askTag.getTag());
        revalidate();
        repaint();
    }

    /**
     * Public entry point that simply delegates to doAddOrUpdateTag.
     */
    public void addOrUpdateTag(int offset, ChatContextTag tag, BiFunction<ChatContextTag, ChatContextTag, Boolean> tagComparator) {
        doAddOrUpdateTag(offset, tag, tagComparator);
    }

    /**
     * Looks for the first button the comparator matches. With no match, a new button is inserted
     * at offset, which counts every child including the add button, so it must be between -1 and
     * the child count.
     */
    public void doAddOrUpdateTag(int offset, ChatContextTag tag, BiFunction<ChatContextTag, ChatContextTag, Boolean> tagComparator) {
        if (!isEnabled()) {
            return;
        }
        if (StringUtils.isBlank(tag.getText())) {
            return;
        }

        removeEmptyTooltip();
        //find the same tag
        int index = 0;
        ChatContextTagButton target = null;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof ChatContextTagButton) {
                ChatContextTagButton button = (ChatContextTagButton) component;
                if (tagComparator.apply(button.getTag(), tag)) {
                    target = button;
                    index = i;
                    break;
                }
            }
        }
        // A matched image tag is left untouched. For other types, a non-sticky button is rebuilt
        // in the same slot with the new tag, while a sticky one stays. If the ids differ, inline
        // ask tags of the old tag become text; e.g. old id a matched by new id b drops a's inline
        // references.
        if (target == null) {
            ChatContextTagButton askTag = buildTagButton(tag, true);
            add(askTag, offset);
        } else if (!ChatContextTypeEnum.IMAGE.getType().equals(tag.getType())) {
            //is sticky => unRemovable, So if current tag is inputtag, do not replace.
            ChatContextTag ct = ((ChatContextTagButton) getComponents()[index]).getTag();
            if (!ct.isSticky()) {
                remove(index);
                add(buildTagButton(tag, true), index);
            }
            if (!StringUtils.equals(tag.getId(), target.getTag().getId())) {
                removeAskInputTags(target.getTag());
            }
        }
        // The new tag's id is recorded in every branch, including when the existing button was
        // kept.
        updateSelectedTagIds(tag);
        revalidate();
        repaint();
    }

    /**
     * A recommended value of null or false both count as selected.
     */
    private void updateSelectedTagIds(ChatContextTag tag) {
        if (null != tag && BooleanUtils.isNotTrue(tag.getRecommended())) {
            selectedTagIds.add(tag.getId());
        }
    }

    /**
     * Only a current-file button can be removed: the scan stops at the first one. Comparator
     * matches on other buttons only move index, which alone never triggers removal. Returns true
     * only when that button was found and is not sticky.
     */
    public Boolean removeCurrentTag(ChatContextTag tag, BiFunction<ChatContextTag, ChatContextTag, Boolean> tagComparator) {
        //find same component
        int index = -1;
        ChatContextTagButton target = null;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof ChatContextTagButton) {
                ChatContextTagButton button = (ChatContextTagButton) component;
                if (ChatContextTypeEnum.CURRENT_FILE.getType().equals(button.getTag().getType())) {
                    target = button;
                    index = i;
                } else {
                    if (tagComparator.apply(button.getTag(), tag)) {
                        index = i;
                    }
                }
                if (target != null) {
                    break;
                }
            }
        }
        if (index > -1 && target != null) {
            if (!target.getTag().isSticky()) {
                removeTag(target);
                selectedTagIds.remove(target.getTag().getId());
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates with listeners enabled; the Boolean argument is unboxed.
     */
    public ChatContextTagButton buildTagButton(ChatContextTag tag, Boolean needSetup) {
        return buildTagButton(tag, needSetup, true);
    }

    /**
     * Icon and provider setup depend on the tag type; an unknown type gets neither. Dragging is
     * enabled only when a main panel exists, matching the panel's own drop support.
     */
    public ChatContextTagButton buildTagButton(ChatContextTag tag, boolean needSetup, boolean needListeners) {
        boolean enableDrag = this.chatInputContext.getInputMainPanel() != null;
        ChatContextTagButton askTag = new ChatContextTagButton(project, this, tag, enableDrag, needListeners);
        ChatContextTypeEnum typeEnum = ChatContextTypeEnum.getByType(tag.getType());
        if (typeEnum != null) {
            askTag.setIcon(typeEnum.getDefaultIcon());
            if (typeEnum.getProvider() != null) {
                if (needSetup || !(typeEnum.getProvider() instanceof ImageChatContextRefProvider)) {
                    typeEnum.getProvider().setup(project, tag, askTag);
                }
            }
        }
        return askTag;
    }

    /**
     * Tag buttons keep their own enabled state here; setComponentEnabled is what reaches them.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (contextAddButton != null) {
            contextAddButton.setEnabled(enabled);
        }
        revalidate();
        repaint();
    }

    /**
     * Ignored while disabled, and without an add button there is nothing to restyle.
     */
    public void setFocusState(boolean focus) {
        if (!isEnabled()) {
            return;
        }
        if (contextAddButton != null) {
            contextAddButton.setFocusState(focus);
            revalidate();
            repaint();
        }
    }


    /**
     * get tags that are not recommended
     */
    public List<ChatContextTag> getTags() {
        // Tags with recommended null are kept, since only an explicit true is filtered out.
        return getRecommendedTags(FILTER_OPTION_NO_RECOMMEND);
    }

    /**
     * Returns tags in on-screen order. With filter 1, a tag whose recommended flag is null still
     * passes, because only an explicit false is skipped; a button whose tag is null passes either
     * filter.
     */
    public List<ChatContextTag> getRecommendedTags(int filterOption) {
        List<ChatContextTag> tags = new ArrayList<>();
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof ChatContextTagButton) {
                ChatContextTagButton askTag = (ChatContextTagButton) component;
                if (FILTER_OPTION_NO_RECOMMEND == filterOption && null != askTag.getTag()) {
                    if (Boolean.TRUE.equals(askTag.getTag().getRecommended())) {
                        continue;
                    }
                } else if (FILTER_OPTION_RECOMMEND == filterOption && null != askTag.getTag()) {
                    if (Boolean.FALSE.equals(askTag.getTag().getRecommended())) {
                        continue;
                    }
                }
                tags.add(askTag.getTag());
            }
        }
        return tags;
    }

    /**
     * After removal, the hint label returns when no tag buttons are left. The tag's inline
     * references in the input are converted to text last.
     */
    public void removeTag(ChatContextTagButton tagButton) {
        remove(tagButton);
        selectedTagIds.remove(tagButton.getTag().getId());
        int validCount = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof ChatContextTagButton) {
                validCount++;
            }
        }
        if (validCount == 0) {
            addEmptyTooltip();
        }
        revalidate();
        repaint();

        removeAskInputTags(tagButton.getTag());
    }

    /**
     * Every inline ask tag in the input that equalsToAskTag matches is replaced by its text, so
     * the input no longer points at a tag that was removed or disabled.
     */
    public void removeAskInputTags(ChatContextTag contextTag) {
        if (contextTag == null) {
            log.warn("removeAskInputTag contextTag is null");
            return;
        }
        List<ChatAskTag> tags = this.chatInputContext.getInputMainPanel().getTags();
        if (CollectionUtils.isNotEmpty(tags)) {
            List<ChatAskTag> sameIdTags = tags.stream().filter(contextTag::equalsToAskTag).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(sameIdTags)) {
                sameIdTags.forEach(tag -> {
                    this.chatInputContext.getInputMainPanel().replaceTagWithText(tag);
                });
            }
        }
    }

    public void removeAllTags() {
        // Reserve mode with an empty reserve set marks every tag button for removal, and mode 0
        // removes them.
        updateTagsExcept(new HashSet<>(1), 0);
        selectedTagIds.clear();
    }

    /**
     * update all tags except the given types
     */
    public void updateTagsExcept(Set<ChatContextTypeEnum> reserveTagTypes, int mode) {
        // mode follows updateTagsWithCondition: 0 removes, 1 marks invalid, 2 marks valid every
        // tag whose type is not reserved.
        updateTagsWithCondition(reserveTagTypes, true, mode);
    }

    /**
     * remove all tags of the given types
     */
    public void removeTagsOfTypes(Set<ChatContextTypeEnum> removeTagTypes) {
        // Mode 0 removal of only the listed types; all other tags stay.
        updateTagsWithCondition(removeTagTypes, false, 0);
    }

    /**
     * tag modification operated here, including removing, disabling and enabling.
     *
     * @param tagTypes      tags that should be reserved or removed or updated
     * @param reserveMode   true if reserve the given tag types, false otherwise
     * @param removeOrigin  0 to remove the matched tag components, 1 to disable them, 2 to enable them
     */
    private void updateTagsWithCondition(@NotNull Set<ChatContextTypeEnum> tagTypes, boolean reserveMode, int removeOrigin) {
        // Matches are collected first and acted on afterwards, so removing children cannot shift
        // indices during the scan. A tag type unknown to getByType maps to null, so reserve mode
        // always treats it as removable.
        List<Component> tagComponents = new ArrayList<>();
        int validCount = 0;
        // Example: reserving CODEBASE on a panel holding a codebase tag and a file tag selects
        // only the file tag, and validCount ends at 1.
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component component = getComponent(i);
            if (component instanceof ChatContextTagButton) {
                ChatContextTypeEnum tagType = ChatContextTypeEnum.getByType(((ChatContextTagButton) component).getTag().getType());
                boolean shouldRemove;
                if (reserveMode) {
                    shouldRemove = !tagTypes.contains(tagType);
                } else {
                    shouldRemove = tagTypes.contains(tagType);
                }
                if (shouldRemove) {
                    tagComponents.add(component);
                } else {
                    validCount++;
                }
            }
        }
        if (!tagComponents.isEmpty()) {
            for (Component component : tagComponents) {
                // Mode 0 also forgets the id in selectedTagIds. Modes 0 and 1 then convert the
                // tag's inline references in the input to text, while mode 2 leaves the input
                // unchanged.
                if (removeOrigin == 0) {
                    remove(component);
                    selectedTagIds.remove(((ChatContextTagButton) component).getTag().getId());
                } else if (removeOrigin == 1) {
                    if (component instanceof ChatContextTagButton) {
                        ((ChatContextTagButton) component).setValid(false);
                    } else {
                        component.setEnabled(false);
                    }
                } else if (removeOrigin == 2) {
                    if (component instanceof ChatContextTagButton) {
                        ((ChatContextTagButton) component).setValid(true);
                    } else {
                        component.setEnabled(true);
                    }
                }
                //如果按住删除或者禁止，则需要在输入框中执行对应操作
                if (removeOrigin < 2 && component instanceof ChatContextTagButton) {
                    //find in input and remove / replace text
                    removeAskInputTags(((ChatContextTagButton) component).getTag());
                }
            }
        }
        // validCount counts only tag buttons that did not match, so the hint is added whenever no
        // tag was kept, in any mode.
        if (validCount == 0) {
            addEmptyTooltip();
        }
        revalidate();
        repaint();
    }

    /**
     * Removes only the last tag button; selectedTagIds and the hint label are not updated here.
     */
    public void removeLast() {
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component component = getComponent(i);
            if (component instanceof ChatContextTagButton) {
                remove(component);
                revalidate();
                repaint();
                break;
            }
        }
    }

    /**
     * Removes the first button whose tag id equals id; a missing id is only logged.
     */
    public void removeById(String id) {
        boolean removed = false;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof ChatContextTagButton) {
                ChatContextTagButton button = (ChatContextTagButton) component;
                if (button.getTag().getId().equals(id)) {
                    remove(button);
                    removed = true;
                    selectedTagIds.remove(id);
                    break;
                }
            }
        }

        if (!removed) {
            log.warn("No component found with id: " + id);
        }
        // A count of 1 means only one other child, such as the add button, is left; e.g. add
        // button plus one tag, after removing the tag, shows the hint.
        if (getComponentCount() == 1) {
            addEmptyTooltip();
        }

        revalidate();
        repaint();
    }

    /**
     * Refreshes the localized hint text; when the hint is not shown, the next addEmptyTooltip
     * reads the current text anyway.
     */
    public void updateUiTexts() {
        if (null != this.emptyLabel) {
            this.emptyLabel.setText(CosyBundle.message("chat.context.add.tooltip"));
        }
    }

    /**
     * Replaces all tags with the given list in order. null leaves the panel unchanged and an empty
     * list only clears it. On a disabled panel the clear still happens, but addTag adds nothing.
     */
    public void recoverContextTags(List<ChatContextTag> contextTags) {
        if (null != contextTags) {
            this.removeAllTags();
            contextTags.forEach(this::addTag);
        }
    }
}
