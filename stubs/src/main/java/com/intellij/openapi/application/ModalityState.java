// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.application;

import java.awt.Component;

/** The host runs one event queue: every state lets a runnable run at the next turn of the Swing thread. */
public class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
    private static final ModalityState ANY = new ModalityState("ANY");
    private final String name;

    private ModalityState(String name) {
        this.name = name;
    }

    public static ModalityState any() {
        return ANY;
    }

    public static ModalityState nonModal() {
        return NON_MODAL;
    }

    public static ModalityState defaultModalityState() {
        return NON_MODAL;
    }

    public static ModalityState current() {
        return NON_MODAL;
    }

    public static ModalityState stateForComponent(Component component) {
        return NON_MODAL;
    }

    @Override
    public String toString() {
        return name;
    }
}
