/*
 * Pairs a Machine with a mutable Process; the two-argument constructor copies the machine's fields
 * through Machine's copy constructor.
 */
package com.tordenix.intellij.model;

public class MachineWithProcess extends Machine{
    public Process process;

    public MachineWithProcess() {
        this.process = null;
    }

    public MachineWithProcess(Machine machine, Process process) {
        super(machine);
        this.process = process;
    }

    public Process getProcess() {
        return process;
    }
}
