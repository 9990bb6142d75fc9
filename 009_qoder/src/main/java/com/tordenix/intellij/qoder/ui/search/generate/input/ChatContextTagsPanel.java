/*
 * Shows a chat input's context tags as a wrapping row of tag buttons, next to an add button and a
 * clickable placeholder label. The first tag added removes the placeholder, and several removal
 * paths put it back once no tag buttons remain. Tags come in through addTag, doAddOrUpdateTag and
 * recoverContextTags, and each builds its button through buildTagButton so the tag type's provider
 * can set it up. Ids of non-recommended tags are kept in selectedTagIds, and most removal paths
 * also turn matching inline tags in the main input back into plain text through
 * removeAskInputTags. The add button, the placeholder and drag-and-drop exist only when the input
 * context has a main panel.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.qoder.chat.context.ImageChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.layout.ChatContextTagLayout;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatContextAddButton;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.JBUI;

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
 * 标签面板
 */
@Getter
public class ChatContextTagsPanel extends JPanel {
    private static final Logger log = Logger.getInstance(ChatContextTagsPanel.class);
    // 最小行高
    private static final int MIN_ROW_HEIGHT = 24;
    /**
     * Used as the panel's empty bottom border, in pixels.
     */
    public static final int BOTTOM_MARGIN = 8;

    // 过滤选项的常量定义
    public static final int FILTER_OPTION_NO_RECOMMEND = -1;  // 不包含推荐标签，等价于getTags
    /**
     * getRecommendedTags only tests for -1 and 1, so this value and any other number besides those
     * two return every tag.
     */
    public static final int FILTER_OPTION_ALL = 0;            // 包含所有标签
    public static final int FILTER_OPTION_RECOMMEND = 1;      // 只包含推荐标签

    /**
     * question_panel
     */
    public static String USAGE_QUESTION_PANEL = "QUESTION_PANEL";
    /**
     * input pane
     */
    public static String USAGE_INPUT_PANE = "INPUT_PANEL";

    /**
     * Created only when the input context has a main panel, so it can be null; setEnabled and
     * setFocusState check for that.
     */
    private ChatContextAddButton contextAddButton;
    Project project;
    ChatInputContext chatInputContext;
    /**
     * Holds the placeholder only while it is shown; removeEmptyTooltip sets it back to null, so
     * the next addEmptyTooltip builds a new label with the current bundle text.
     */
    private JLabel emptyLabel;

    /**
     * 记录已选标签的ID
     */
    private final Set<String> selectedTagIds;

    /**
     * panel 使用方标识
     */
    private final String usage;


    /**
     * Component order starts as the add button followed by the placeholder, so component indexes
     * used by focusTag, getFocusIndex and doAddOrUpdateTag count these two as well as the tag
     * buttons.
     */
    public ChatContextTagsPanel(ChatInputContext inputContext, String usage) {
        this.project = inputContext.getProject();
        this.chatInputContext = inputContext;
        this.usage = usage;
        this.selectedTagIds = new HashSet<>();
        // The argument is ignored by the overridden setBackground, which picks the color from
        // usage, so usage has to be assigned before this call.
        setBackground(ColorUtil.getEditorBackgroundColor());
        setBorder(JBUI.Borders.emptyBottom(BOTTOM_MARGIN));
        // 设置自定义布局管理器
        setLayout(new ChatContextTagLayout(4, 4, MIN_ROW_HEIGHT));

        // Without a main panel the panel only displays tags: there is no add button, no
        // placeholder and no drop support.
        if (chatInputContext.getInputMainPanel() != null) {
            this.contextAddButton = new ChatContextAddButton(this);
            add(contextAddButton);
            addEmptyTooltip();
            setupDragDrop();
        }
    }

    /**
     * One listener serves both as the TransferHandler that moves the data and as the drop listener
     * that reacts to drag events.
     */
    private void setupDragDrop() {
        ChatContextTagsDropTargetListener listener = new ChatContextTagsDropTargetListener(chatInputContext);

        // 1. 设置 TransferHandler 用于处理数据传输
        setTransferHandler(listener);

        // 2. 添加监听器用于处理拖拽事件
        try {
            // getDropTarget returns non-null here because setTransferHandler installs a drop
            // target on the component; the catch covers a drop target that refuses a further
            // listener.
            getDropTarget().addDropTargetListener(listener);
        } catch (TooManyListenersException e) {
            log.warn("add drop target listener error", e);
        }
    }


