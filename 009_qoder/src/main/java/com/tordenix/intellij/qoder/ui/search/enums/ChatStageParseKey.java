/*
 * Names the keys, such as code_chunk or message, used when parsing chat stages; getKey returns the
 * string.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

public enum ChatStageParseKey {
	CODE_CHUNK("code_chunk"),
	DOC_CHUNK("doc_chunk"),
	MESSAGE("message"),
	TEST_AGENT_PLAN_CONTENT("test_agent_plan_content");
	String key;

	ChatStageParseKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
