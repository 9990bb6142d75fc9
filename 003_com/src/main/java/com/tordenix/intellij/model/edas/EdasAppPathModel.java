/*
 * Holds a request path and method plus the ones a request actually used. toString gives "GET
 * /orders", or only the path when method is null, as it is for SELECT_TIPS.
 */
package com.tordenix.intellij.model.edas;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A request path of a Spring Cloud application with its method.
 */
@Data
@NoArgsConstructor
public class EdasAppPathModel {
    public static final EdasAppPathModel SELECT_TIPS = new EdasAppPathModel("Select a path");

    private String path;
    private String method;
    private String actualRequestPath;
    private String actualRequestMethod;

    private EdasAppPathModel(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return method == null ? path : method + " " + path;
    }
}
