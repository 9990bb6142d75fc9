package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * The filter of the configuration list: data id, group, application, tags and page size.
 */
@Data
public class EdasMicroConfigurationSearchModel {
    private String dataId;
    private String group;
    private String appName;
    private String tags;
    private int listSize = 50;
}
