/*
 * Every run and compute overload wraps its action as a ThrowableComputable and ends in
 * runWriteIntentReadAction. That method calls the application's runWriteIntentReadAction through a
 * Method looked up once at class load. It uses runWriteAction instead when the lookup gave null or
 * the reflective call throws. Because the lookup calls ApplicationManager.getApplication() in a
 * static initializer, the application must exist before this class is first used.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

/**
 * Runs actions through the application's runWriteIntentReadAction when that method is available,
 * falling back to runWriteAction otherwise.
 */
public abstract class WriteIntentReadAction {
    private static final Logger LOG = Logger.getInstance(WriteIntentReadAction.class);

    private static final Method WRITE_INTENT_READ_ACTION_METHOD =
           ReflectUtil.getMethod(ApplicationManager.getApplication().getClass(), "runWriteIntentReadAction", ThrowableComputable.class);


    public static void run(@NotNull Runnable action) {
        // The cast picks the ThrowableComputable overload with RuntimeException as its exception
        // type, so callers declare nothing.
        compute((ThrowableComputable<Void, RuntimeException>)
                () -> {
                    action.run();
                    return null;
                }
        );
    }

    public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
        compute((ThrowableComputable<Void, E>)
                () -> {
                    action.run();
                    return null;
                }
        );
    }

    public static <T> T compute(@NotNull Computable<T> action) {
        // Computable is adapted by method reference into a ThrowableComputable that throws nothing
        // checked.
        return runWriteIntentReadAction(action::compute);
    }

    public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
        return runWriteIntentReadAction(action);
    }

    @SuppressWarnings("unchecked")
    public static <T, E extends Throwable> T runWriteIntentReadAction(@NotNull ThrowableComputable<T, E> computation) throws E {
        try {
            if (null == WRITE_INTENT_READ_ACTION_METHOD) {
                return ApplicationManager.getApplication().runWriteAction(computation);
            }

            LOG.debug("runWriteIntentReadAction with reflection");
            // the method may be absent in some IDE versions, so it is invoked reflectively
            return (T) WRITE_INTENT_READ_ACTION_METHOD.invoke(ApplicationManager.getApplication(), computation);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // A failure inside the computation itself also arrives here wrapped in
            // InvocationTargetException, so the computation is then run a second time under
            // runWriteAction.
            LOG.warn("Failed to run write intent read action", e);

            return ApplicationManager.getApplication().runWriteAction(computation);
        }
    }
}
