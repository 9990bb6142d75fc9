/*
 * Models one chat question as an ordered list of tag and text elements, plus the context tags
 * those tags point to. The constructor either copies plain text and tags into elements or splits
 * the text on "{{useContext:...}}" placeholders, turning each matched placeholder into a tag
 * element. getText walks the elements back into a placeholder string, getTags picks out task and
 * agent tags, and toMarkdownLabelString renders the elements for display. getText also changes the
 * shared state: it turns tags whose context is no longer valid into text and drops that context.
 */
package com.tordenix.intellij.qoder.chat.model;

import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.ScopeChatAskTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ChatAskInput {
    /**
     * Set only on the plain constructor path or by setText; getText returns it only when there are
     * no elements.
     */
    @Deprecated
    private String text;

    /**
     * getTags never reads this field; it rebuilds its result from the elements.
     */
    @Deprecated
    private List<ChatAskTag> tags;

    /**
     * Tag and text pieces in input order; getText, getTags and toMarkdownLabelString all read from
     * this list.
     */
    private List<ChatInputElement> chatInputElements;

    /**
     * Matched against tag elements through equalsToAskTag; getText removes entries whose context
     * is no longer valid.
     */
    private List<ChatContextTag> contextTags;

    public static final String ASK_TAG_LABEL = "LINGMA_ASK_TAG";

    private static final String KEY_USE_ELEMENT = "{{useContext";

    /**
     * The lazy group stops at the first "}}", so two placeholders in a row are matched separately.
     */
    private static final Pattern CONTEXT_PATTERN = Pattern.compile("\\{\\{useContext:(.*?)\\}\\}");

    /**
     * Both lists start empty, so getText returns the text field, which is null until setText is
     * called.
     */
    public ChatAskInput() {
        this.contextTags = new ArrayList<>();
        this.chatInputElements = new ArrayList<>();
    }

    public ChatAskInput(String text, List<ChatAskTag> tags, final List<ChatContextTag> contextTags) {
        // The plain path applies only when there are no context tags and the text has no
        // placeholder; otherwise the text is parsed.
        if (CollectionUtils.isEmpty(contextTags) && (text == null || !text.contains(KEY_USE_ELEMENT))) {
            this.text = text;
            this.tags = tags;

            this.chatInputElements = new ArrayList<>();
            this.contextTags = new ArrayList<>();
            if (tags != null) {
                // Tags are added before the text, so a plain question is always one or more tags
                // followed by at most one text element.
                tags.forEach(chatAskTag -> this.chatInputElements.add(
                        ChatInputElement.builder().type("tag").tag(chatAskTag).build()));
            }
            if (StringUtils.isNotBlank(text)) {
                this.chatInputElements.add(ChatInputElement.builder().type("text").text(text).build());
            }
        } else {
            parseContextText(text, tags, contextTags);
        }
    }

    /**
     * Null tag lists become empty lists, and the given context list becomes this.contextTags, so
     * later removals in getText change the caller's list.
     */
    private void parseContextText(final String text, final List<ChatAskTag> tags, final List<ChatContextTag> contextTags) {
        final List<ChatAskTag> nonNullTags = tags == null ? new ArrayList<>() : tags;
        final List<ChatContextTag> nonNullContextTags = contextTags == null ? new ArrayList<>() : contextTags;
        this.chatInputElements = new ArrayList<>();
        this.contextTags = nonNullContextTags;
        nonNullTags.forEach(tag -> this.chatInputElements.add(
                ChatInputElement.builder().type("tag").tag(tag).build()));
        Matcher m = CONTEXT_PATTERN.matcher(text);
        Integer idx = 0;
        while (m.find()) {
            Integer contextIdx = m.start();
            // Only text that actually lies between placeholders is added, so adjacent placeholders
            // produce no empty text elements.
            if (contextIdx > idx) {
                this.chatInputElements.add(ChatInputElement.builder().type("text")
                        .text(text.substring(idx, contextIdx)).build());
            }
            idx = contextIdx + m.group().length();
            final String context = m.group(1);
            // For "{{useContext:file:a:b}}", group(1) is "file:a:b" and the split gives three
            // parts, so the id is "a:b"; for "{{useContext:x}}" the id is just "x".
            final String[] ids = context.split(":");
            String id;
            if (ids.length > 1) {
                id = String.join(":", Arrays.asList(ids).subList(1, ids.length));
            } else {
                id = ids[ids.length - 1];
            }
            final Optional<ChatContextTag> tag = nonNullContextTags.stream().filter(t -> id.equals(t.getId())).findAny();
            // A placeholder whose id matches no context tag is dropped entirely and leaves no
            // element.
            if (tag.isPresent()) {
                this.chatInputElements.add(ChatInputElement.builder().type("tag")
                        .tag(ChatAskTag.buildTagFromContext(tag.get())).build());
            }
        }
        // Any text after the last placeholder, or the whole text if no placeholder matched,
        // becomes the final text element.
        if (idx < text.length()) {
            this.chatInputElements.add(ChatInputElement.builder().type("text")
                    .text(text.substring(idx)).build());
        }
    }

    public String getText() {
        if (CollectionUtils.isNotEmpty(this.chatInputElements)) {
            StringBuilder ret = new StringBuilder();
            this.chatInputElements.forEach(element -> {
                switch (element.getType()) {
                    case "tag":
                        final ChatAskTag askTag = element.getTag();
                        if (askTag == null) {
                            break;
                        }
                        final String type = askTag.getType();
                        // Task and agent tags are left out of the string; callers get them through
                        // getTags instead.
                        if ("task".equals(type) || "agent".equals(type)) {
                            break;
                        }
                        // 上下文 tag 校验 每次问问以后删除被删除的上下文
                        if (askTag instanceof ScopeChatAskTag) {
                            final String tagId = askTag.getId();
                            if (tagId != null) {
                                ChatContextTag contextTag = contextTags.stream().filter(t -> t.equalsToAskTag(askTag)).findAny()
                                        .orElse(null);
                                // A tag whose context is no longer valid is written out and kept
                                // as its display text, and its context tag is removed, so the next
                                // call no longer treats it as context.
                                if (contextTag != null && !contextTag.getActualValid()) {
                                    ret.append(askTag.getDisplayText());
                                    element.setText(askTag.getDisplayText());
                                    element.setTag(null);
                                    element.setType("text");
                                    contextTags.remove(contextTag);
                                    break;
                                }
                            }
                        }
                        // A scope tag with provider id "file" and tag id "a:b" becomes
                        // "{{useContext:file:a:b}}"; without a provider it becomes
                        // "{{useContext:a:b}}". The parser reads this back as the same id.
                        String text = KEY_USE_ELEMENT;
                        if (askTag instanceof ScopeChatAskTag) {
                            if (null != ((ScopeChatAskTag) askTag).getContextProvider()) {
                                text += ":" + ((ScopeChatAskTag) askTag).getContextProvider().getId();
                            }
                        }
                        text += ":" + askTag.getId() + "}}";
                        ret.append(text);
                        break;
                    case "text":
                        // Blank pieces and lone line breaks are dropped, so line breaks between
                        // tags are not sent.
                        if (!StringUtils.isBlank(element.getText())
                            && !element.getText().equals("\n")) { // strip enter
                            ret.append(element.getText());
                        }
                        break;
                    default:
                        break;
                }
            });
            return ret.toString();
        }
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Returns only tags of type "task" or "agent", which are exactly the ones getText leaves out.
     */
    public List<ChatAskTag> getTags() {
        if (CollectionUtils.isEmpty(this.chatInputElements)) {
            return new ArrayList<>();
        }
        List<ChatAskTag> tags = new ArrayList<>();
        for (ChatInputElement chatInputElement : this.chatInputElements) {
            if ("text".equals(chatInputElement.getType())) {
                continue;
            }
            ChatAskTag chatAskTag = chatInputElement.getTag();
            if (chatAskTag == null) {
                continue;
            }
            String type = chatAskTag.getType();
            if (!"task".equals(type) && !"agent".equals(type)) {
                continue;
            }
            tags.add(chatAskTag);
        }
        return tags;
    }

    public void setTags(final List<ChatAskTag> tags) {
        this.tags = tags;
    }

    public List<ChatInputElement> getChatInputElements() {
        return this.chatInputElements;
    }

    public void setChatInputElements(final List<ChatInputElement> chatInputElements) {
        this.chatInputElements = chatInputElements;
    }

    public List<ChatContextTag> getContextTags() {
        return this.contextTags;
    }

    public void setContextTags(final List<ChatContextTag> contextTags) {
        this.contextTags = contextTags;
    }

    public String toMarkdownLabelString(final boolean needConvertUrlsToMarkdown) {
        final StringBuilder result = new StringBuilder();

        for (ChatInputElement element : this.chatInputElements) {
            if (element.getType().equals("text")) {
                if (needConvertUrlsToMarkdown) {
                    result.append(convertUrlsToMarkdown(element.getText()));
                } else {
                    result.append(element.getText());
                }
            } else if (element.getType().equals("tag")) {
                if (element.getTag() == null) {
                    continue;
                }
                ChatAskTag askTag = element.getTag();
                String content = element.getTag().getDisplayText();
                ChatContextTag tag = null;
                // A tag with a blank id is never looked up and is always shown in backticks.
                if (StringUtils.isNotBlank(askTag.getId())) {
                    tag = contextTags.stream().filter(t -> t.equalsToAskTag(askTag)).findAny().orElse(null);
                }
                if (tag != null) {
                    content = tag.toMarkdownLabelString(content);
                } else {
                    content = String.format("`%s`", content);
                }
                // The spaces keep a rendered tag apart from the text around it.
                result.append(" " + content + " ");
            }
        }
        return result.toString();
    }

    /**
     * Wraps each bare http or https URL in the text as "[url](url)".
     */
    private String convertUrlsToMarkdown(String text) {
        if (StringUtils.isBlank(text) || !text.contains("http")) {
            return text;
        }

        // In appendReplacement '$' starts a group reference and '\' escapes, so such text is
        // returned unchanged.
        if (text.contains("$") || text.contains("\\")) {
            // '$' 和 '\' 在 appendReplacement 中有特殊含义
            return text;
        }

        // URL 正则表达式
        String urlPattern = "https?://[\\w\\d\\-._~:/?#\\[\\]@!$&'()*+,;=]+";

        Pattern pattern = Pattern.compile(urlPattern);
        Matcher matcher = pattern.matcher(text);

        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String url = matcher.group();

            // 检查匹配到的字符串的开始和结束位置
            int start = matcher.start();
            int end = matcher.end();

            // 如果URL已经是Markdown格式，则跳过
            boolean isMarkdown = false;
            if (start >= 1 && end >= 1) {
                if (text.charAt(start - 1) == '['
                        && text.charAt(end - 1) == ')') {
                    isMarkdown = text.substring(start - 1, end).contains("](");
                }
            }

            if (!isMarkdown) {
                String markdownUrl = String.format("[%s](%s)", url, url);
                matcher.appendReplacement(result, markdownUrl);
            } else {
                matcher.appendReplacement(result, url);
            }
        }
        // Copies the text after the last URL, or the whole text when nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }
}
