package com.tordenix.intellij.cosy.chat.enums.aidev;

import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.vcs.FileStatus;

import java.awt.Color;

import lombok.Getter;

/**
 * Types of file changes in a file card.
 *
 * Includes information about the file's change type, display name, and UI-related attributes.
 */
@Getter
public enum AIDevFileChangedTypeEnum {
    /**
     * The id must equal the constant name; getById matches on this string.
     */
    ADD("ADD", "A",
            FileStatus.ADDED.getColor(), ColorUtil.getTextForegroundColor()),
    MODIFIED("MODIFIED", "M",
            FileStatus.MODIFIED.getColor(), ColorUtil.getTextForegroundColor()),
    /**
     * Deleted files show their name in the auxiliary color rather than the normal text color.
     */
    DELETE("DELETE", "D",
            FileStatus.DELETED.getColor(), ColorUtil.getAuxiliaryForegroundColor()),
    ;

    /**
     * Colors are read once when the enum is initialised, so a later theme change is not reflected
     * here.
     */
    AIDevFileChangedTypeEnum(String id, String name, Color color, Color fileNameForegroundColor) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.fileNameForegroundColor = fileNameForegroundColor;
    }

    /**
     * Exact, case-sensitive match; an unknown id, including null, throws rather than returning a
     * default.
     */
    public static AIDevFileChangedTypeEnum getById(String id) {
        for (AIDevFileChangedTypeEnum typeEnum : AIDevFileChangedTypeEnum.values()) {
            if (typeEnum.getId().equals(id)) {
                return typeEnum;
            }
        }
        throw new IllegalArgumentException("Unknown changed type id: " + id);
    }

    /**
     * Identifier for the change type.
     */
    private final String id;
    /**
     * Display name of the change type.
     */
    private final String name;
    /**
     * Background color of the file card's status label.
     */
    private final Color color;
    /**
     * Color of the file name displayed on the file card.
     */
    private final Color fileNameForegroundColor;
}
