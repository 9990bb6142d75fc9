package com.tordenix.intellij.model.ecs;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.intellij.model.BaseDeployModel;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.config.AccountModel;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The settings of a deploy to ECS instances: the account and region, the instances, the artifact
 * (a build's output, a file or a URL), the folder it goes to, and the commands before and after.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DeployEcsModel extends BaseDeployModel {
    private AccountModel accountModel;
    private String region;
    private List<EcsInstance> instanceList = new ArrayList<>();
    private BuildType uploadType = BuildType.MAVEN;
    private String deployType;
    private String goals;
    private String targetPath;
    private String artifactPath;
    private String pathOrUrl;
    private String location;
    private String deployLocation;
    private String beforeCommand;
    private String afterCommand;
    private String command;
    private String terminalCommand;
}
