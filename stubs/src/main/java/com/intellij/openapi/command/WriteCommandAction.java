// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

public abstract class WriteCommandAction<T> {
    public static void runWriteCommandAction(Project project, Runnable runnable) {
        runWriteCommandAction(project, "Undefined", null, runnable);
    }

    /**
     * This stub only runs the runnable as a command. The platform also runs it inside a write
     * action. Here the files argument is ignored.
     */
    public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, Object... files) {
        CommandProcessor.getInstance().executeCommand(project, runnable, commandName, groupId);
    }

    public static <T> T runWriteCommandAction(Project project, Computable<T> computable) {
        Object[] result = {null};
        runWriteCommandAction(project, (Runnable) () -> result[0] = computable.compute());
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public static Builder writeCommandAction(Project project) {
        return new Builder(project);
    }

    public static final class Builder {
        private final Project project;
        private String name = "Undefined";

        Builder(Project project) {
            this.project = project;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
            compute(() -> {
                action.run();
                return null;
            });
        }

        @SuppressWarnings("unchecked")
        public <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E {
            Object[] result = {null};
            Throwable[] error = {null};
            // Here too the action runs as a bare command, with no write lock around it.
            CommandProcessor.getInstance().executeCommand(project, () -> {
                try {
                    result[0] = action.compute();
                } catch (Throwable t) {
                    error[0] = t;
                }
            }, name, null);
            if (error[0] != null) throw (E) error[0];
            return (R) result[0];
        }
    }

    public interface ThrowableRunnable<E extends Throwable> {
        void run() throws E;
    }
}
