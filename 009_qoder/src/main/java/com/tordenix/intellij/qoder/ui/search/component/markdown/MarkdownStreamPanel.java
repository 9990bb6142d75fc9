/*
 * Turns a streamed markdown answer into a vertical stack of Swing components: text, code, file
 * links, tool calls, thinking sections and queued-message entries. Each append adds the new chunk
 * to a buffer, parses the whole buffer again into MarkdownBlock objects with one regex, and
 * reconciles them by position with the blocks already held. renderBlocks then creates components
 * only for new blocks and refreshes changed ones in place. globalLastBlock carries the previously
 * rendered block across calls, so spacing and the merging of consecutive file blocks work across
 * streaming chunks.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.component.markdown.MarkdownBlock;
import com.tordenix.intellij.qoder.chat.model.ToolInfo;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatQueueParams;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.Md5Util;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class MarkdownStreamPanel extends JPanel implements RefreshColorComponent {
    private static final Logger log = Logger.getInstance(MarkdownStreamPanel.class);
    private static final String SOFT_PLACEHOLDER = "&[0-9a-z]{2,8};|&#[0-9]{1,7};";
    /**
     * Alternatives, in order: a file or tool fence with two "::" parts (groups 1-4); a closed
     * (5-6) and an open (7-8) four-backtick think fence; a closed (9-10) and an open (11-12) code
     * fence; a closed (13) and an open (14) <think> tag. DOTALL lets bodies span lines. Each
     * closed form is tried before its open form, so a finished block is matched whole; the open
     * forms use greedy (.*) and take the rest of the buffer while a block is still streaming.
     */
    public static final Pattern MATCHER_PATTERN = Pattern.compile(
            "```([\\w#+.-]+)::([^\\n]+)::([^\\n]+)\\n+(.*?)```" +
                "|````think::(\\d+|\\{THINK_TIME})\n(.*?)\n````" +
                "|````think::(\\d+|\\{THINK_TIME})\n(.*)" +
                "|```([\\w#+.-]*\n*)?(.*?)`{2,3}|`{2,3}([\\w#+.-]+\n*)?(.*)" +
                "|<think>(.*?)</think>|<think>(.*)", Pattern.DOTALL);

    /**
     * Second "|"-separated field that marks a code fence as a code-edit block carrying a file
     * path.
     */
    private static final String ASK_CODE_COMPONENT_CODE_EDIT_BLOCK = "CODE_EDIT_BLOCK";

    private final Project project;

    private final JComponent parentComponent;

    private final GenerateAnswerPanel generateAnswerPanel;

    /**
     * Blocks in display order, reconciled on each append; null until the first non-empty parse or
     * a clear call.
     */
    @Getter
    List<MarkdownBlock> blocks;

    List<ChatAskTag> tags;

    ChatTagsComponent tagsComponent;

    /**
     * The context tags of the question this answer belongs to.
     */
    List<ChatContextTag> contextTags;

    private int height;

    /**
     * Previous rendered block, kept across renderBlocks calls; during a run of file blocks it
     * stays on the first one, which owns the shared FileMarkdownComponent.
     */
    private MarkdownBlock globalLastBlock;

    private Color textBackgroundColor;

    /**
     * Passed unchanged to every CodeMarkdownHighlightComponent; the shorter constructors use 0.
     */
    private final int limitCodeBlockHeight;

    /**
     * Whole raw markdown received since the last clear; each append parses all of it again, not
     * just the new chunk.
     */
    private StringBuilder buffer = new StringBuilder();

    public MarkdownStreamPanel(Project project, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel) {
        this(project, parentComponent, generateAnswerPanel, 0);
    }

    public MarkdownStreamPanel(Project project, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel, int limitCodeBlockHeight) {
        // Vertical flow with no gaps that stretches children to the panel width but not its
        // height.
        this(project, parentComponent, generateAnswerPanel, limitCodeBlockHeight, new VerticalFlowLayout(0, 0, 0, true, false), ColorUtil.getChatCardChildBackgroundColor());
    }

    public MarkdownStreamPanel(Project project, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel, int limitCodeBlockHeight, LayoutManager mgr, Color textBackgroundColor) {
        this.project = project;
        this.setLayout(mgr);
        this.parentComponent = parentComponent;
        this.generateAnswerPanel = generateAnswerPanel;
        this.limitCodeBlockHeight = limitCodeBlockHeight;
        this.setBackground(parentComponent.getBackground());
        this.globalLastBlock = null;
        this.textBackgroundColor = textBackgroundColor;
        this.setBorder(JBUI.Borders.empty());
    }

    /**
     * Joins the raw content of every block; blocks must already be non-null, so this needs a prior
     * append or clear.
     */
    public String getText() {
        StringBuilder stringBuffer = new StringBuilder();
        for (MarkdownBlock block : blocks) {
            stringBuffer.append(block.getContent());
        }
        return stringBuffer.toString();
    }

    /**
     * Rebuilds markdown for export. Code gets fences added where missing, files become links,
     * tools give their ToolPanel content, and thinking gets a localized label plus a fence. Every
     * other type is copied raw.
     */
    public String getTextWithCodeBlock() {
        StringBuilder stringBuilder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(blocks)) {
            for (MarkdownBlock block : blocks) {
                if ("code".equals(block.getType())) {
                    String content = block.getContent();
                    if (null != content && !content.isEmpty()) {
                        // Fences are only added when the content does not already start or end
                        // with one, so a block that already holds its fences is not wrapped twice.
                        if (!content.startsWith("```\n")) {
                            stringBuilder.append("```").append(block.getLanguage()).append("\n");
                        }
                        stringBuilder.append(block.getContent());
                        if (!content.endsWith("```\n")) {
                            stringBuilder.append("```\n");
                        }
                    }
                } else if ("file".equals(block.getType())) {
                    String filePath = block.getContent();
                    String fileName = block.getContent();
                    int nameIndex = block.getContent().lastIndexOf("/");
                    // The name is whatever follows the last "/": "src/a/B.java" gives
                    // "[B.java](src/a/B.java)". A path with no slash, or one ending in "/", keeps
                    // the full path as its name.
                    if (nameIndex != -1 && nameIndex < fileName.length() - 1) {
                        fileName = fileName.substring(nameIndex + 1);
                    }
                    stringBuilder.append("\n[").append(fileName).append("](").append(filePath).append(")\n");
                } else if ("tool".equals(block.getType())) {
                    if (block.getComponent() instanceof ToolMarkdownComponent) {
                        ToolMarkdownComponent component = (ToolMarkdownComponent) block.getComponent();
                        // Tools with no ToolPanel add nothing to the text.
                        if (null == component.getComponent() || !(component.getComponent() instanceof ToolPanel)) {
                            continue;
                        }
                        ToolPanel toolPanel = (ToolPanel) component.getComponent();
                        String content = toolPanel.getContent();
                        if (StringUtils.isNotBlank(content)) {
                            stringBuilder.append(content);
                        }
                    }
                } else if ("think".equals(block.getType())) {
                    stringBuilder.append(CosyBundle.message("chat.answer.deep.thinking.label")).append("\n```").append(block.getContent()).append("\n```");
                } else {
                    stringBuilder.append(block.getContent());
                }
            }
        }
        return stringBuilder.toString();
    }

    public synchronized void setTags(List<ChatAskTag> tags) {
        this.tags = tags;
    }

    /**
     * Appends a streamed chunk, re-parses the whole buffer and reconciles by index. Matching
     * identifiers only sync the completed flag. A different identifier at the same index
     * overwrites the old block's content, keeping its component, and any extra parsed blocks are
     * appended. Blocks flagged needUpdate are then rendered.
     */
    public synchronized void append(String markdown, boolean isRecoverSession) {
        if (null == blocks || blocks.isEmpty()) {
            setBorder(JBUI.Borders.emptyBottom(0));
        }
        buffer.append(markdown);
        List<MarkdownBlock> incrBlocks = parseBlock(buffer.toString());
        if (incrBlocks.isEmpty()) {
            return;
        }
        if (null == blocks || blocks.isEmpty()) {
            this.blocks = incrBlocks;
        } else {
            int i;
            // Example: old [content, code] and new [content, code', content] compare the first two
            // slots. code' has a new identifier because its content grew, so the old code block is
            // overwritten, and the third block is added below.
            for (i = 0; i < Math.min(blocks.size(), incrBlocks.size()); i++) {
                MarkdownBlock oldBlock = blocks.get(i);
                MarkdownBlock newBlock = incrBlocks.get(i);
                if (oldBlock.getIdentifier().equals(newBlock.getIdentifier())) {
                    if (oldBlock.isCompleted() != newBlock.isCompleted()) {
                        oldBlock.setCompleted(newBlock.isCompleted());
                        oldBlock.setNeedUpdate(true);
                    }
                } else {
                    oldBlock.setNeedUpdate(true);
                    oldBlock.update(newBlock.getContent(), newBlock.getLanguage(), newBlock.isCompleted());
                }
            }
            for (int j = i; j < incrBlocks.size(); j++) {
                MarkdownBlock newBlock = incrBlocks.get(j);
                newBlock.setNeedUpdate(true);
                blocks.add(newBlock);
            }
        }
        renderComponent(isRecoverSession);
    }

    /**
     * Adds a queue block that is not taken from the buffer; blocks must be non-null when this is
     * called.
     */
    public synchronized void appendComponent(ChatQueueParams queuedInfo) {
        blocks.add(new MarkdownBlock(queuedInfo, "queue"));
        renderComponent(false);
    }

    /**
     * Renders only when there are blocks, but always revalidates so the layout picks up any
     * changes.
     */
    private void renderComponent(boolean isRecoverSession) {
        if (blocks != null && !blocks.isEmpty()) {
            if (tagsComponent != null) {
                // 有标签时 需要渲染底边距
                tagsComponent.addBottomMargin();
            }
            renderBlocks(isRecoverSession);
        }
        revalidate();
    }

    /**
     * Walks all blocks in order. It adds components for new blocks, with spacers between related
     * kinds, and calls updateText for blocks flagged needUpdate. Each handled block has its flag
     * cleared.
     */
    private void renderBlocks(boolean isRecoverSession) {
        MarkdownBlock lastBlock = null;
        for (int i = 0; i < blocks.size(); i++) {
            MarkdownBlock block = blocks.get(i);
            // Blocks already rendered and unchanged are skipped, but they still advance lastBlock
            // and globalLastBlock so that spacing decisions for later blocks see them.
            if (block.getComponent() != null && !block.isNeedUpdate()) {
                lastBlock = block;
                if (null == globalLastBlock || !"file".equals(globalLastBlock.getType()) || !"file".equals(block.getType())) {
                    globalLastBlock = block;
                }
                continue;
            }
            if (block.getComponent() == null) {
                MarkdownComponent component = null;
                if ("content".equals(block.getType())) {
                    component = new TextMarkdownComponent(project, block.getContent(), i, blocks.size(), tags, generateAnswerPanel.getSessionType(), textBackgroundColor);
                } else if ("code".equals(block.getType())) {
                    // A 4-pixel spacer separates code that follows a thinking block.
                    if (null != globalLastBlock && "think".equals(globalLastBlock.getType())) {
                        add(new EmptyComponent(4).getComponent());
                    }
                    component = new CodeMarkdownHighlightComponent(project, block.getContent(), block.getLanguage(), block.getFilePath(), parentComponent, generateAnswerPanel, limitCodeBlockHeight, block.isCompleted());
                } else if ("file".equals(block.getType())) {
                    // A file block placed after another file block is added as an item to the
                    // first block's component and gets no component itself. The needUpdate check
                    // stops that item being added again on later renders, because its flag has
                    // been cleared.
                    if (block.isNeedUpdate()) {
                        if (null != globalLastBlock && "file".equals(globalLastBlock.getType())) {
                            ((FileMarkdownComponent) globalLastBlock.getComponent()).addFileItem(generateAnswerPanel.getSessionId(), block);
                        } else {
                            component = new FileMarkdownComponent(project, block, generateAnswerPanel.getSessionId());
                        }
                    }
                } else if ("tool".equals(block.getType())) {
                    // Tool, think and queue blocks get a spacer after a tool or think block: 4
                    // pixels for tool and think, 8 for queue.
                    if (null != globalLastBlock && ("tool".equals(globalLastBlock.getType()) || "think".equals(globalLastBlock.getType()))) {
                        add(new EmptyComponent(4).getComponent());
                    }
                    component = new ToolMarkdownComponent(project, generateAnswerPanel, block.getToolInfo(), isRecoverSession);
                } else if ("think".equals(block.getType())) {
                    if (null != globalLastBlock && ("tool".equals(globalLastBlock.getType()) || "think".equals(globalLastBlock.getType()))) {
                        add(new EmptyComponent(4).getComponent());
                    }
                    component = new ThinkingComponent(project, isRecoverSession, block.getContent(), block.getThinkTime());
                } else if ("queue".equals(block.getType())) {
                    if (null != globalLastBlock && ("tool".equals(globalLastBlock.getType()) || "think".equals(globalLastBlock.getType()))) {
                        add(new EmptyComponent(8).getComponent());
                    }
                    component = new QueuedComponent(project, block.getQueuedInfo());
                }
                if (component != null) {
                    add(component.getComponent());
                    block.setComponent(component);
                    // When a new component is added, a code view just above it is scrolled back to
                    // its left edge.
                    if (lastBlock != null && lastBlock.getComponent() instanceof CodeMarkdownHighlightComponent) {
                        CodeMarkdownHighlightComponent codeComponent = (CodeMarkdownHighlightComponent) lastBlock.getComponent();
                        codeComponent.scrollLeft();
                    }
                }
            } else {
                // Existing components are refreshed in place, so overwritten blocks keep their
                // Swing component.
                block.getComponent().updateText(block.getContent(), block.getLanguage(), block.isCompleted());
            }
            block.setNeedUpdate(false);
            lastBlock = block;
            // globalLastBlock is not moved from one file block to the next, so a run of files
            // keeps pointing at the first one, which owns the component.
            if (null == globalLastBlock || !"file".equals(globalLastBlock.getType()) || !"file".equals(block.getType())) {
                globalLastBlock = block;
            }
        }
    }

    private void renderTags() {
        if (null == tags || tags.isEmpty()) {
            return;
        }

        if (null == tagsComponent) {
            tagsComponent = new ChatTagsComponent(tags);
            this.add(tagsComponent.getComponent(), 0);
        }
    }

    /**
     * Splits markdown into blocks in document order. Text before each match becomes a completed
     * content block, the matched construct becomes its own block, and the text after the last
     * match becomes an incomplete content block.
     */
    private List<MarkdownBlock> parseBlock(String markdown) {
        List<MarkdownBlock> result = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        Matcher matcher = MATCHER_PATTERN.matcher(markdown);
        // 遍历匹配结果
        while (matcher.find()) {
            MarkdownBlock block = null;
            String group1 = matcher.group(1);
            String group2 = matcher.group(2);
            String group6 = matcher.group(6);
            String group8 = matcher.group(8);
            String group13 = matcher.group(13);
            String group14 = matcher.group(14);
            // Groups 1 and 2 are set only by the file/tool alternative; every other construct is
            // handled here.
            if (null == group1 && null == group2) {
                if (null != group6 || null != group8) {
                    if (null != group6) {
                        // A number after "think::" becomes a duration of value/1000 + 1: 2500
                        // gives 3 and 0 gives 1. The placeholder token creates the block without a
                        // time.
                        block = "{THINK_TIME}".equals(matcher.group(5)) ? new MarkdownBlock(group6, "think", true, null)
                                : new MarkdownBlock(group6, "think", true, null, (Long.parseLong(matcher.group(5)) / 1000) + 1);
                    } else {
                        block = "{THINK_TIME}".equals(matcher.group(7)) ? new MarkdownBlock(group8, "think", false, null)
                                : new MarkdownBlock(group8, "think", false, null, (Long.parseLong(matcher.group(7)) / 1000) + 1);
                    }
                } else {
                    // Closed <think> tags go through the short constructor; an open tag is marked
                    // incomplete.
                    if (null != group13 || null != group14) {
                        block = null == group13 ? new MarkdownBlock(group14, "think", false, null)
                                : new MarkdownBlock(group13, "think", null);
                    } else {
                        // new code format
                        if (null != matcher.group(9) && null != matcher.group(10)) {
                            // A code-edit fence must have at least three "|"-separated fields with
                            // the marker as the second. Its identifier is built from content plus
                            // completion, so growth or closing triggers an update in append.
                            String[] split = matcher.group(10).split("\\|");
                            if (split.length >= 3 && ASK_CODE_COMPONENT_CODE_EDIT_BLOCK.equals(split[1])) {
                                Pair<String, String> pathAndContentPair = getFilePathAndContent(matcher.group(10));
                                if (pathAndContentPair != null) {
                                    block = new MarkdownBlock(pathAndContentPair.getSecond(), "code", true, matcher.group(9), getCodeEditBlockIdentifier(pathAndContentPair.getSecond(), true), pathAndContentPair.getFirst());
                                }
                            }
                        } else if (null != matcher.group(11) && null != matcher.group(12)) {
                            String[] split = matcher.group(12).split("\\|");
                            if (split.length >= 3 && ASK_CODE_COMPONENT_CODE_EDIT_BLOCK.equals(split[1])) {
                                Pair<String, String> pathAndContentPair = getFilePathAndContent(matcher.group(12));
                                if (pathAndContentPair != null) {
                                    block = new MarkdownBlock(pathAndContentPair.getSecond(), "code", false, matcher.group(11), getCodeEditBlockIdentifier(pathAndContentPair.getSecond(), false), pathAndContentPair.getFirst());
                                }
                            }
                        }
                        // Ordinary code, or an edit block whose content has no newline yet. A
                        // closed fence uses groups 9/10; an open fence is marked incomplete.
                        if (null == block) {
                            // code
                            block = null == matcher.group(10) ? new MarkdownBlock(matcher.group(12), "code", false, matcher.group(11))
                                    : new MarkdownBlock(matcher.group(10), "code", matcher.group(9));
                        }
                    }
                }
            } else {
                // 文件路径
                if ("toolCall".equals(group1)) {
                    // Group 2 holds the tool's two "::"-separated fields, and group 3 the
                    // remainder passed to ToolInfo.
                    String[] split = group2.split("::");
                    block = new MarkdownBlock(new ToolInfo(split[0], split[1], matcher.group(3)), "tool");
                } else {
                    // A file fence keeps the group 2 path as content, the group 1 tag as language
                    // and group 3 as the extra field.
                    block = new MarkdownBlock(group2, "file", matcher.group(1), matcher.group(3));
                }
            }
            // 处理其他文本内容
            processOtherTexts(matcher, sb, result);
            // 添加代码块
            result.add(block);

            // Resets the gap buffer so each stretch of plain text becomes a separate content
            // block.
            sb.setLength(0);
        }
        // appendTail copies everything after the last match; with no match this is the whole
        // input.
        matcher.appendTail(sb);
        processOtherTexts(sb, result, false);

        return result;
    }

    /**
     * Splits at the first newline. The first line, with every "|CODE_EDIT_BLOCK|" removed, is the
     * path and the rest is the content. Returns null when there is no newline or it comes first,
     * and the caller then falls back to a plain code block.
     */
    private Pair<String, String> getFilePathAndContent(String blockSignalAndPathAndContent) {
        // CODE_EDIT_BLOCK|/Users/xxx/xxx/qoder-chat/src/main/java/com/tordenix/intellij/qoder/entity/AttachBlock.java|CODE_EDIT_BLOCK\n
        int firstIndex = blockSignalAndPathAndContent.indexOf("\n");
        if (firstIndex > 0) {
            String content = blockSignalAndPathAndContent.substring(firstIndex + 1);
            String filePath = blockSignalAndPathAndContent.substring(0, firstIndex).replace("|CODE_EDIT_BLOCK|", "");
            return new Pair<>(filePath, content);
        }
        return null;
    }

    /**
     * MD5 of content plus the completion flag, so identical text gets distinct identifiers before
     * and after its fence closes.
     */
    private String getCodeEditBlockIdentifier(String content, boolean completed) {
        return Md5Util.encode((content + "&completed=" + completed).getBytes());
    }

    /**
     * appendReplacement with an empty replacement copies the text between the previous match and
     * this one into sb and drops the matched construct itself.
     */
    private void processOtherTexts(Matcher matcher, StringBuilder sb, List<MarkdownBlock> result) {
        matcher.appendReplacement(sb, "");
        processOtherTexts(sb, result, true);
    }

    /**
     * Whitespace-only gaps produce no block. completed is false only for trailing text, which may
     * still be growing.
     */
    private void processOtherTexts(StringBuilder sb, List<MarkdownBlock> result, boolean completed) {
        if (!sb.toString().trim().isEmpty()) {
            MarkdownBlock textBlock = new MarkdownBlock(sb.toString(), "content", completed);
            result.add(textBlock);
        }
    }

    /**
     * Only adds a margin when the final block is rendered as text.
     */
    public void enableBottomMarginForText() {
        if (blocks == null || blocks.isEmpty()) {
            return;
        }
        MarkdownBlock lastBlock = blocks.get(blocks.size() - 1);
        if (lastBlock.getComponent() instanceof TextMarkdownComponent) {
            TextMarkdownComponent textComponent = (TextMarkdownComponent) lastBlock.getComponent();
            textComponent.addBottomMargin();
        }
    }

    /**
     * Keeps blocks and components but empties the buffer. Blocks other than file, tool and think
     * have their identifier blanked, so the next append can take the overwrite branch and reuse
     * their components.
     */
    public void clear() {
        if (blocks == null || blocks.isEmpty()) {
            blocks = new ArrayList<>();
        } else {
            blocks.forEach(e -> {
                if (!"file".equals(e.getType()) && !"tool".equals(e.getType()) && !"think".equals(e.getType())) {
                    e.setIdentifier("");
                }
            });
        }

        this.buffer = new StringBuilder();
        revalidate();
    }

    /**
     * Drops all blocks, buffered markdown and child components, leaving an empty panel.
     */
    public void clearAll() {
        this.blocks = new ArrayList<>();
        this.buffer = new StringBuilder();
        removeAll();
        revalidate();
    }

    /**
     * Same effect as clearAll, but it empties the existing list, so blocks must already be
     * non-null.
     */
    public void clearForRetry() {
        this.blocks.clear();
        this.buffer = new StringBuilder();
        removeAll();
        revalidate();
    }

    /**
     * Only text and code components are recoloured; blocks must be non-null.
     */
    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
        for (MarkdownBlock block : blocks) {
            if (null == block.getComponent()) {
                continue;
            }
            MarkdownComponent component = block.getComponent();
            if (component instanceof TextMarkdownComponent) {
                ((TextMarkdownComponent) component).refreshColor(scheme, themeColor);
            } else if (component instanceof CodeMarkdownHighlightComponent) {
                ((CodeMarkdownHighlightComponent) component).refreshColor(scheme, themeColor);
            }

        }
        revalidate();
    }

    public synchronized void setContextTags(List<ChatContextTag> contextTags) {
        this.contextTags = contextTags;
    }
}
