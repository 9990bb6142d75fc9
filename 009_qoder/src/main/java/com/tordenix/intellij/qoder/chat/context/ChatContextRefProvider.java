package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ChatContextRefProvider {

    /**
     * Defaults for paged candidate lookups: pages start at 1, with 30 items per page.
     */
    long DEFAULT_PAGE = 1L;

    long DEFAULT_PAGE_SIZE = 30L;

    /**
     * 设置标签。
     *
     * @param project      IDE工程对象
     * @param chatContextTag 输入框标签内容
     * @param tagComponent           标签组件
     */
    void setup(Project project, ChatContextTag chatContextTag, ChatContextTagButton tagComponent);


    /**
     * 单击标签。
     *
     * @param project      IDE工程对象
     * @param tag    输入框标签内容
     * @param component      组件
     */
    void click(Project project, ChatContextTag tag, ChatContextTagButton component);

    /**
     * 搜索候选项。
     *
     * @param project      IDE工程对象
     * @param filterText 过滤文本
     * @return 候选项预测列表
     */
    List<SuggestPrompt> listSuggestPrompts(Project project, String filterText);

    /**
     * 获取候选项图标。
     *
     * @param project      IDE工程对象
     * @param suggestPrompt 候选项对象
     * @return 候选项Icon图标
     */
    Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt);

    /**
     * Same as click, but started from a tag rendered in a markdown panel rather than the input
     * box.
     */
    void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component);

    /**
     * By default there are no rolling updates; implementations whose candidates change as the user
     * types override this.
     */
    default List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String text) {
        return Collections.emptyList();
    }
}
