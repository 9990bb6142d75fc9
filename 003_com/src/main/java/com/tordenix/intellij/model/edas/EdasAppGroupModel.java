package com.tordenix.intellij.model.edas;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An application group (ECS cluster group or K8s deployment group); SELECT_ALL stands for every group. SELECT_TIPS is the placeholder of a selector.
 */
@Data
@NoArgsConstructor
public class EdasAppGroupModel {
    public static final EdasAppGroupModel SELECT_TIPS = new EdasAppGroupModel("-1", "Select");
    public static final EdasAppGroupModel SELECT_ALL = new EdasAppGroupModel("all", "All groups");

    private String id;
    private String name;
    private String groupId;
    private String groupName;
    private String appId;
    private String namespaceId;
    private String tag;

    public EdasAppGroupModel(String id, String name) {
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
