/*
 * Holds the user's chat-box input as an ordered list of text and tag elements, plus the context
 * tags that back scope tags. The three-argument constructor converts the older text-plus-tags form
 * into elements. With no context tags and no {{useContext marker it takes a plain path; otherwise
 * parseContextText splits the text around each marker. getText serialises elements back into
 * marker form, getTags returns only task and agent tags, and toMarkdownLabelString renders
 * elements for display. getText can rewrite elements and contextTags, so later calls see the
 * changed state.
 */
package com.tordenix.intellij.cosy.chat.model;

import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.ChatInputElement;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.ui.search.model.tag.ScopeChatAskTag;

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
     * 输入框中的文字，包含了标签，如 {{useContext:file}}
     */
    @Deprecated
    private String text;
    /**
     * Stored only; getTags never reads this field and derives tags from chatInputElements instead.
     */
    @Deprecated
    private List<ChatAskTag> tags;
    /**
     * 输入框中的内容，包含了文字和标签
     */
    private List<ChatInputElement> chatInputElements;
    /**
     * 标签的扩展内容
     */
    private List<ChatContextTag> contextTags;

    public static final String ASK_TAG_LABEL = "LINGMA_ASK_TAG";

    private static final String KEY_USE_ELEMENT = "{{useContext";

    /**
     * Captures everything between "{{useContext:" and the nearest "}}", e.g.
     * "{{useContext:file:a.java}}" gives "file:a.java".
     */
    private static final Pattern CONTEXT_PATTERN = Pattern.compile("\\{\\{useContext:(.*?)\\}\\}");

    /**
     * Starts both lists empty so their getters return lists, while text and tags stay null.
     */
    public ChatAskInput() {
        this.contextTags = new ArrayList<>();
        this.chatInputElements = new ArrayList<>();
    }

    public ChatAskInput(String text, List<ChatAskTag> tags, List<ChatContextTag> contextTags) {
        // Plain path: tags become tag elements first, then the whole text becomes one trailing
        // text element; blank text adds nothing.
        if (CollectionUtils.isEmpty(contextTags) && (text == null || !text.contains(KEY_USE_ELEMENT))) {
            this.text = text;
            this.tags = tags;

            this.chatInputElements = new ArrayList<>();
            this.contextTags = new ArrayList<>();

            if (tags != null) {
                tags.forEach(t -> {
                    this.chatInputElements.add(ChatInputElement.builder()
                            .type("tag")
                            .tag(t)
                            .build());
                });
            }

            if (StringUtils.isNotBlank(text)) {
                this.chatInputElements.add(ChatInputElement.builder()
                        .type("text")
                        .text(text)
                        .build());
            }
        } else {
            parseContextText(text, tags, contextTags);
        }


    }

    /**
     * 将上下文信息解析成ChatInput元素
     *
     * @param text         输入框文字
     * @param tags         标签列表
     * @param contextTags  标签扩展
     */
    private void parseContextText(String text, List<ChatAskTag> tags, List<ChatContextTag> contextTags) {
        // Null lists become empty ones; a non-null contextTags list is kept by reference, so later
        // removals in getText act on the caller's list.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        if (contextTags == null) {
            contextTags = new ArrayList<>();
        }

        this.chatInputElements = new ArrayList<>();
        this.contextTags = contextTags;
        // Leading tags are placed before all text, so where they sat in the original text is not
        // kept.
        tags.forEach(t -> {
            this.chatInputElements.add(ChatInputElement.builder()
                    .type("tag")
                    .tag(t)
                    .build());
        });

        Matcher m = CONTEXT_PATTERN.matcher(text);

        // idx marks the end of the previous marker; the text between it and the next match becomes
        // a text element.
        Integer idx = 0;

        while (m.find()) {
            Integer contextIdx = m.start();
            if (contextIdx > idx) {
                this.chatInputElements.add(ChatInputElement.builder()
                        .type("text")
                        .text(text.substring(idx, contextIdx))
                        .build());
            }

            idx = contextIdx + m.group().length();

            String context = m.group(1);

            // The id is everything after the first colon: "file:src/a.java" yields "src/a.java"
            // and "a:b:c" yields "b:c". A group without a colon is used whole, and split drops a
            // trailing empty part, so "file:" yields "file".
            String[] ids = context.split(":");
            String id;
            if (ids.length > 1) {
                id = String.join(":", Arrays.asList(ids).subList(1, ids.length));
            } else {
                id = ids[ids.length - 1];
            }
            // A marker with no matching context tag adds no element, but its span is still
            // consumed and so vanishes from the text.
            Optional<ChatContextTag> tag = contextTags.stream().filter(t -> id.equals(t.getId())).findAny();
            if (tag.isPresent()) {
                this.chatInputElements.add(ChatInputElement.builder()
                        .type("tag")
                        .tag(ChatAskTag.buildTagFromContext(tag.get()))
                        .build());
            }
        }
        // Text after the last marker becomes a final text element; with no markers the whole text
        // is one element.
        if (idx < text.length()) {
            this.chatInputElements.add(ChatInputElement.builder()
                    .type("text")
                    .text(text.substring(idx))
                    .build());
        }
    }

    public String getText() {
        // When elements exist, the string is rebuilt from them and the deprecated text field is
        // ignored; that field is returned only when the element list is empty.
        if (CollectionUtils.isNotEmpty(chatInputElements)) {
            StringBuilder ret = new StringBuilder();
            this.chatInputElements.forEach(e -> {
                switch (e.getType()) {
                    case "tag":
                        ChatAskTag askTag = e.getTag();
                        if (askTag == null) {
                            break;
                        }
                        String type = askTag.getType();

                        // Task and agent tags are left out of the text because getTags returns
                        // them separately.
                        if ("task".equals(type) || "agent".equals(type)) {
                            break;
                        }

                        // A scope tag whose matching context tag is not actually valid is turned
                        // into a plain text element in place, and its context tag is removed.
                        // Repeated calls therefore see plain text for that tag.
                        if (askTag instanceof ScopeChatAskTag) {
                            String tagId = askTag.getId();
                            if (tagId != null) {
                                ChatContextTag contextTag = contextTags.stream()
                                        .filter(t -> t.equalsToAskTag(askTag)).findAny().orElse(null);
                                if (contextTag != null && !contextTag.getActualValid()) {
                                    ret.append(askTag.getDisplayText());
                                    e.setText(askTag.getDisplayText());
                                    e.setTag(null);
                                    e.setType("text");
                                    contextTags.remove(contextTag);
                                    break;
                                }
                            }
                        }

                        // Other tags become markers: provider "file" with id "a.java" gives
                        // "{{useContext:file:a.java}}", and without a provider the result is
                        // "{{useContext:a.java}}".
                        String text = KEY_USE_ELEMENT;

                        if (askTag instanceof ScopeChatAskTag &&
                                null != ((ScopeChatAskTag) askTag).getContextProvider()) {
                            text += ":" + ((ScopeChatAskTag) askTag).getContextProvider().getId();
                        }
                        text += ":" + askTag.getId() + "}}";
                        ret.append(text);
                        break;
                    case "text":
                        // Blank text and a lone newline are skipped, so whitespace-only spacing
                        // between tags is lost; element types other than text and tag are ignored.
                        if (!StringUtils.isBlank(e.getText()) && !e.getText().equals("\n")) {
                            ret.append(e.getText());
                        }
                        break;
                }
            });
            return ret.toString();
        }

        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns a new list on each call holding only task and agent tags, in element order; an empty
     * element list yields an empty list.
     */
    public List<ChatAskTag> getTags() {
        if (CollectionUtils.isEmpty(chatInputElements)) {
            return new ArrayList<>();
        }

        List<ChatAskTag> tags = new ArrayList<>();

        for (ChatInputElement chatInputElement : chatInputElements) {
            if ("text".equals(chatInputElement.getType())) {
                continue;
            }
            ChatAskTag chatAskTag = chatInputElement.getTag();
            if (chatAskTag != null) {
                if ("task".equals(chatAskTag.getType()) || "agent".equals(chatAskTag.getType())) {
                    tags.add(chatAskTag);
                }
            }
        }

        return tags;
    }

    public void setTags(List<ChatAskTag> tags) {
        this.tags = tags;
    }

    public List<ChatInputElement> getChatInputElements() {
        return chatInputElements;
    }

    public void setChatInputElements(List<ChatInputElement> chatInputElements) {
        this.chatInputElements = chatInputElements;
    }

    public List<ChatContextTag> getContextTags() {
        return contextTags;
    }

    public void setContextTags(List<ChatContextTag> contextTags) {
        this.contextTags = contextTags;
    }

    /**
     * Text elements are copied, with URLs optionally turned into links. Each tag is wrapped in
     * spaces and rendered by its matching context tag when its id is non-blank and a match exists;
     * otherwise it is wrapped in backticks.
     */
    public String toMarkdownLabelString(boolean needConvertUrlsToMarkdown) {
        StringBuilder result = new StringBuilder();
        for (ChatInputElement element : chatInputElements) {
            if (element.getType().equals("text")) {
                if (needConvertUrlsToMarkdown) {
                    result.append(convertUrlsToMarkdown(element.getText()));
                } else {
                    result.append(element.getText());
                }
            } else if (element.getType().equals("tag") && element.getTag() != null) {
                ChatAskTag askTag = element.getTag();
                String content = element.getTag().getDisplayText();
                ChatContextTag tag = null;
                if (StringUtils.isNotBlank(askTag.getId())) {
                    tag = contextTags.stream().filter(t -> t.equalsToAskTag(askTag))
                            .findAny().orElse(null);
                }
                if (tag != null) {
                    content = tag.toMarkdownLabelString(content);
                } else {
                    content = String.format("`%s`", content);
                }
                result.append(" " + content + " ");
            }
        }

        return result.toString();
    }

    private String convertUrlsToMarkdown(String text) {
        if (StringUtils.isBlank(text) || !text.contains("http")) {
            return text;
        }

        // Texts containing "$" or a backslash are returned unchanged, so no matched URL carries
        // characters that appendReplacement would read as a group reference or an escape.
        if (text.contains("$") || text.contains("\\")) {
            return text;
        }

        String urlPattern = "https?://[\\w\\d\\-._~:/?#\\[\\]@!$&'()*+,;=]+";
        Pattern pattern = Pattern.compile(urlPattern);
        Matcher matcher = pattern.matcher(text);

        StringBuilder result = new StringBuilder();

        while(matcher.find()) {
            String url = matcher.group();

            int start = matcher.start();
            int end = matcher.end();
            boolean isMarkdown = false;
            if (start >= 1 && end >= 1 && text.charAt(start-1) == '[' && text.charAt(end-1) == ')') {
                isMarkdown = text.substring(start-1, end).contains("](");
            }

            if (isMarkdown) {
                matcher.appendReplacement(result, url);
            } else {
                String markdownUrl = String.format("[%s](%s)", url, url);
                matcher.appendReplacement(result, markdownUrl);
            }
        }
        matcher.appendTail(result);

        return result.toString();
    }
}
