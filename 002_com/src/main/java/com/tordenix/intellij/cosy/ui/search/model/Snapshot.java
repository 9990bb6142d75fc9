/*
 * Snapshot turns SnapshotInfo records into entries for a snapshot list, each with a display name,
 * status label and status icon. The static builds maps a whole list through build, which derives
 * its flags from the entry's position and from currentIndex. Position 0 is marked latest and gets
 * the "latest" label, the entry at currentIndex is current, and entries before it are invalid.
 * buildStatusIcon and buildStatusName resolve the status string through SnapshotStatusEnum.
 */
package com.tordenix.intellij.cosy.ui.search.model;

import com.tordenix.intellij.cosy.core.lsp.model.model.SnapshotInfo;
import com.tordenix.intellij.cosy.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.util.IconUtil;

import icons.LingmaIcons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the accessors, equals/hashCode, the builder used by build and both
 * constructors.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Snapshot implements Serializable {

    private String id;

    /**
     * Position in the source list; 0 drives the latest flag and the "latest" label.
     */
    private int index;

    private String sessionId;

    private String requestId;

    /**
     * Unprefixed name from SnapshotInfo, kept so resetName can rebuild the display label.
     */
    private String originName;

    private String name;

    private String status;

    private String description;

    private boolean current;

    private boolean latest;

    private boolean invalid;

    private boolean displayInList;


    /**
     * A status id that resolves to no enum constant gives an empty icon, while GENERATING and
     * APPLYING return null.
     */
    public Icon buildStatusIcon() {
        SnapshotStatusEnum statusEnum = SnapshotStatusEnum.getById(status);
        if (statusEnum == null) {
            return IconUtil.getEmptyIcon(false);
        }
        switch (statusEnum) {
            case INIT:
                return LingmaIcons.Target16Icon;
            case GENERATING:
            case APPLYING:
                return null;
            case GENERATING_CANCELLED:
            case APPLYING_CANCELLED:
            case REJECTED:
                return LingmaIcons.ErrorGrey16Icon;
            case APPLIED:
                return LingmaIcons.AcceptNoGreen16Icon;
            case ACCEPTED:
                return LingmaIcons.AcceptGreen16Icon;
            case PARTIALLY_ACCEPTED:
                return LingmaIcons.AcceptPartGreen16Icon;
            case OUTDATED:
                return LingmaIcons.Outdated16Icon;
            default:
                return IconUtil.getEmptyIcon(false);
        }
    }

    /**
     * Falls back to the raw status string when the id is unknown or its name key is blank.
     */
    public String buildStatusName() {
        SnapshotStatusEnum statusEnum = SnapshotStatusEnum.getById(status);
        if (statusEnum != null && StringUtils.isNotBlank(statusEnum.getNameKey())) {
            return CosyBundle.message(statusEnum.getNameKey());
        }
        return status;
    }

    /**
     * Uses the same labelling rule as build, so call it after index or originName changes.
     */
    public void resetName() {
        name = index == 0 ? CosyBundle.message("working.space.snapshot.latest") : CosyBundle.message("working.space.snapshot.prefix") + " " + originName;
    }

    /**
     * With currentIndex 2, index 0 is latest and invalid, index 2 is current, and index 3 is
     * neither; displayInList stays false.
     */
    public static Snapshot build(SnapshotInfo snapshotInfo, int index, int currentIndex) {
        if (snapshotInfo == null) {
            return null;
        }
        return Snapshot.builder()
                .id(snapshotInfo.getId())
                .index(index)
                .sessionId(snapshotInfo.getSessionId())
                .requestId(snapshotInfo.getRequestId())
                .originName(snapshotInfo.getName())
                .name(index == 0 ? CosyBundle.message("working.space.snapshot.latest") : CosyBundle.message("working.space.snapshot.prefix") + " " + snapshotInfo.getName())
                .status(snapshotInfo.getStatus())
                .description(snapshotInfo.getDescription())
                .current(index == currentIndex)
                .latest(index == 0)
                .invalid(index < currentIndex)
                .build();
    }

    /**
     * indexOf returns the first equal element, so duplicate entries share that index; null
     * elements map to null.
     */
    public static List<Snapshot> builds(List<SnapshotInfo> snapshotInfoList, int currentIndex) {
        if (CollectionUtils.isEmpty(snapshotInfoList)) {
            return new ArrayList<>();
        }
        return snapshotInfoList.stream().map(snapshotInfo -> build(snapshotInfo, snapshotInfoList.indexOf(snapshotInfo), currentIndex)).collect(Collectors.toList());
    }
}
