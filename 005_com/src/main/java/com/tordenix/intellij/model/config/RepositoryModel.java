/*
 * Maps string keys to Long repository ids. Lombok @Data supplies accessors and equality.
 */
package com.tordenix.intellij.model.config;

import java.util.Map;

import lombok.Data;

@Data
public class RepositoryModel {
    Map<String, Long> repositoryMap;
}
