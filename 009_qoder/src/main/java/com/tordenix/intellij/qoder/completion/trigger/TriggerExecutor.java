/*
 * Runs an ordered list of checkers and folds their results into one answer. Each checker's two
 * flags decide two things: whether its pass ends the run with true, and whether its failure is
 * skipped or ends the run with false.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;

public class TriggerExecutor {
    private static final Logger LOGGER = Logger.getInstance(TriggerExecutor.class);

    List<TriggerChecker> checkers = new ArrayList<>();

    public TriggerExecutor() {
    }

    public TriggerExecutor(List<TriggerChecker> checkers) {
        this.checkers = checkers;
    }

    public void addChecker(TriggerChecker checker) {
        checkers.add(checker);
    }

    /**
     * A pass without passAllWhenPassOne just moves on to the next checker. If no checker decides,
     * or any checker throws, defaultValue is returned; for example, checkers that all pass without
     * the flag yield defaultValue, not true.
     */
    public boolean check(TriggerCheckContext context, boolean defaultValue) {
        try {
            for (TriggerChecker checker : checkers) {
                boolean checkResult = checker.check(context);
                if (checkResult) {
                    if (checker.passAllWhenPassOne()) {
                        LOGGER.debug("trigger check passed by " + checker.getClass().getSimpleName());
                        return true;
                    }
                } else {
                    if (checker.ignoreWhenNotPass()) {
                        continue;
                    }
                    LOGGER.warn("check failed by " + checker.getClass().getSimpleName());
                    return false;
                }
            }
            LOGGER.info("trigger check passed");
            return defaultValue;
        } catch (Exception e) {
            LOGGER.warn("trigger check failed", e);
        }
        return defaultValue;
    }

}
