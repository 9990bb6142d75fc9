package com.tordenix.commons.cloudnative.model;

import lombok.Data;

/** A namespace of the container registry. */
@Data
public class AcrNamespace {
    private String namespace;
}
