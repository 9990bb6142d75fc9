/*
 * Session kinds, each bundling a type string, one AgentProvider instance and a telemetry label.
 * The providers are built once when the enum initializes. Every caller of getProvider gets that
 * same instance, so any state a provider holds is shared across all sessions of that type.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import com.tordenix.intellij.cosy.chat.context.AIAssistantProvider;
import com.tordenix.intellij.cosy.chat.context.AIChatProvider;
import com.tordenix.intellij.cosy.chat.context.AIDeveloperProvider;
import com.tordenix.intellij.cosy.chat.context.AgentProvider;
import com.tordenix.intellij.cosy.chat.context.InlineChatProvider;

import lombok.Getter;

@Getter
public enum SessionTypeEnum {
    /**
     * If any provider constructor throws, the whole enum fails to initialize, not just this
     * constant.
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
     * Matches on type only and case-sensitively; the telemetry label is not searched, so "AI_CHAT"
     * or null throws IllegalArgumentException.
     */
    public static SessionTypeEnum getByType(String type) {
        for (SessionTypeEnum value : SessionTypeEnum.values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

}
