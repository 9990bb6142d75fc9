/*
 * Keeps an in-memory list of machines, at most one per IP string when added through addMachine,
 * and notifies registered listeners of each add and remove. Removing a machine, singly or by
 * clearing, closes two connections from its host settings, the default one and one on port 1813,
 * before listeners hear of it. Listeners are notified in registration order with the affected
 * machines as a list.
 */
package com.tordenix.intellij.project.observer.service;

import com.tordenix.intellij.model.MachineWithProcess;
import com.tordenix.intellij.project.observer.MachineChangedListener;
import com.tordenix.intellij.project.observer.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MachineService {
    private List<MachineWithProcess> machineWithProcessList;
    private List<MachineChangedListener> listeners;

    public List<MachineWithProcess> getMachineWithProcessList() {
        // Returns the live list, not a copy, so changes made through it reach no listener.
        return machineWithProcessList;
    }

    public MachineService() {
        this.machineWithProcessList = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    public boolean contain(String ip) {
        boolean contain = false;
        for (MachineWithProcess machineWithProcess : machineWithProcessList) {
            // Exact string comparison of the IP, with no normalisation.
            if (machineWithProcess.getIpString().equals(ip)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    public void addMachine(MachineWithProcess machineWithProcess) {
        for (MachineWithProcess temp : machineWithProcessList) {
            // A machine whose IP is already present is silently ignored and no add event is fired.
            if (temp.getIpString().equals(machineWithProcess.getIpString())) {
                return;
            }
        }

        machineWithProcessList.add(machineWithProcess);
        // Listeners always get a one-element list for a single add.
        fireAdd(Arrays.asList(machineWithProcess));
    }

    public void removeMachine(String ip) {
        Iterator<MachineWithProcess> iterator = machineWithProcessList.iterator();
        while (iterator.hasNext()) {
            MachineWithProcess machineWithProcess = iterator.next();
            if (machineWithProcess.getIpString().equals(ip)) {
                // Removes through the iterator so the list can be changed mid-loop; the scan goes
                // on, so every entry with that IP is removed and reported separately.
                iterator.remove();

                ConnectionUtil.closeConnection(machineWithProcess.hostSettings);
                ConnectionUtil.closeConnection(machineWithProcess.hostSettings, 1813);
                fireRemove(Arrays.asList(machineWithProcess));
            }
        }
    }

    public void clearMachine() {
        for (MachineWithProcess machineWithProcess : machineWithProcessList) {
            ConnectionUtil.closeConnection(machineWithProcess.hostSettings);
            ConnectionUtil.closeConnection(machineWithProcess.hostSettings, 1813);
        }
        // Listeners receive the live list, which is cleared right after, so a listener that keeps
        // the reference will later see it empty.
        fireRemove(machineWithProcessList);
        machineWithProcessList.clear();
    }

    public void addListener(MachineChangedListener machineChangedListener) {
        // No duplicate check: a listener added twice gets every event twice.
        this.listeners.add(machineChangedListener);
    }

    private void fireAdd(List<MachineWithProcess> list) {
        for (MachineChangedListener machineChangedListener : listeners) {
            machineChangedListener.add(list);
        }
    }

    private void fireRemove(List<MachineWithProcess> list) {
        for (MachineChangedListener machineChangedListener : listeners) {
            machineChangedListener.remove(list);
        }
    }

}
