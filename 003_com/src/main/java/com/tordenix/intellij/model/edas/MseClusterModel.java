package com.tordenix.intellij.model.edas;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An MSE registry cluster; SELECT_TIPS is the placeholder of a selector.
 */
@Data
@NoArgsConstructor
public class MseClusterModel {
    public static final MseClusterModel SELECT_TIPS = new MseClusterModel("-1", "Select a cluster");

    private String id;
    private String instanceId;
    private String name;

    public MseClusterModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