    /**
     * Adds a codebase tag only when the chat history is empty, the session has not recorded that
     * the user removed the codebase tag, and the main panel's input tags panel has no codebase tag
     * yet.
     */
    public void initCodebaseTag() {
        if (!chatInputContext.getHistoryEmpty().get()) {
            return;
        }
        ChatSessionContext userData = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
        if (null != userData && userData.isCodeBaseRemoved()) {
            return;
        }
        // Existing tags are read from the tags panel reached through the main panel, which need
        // not be this instance.
        List<ChatContextTag> tags = chatInputContext.getInputMainPanel().getInputTagsPanel().getTags();
        if (CollectionUtils.isNotEmpty(tags)) {
            List<ChatContextTag> codebaseTags = tags.stream().filter(tag -> ChatContextTypeEnum.CODEBASE
                    .getType().equals(tag.getType())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(codebaseTags)) {
                return;
            }

        }
        // If the scope map has no codebase entry, no tag is added.
        SuggestPrompt codeBaseSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP
                .get(ChatContextTypeEnum.CODEBASE.getType());
        if (codeBaseSuggestPrompt != null) {
            // The tag is added through the input suggester instead of addTag, so it follows the
            // same path as a tag the user picks.
            chatInputContext.getInputMainPanel().getChatInputSuggester().addContextTag(codeBaseSuggestPrompt);
        }
    }

    /**
     * 初始化标签栏
     */
    public void initTags() {
        // Adds a tag for the file in the selected editor. It returns without adding one when there
        // is no editor or no file, when the file fails the project-file check, when the session
        // has recorded that the current-file tag was removed, or when the selected mode is agent.
        Editor editor = EditorUtil.getSelectedEditorSafely(project);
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

        // buildFromActiveFileInfo can return null, which the null check below handles.
        ChatContextTag tag = ChatContextTag.buildFromActiveFileInfo(ActiveFileInfo.getFromEditor(editor));
        // agent 模式下不展示当前编辑文件
        if (tag != null && !ChatMode.AGENT.getMode().equals(ModeService.getInstance().getSelectionModeItem(project).getMode())) {
            addTag(tag);
        }
    }

    /**
     * The index counts every child, including the add button and placeholder; an index outside
     * 0..count-1 is ignored.
     */
    public void focusTag(int index) {
        if (index < 0 || index >= getComponentCount()) {
            return;
        }
        Component component = getComponent(index);
        component.requestFocusInWindow();
    }

