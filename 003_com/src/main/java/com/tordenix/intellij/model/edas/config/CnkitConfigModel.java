/*
 * Holds a list of kube config entries and a current one, with Lombok getters and setters.
 */
package com.tordenix.intellij.model.edas.config;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CnkitConfigModel {
    private volatile List<String> kubeConfigList;
    private volatile String currentKubeConfig;
}
