/*
 * Each of the four constants carries a lowercase string key, read through getKey; nothing here
 * maps a string back to its constant.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum ChatStageParseKey {

    CODE_CHUNK("code_chunk"),
    DOC_CHUNK("doc_chunk"),
    MESSAGE("message"),
    TEST_AGENT_PLAN_CONTENT("test_agent_plan_content");


    ChatStageParseKey(String key) {
        this.key = key;
    }

    String key;

    public String getKey() {
        return key;
    }

}
