package com.tordenix.intellij.model;

/**
 * The base of the deploy settings kept with a run configuration; alreadyReset tells whether the
 * settings editor has already filled in its defaults once.
 */
public class BaseDeployModel {
    private boolean alreadyReset;

    public boolean isAlreadyReset() {
        return alreadyReset;
    }

    public void setAlreadyReset(boolean alreadyReset) {
        this.alreadyReset = alreadyReset;
    }
}
