/*
 * Snapshot lifecycle states, each with a public id equal to its constant name and a name key;
 * Lombok also generates getId and getNameKey.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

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
     * Shares its nameKey with APPLYING_CANCELLED, so anything keyed on nameKey cannot tell the two
     * cancellations apart.
     */
    GENERATING_CANCELLED("GENERATING_CANCELLED", "working.space.snapshot.status.cancelled"),
    APPLYING_CANCELLED("APPLYING_CANCELLED", "working.space.snapshot.status.cancelled"),
    OUTDATED("OUTDATED", "working.space.snapshot.status.outdated"),
    ACTIVE_INIT("ACTIVE_INIT", "");

    public final String id;
    public final String nameKey;

    SnapshotStatusEnum(String id, String nameKey) {
        this.id = id;
        this.nameKey = nameKey;
    }

    /**
     * Matches case-insensitively, so "applied" finds APPLIED; unknown or null input returns null
     * instead of throwing, so callers must check the result.
     */
    public static SnapshotStatusEnum getById(String status) {
        for (SnapshotStatusEnum statusEnum : values()) {
            if (statusEnum.getId().equalsIgnoreCase(status)) {
                return statusEnum;
            }
        }
        return null;
    }
}
