package com.tordenix.intellij.qoder.ui.search.model;

import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A piece of a chat question as typed: text, or a tag ("text" or "tag").
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatInputElement {

    String text;

    ChatAskTag tag;

    String type;
}
