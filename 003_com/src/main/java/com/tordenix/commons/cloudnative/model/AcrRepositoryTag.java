package com.tordenix.commons.cloudnative.model;

import lombok.Data;

/** An image tag of a container registry repository. */
@Data
public class AcrRepositoryTag {
    private String tag;
}
