package com.tordenix.intellij.qoder.ui.chat.testagent.enums;

/**
 * Result of one environment check item.
 */
public enum CheckEnvResultItemStatusEnum {

    PASSED, // 通过
    NOT_FOUND, // 未找到
    UNSUPPORTED, // 不支持的版本
    UNDETERMINED, // 暂时无法判断

}
