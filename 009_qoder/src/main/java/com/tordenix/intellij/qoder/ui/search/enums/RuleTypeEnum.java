/*
 * Lists rule types, each with its stored type string and a readable name.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import lombok.Getter;

@Getter
public enum RuleTypeEnum {
	MANUAL("manual", "Manual"),
	MODEL_DECISION("model_decision", "Model Decision"),
	ALWAYS_ON("always_on", "Always"),
	GLOBAL_MATCH("glob", "Glob Match");

	private final String type;
	private final String name;

	RuleTypeEnum(String type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * Falls back to MANUAL for unknown or null types instead of returning null; GLOBAL_MATCH is
	 * found by "glob", not by its name.
	 */
	public static RuleTypeEnum getRuleTypeEnum(String type) {
		for (RuleTypeEnum ruleTypeEnum : RuleTypeEnum.values()) {
			if (ruleTypeEnum.getType().equals(type)) {
				return ruleTypeEnum;
			}
		}
		return MANUAL;
	}
}
