// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.application;

import java.util.function.Supplier;

/** The top-level functions of the platform's application actions file, as Java sees them. */
public final class ActionsKt {
    private ActionsKt() {
    }

    public static void runInEdt(ModalityState modalityState, Supplier<?> runnable) {
        ApplicationManager.getApplication().invokeLater(runnable::get);
    }
}
