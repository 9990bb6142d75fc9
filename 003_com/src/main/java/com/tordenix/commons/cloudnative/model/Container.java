package com.tordenix.commons.cloudnative.model;

import io.kubernetes.client.models.V1Container;
import lombok.Data;

/** A container of a workload's pods: its name and image. */
@Data
public class Container {
    private String name;
    private String image;

    public Container(V1Container container) {
        this.name = container.getName();
        this.image = container.getImage();
    }
}
