/*
 * Lists the lifecycle states of a file handled by the AI dev flow, each pairing a string id with a
 * message-bundle key and its own context provider instance. Callers resolve a state from its id
 * with getById, which throws on anything unlisted rather than falling back to UNKNOWN. getName
 * resolves the key through CosyBundle on each call, so states that share a key show the same
 * label. For example, all four failed states display one "failed" text. isEndState treats only
 * ACCEPTED, REJECTED and DELETED as final.
 */
package com.tordenix.intellij.cosy.chat.enums.aidev;

import com.tordenix.intellij.cosy.chat.context.aidev.AIDevFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.AcceptedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.AppliedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingCanceledFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingCheckFailedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingFailedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.ApplyingFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.DeletedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.DeletingFailedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.DeletingFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.GeneratingCanceledFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.GeneratingFailedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.GeneratingFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.RejectedFileContextProvider;
import com.tordenix.intellij.cosy.chat.context.aidev.UnknownFileContextProvider;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import lombok.Getter;

@Getter
public enum AIDevFileStatusEnum {
    /**
     * Each constant creates its provider once when the enum initialises, so every file in a given
     * state shares that one provider object.
     */
    GENERATING("GENERATING", "chat.file.status.generating", new GeneratingFileContextProvider()),
    APPLYING("APPLYING", "chat.file.status.applying", new ApplyingFileContextProvider()),
    APPLIED("APPLIED", "chat.file.status.applied", new AppliedFileContextProvider()),
    ACCEPTED("ACCEPTED", "chat.file.status.accepted", new AcceptedFileContextProvider()),
    /**
     * Both cancelled states share the "canceled" message key; only their id and provider tell them
     * apart.
     */
    GENERATING_CANCELLED("GENERATING_CANCELLED", "chat.file.status.canceled",
            new GeneratingCanceledFileContextProvider()),
    APPLYING_CANCELLED("APPLYING_CANCELLED", "chat.file.status.canceled",
            new ApplyingCanceledFileContextProvider()),
    REJECTED("REJECTED", "chat.file.status.rejected", new RejectedFileContextProvider()),
    GENERATING_FAILED("GENERATING_FAILED", "chat.file.status.failed", new GeneratingFailedFileContextProvider()),
    APPLYING_FAILED("APPLYING_FAILED", "chat.file.status.failed", new ApplyingFailedFileContextProvider()),
    APPLYING_CHECK_FAILED("APPLYING_CHECK_FAILED", "chat.file.status.failed",
            new ApplyingCheckFailedFileContextProvider()),
    DELETING("DELETING", "chat.file.status.deleting", new DeletingFileContextProvider()),
    DELETED("DELETED", "chat.file.status.deleted", new DeletedFileContextProvider()),
    DELETING_FAILED("DELETING_FAILED", "chat.file.status.failed", new DeletingFailedFileContextProvider()),

    /**
     * UNKNOWN is reached only by naming it directly, because getById throws instead of returning
     * it for an unrecognised id.
     */
    UNKNOWN("UNKNOWN", "chat.file.status.unknown", new UnknownFileContextProvider()),
    ;

    AIDevFileStatusEnum(String id, String name, AIDevFileContextProvider contextProvider) {
        this.id = id;
        this.name = name;
        this.contextProvider = contextProvider;
    }

    /**
     * Exact, case-sensitive match on id. "APPLIED" returns APPLIED, while "applied" or null raises
     * IllegalArgumentException.
     */
    public static AIDevFileStatusEnum getById(String id) {
        for (AIDevFileStatusEnum value : AIDevFileStatusEnum.values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown status id: " + id);
    }

    /**
     * Replaces the Lombok getter so callers receive the localised text rather than the raw key
     * stored in name.
     */
    public String getName() {
        return CosyBundle.message(this.name);
    }

    /**
     * Cancelled, failed and UNKNOWN states all count as not final here.
     */
    public boolean isEndState() {
        return this == AIDevFileStatusEnum.ACCEPTED
                || this == AIDevFileStatusEnum.REJECTED
                || this == AIDevFileStatusEnum.DELETED;
    }

    /**
     * Identifier for the file status.
     */
    private final String id;
    /**
     * Message key of the status display name.
     */
    private final String name;
    /**
     * Context provider for the file status.
     */
    private final AIDevFileContextProvider contextProvider;
}
