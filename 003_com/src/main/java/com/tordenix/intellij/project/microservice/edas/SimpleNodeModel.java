package com.tordenix.intellij.project.microservice.edas;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A tree node that shows only a name (with the search conditions in force, where it has some). */
@Data
@AllArgsConstructor
public class SimpleNodeModel {
    private String name;
}
