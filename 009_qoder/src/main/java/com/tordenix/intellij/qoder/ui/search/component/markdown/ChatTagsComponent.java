/*
 * Lays out the chat's question tags as a panel of labels, with 8-pixel gaps in the tag layout,
 * inside a card of markdown parts. The constructor builds one ChatAskTagLabel for each tag that is
 * non-null and has non-blank text, and drops the rest. getComponent hands the panel to the host.
 * Calling addBottomMargin afterwards swaps in a border with 8 pixels of space below. Text updates
 * and color refreshes leave the panel as built.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.layout.ChatTagLayout;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatAskTagLabel;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class ChatTagsComponent implements MarkdownComponent, RefreshColorComponent {
    private static Logger LOG = Logger.getInstance(ChatTagsComponent.class);
    List<ChatAskTag> tags;
    private JPanel tagsPanel = new JPanel();


    public ChatTagsComponent(List<ChatAskTag> tags) {
        tagsPanel.setBorder(JBUI.Borders.empty());
        tagsPanel.setLayout(new ChatTagLayout(8, 8, false));
        tagsPanel.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        // This border replaces the empty one set above, giving 12 pixels of space on the left and
        // right only.
        tagsPanel.setBorder(JBUI.Borders.empty(0, 12));
        // A null or empty list still yields a valid panel with no labels, so callers need not
        // check first.
        if (tags == null || tags.isEmpty()) {
            return;
        }

        for (ChatAskTag tag : tags) {
            // Skips null tags and tags whose text is null, empty or only whitespace, so no blank
            // label ever shows.
            if (tag == null || !StringUtils.isNotBlank(tag.getText())) {
                continue;
            }

            ChatAskTagLabel tagPanel = new ChatAskTagLabel(tag);
            tagsPanel.add(tagPanel);
        }
    }

    public void addBottomMargin(){
        // Keeps the 12-pixel sides and adds 8 pixels at the bottom, for use when the tags end the
        // card.
        tagsPanel.setBorder(JBUI.Borders.empty(0, 12,8,12));
    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {

    }

    @Override
    public Component getComponent() {
        return tagsPanel;
    }

    @Override
    public void refreshColor(EditorColorsScheme editorColorsScheme, Color themeBackgroundColor) {
    }
}
