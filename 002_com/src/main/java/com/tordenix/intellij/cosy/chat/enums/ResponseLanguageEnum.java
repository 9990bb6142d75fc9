/*
 * Maps response-language codes to their native display names and back. getName falls back to the
 * simplified-Chinese entry when a code is unknown. getId returns null for an unknown name.
 * getNames returns the display names in declaration order, ready to fill a selection list.
 */
package com.tordenix.intellij.cosy.chat.enums;

import com.intellij.openapi.diagnostic.Logger;

import lombok.Getter;

@Getter
public enum ResponseLanguageEnum {
    ZH("zh-cn","简体中文"),
    EN("en","English"),
    JA("ja","日本語"),
    KO("ko","한국어"),
    FR("fr","Français"),
    DE("de","Deutsch"),
    ES("es","Español"),
    PT("pt","Português")
    ;
    private static final Logger log = Logger.getInstance(ResponseLanguageEnum.class);
    private final String id;
    private final String name;

    ResponseLanguageEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Matches the code exactly and case-sensitively, so "EN" or a null id matches nothing; that
     * case logs a warning and returns ZH's name instead of null.
     */
    public static String getName(String id) {
        for (ResponseLanguageEnum value : ResponseLanguageEnum.values()) {
            if (value.id.equals(id)) {
                return value.name;
            }
        }
        log.warn("getName by id failed, id: " + id + ", use default language");
        return ZH.name;
    }

    public static String getId(String name) {
        for (ResponseLanguageEnum value : ResponseLanguageEnum.values()) {
            if (value.name.equals(name)) {
                return value.id;
            }
        }
        return null;
    }

    public static String[] getNames() {
        ResponseLanguageEnum[] values = ResponseLanguageEnum.values();
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i].name;
        }
        return result;
    }
}
