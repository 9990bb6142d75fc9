/*
 * Summarizes a deployment or stateful set for display: both public constructors pull metadata, pod
 * template and replica count from the spec, passing null where the spec is missing, and hand them
 * to one private constructor that copies the containers and derives a tag from the first one's
 * image.
 */
package com.tordenix.commons.cloudnative.model;

import io.kubernetes.client.models.V1Container;
import io.kubernetes.client.models.V1Deployment;
import io.kubernetes.client.models.V1ObjectMeta;
import io.kubernetes.client.models.V1PodTemplateSpec;
import io.kubernetes.client.models.V1StatefulSet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A workload (deployment or stateful set): its name, the image tag of its first container, its
 * replicas and its containers.
 */
@Data
public class Controller {
    private String name;
    private String tag;
    private Integer podsQuantity;
    private List<Container> containers = new ArrayList<>();

    public Controller(V1Deployment deployment) {
        this(deployment.getMetadata(), deployment.getSpec() == null ? null : deployment.getSpec().getTemplate(),
                deployment.getSpec() == null ? null : deployment.getSpec().getReplicas());
    }

    public Controller(V1StatefulSet statefulSet) {
        this(statefulSet.getMetadata(), statefulSet.getSpec() == null ? null : statefulSet.getSpec().getTemplate(),
                statefulSet.getSpec() == null ? null : statefulSet.getSpec().getReplicas());
    }

    private Controller(V1ObjectMeta metadata, V1PodTemplateSpec template, Integer replicas) {
        this.name = metadata == null ? null : metadata.getName();
        this.podsQuantity = replicas;
        if (template != null && template.getSpec() != null && template.getSpec().getContainers() != null) {
            for (V1Container container : template.getSpec().getContainers()) {
                containers.add(new Container(container));
            }
        }
        // The tag stays null when there are no containers or the first has no image.
        if (!containers.isEmpty() && containers.get(0).getImage() != null) {
            String image = containers.get(0).getImage();
            int colon = image.lastIndexOf(':');
            // A colon counts only after the last slash: nginx:1.19 gives 1.19, while
            // registry:5000/app has its colon before the slash and gives latest.
            this.tag = colon > image.lastIndexOf('/') ? image.substring(colon + 1) : "latest";
        }
    }
}
