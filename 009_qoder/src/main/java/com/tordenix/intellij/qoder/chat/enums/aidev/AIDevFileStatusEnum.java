/*
 * Lifecycle states of an AI-developer file as it is generated, applied, accepted, rejected or
 * deleted. Each state holds an id, a bundle key for its label, and its own
 * AIDevFileContextProvider instance. That instance is created once at class initialisation and
 * shared by every use of the state. getById maps a stored id to a state, getName resolves the
 * label on each call, and isEndState picks out the accepted, rejected and deleted states.
 */
package com.tordenix.intellij.qoder.chat.enums.aidev;

import com.tordenix.intellij.cosy.chat.context.aidev.AIDevFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.AcceptedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.AppliedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingCanceledFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingCheckFailedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingFailedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.DeletedFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.DeletingFailedFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.DeletingFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.GeneratingCanceledFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.GeneratingFailedFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.GeneratingFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.RejectedFileContextProvider;
import com.tordenix.intellij.qoder.chat.context.aidev.UnknownFileContextProvider;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import lombok.Getter;

@Getter
public enum AIDevFileStatusEnum {
    // 操作状态：生成中
    GENERATING("GENERATING", "chat.file.status.generating", new GeneratingFileContextProvider()),
    // 操作状态：应用中
    APPLYING("APPLYING", "chat.file.status.applying", new ApplyingFileContextProvider()),
    // 操作状态：已应用
    APPLIED("APPLIED", "chat.file.status.applied", new AppliedFileContextProvider()),
    // 操作状态：已接受
    ACCEPTED("ACCEPTED", "chat.file.status.accepted", new AcceptedFileContextProvider()),
    // 操作状态：生成已取消
    GENERATING_CANCELLED("GENERATING_CANCELLED", "chat.file.status.canceled", new GeneratingCanceledFileContextProvider()),
    // 操作状态：应用已取消
    APPLYING_CANCELLED("APPLYING_CANCELLED", "chat.file.status.canceled", new ApplyingCanceledFileContextProvider()),
    // 操作状态：已拒绝
    REJECTED("REJECTED", "chat.file.status.rejected", new RejectedFileContextProvider()),
    // 操作状态：生成失败
    GENERATING_FAILED("GENERATING_FAILED", "chat.file.status.failed", new GeneratingFailedFileContextProvider()),
    // 操作状态：应用失败
    APPLYING_FAILED("APPLYING_FAILED", "chat.file.status.failed", new ApplyingFailedFileContextProvider()),
    // 操作状态：应用检测失败
    APPLYING_CHECK_FAILED("APPLYING_CHECK_FAILED", "chat.file.status.failed", new ApplyingCheckFailedFileContextProvider()),
    // 操作状态：删除中
    DELETING("DELETING", "chat.file.status.deleting", new DeletingFileContextProvider()),
    // 操作状态：已删除
    DELETED("DELETED", "chat.file.status.deleted", new DeletedFileContextProvider()),
    // 操作状态：删除失败
    DELETING_FAILED("DELETING_FAILED", "chat.file.status.failed", new DeletingFailedFileContextProvider()),
    // 未知
    UNKNOWN("UNKNOWN", "chat.file.status.unknown", new UnknownFileContextProvider());


    /**
     * Equals the constant name for every entry, and getById matches on this field.
     */
    private final String id;
    /**
     * bundle key
     */
    private final String name;
    /**
     * Each state has its own provider. Several states share a bundle key: all four failure states
     * show one label, and both cancelled states show another. Each state still names a distinct
     * provider class.
     */
    private final AIDevFileContextProvider contextProvider;

    AIDevFileStatusEnum(String id, String name, AIDevFileContextProvider contextProvider) {
        this.id = id;
        this.name = name;
        this.contextProvider = contextProvider;
    }

    /**
     * Compares the argument with id on each value. An unrecognised or null id throws
     * IllegalArgumentException and does not fall back to UNKNOWN, so UNKNOWN is returned only for
     * the literal id UNKNOWN.
     */
    public static AIDevFileStatusEnum getById(String id) {
        for (AIDevFileStatusEnum type : AIDevFileStatusEnum.values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown status id: " + id);
    }

    /**
     * Replaces the Lombok getter for name, so callers receive the localized text rather than the
     * key; for example, APPLIED looks up chat.file.status.applied each time this is called.
     */
    public String getName() {
        return CosyBundle.message(this.name);
    }

    /**
     * Only ACCEPTED, REJECTED and DELETED return true. Failed, cancelled and UNKNOWN states return
     * false, as do APPLIED and the in-progress states.
     */
    public boolean isEndState() {
        return this == ACCEPTED || this == REJECTED || this == DELETED;
    }
}
