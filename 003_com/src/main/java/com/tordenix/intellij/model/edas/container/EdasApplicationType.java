/*
 * Lists the deployable application kinds, each with a display label that toString returns in place
 * of the constant name.
 */
package com.tordenix.intellij.model.edas.container;

public enum EdasApplicationType {
    JAR("Java（通用Jar包）"),
    TOMCAT("Tomcat（通用War包）"),
    EDAS_CONTAINER("HSF-Container（HSF类型Jar/War包）"),
    IMAGE("Image");
    private String name;

    EdasApplicationType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
