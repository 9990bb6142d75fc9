/*
 * Holds the scenario label used when generating commit messages.
 */
package com.tordenix.intellij.qoder.constants;

/**
 * 场景常量
 *
 */

public class ScenarioConstants {
    public static String SCENARIO_GENERATE_COMMIT_MSG = "Generate Commit Message";
}
