package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * An ECS instance of an EDAS application.
 */
@Data
public class EdasEcsModel {
    private String instanceId;
    private String privateIp;

    @Override
    public String toString() {
        return privateIp;
    }
}
