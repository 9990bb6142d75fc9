package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * A configuration of the configuration centre (data id and group, content and its type).
 */
@Data
public class EdasMicroConfigurationModel implements Cloneable {
    private String dataId;
    private String group;
    private String appName;
    private String content;
    private String type;
    private String tags;
    private String betaIps;
    private String desc;

    @Override
    public EdasMicroConfigurationModel clone() {
        try {
            return (EdasMicroConfigurationModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