    /**
     * Uses the same indexing as focusTag and returns -1 when no child owns focus.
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

    public void setComponentEnabled(boolean enabled) {
        setEnabled(enabled);
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            component.setEnabled(enabled);
        }
    }

    public void checkState() {
        contextAddButton.checkState();
    }

    /**
     * Reuses the existing label if there is one. Adding a component that is already in this
     * container only moves it to the end, so repeated calls never show two placeholders.
     */
    private void addEmptyTooltip() {
        if (emptyLabel == null) {
            emptyLabel = new JLabel(CosyBundle.message("chat.context.add.tooltip"));
            emptyLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            emptyLabel.setFont(FontUtil.LABEL_TAG_SMALL_FONT);
            emptyLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A click on the placeholder opens the add flow only when the auth status
                    // equals the logged-in value.
                    if (AuthStateEnum.LOGIN.getValue() == LoginUtil.getAuthStatus(project).getStatus()) {
                        contextAddButton.handleClick();
                    }
                }
            });
        }
        add(emptyLabel);
    }

    private void removeEmptyTooltip() {
        if (emptyLabel != null) {
            remove(emptyLabel);
            emptyLabel = null;
        }
    }

    /**
     * The argument is ignored: the question panel gets the chat card child color, and every other
     * usage gets the editor background.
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
     * Ignored when the panel is disabled or the tag text is blank. Otherwise the button is
     * appended after any existing children.
     */
    public void addTag(ChatContextTag tag) {
        if (!isEnabled()) {
            return;
        }
        if (StringUtils.isBlank(tag.getText())) {
            return;
        }
        // 首次添加标签时移除提示标签
        removeEmptyTooltip();

        boolean needSetup = true;
        // Without a main panel the button is built with needSetup false, so image tags skip their
        // provider setup.
        if (chatInputContext.getInputMainPanel() == null) {
            needSetup = false;
        }
        ChatContextTagButton askTag = buildTagButton(tag, needSetup);
        // Validity of an image tag comes only from whether it has an uploaded remote URL: with a
        // URL it gets the grey icon and stays valid, without one it gets the red failure icon and
        // is marked invalid.
        if (ChatContextTypeEnum.IMAGE.getType().equals(tag.getType())) {
            if (StringUtils.isNotBlank(tag.getRemoteFileUrl())) {
                askTag.setIcon(QoderIcons.ImageGreyIcon);
                askTag.setValid(true);
            } else {
                askTag.setIcon(QoderIcons.ImageFailRedIcon);
                askTag.setValid(false);
            }
        } else {
            // For other types the button keeps its default state unless the tag reports itself as
            // not valid.
            if (!tag.getActualValid()) {
                askTag.setValid(false);
            }
        }

        add(askTag);
        // The id recorded is the one from the button's tag.
        updateSelectedTagIds(askTag.getTag());
        revalidate();
        repaint();
    }

    public void addOrUpdateTag(int offset, ChatContextTag tag, BiFunction<ChatContextTag, ChatContextTag, Boolean> tagComparator) {
        doAddOrUpdateTag(offset, tag, tagComparator);
    }

    /**
     * Looks for the first tag button the comparator matches. If none matches, a new button is
     * inserted at offset, a component index in which -1 appends; any other value outside 0..count
     * makes Container.add throw. If a non-image tag matches, it is replaced in place unless it is
     * sticky. An image tag that matches is left unchanged.
     */
    public void doAddOrUpdateTag(int offset, ChatContextTag tag, BiFunction<ChatContextTag, ChatContextTag, Boolean> tagComparator) {
        if (!isEnabled()) {
            return;
        }
        if (StringUtils.isBlank(tag.getText())) {
            return;
        }
        // 首次添加标签时移除提示标签
        removeEmptyTooltip();

        ChatContextTagButton target = null;
        // The index is only read when target is set, so its starting value of 0 is never used.
        int index = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (!(component instanceof ChatContextTagButton)) {
                continue;
            }
            ChatContextTagButton button = (ChatContextTagButton) component;
            if (tagComparator.apply(button.getTag(), tag)) {
                target = button;
                index = i;
                break;
            }
        }
        if (target == null) {
            add(buildTagButton(tag, true), offset);
        } else {
            if (!ChatContextTypeEnum.IMAGE.getType().equals(tag.getType())) {
                // This is the same button as target, fetched by the index found above.
                ChatContextTag ct = ((ChatContextTagButton) getComponents()[index]).getTag();
                if (!ct.isSticky()) {
                    remove(index);
                    add(buildTagButton(tag, true), index);
                }
                // Example: if the matched button holds id A and the new tag has id B, inline tags
                // in the input that match tag A are turned back into text, even when a sticky A
                // button stays in the panel.
                if (!StringUtils.equals(tag.getId(), target.getTag().getId())) {
                    removeAskInputTags(target.getTag());
                }
            }
        }

        // The incoming tag's id is recorded even when a sticky or image match was kept unchanged.
        updateSelectedTagIds(tag);
        revalidate();
        repaint();
    }

    /**
     * 更新已选标签的ID
     *
     * @param tag 标签
     */
    private void updateSelectedTagIds(ChatContextTag tag) {
        // Only an explicit TRUE counts as recommended: a null or FALSE recommended flag gets the
        // id recorded.
        if (null != tag && BooleanUtils.isNotTrue(tag.getRecommended())) {
            selectedTagIds.add(tag.getId());
        }
    }


    /**
     * Removes the first current-file tag button unless it is sticky, and returns true only in that
     * case. The loop stops at that button; a comparator match found before it only sets index,
     * which cannot change the result because finding target also sets index.
     */
    public Boolean removeCurrentTag(ChatContextTag tag, BiFunction<ChatContextTag, ChatContextTag, Boolean> tagComparator) {
        ChatContextTagButton target = null;
        int index = -1;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (!(component instanceof ChatContextTagButton)) {
                continue;
            }
            ChatContextTagButton button = (ChatContextTagButton) component;
            if (ChatContextTypeEnum.CURRENT_FILE.getType().equals(button.getTag().getType())) {
                target = button;
                index = i;
            } else if (tagComparator.apply(button.getTag(), tag)) {
                index = i;
            }
            if (target != null) {
                break;
            }
        }
        if (index > -1 && target != null && !target.getTag().isSticky()) {
            removeTag(target);
            selectedTagIds.remove(target.getTag().getId());
            return true;
        }
        return false;
    }

    public ChatContextTagButton buildTagButton(ChatContextTag tag, Boolean needSetup) {
        return buildTagButton(tag, needSetup, true);
    }

    /**
     * Drag is enabled only with a main panel. A type not found in the enum gets neither an icon
     * nor provider setup. Provider setup is skipped only when needSetup is false and the provider
     * is the image provider.
     */
    public ChatContextTagButton buildTagButton(ChatContextTag tag, boolean needSetup, boolean needListeners) {
        boolean enableDrag = chatInputContext.getInputMainPanel() != null;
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
     * Also toggles the add button, but not the tag buttons; setComponentEnabled does that.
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
     * Does nothing while the panel is disabled or when there is no add button.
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

    public List<ChatContextTag> getTags() {
        return getRecommendedTags(-1);
    }

    /**
     * 提供过滤能力，根据 filter入参过滤符合条件的tags
     *
     * @param filter 过滤词：
     *               filter == 0:包含所有
     *               filter == 1:只包含推荐tags
     *               filter == -1：不包含推荐的tags，等价于getTags
     * @return 获取过滤后的 List<ChatContextTag>
     */
    public List<ChatContextTag> getRecommendedTags(int filter) {
        // A null recommended flag passes both filters, because filter 1 drops only FALSE and
        // filter -1 drops only TRUE. Example: with tags flagged TRUE, FALSE and null, filter 1
        // returns the TRUE and null tags, filter -1 returns the FALSE and null tags, and filter 0
        // returns all three.
        List<ChatContextTag> tags = new ArrayList<>();
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (!(component instanceof ChatContextTagButton)) {
                continue;
            }
            ChatContextTagButton askTag = (ChatContextTagButton) component;
            if (FILTER_OPTION_NO_RECOMMEND == filter
                    && null != askTag.getTag() && Boolean.TRUE.equals(askTag.getTag().getRecommended())) {
                continue;
            }
            if (FILTER_OPTION_RECOMMEND == filter
                    && null != askTag.getTag() && Boolean.FALSE.equals(askTag.getTag().getRecommended())) {
                continue;
            }
            tags.add(askTag.getTag());
        }
        return tags;
    }

    /**
     * Removes the button and its id, adds the placeholder if no tag button is left, and then turns
     * the matching inline tags in the input back into text.
     */
    @SuppressWarnings("DuplicatedCode")
    public void removeTag(ChatContextTagButton tagButton) {
        remove(tagButton);
        selectedTagIds.remove(tagButton.getTag().getId());
        int validCount = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (!(component instanceof ChatContextTagButton)) {
                continue;
            }
            validCount++;
        }
        // 如果没有有效标签，添加提示标签
        if (validCount == 0) {
            addEmptyTooltip();
        }
        revalidate();
        repaint();
        removeAskInputTags(tagButton.getTag());
    }

    /**
     * 去除 input 中的标签
     *
     * @param contextTag tag
     */
    public void removeAskInputTags(ChatContextTag contextTag) {
        // A null tag is logged and skipped. The inline tags are read from the main panel.
        if (contextTag == null) {
            log.warn("removeAskInputTag contextTag is null");
            return;
        }
        // 去除 input 中的所有 相关的tag
        List<ChatAskTag> tags = chatInputContext.getInputMainPanel().getTags();
        if (CollectionUtils.isNotEmpty(tags)) {
            // Matches are collected first and replaced afterwards, so the replacement runs outside
            // the stream over the input's tag list.
            List<ChatAskTag> sameIdTags = tags.stream().filter(contextTag::equalsToAskTag).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(sameIdTags)) {
                sameIdTags.forEach(tag -> chatInputContext.getInputMainPanel().replaceTagWithText(tag));
            }
        }
    }

    /**
     * An empty reserve set with mode 0 removes every tag button, strips the matching inline tags
     * and shows the placeholder; clearing the set afterwards drops any ids that were recorded
     * without a button.
     */
    @SuppressWarnings("DuplicatedCode")
    public void removeAllTags() {
        updateTagsExcept(new HashSet<>(1), 0);
        selectedTagIds.clear();
    }

    /**
     * Applies mode to every tag whose type is not in reserveTagTypes.
     */
    public void updateTagsExcept(Set<ChatContextTypeEnum> reserveTagTypes, int mode) {
        updateTagsWithCondition(reserveTagTypes, true, mode);
    }

    /**
     * Removes the tags whose type is in the set and strips their inline tags.
     */
    public void removeTagsOfTypes(Set<ChatContextTypeEnum> removeTagTypes) {
        updateTagsWithCondition(removeTagTypes, false, 0);
    }

    /**
     * 通用标签更新方法
     *
     * @param tagTypes    标签类型集合
     * @param reserveMode true表示保留指定类型的标签，false表示移除指定类型的标签
     * @param mode        0-removeTag,1-invalidTag, 2-ValidTag
     */
    @SuppressWarnings("DuplicatedCode")
    private void updateTagsWithCondition(@NotNull Set<ChatContextTypeEnum> tagTypes, boolean reserveMode, int mode) {
        // Walks the children backwards and collects the matches first, then changes them, so
        // removals never shift indexes still to be read.
        List<Component> tagComponents = new ArrayList<>();
        int validCount = 0;

        // 遍历所有组件，收集需要处理的标签
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component component = getComponent(i);
            if (!(component instanceof ChatContextTagButton)) {
                continue;
            }

            ChatContextTypeEnum tagType = ChatContextTypeEnum.getByType(((ChatContextTagButton) component).getTag().getType());
            // Example: in reserve mode with the set {CODEBASE}, every non-codebase tag is
            // processed. A type missing from the enum maps to null, which is never in the set, so
            // such tags are processed in reserve mode and kept in remove mode.
            boolean shouldRemove = reserveMode ? !tagTypes.contains(tagType) : tagTypes.contains(tagType);

            if (shouldRemove) {
                tagComponents.add(component);
            } else {
                validCount++;
            }
        }

        // 移除标签或更新标签状态
        if (!tagComponents.isEmpty()) {
            for (Component component : tagComponents) {
                if (mode == 0) {
                    // 删除
                    remove(component);
                    selectedTagIds.remove(((ChatContextTagButton) component).getTag().getId());
                } else if (mode == 1) {
                    // 失效
                    if (component instanceof ChatContextTagButton) {
                        ((ChatContextTagButton) component).setValid(false);
                    } else {
                        component.setEnabled(false);
                    }
                } else if (mode == 2) {
                    //生效
                    if (component instanceof ChatContextTagButton) {
                        ((ChatContextTagButton) component).setValid(true);
                    } else {
                        component.setEnabled(true);
                    }
                }

                // 删除或失效时，同步去除 input 中对应的标签
                if (mode < 2 && component instanceof ChatContextTagButton) {
                    removeAskInputTags(((ChatContextTagButton) component).getTag());
                }
            }
        }

        // 如果没有有效标签，添加提示标签
        if (validCount == 0) {
            addEmptyTooltip();
        }

        revalidate();
        repaint();
    }

    /**
     * Removes only the last tag button; selectedTagIds, the input's inline tags and the
     * placeholder are left as they are.
     */
    public void removeLast() {
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component component = getComponent(i);
            if (!(component instanceof ChatContextTagButton)) {
                continue;
            }
            remove(component);
            revalidate();
            repaint();
            break;
        }
    }

    /**
     * Removes the first tag button with this id. If none matches, it only logs a warning.
     */
    public void removeById(String id) {
        boolean removed = false;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);

            if (!(component instanceof ChatContextTagButton)) {
                continue;
            }
            ChatContextTagButton button = (ChatContextTagButton) component;

            if (button.getTag().getId().equals(id)) {
                remove(button);
                removed = true;
                selectedTagIds.remove(id);
                break;
            }
        }
        if (!removed) {
            log.warn("No component found with id: " + id);
        }
        // A count of 1 is read as only the add button being left. Example: add button plus one
        // tag, remove that tag, the count becomes 1 and the placeholder is added.
        if (getComponentCount() == 1) {
            addEmptyTooltip();
        }
        revalidate();
        repaint();
    }

    /**
     * Reloads the placeholder text from the bundle so it follows a language change; nothing
     * happens while the placeholder is hidden.
     */
    public void updateUiTexts() {
        if (null != emptyLabel) {
            emptyLabel.setText(CosyBundle.message("chat.context.add.tooltip"));
        }
    }

    /**
     * A null list leaves the panel untouched; an empty list clears it and shows the placeholder.
     * Tags go through addTag, so a disabled panel restores none and tags with blank text are
     * skipped.
     */
    public void recoverContextTags(List<ChatContextTag> contextTags) {
        if (null != contextTags) {
            removeAllTags();
            contextTags.forEach(this::addTag);
        }
    }

}
