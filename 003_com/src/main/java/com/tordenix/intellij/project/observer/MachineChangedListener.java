/*
 * Callback for machines being added or removed in batches. Both hooks do nothing by default, so
 * implementers override only the side they need.
 */
package com.tordenix.intellij.project.observer;

import com.tordenix.intellij.model.MachineWithProcess;

import java.util.List;

public interface MachineChangedListener {
    default void add(List<MachineWithProcess> machines){}

    default void remove(List<MachineWithProcess> machines){}
}
