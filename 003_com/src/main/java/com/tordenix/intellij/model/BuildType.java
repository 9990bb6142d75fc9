package com.tordenix.intellij.model;

/**
 * Where a deploy takes its artifact from: a Maven or Gradle build, a file, or a released version.
 */
public enum BuildType {
    MAVEN, GRADLE, FILE, VERSION
}
