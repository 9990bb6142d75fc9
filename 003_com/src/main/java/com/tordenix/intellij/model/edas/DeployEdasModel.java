package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.model.BaseDeployModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The settings of a deploy to an EDAS application on ECS: the target (region, namespace,
 * application, group), the artifact (a Maven build, a file or a URL), the version and the batches.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DeployEdasModel extends BaseDeployModel {
    private EdasRegionModel region;
    private EdasNamespaceModel namespace;
    private EdasAppModel app;
    private EdasAppGroupModel appGroup;
    private String deployType;
    private String goals;
    private String targetPath;
    private String artifactPath;
    private String version;
    private String description;
    private Integer batch;
    private Integer batchWaitTime;
}
