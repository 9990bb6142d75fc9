package com.tordenix.intellij.cosy.constants;

public class ScenarioConstants {
    /**
     * AI 生成 Commit Message
     */
    public static String SCENARIO_GENERATE_COMMIT_MSG = "Generate Commit Message";
}
