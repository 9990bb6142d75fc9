/*
 * Ties each kind of chat context to the string used for it, an optional default icon and an
 * optional provider of context references, and finds the kind for a string through getByType. Icon
 * and provider are null for some kinds, so callers of the getters must expect null.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import com.tordenix.intellij.cosy.chat.context.ChatContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.CodeChangesContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.DatabaseContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.FileChatContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.FoldersChatContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.GitCommitContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.ImageChatContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.OpenFilesContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.RuleChatContextRefProvider;
import com.tordenix.intellij.cosy.chat.context.TeamDocsChatContextRefProvider;

import icons.LingmaIcons;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum ChatContextTypeEnum {
    /**
     * FILE, CURRENT_FILE and SELECTED_CODE each build their own FileChatContextRefProvider,
     * created once when the enum class loads.
     */
    FILE("file", LingmaIcons.FileGreyIcon, new FileChatContextRefProvider()),
    IMAGE("image", null, new ImageChatContextRefProvider()),
    FOLDER("folder", null, new FoldersChatContextRefProvider()),
    /**
     * SYMBOL, CODEBASE, DOM_ELEMENT, TERMINAL and ATTACHMENT have no provider, so getProvider
     * returns null for them.
     */
    SYMBOL("symbol", null, null),
    CURRENT_FILE("currentFile", null, new FileChatContextRefProvider()),
    OPEN_FILES("openFiles", null, new OpenFilesContextRefProvider()),
    SELECTED_CODE("selectedCode", null, new FileChatContextRefProvider()),
    GIT_COMMIT("gitCommit", LingmaIcons.ImageGreyIcon, new GitCommitContextRefProvider()),
    CODE_CHANGES("codeChanges", LingmaIcons.ImageGreyIcon, new CodeChangesContextRefProvider()),
    CODEBASE("codebase", null, null),
    TEAM_DOCS("teamDocs", null, new TeamDocsChatContextRefProvider()),
    DOM_ELEMENT("domElement", null, null),
    TERMINAL("terminal", null, null),
    ATTACHMENT("attachment", null, null),
    RULE("rule", null, new RuleChatContextRefProvider()),
    DATABASE("database", null, new DatabaseContextRefProvider()),
    ;
    private final String type;
    private final ChatContextRefProvider provider;

    private final Icon defaultIcon;

    /**
     * Arguments come as type, icon, provider, which is not the order of the field declarations.
     */
    ChatContextTypeEnum(String type, Icon defaultIcon, ChatContextRefProvider provider) {
        this.type = type;
        this.defaultIcon = defaultIcon;
        this.provider = provider;
    }

    /**
     * Scans the constants in declaration order with a case-sensitive equals: "folder" gives
     * FOLDER, while "Folder", null or an unknown string gives null.
     */
    public static ChatContextTypeEnum getByType(String type) {
        for (ChatContextTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }
}
