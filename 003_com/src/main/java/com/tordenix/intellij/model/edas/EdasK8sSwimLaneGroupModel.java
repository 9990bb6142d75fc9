package com.tordenix.intellij.model.edas;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A swim lane group of K8s applications (full-link gray release). SELECT_TIPS is the placeholder of a selector.
 */
@Data
@NoArgsConstructor
public class EdasK8sSwimLaneGroupModel {
    public static final EdasK8sSwimLaneGroupModel SELECT_TIPS = new EdasK8sSwimLaneGroupModel(-1L, "Select");

    private Long id;
    private String name;
    private Long groupId;
    private String groupName;
    private String appId;
    private String namespaceId;
    private String tag;

    public EdasK8sSwimLaneGroupModel(Long id, String name) {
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
