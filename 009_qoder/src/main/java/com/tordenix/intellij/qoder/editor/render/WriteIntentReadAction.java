/*
 * Runs a runnable or computation as an IntelliJ write action; every overload ends in
 * Application.runWriteAction, so its threading rules apply to callers.
 */
package com.tordenix.intellij.qoder.editor.render;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import org.jetbrains.annotations.NotNull;

public abstract class WriteIntentReadAction {
    public static void run(@NotNull final Runnable action) {
        // The Runnable is wrapped as a computable returning null, declared with RuntimeException
        // so no checked exception reaches callers.
        compute(new ThrowableComputable<Void, RuntimeException>() {
            @Override
            public Void compute() {
                action.run();
                return null;
            }
        });
    }

    public static <E extends Throwable> void run(@NotNull final ThrowableRunnable<E> action) throws E {
        // Here the runnable's own exception type E is carried through, so callers must handle
        // whatever it may throw.
        compute(new ThrowableComputable<Void, E>() {
            @Override
            public Void compute() throws E {
                action.run();
                return null;
            }
        });
    }

    public static <T> T compute(@NotNull final Computable<T> action) {
        return ApplicationManager.getApplication().runWriteAction(action);
    }

    public static <T, E extends Throwable> T compute(@NotNull final ThrowableComputable<T, E> action) throws E {
        return ApplicationManager.getApplication().runWriteAction(action);
    }
}
