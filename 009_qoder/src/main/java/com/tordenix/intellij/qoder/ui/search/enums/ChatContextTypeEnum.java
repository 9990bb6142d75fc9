/*
 * Maps each chat context kind to the string that identifies it, an optional default icon and an
 * optional reference provider, so a type string can be resolved to the object that handles that
 * kind of reference. Lombok generates getters for type, provider and defaultIcon.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import com.tordenix.intellij.qoder.chat.context.ChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.CodeChangesContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.FileChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.FoldersChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.GitCommitContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.ImageChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.RuleChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.TeamDocsChatContextRefProvider;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.chat.context.DatabaseContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.TaskContextRefProvider;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum ChatContextTypeEnum {
	/**
	 * Each provider is built once when the enum loads, and that one instance is shared by every
	 * use of the constant; FILE, CURRENT_FILE and SELECTED_CODE each hold their own
	 * FileChatContextRefProvider.
	 */
	FILE("file", QoderIcons.FileGreyIcon, new FileChatContextRefProvider()),
	IMAGE("image", null, new ImageChatContextRefProvider()),
	FOLDER("folder", null, new FoldersChatContextRefProvider()),
	/**
	 * Provider and icon may be null, so callers of getProvider or getDefaultIcon must handle null
	 * for kinds such as SYMBOL, CODEBASE, DOM_ELEMENT, TERMINAL and ATTACHMENT.
	 */
	SYMBOL("symbol", null, null),
	CURRENT_FILE("currentFile", null, new FileChatContextRefProvider()),
	SELECTED_CODE("selectedCode", null, new FileChatContextRefProvider()),
	GIT_COMMIT("gitCommit", QoderIcons.ImageGreyIcon, new GitCommitContextRefProvider()),
	CODE_CHANGES("codeChanges", QoderIcons.ImageGreyIcon, new CodeChangesContextRefProvider()),
	CODEBASE("codebase", null, null),
	TEAM_DOCS("teamDocs", null, new TeamDocsChatContextRefProvider()),
	DOM_ELEMENT("domElement", null, null),
	TERMINAL("terminal", null, null),
	ATTACHMENT("attachment", null, null),
	RULE("rule", null, new RuleChatContextRefProvider()),
	DATABASE("database", null, new DatabaseContextRefProvider()),
	TASK("task", null, new TaskContextRefProvider());
	private final String type;
	private final ChatContextRefProvider provider;
	private final Icon defaultIcon;

	/**
	 * Arguments come as type, icon, provider, which is not the field declaration order, so new
	 * constants must follow this parameter order.
	 */
	ChatContextTypeEnum(String type, Icon defaultIcon, ChatContextRefProvider provider) {
		this.type = type;
		this.defaultIcon = defaultIcon;
		this.provider = provider;
	}

	/**
	 * Linear, case-sensitive scan over all constants: "file" gives FILE but "File" gives null, and
	 * so does a null argument, instead of throwing.
	 */
	public static ChatContextTypeEnum getByType(String type) {
		for (ChatContextTypeEnum value : values()) {
			if(value.type.equals(type)) {
				return value;
			}
		}
		return null;
	}
}
