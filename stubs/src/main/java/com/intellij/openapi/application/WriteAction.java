// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public abstract class WriteAction<T> {
    public static <E extends Throwable> void run(ReadAction.ThrowableRunnable<E> action) throws E {
        action.run();
    }

    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
        return ApplicationManager.getApplication().runWriteAction(action);
    }
}
