package com.tordenix.commons.dubbo;

/**
 * The build tool of a generated project.
 */
public enum ProjectType {
    MAVEN, GRADLE
}
