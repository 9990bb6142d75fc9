/*
 * File change kinds, each with an id, a one-letter label, a status colour taken from the
 * platform's FileStatus, and a foreground colour for the file name. getById maps a stored id back
 * to a constant.
 */
package com.tordenix.intellij.qoder.chat.enums.aidev;

import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.vcs.FileStatus;

import java.awt.Color;

import lombok.Getter;

@Getter
public enum AIDevFileChangedTypeEnum {
    ADD("ADD", "A", FileStatus.ADDED.getColor(), ColorUtil.getTextForegroundColor()),
    MODIFIED("MODIFIED", "M", FileStatus.MODIFIED.getColor(), ColorUtil.getTextForegroundColor()),
    /**
     * A deleted file's name uses the auxiliary colour, while added and modified names use the
     * normal text colour.
     */
    DELETE("DELETE", "D", FileStatus.DELETED.getColor(),ColorUtil.getAuxiliaryForegroundColor());

    private final String id;
    private final String name;
    private final Color color;
    private final Color fileNameForegroundColor;

    AIDevFileChangedTypeEnum(String id, String name, Color color, Color fileNameForegroundColor) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.fileNameForegroundColor = fileNameForegroundColor;
    }

    /**
     * An unknown or null id throws IllegalArgumentException rather than returning null.
     */
    public static AIDevFileChangedTypeEnum getById(String id) {
        for (AIDevFileChangedTypeEnum type : AIDevFileChangedTypeEnum.values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown changed type id: " + id);
    }

}
