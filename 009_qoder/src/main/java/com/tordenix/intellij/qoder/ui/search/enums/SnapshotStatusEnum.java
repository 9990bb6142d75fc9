/*
 * Lists the states a working-space snapshot passes through, from generating and applying to
 * acceptance, rejection, cancellation or being outdated, each with an id equal to its constant
 * name and a message key for display.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import lombok.Getter;

@Getter
public enum SnapshotStatusEnum {

    INIT("INIT", ""),
    GENERATING("GENERATING", "working.space.snapshot.status.generating"),
    APPLYING("APPLYING", "working.space.snapshot.status.applying"),
    APPLIED("APPLIED", "working.space.snapshot.status.applied"),
    ACCEPTED("ACCEPTED", "working.space.snapshot.status.accepted"),
    PARTIALLY_ACCEPTED("PARTIALLY_ACCEPTED", "working.space.snapshot.status.partially.accepted"),
    REJECTED("REJECTED", "working.space.snapshot.status.rejected"),
    /**
     * Both cancelled states share one message key, so they display alike while remaining distinct
     * values.
     */
    GENERATING_CANCELLED("GENERATING_CANCELLED", "working.space.snapshot.status.cancelled"),
    APPLYING_CANCELLED("APPLYING_CANCELLED", "working.space.snapshot.status.cancelled"),
    OUTDATED("OUTDATED", "working.space.snapshot.status.outdated"),
    ACTIVE_INIT("ACTIVE_INIT", "");

    public final String id;
    public final String nameKey;

    SnapshotStatusEnum (String id, String nameKey) {
        this.id = id;
        this.nameKey = nameKey;
    }

    /**
     * Matches ignoring case, so "applied" and "APPLIED" both give APPLIED; unknown or null ids
     * give null.
     */
    public static SnapshotStatusEnum getById(String id) {
        for (SnapshotStatusEnum status : SnapshotStatusEnum.values()) {
            if (status.id.equalsIgnoreCase(id)) {
                return status;
            }
        }
        return null;
    }
}
