package com.tordenix.commons.cloudnative.model;

import lombok.Data;

/** An image repository of the container registry. */
@Data
public class AcrRepository {
    private String repoName;
    private String repoNamespace;
    private String repoStatus;
    private String repoType;
}
