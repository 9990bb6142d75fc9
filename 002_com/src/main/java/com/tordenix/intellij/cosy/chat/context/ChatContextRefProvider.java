package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ChatContextRefProvider {
    /**
     * Paging starts at 1, not 0.
     */
    long DEFAULT_PAGE = 1;
    long DEFAULT_PAGE_SIZE = 30;

    /**
     * 变换ChatContextTag的外观
     * @param project
     * @param chatContextTag
     * @param chatContextTagComponent
     */
    void setup(Project project, ChatContextTag chatContextTag, ChatContextTagButton chatContextTagComponent);

    /**
     * 点击ChatContextTag组件后的弹窗的交互和插入逻辑
     * @param project
     * @param chatContextTag
     * @param chatContextTagComponent
     */
    void click(Project project, ChatContextTag chatContextTag, ChatContextTagButton chatContextTagComponent);

    /**
     * 某下拉类型的所有选项
     * @param project
     * @param query
     * @return
     */
    List<SuggestPrompt> listSuggestPrompts(Project project, String query);

    /**
     * 下拉选项的图标
     * @param project
     * @return
     */
    Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt);

    /**
     * 点击Markdown卡片中的contextTag后的展示逻辑
     * @param project
     * @param chatContextTag
     * @param markdownPanel
     */
    void clickFromMarkdownPanel(Project project, ChatContextTag chatContextTag, JComponent markdownPanel);

    /**
     * 主动滚动过程中的动态获取
     * @param project
     * @return
     */
    @SuppressWarnings("unused")
    default List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String keyword) {
        return Collections.emptyList();
    }
}
