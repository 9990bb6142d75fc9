/*
 * Response languages, each pairing a locale-style id with the language's own name. The static
 * helpers translate between the two and list the names in declaration order.
 */
package com.tordenix.intellij.qoder.chat.enums;

import lombok.Getter;

public enum ResponseLanguageEnum {
    ZH("zh-cn", "简体中文"),
    EN("en", "English"),
    JA("ja", "日本語"),
    KO("ko", "한국어"),
    FR("fr", "Français"),
    DE("de", "Deutsch"),
    ES("es", "Español"),
    PT("pt", "Português");

    @Getter
    private final String id;
    @Getter
    private final String name;

    ResponseLanguageEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Scans the values linearly and returns null when no id matches, including for a null
     * argument.
     */
    public static String getName(String id) {
        for (ResponseLanguageEnum responseLanguageEnum : values()) {
            if (responseLanguageEnum.id.equals(id)) {
                return responseLanguageEnum.name;
            }
        }
        return null;
    }

    /**
     * Reverse lookup by exact, case-sensitive name, so English gives en; returns null when nothing
     * matches.
     */
    public static String getId(String name) {
        for (ResponseLanguageEnum responseLanguageEnum : values()) {
            if (responseLanguageEnum.name.equals(name)) {
                return responseLanguageEnum.id;
            }
        }
        return null;
    }

    /**
     * The array follows declaration order, so index 0 holds the ZH entry's name.
     */
    public static String[] getNames() {
        ResponseLanguageEnum[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].name;
        }
        return names;
    }
}
