package com.tordenix.intellij.model.config;

import lombok.Data;

import java.util.Map;

@Data
public class RepositoryModel {

    /**
     * Map: key is repositoryName, value is the id of the repository
     **/
    Map<String, Long> repositoryMap;

}
