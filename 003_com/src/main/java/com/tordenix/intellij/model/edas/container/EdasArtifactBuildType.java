package com.tordenix.intellij.model.edas.container;

/**
 * File形式分两种 一种是自己配置构建maven，另一种是直接选择jar/war
 */
public enum EdasArtifactBuildType {
    /**
     * 配置maven构建
     */
    MAVEN_BUILD,
    /**
     * 选择jar/war包
     */
    USE_FILE
}
