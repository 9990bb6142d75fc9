/*
 * Maps each session type string to the agent provider that serves it and the label used for
 * telemetry, so a type read at runtime can be resolved to its provider through getByType and
 * getProvider.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import com.tordenix.intellij.qoder.chat.context.AIAssistantProvider;
import com.tordenix.intellij.qoder.chat.context.AIChatProvider;
import com.tordenix.intellij.qoder.chat.context.AIDeveloperProvider;
import com.tordenix.intellij.qoder.chat.context.AgentProvider;
import com.tordenix.intellij.qoder.chat.context.InlineChatProvider;

import lombok.Getter;

@Getter
public enum SessionTypeEnum {
	/**
	 * Each provider is created once when the enum loads and shared by all sessions of that type.
	 */
	CHAT("chat", new AIChatProvider(), "AI_CHAT"),
	DEVELOPER("developer", new AIDeveloperProvider(), "AI_DEVELOPER"),
	ASSISTANT("assistant", new AIAssistantProvider(), "AI_ASSISTANT"),
	INLINE("inline", new InlineChatProvider(), "INLINE");

	private final String type;
	private final AgentProvider provider;
	private final String telemetryType;

	SessionTypeEnum(String type, AgentProvider provider, String telemetryType) {
		this.type = type;
		this.provider = provider;
		this.telemetryType = telemetryType;
	}

	/**
	 * Exact, case-sensitive match; an unknown or null type throws IllegalArgumentException, so
	 * "Chat" fails while "chat" gives CHAT.
	 */
	public static SessionTypeEnum getByType(String type) {
		for (SessionTypeEnum value : values()) {
			if(value.type.equals(type)) {
				return value;
			}
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

}
