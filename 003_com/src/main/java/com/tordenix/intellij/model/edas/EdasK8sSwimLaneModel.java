package com.tordenix.intellij.model.edas;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A swim lane of a swim lane group. SELECT_TIPS is the placeholder of a selector.
 */
@Data
@NoArgsConstructor
public class EdasK8sSwimLaneModel {
    public static final EdasK8sSwimLaneModel SELECT_TIPS = new EdasK8sSwimLaneModel(-1L, "Select");

    private Long id;
    private String name;
    private Long groupId;
    private String groupName;
    private String appId;
    private String namespaceId;
    private String tag;

    public EdasK8sSwimLaneModel(Long id, String name) {
        this.id = id;
        this.groupId = id;
        this.name = name;
        this.groupName = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
