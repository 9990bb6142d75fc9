/*
 * Names the chat pipeline steps, each paired with a string key exposed through getKey; nothing
 * here maps a key back to its constant.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum ChatStepEnum {
    START("step_start"),
    END("step_end"),
    REFINE_QUERY("step_refine_query"),
    COLLECTING_WORKSPACE_TREE("step_collecting_workspace_tree"),
    DETERMINING_CODEBASE("step_determining_codebase"),
    RETRIEVE_RELEVANT_INFO("step_retrieve_relevant_info"),
    TEST_AGENT_PLAN("test_agent_plan"),
    TEST_AGENT_BUILD("test_agent_build"),
    TEST_AGENT_CHECK_ENV("test_agent_check_env"),
    /**
     * The key says cases, not tests, so code matching on the string must use
     * test_agent_generate_cases; the test agent keys also lack the step_ prefix.
     */
    TEST_AGENT_GENERATE_TESTS("test_agent_generate_cases"),
    TEST_AGENT_APPLY_TEST_CASES("test_agent_apply_test_cases")

    ;

    final String key;

    ChatStepEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
