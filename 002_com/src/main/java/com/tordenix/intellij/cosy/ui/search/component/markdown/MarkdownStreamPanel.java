/*
 * Renders a streamed chat answer as a vertical stack of Swing components, with one component per
 * parsed block of text, code, file reference, tool call or thinking section. Each append adds the
 * chunk to buffer and reparses the whole buffer with MATCHER_PATTERN into a fresh block list. That
 * list is merged by position into blocks, so existing blocks keep their components and only
 * changed ones are flagged. renderBlocks then creates components for new blocks and pushes new
 * text into flagged ones. It uses globalLastBlock, which survives across calls, to insert spacers
 * and to fold runs of file blocks into one component.
 */
package com.tordenix.intellij.cosy.ui.search.component.markdown;

import com.tordenix.intellij.cosy.chat.model.ToolInfo;
import com.tordenix.intellij.cosy.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.Md5Util;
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
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class MarkdownStreamPanel extends JPanel implements RefreshColorComponent {

    private static final Logger log = Logger.getInstance(MarkdownStreamPanel.class);

    private static final String SOFT_PLACEHOLDER = "&[0-9a-z]{2,8};|&#[0-9]{1,7};";

    /**
     * Alternatives are tried left to right at each position: a ```tag::x::y header fence (file or
     * tool call), a closed and an unclosed ````think::time fence, a closed and an unclosed plain
     * fence, and a closed and an unclosed <think> tag. DOTALL lets bodies span lines, and each
     * unclosed form takes (.*) to the end of the text, so a block still being streamed parses as
     * an incomplete trailing block. parseBlock relies on the group numbers 1 to 14 defined here.
     */
    public static final Pattern MATCHER_PATTERN = Pattern.compile("```([\\w#+.-]+)::([^\\n]+)::([^\\n]+)\\n+(.*?)```|````think::(\\d+|\\{THINK_TIME})\n(.*?)\n````|````think::(\\d+|\\{THINK_TIME})\n(.*)|```([\\w#+.-]*\n*)?(.*?)`{2,3}|`{2,3}([\\w#+.-]+\n*)?(.*)|<think>(.*?)</think>|<think>(.*)", Pattern.DOTALL);

    /**
     * Expected as the second |-separated field of a fence body that carries a file path; see
     * getFilePathAndContent.
     */
    private static final String ASK_CODE_COMPONENT_CODE_EDIT_BLOCK = "CODE_EDIT_BLOCK";
    private final Project project;
    private final JComponent parentComponent;
    private final GenerateAnswerPanel generateAnswerPanel;
    @Getter
    List<MarkdownBlock> blocks;
    List<ChatAskTag> tags;

    @Nullable
    List<ChatContextTag> contextTags;
    /**
     * When set, renderComponent gives it a bottom margin before the blocks are rendered.
     */
    ChatTagsComponent tagsComponent;

    private int height;

    /**
     * Last block seen by renderBlocks, kept across calls; it stays on the first file block of a
     * run so that later file blocks can be added to that block's FileMarkdownComponent.
     */
    private MarkdownBlock globalLastBlock;

    private Color textBackgroundColor;
    /**
     * Passed to every code component; the shorter constructor chain defaults it to 0.
     */
    private final int limitCodeBlockHeight;


    /**
     * Everything received since the last clear; it is reparsed in full on every append because a
     * fence or tag can be split across chunks.
     */
    private StringBuilder buffer = new StringBuilder();

    public MarkdownStreamPanel(Project project, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel) {
        this(project, parentComponent, generateAnswerPanel, 0);
    }

    /**
     * Defaults to a vertical flow layout that fills the width, and to the chat card child color
     * for text blocks.
     */
    public MarkdownStreamPanel(Project project, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel, int limitCodeBlockHeight) {
        this(project, parentComponent, generateAnswerPanel, limitCodeBlockHeight, new VerticalFlowLayout(0, 0, 0, true, false),
                ColorUtil.getChatCardChildBackgroundColor());
    }

    public MarkdownStreamPanel(Project project, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel, int limitCodeBlockHeight, LayoutManager mgr, Color textBackgroundColor) {
        this.project = project;
        this.setLayout(mgr);
        this.parentComponent = parentComponent;
        this.generateAnswerPanel = generateAnswerPanel;
        this.limitCodeBlockHeight = limitCodeBlockHeight;
        setBackground(parentComponent.getBackground());

        this.globalLastBlock = null;
        this.textBackgroundColor = textBackgroundColor;
        this.setBorder(JBUI.Borders.empty());
    }

    /**
     * Joins the stored content of every block without adding fences or labels; expects blocks to
     * have been set by an earlier append or clear.
     */
    public String getText() {
        StringBuilder stringBuffer = new StringBuilder();
        for (MarkdownBlock block : blocks) {
            stringBuffer.append(block.getContent());
        }
        return stringBuffer.toString();
    }

    /**
     * Rebuilds markdown from the blocks: code is re-fenced, file blocks become links, tool blocks
     * use their ToolPanel text and think blocks get a localized label and a fence.
     */
    public String getTextWithCodeBlock() {
        StringBuilder stringBuilder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(blocks)) {
            for (MarkdownBlock block : blocks) {
                if ("code".equals(block.getType())) {
                    String content = block.getContent();
                    if (null != content && !content.isEmpty()) {
                        // An opening fence tagged with the block language is added only when the
                        // content does not already start with a bare fence line; the closing fence
                        // below is likewise added only if missing.
                        if (!content.startsWith("```\n")) {
                            stringBuilder.append("```");
                            stringBuilder.append(block.getLanguage());
                            stringBuilder.append("\n");
                        }
                        stringBuilder.append(block.getContent());
                        if (!content.endsWith("```\n")) {
                            stringBuilder.append("```\n");
                        }
                    }
                } else if ("file".equals(block.getType())) {
                    String filePath = block.getContent();
                    String fileName = block.getContent();
                    // The link text is the part after the last slash, e.g. src/a/B.java gives
                    // [B.java](src/a/B.java); with no slash, or with a trailing slash, the whole
                    // path is used.
                    int nameIndex = block.getContent().lastIndexOf("/");
                    if (nameIndex != -1 && nameIndex < fileName.length() - 1) {
                        fileName = fileName.substring(nameIndex + 1);
                    }
                    stringBuilder.append("\n").append("[").append(fileName).append("]")
                            .append("(").append(filePath).append(")").append("\n");
                } else if ("tool".equals(block.getType())) {
                    // A tool block contributes only the text of a ToolPanel hosted in its
                    // component; a block not yet rendered adds nothing.
                    if (block.getComponent() instanceof ToolMarkdownComponent) {
                        ToolMarkdownComponent component = (ToolMarkdownComponent) block.getComponent();
                        if (null != component.getComponent() && component.getComponent() instanceof ToolPanel) {
                            ToolPanel toolPanel = (ToolPanel) component.getComponent();
                            String content = toolPanel.getContent();
                            if (StringUtils.isNotBlank(content)) {
                                stringBuilder.append(content);
                            }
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

    /**
     * Text components read the tags when they are created, so tags set after a block is rendered
     * do not reach that block.
     */
    public synchronized void setTags(List<ChatAskTag> tags) {
        this.tags = tags;
    }

    /**
     * Passed to code components when they are created.
     */
    public synchronized void setContextTags(@Nullable List<ChatContextTag> contextTags) {
        this.contextTags = contextTags;
    }

    /**
     * Adds one streamed chunk and re-renders. isRecoverSession is passed on to tool and thinking
     * components. The method is synchronized like the tag setters, so merges from concurrent
     * chunks do not interleave.
     */
    public synchronized void append(String markdown, boolean isRecoverSession) {
        if (blocks == null || blocks.isEmpty()) {
            setBorder(JBUI.Borders.emptyBottom(0));
        }

        buffer.append(markdown);
        // Because the full buffer is parsed, incrBlocks describes the whole answer so far, not
        // just the new chunk; a blank buffer yields no blocks and nothing changes.
        List<MarkdownBlock> incrBlocks = parseBlock(buffer.toString());
        if (incrBlocks.isEmpty()) {
            return;
        }
        if (blocks == null || blocks.isEmpty()) {
            blocks = incrBlocks;
        } else {
            // Merges by index: a block with the same identifier keeps its component and only syncs
            // the completed flag, while a differing one takes the new content, language and state
            // in place. Example: old [text, code] and new [text, code, text] compare indexes 0 and
            // 1 and append index 2.
            int i = 0;
            for (; i < Math.min(blocks.size(), incrBlocks.size()); i++) {
                MarkdownBlock oldBlock = blocks.get(i);
                MarkdownBlock newBlock = incrBlocks.get(i);
                if (oldBlock.getIdentifier().equals(newBlock.getIdentifier())) {
                    if (oldBlock.isCompleted() != newBlock.isCompleted()) {
                        oldBlock.setCompleted(newBlock.isCompleted());
                        oldBlock.setNeedUpdate(true);
                    }
                    continue;
                } else {
                    oldBlock.setNeedUpdate(true);
                    oldBlock.update(newBlock.getContent(), newBlock.getLanguage(), newBlock.isCompleted());
                }
            }
            // New blocks beyond the old length are appended and flagged; old blocks beyond the new
            // length are left untouched.
            for (int j = i; j < incrBlocks.size(); j++) {
                MarkdownBlock newBlock = incrBlocks.get(j);
                newBlock.setNeedUpdate(true);
                blocks.add(newBlock);
            }
        }
        renderComponent(isRecoverSession);
    }

    private void renderComponent(boolean isRecoverSession) {
        if (blocks != null && !blocks.isEmpty()) {
            if (tagsComponent != null) {
                tagsComponent.addBottomMargin();
            }
            renderBlocks(isRecoverSession);
        }
        this.revalidate();
    }

    /**
     * Walks all blocks on every call. Unchanged rendered blocks are skipped, unrendered ones get a
     * new component added at the end of the panel, and flagged rendered ones receive updateText.
     * lastBlock is local to this pass, while globalLastBlock carries over between passes.
     */
    private void renderBlocks(boolean isRecoverSession) {
        MarkdownBlock lastBlock = null;
        for (int i = 0; i < blocks.size(); i++) {
            MarkdownBlock block = blocks.get(i);
            if (block.getComponent() != null && !block.isNeedUpdate()) {
                lastBlock = block;
                // globalLastBlock does not move from a file block to a following file block, so it
                // keeps pointing at the first file block of a run.
                if (null == globalLastBlock || !"file".equals(globalLastBlock.getType()) || !"file".equals(block.getType())) {
                    globalLastBlock = block;
                }
                continue;
            }
            if (block.getComponent() == null) {
                MarkdownComponent component = null;
                if ("content".equals(block.getType())) {
                    component = new TextMarkdownComponent(project, block.getContent(), i, blocks.size(), tags,
                            generateAnswerPanel.getSessionType(), textBackgroundColor);
                } else if ("code".equals(block.getType())) {
                    // An EmptyComponent spacer separates a code block from a thinking section
                    // placed directly before it.
                    if (null != globalLastBlock && "think".equals(globalLastBlock.getType())) {
                        this.add((new EmptyComponent(4)).getComponent());
                    }
                    component = new CodeMarkdownHighlightComponent(project, block.getContent(), block.getLanguage(),
                            block.getFilePath(), parentComponent, generateAnswerPanel, limitCodeBlockHeight, block.isCompleted(), contextTags);
                } else if ("file".equals(block.getType())) {
                    // A file block that follows another file block gets no component of its own;
                    // its item is added to the first block's FileMarkdownComponent. Its component
                    // stays null, so the needUpdate flag, cleared below, is what stops later
                    // passes from adding the item again.
                    if (block.isNeedUpdate()) {
                        if (null != globalLastBlock && "file".equals(globalLastBlock.getType())) {
                            FileMarkdownComponent fileMarkdownComponent = (FileMarkdownComponent) globalLastBlock.getComponent();
                            fileMarkdownComponent.addFileItem(generateAnswerPanel.getSessionId(), block);
                        } else {
                            component = new FileMarkdownComponent(project, block, generateAnswerPanel.getSessionId());
                        }
                    }
                } else if ("tool".equals(block.getType())) {
                    // 上一个块为工具或思考节点时, 渲染空白行
                    if (null != globalLastBlock && ("tool".equals(globalLastBlock.getType()) || "think".equals(globalLastBlock.getType()))) {
                        this.add((new EmptyComponent(4)).getComponent());
                    }
                    // Tool components are built from the parsed ToolInfo rather than from text
                    // content.
                    component = new ToolMarkdownComponent(project, generateAnswerPanel, block.getToolInfo(), isRecoverSession);
                } else if ("think".equals(block.getType())) {
                    // 上一个块为工具或思考节点时, 渲染空白行
                    if (null != globalLastBlock && ("tool".equals(globalLastBlock.getType()) || "think".equals(globalLastBlock.getType()))) {
                        this.add((new EmptyComponent(4)).getComponent());
                    }
                    // A think time is parsed only from ````think:: fences with a numeric value;
                    // see parseBlock.
                    component = new ThinkingComponent(project, isRecoverSession, block.getContent(), block.getThinkTime());
                }

                if (component != null) {
                    this.add(component.getComponent());
                    block.setComponent(component);
                    // 上一个块为代码块时, 将其滚动回最左侧
                    if (lastBlock != null && lastBlock.getComponent() instanceof CodeMarkdownHighlightComponent) {
                        CodeMarkdownHighlightComponent codeComponent = (CodeMarkdownHighlightComponent) lastBlock.getComponent();
                        codeComponent.scrollLeft();
                    }
                }
            } else {
                // An already rendered block whose content, language or completion changed since
                // the last pass.
                block.getComponent().updateText(block.getContent(), block.getLanguage(), block.isCompleted());
            }
            // Clearing the flag makes the next pass skip this block unless append flags it again.
            block.setNeedUpdate(false);
            lastBlock = block;
            if (null == globalLastBlock || !"file".equals(globalLastBlock.getType()) || !"file".equals(block.getType())) {
                globalLastBlock = block;
            }
        }
    }

    private void renderTags() {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        if (tagsComponent == null) {
            tagsComponent = new ChatTagsComponent(tags);
            this.add(tagsComponent.getComponent(), 0);
        }
    }

    /**
     * Splits text into blocks in document order. Text between matches becomes a completed content
     * block, while text after the last match becomes an incomplete one because more may still
     * stream in. Each match maps to exactly one block, as chosen below.
     */
    private List<MarkdownBlock> parseBlock(String markdown) {
        List<MarkdownBlock> result = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Matcher matcher = MATCHER_PATTERN.matcher(markdown);

        while (matcher.find()) {
            MarkdownBlock block = null;
            String group1 = matcher.group(1);
            String group2 = matcher.group(2);
            String group6 = matcher.group(6);
            String group8 = matcher.group(8);
            String group13 = matcher.group(13);
            String group14 = matcher.group(14);

            // With neither group 1 nor group 2 this is not a header fence: groups 6 and 8 select
            // think fences, groups 13 and 14 select think tags, and the rest are plain fences.
            if (null == group1 && null == group2) {
                if (null == group6 && null == group8) {
                    if (null == group13 && null == group14) {
                        // A closed fence (groups 9 and 10) or an unclosed one (groups 11 and 12)
                        // whose body has CODE_EDIT_BLOCK as its second | field becomes a code
                        // block bound to a file path. Example: body |CODE_EDIT_BLOCK|src/A.java
                        // then newline then int a; splits into an empty field, the marker and the
                        // rest, giving path src/A.java and content int a;.
                        if (matcher.group(9) != null && matcher.group(10) != null) {
                            String[] parts = matcher.group(10).split("\\|");
                            if (parts.length >= 3 && ASK_CODE_COMPONENT_CODE_EDIT_BLOCK.equals(parts[1])) {
                                Pair<String, String> pathAndContentPair = getFilePathAndContent(matcher.group(10));
                                if (pathAndContentPair != null) {
                                    block = new MarkdownBlock(pathAndContentPair.getSecond(),
                                            "code",
                                            true,
                                            matcher.group(9),
                                            getCodeEditBlockIdentifier(pathAndContentPair.getSecond(), true),
                                            pathAndContentPair.getFirst());
                                }
                            }
                        } else if (matcher.group(11) != null && matcher.group(12) != null) {
                            String[] parts = matcher.group(12).split("\\|");
                            if (parts.length >= 3 && ASK_CODE_COMPONENT_CODE_EDIT_BLOCK.equals(parts[1])) {
                                Pair<String, String> pathAndContentPair = getFilePathAndContent(matcher.group(12));
                                if (pathAndContentPair != null) {
                                    block = new MarkdownBlock(pathAndContentPair.getSecond(),
                                            "code",
                                            false,
                                            matcher.group(11),
                                            getCodeEditBlockIdentifier(pathAndContentPair.getSecond(), false),
                                            pathAndContentPair.getFirst());
                                }
                            }
                        }
                        // Any other fence, or an edit block without a header line, becomes a plain
                        // code block: an unclosed fence uses group 12 and a closed one uses group
                        // 10.
                        if (null == block) {
                            block = null == matcher.group(10) ? new MarkdownBlock(matcher.group(12), "code", false, matcher.group(11)) : new MarkdownBlock(matcher.group(10), "code", matcher.group(9));
                        }
                    } else {
                        block = null == group13 ? new MarkdownBlock(group14, "think", false, null) : new MarkdownBlock(group13, "think", null);
                    }
                } else if (null != group6) {
                    // The number is divided by 1000 with integer division and then incremented, so
                    // 2500 gives 3 and 999 gives 1; the {THINK_TIME} placeholder leaves the time
                    // unset.
                    block = ("{THINK_TIME}".equals(matcher.group(5)))
                            ? new MarkdownBlock(group6, "think", true, null)
                            : new MarkdownBlock(group6, "think", true, null, Long.parseLong(matcher.group(5)) / 1000 + 1);
                } else {
                    block = ("{THINK_TIME}".equals(matcher.group(7)))
                            ? new MarkdownBlock(group8, "think", false, null)
                            : new MarkdownBlock(group8, "think", false, null, Long.parseLong(matcher.group(7)) / 1000 + 1);
                }
            } else if ("toolCall".equals(group1)) {
                // Group 2 is greedy, so group 3 is the text after the last :: on the header line
                // and group 2 holds the rest. For example, toolCall::a::b::c gives ToolInfo(a, b,
                // c). The fence body in group 4 is not used.
                String[] split = group2.split("::");
                block = new MarkdownBlock(new ToolInfo(split[0], split[1], matcher.group(3)), "tool");
            } else {
                // Any other header tag makes a file block from groups 1 to 3; the fence body is
                // dropped.
                block = new MarkdownBlock(group2, "file", matcher.group(1), matcher.group(3));
            }
            // The text before this match is emitted first so blocks stay in document order; sb is
            // then emptied for the next gap.
            processOtherTexts(matcher, sb, result);
            result.add(block);
            sb.setLength(0);
        }
        // appendTail copies everything after the last match; this trailing text is marked
        // incomplete.
        matcher.appendTail(sb);
        processOtherTexts(sb, result, false);

        return result;
    }

    /**
     * Splits an edit-block body at its first newline: the first line, minus the |CODE_EDIT_BLOCK|
     * marker, is the path and the rest is the code. Returns null when there is no newline or the
     * first line is empty, which makes the caller fall back to a plain code block.
     */
    private Pair<String, String> getFilePathAndContent(String blockSignalAndPathAndContent) {
        int firstIndex = blockSignalAndPathAndContent.indexOf("\n");
        if (firstIndex > 0) {
            String content = blockSignalAndPathAndContent.substring(firstIndex + 1);
            String filePath = blockSignalAndPathAndContent.substring(0, firstIndex).replace("|CODE_EDIT_BLOCK|", "");
            return new Pair<>(filePath, content);
        }
        return null;
    }

    /**
     * MD5 of the content plus the completion flag, so the same code gets a new identifier when it
     * completes, and append then updates the block in place.
     */
    private String getCodeEditBlockIdentifier(String content, boolean completed) {
        return Md5Util.encode((content + "&completed=" + completed).getBytes());
    }

    private void processOtherTexts(Matcher matcher, StringBuilder sb, List<MarkdownBlock> result) {
        // With an empty replacement, appendReplacement only copies the text between the previous
        // match and this one into sb.
        matcher.appendReplacement(sb, "");
        processOtherTexts(sb, result, true);
    }

    private void processOtherTexts(StringBuilder sb, List<MarkdownBlock> result, boolean completed) {
        // Whitespace-only gaps are dropped, but kept text keeps its surrounding whitespace.
        if (!sb.toString().trim().isEmpty()) {
            MarkdownBlock textBlock = new MarkdownBlock(sb.toString(), "content", completed);
            result.add(textBlock);
        }
    }

    /**
     * Adds a bottom margin only when the last block is rendered as text.
     */
    public void enableBottomMarginForText() {
        if (blocks != null && !blocks.isEmpty()) {
            MarkdownBlock lastBlock = blocks.get(blocks.size() - 1);
            if (lastBlock.getComponent() instanceof TextMarkdownComponent) {
                TextMarkdownComponent textComponent = (TextMarkdownComponent) lastBlock.getComponent();
                textComponent.addBottomMargin();
            }
        }
    }

    /**
     * Starts a fresh stream while keeping the rendered components. Content and code blocks have
     * their identifier cleared, while file, tool and think blocks keep theirs. An empty or missing
     * list is replaced with a new one.
     */
    public void clear() {
        if (blocks != null && !blocks.isEmpty()) {
            blocks.forEach(e -> {
                if (!"file".equals(e.getType()) && !"tool".equals(e.getType()) && !"think".equals(e.getType())) {
                    e.setIdentifier("");
                }
            });
        } else {
            blocks = new ArrayList<>();
        }
        this.buffer = new StringBuilder();
        this.revalidate();
    }

    /**
     * Unlike clear, this drops all blocks and removes every child component, so the next append
     * rebuilds the panel from scratch; blocks must already exist.
     */
    public void clearForRetry() {
        blocks.clear();
        this.buffer = new StringBuilder();
        this.removeAll();
        this.revalidate();
    }

    /**
     * Only text and code components are recolored; the other components keep their colors.
     */
    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
        for (MarkdownBlock block : blocks) {
            if (block.getComponent() == null) {
                continue;
            }
            MarkdownComponent component = block.getComponent();
            if (component instanceof TextMarkdownComponent) {
                ((TextMarkdownComponent) component).refreshColor(scheme, themeColor);
            } else if (component instanceof CodeMarkdownHighlightComponent) {
                ((CodeMarkdownHighlightComponent) component).refreshColor(scheme, themeColor);
            }
        }
        this.revalidate();
    }

}
