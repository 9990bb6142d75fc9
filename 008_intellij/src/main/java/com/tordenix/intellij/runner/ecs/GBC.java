/*
 * GridBagConstraints subclass whose setters each return the same object, so a cell's position,
 * insets, fill and weights can be set in one chained expression.
 */
package com.tordenix.intellij.runner.ecs;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints for a cell, set up in one chained expression.
 */
public class GBC extends GridBagConstraints {
    public GBC(int gridx, int gridy) {
        this.gridx = gridx;
        this.gridy = gridy;
    }

    /**
     * Each call replaces the insets with a new Insets object, with the arguments in top, left,
     * bottom, right order.
     */
    public GBC setInsets(int top, int left, int bottom, int right) {
        this.insets = new Insets(top, left, bottom, right);
        return this;
    }

    public GBC setFill(int fill) {
        this.fill = fill;
        return this;
    }

    public GBC setWeight(double weightx, double weighty) {
        this.weightx = weightx;
        this.weighty = weighty;
        return this;
    }
}
