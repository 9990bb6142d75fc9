package com.tordenix.intellij.model;

/**
 * The kinds of machine a deploy goes to, with the id under which saved hosts keep them.
 */
public enum MachineType {
    HOST(1), ECS(2);

    public final int id;

    MachineType(int id) {
        this.id = id;
    }
}
