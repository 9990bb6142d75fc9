/*
 * Describes one workspace snapshot for list display, built from a SnapshotInfo plus its list
 * position and the position of the current snapshot. Position 0 is the latest entry and gets a
 * fixed localized name. Other positions get a localized prefix followed by the original name, and
 * entries before the current position are flagged invalid. The status string is mapped through
 * SnapshotStatusEnum to an icon and a localized label for rendering.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import com.tordenix.intellij.qoder.core.lsp.model.model.SnapshotInfo;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.util.IconUtil;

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

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class Snapshot implements Serializable {
    private String id;

    private int index;

    private String sessionId;

    private String requestId;

    private String originName;

    private String name;

    private String status;

    private String description;

    private boolean current;

    private boolean latest;

    private boolean invalid;

    private boolean displayInList;

    /**
     * Unknown or unlisted statuses give an empty icon, but generating and applying return null, so
     * callers must accept a null icon.
     */
    public Icon buildStatusIcon() {
        SnapshotStatusEnum snapshotStatusEnum = SnapshotStatusEnum.getById(status);
        if (snapshotStatusEnum == null) {
            return IconUtil.getEmptyIcon(false);
        }

        switch (snapshotStatusEnum) {
            case INIT:
                return QoderIcons.Target16Icon;
            case GENERATING:
            case APPLYING:
                return null;
            case APPLIED:
                return QoderIcons.AcceptNoGreen16Icon;
            case ACCEPTED:
                return QoderIcons.AcceptGreen16Icon;
            case PARTIALLY_ACCEPTED:
                return QoderIcons.AcceptPartGreen16Icon;
            case GENERATING_CANCELLED:
            case APPLYING_CANCELLED:
            case REJECTED:
                return QoderIcons.ErrorGrey16Icon;
            case OUTDATED:
                return QoderIcons.Outdated16Icon;
            default:
                return IconUtil.getEmptyIcon(false);
        }
    }

    /**
     * Falls back to the raw status string when the id is unknown or its enum has a blank name key,
     * so an unmapped status still shows some text.
     */
    public String buildStatusName() {
        SnapshotStatusEnum snapshotStatusEnum = SnapshotStatusEnum.getById(status);
        if (snapshotStatusEnum != null && StringUtils.isNotBlank(snapshotStatusEnum.getNameKey())) {
            return CosyBundle.message(snapshotStatusEnum.getNameKey());
        }

        return status;
    }

    /**
     * Uses the same naming rule as build, so after index or originName changes this call is needed
     * to keep name in step.
     */
    public void resetName() {
        this.name = this.index == 0 ? CosyBundle.message("working.space.snapshot.latest")
                : CosyBundle.message("working.space.snapshot.prefix") + " " + this.originName;
    }

    /**
     * Example with currentIndex 2: index 0 is latest and also invalid, index 1 is invalid, index 2
     * is current, and index 3 has none of these flags. Null input yields null, and displayInList
     * is left false.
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
                .name(index == 0 ? CosyBundle.message("working.space.snapshot.latest")
                        : CosyBundle.message("working.space.snapshot.prefix") + " " + snapshotInfo.getName())
                .status(snapshotInfo.getStatus())
                .description(snapshotInfo.getDescription())
                .current(index == currentIndex)
                .latest(index == 0)
                .invalid(index < currentIndex)
                .build();
    }

    /**
     * Positions come from indexOf, which compares with equals, so equal entries share the first
     * one's index and null entries become null snapshots in the result.
     */
    public static List<Snapshot> builds(List<SnapshotInfo> snapshotInfoList, int currentIndex) {
        if (CollectionUtils.isEmpty(snapshotInfoList)) {
            return new ArrayList<>();
        }

        return snapshotInfoList.stream()
                .map(snapshotInfo -> Snapshot.build(snapshotInfo, snapshotInfoList.indexOf(snapshotInfo), currentIndex))
                .collect(Collectors.toList());
    }
}
