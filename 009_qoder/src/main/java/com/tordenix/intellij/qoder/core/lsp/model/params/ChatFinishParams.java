/*
 * Describes how a chat request finished: its ids, reason, status code, extra data and full answer.
 * reason, statusCode and fullAnswer have getters but no setters, so only the six-argument
 * constructor can fill them.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;
import org.jetbrains.annotations.NotNull;

public class ChatFinishParams {
    @Setter
    @Getter
    private String requestId;
    @Setter
    @Getter
    private String sessionId;
    @Getter
    private String reason;
    @Getter
    private Integer statusCode;
    /**
     * 额外参数字典
     */
    @Setter
    @Getter
    private Map<String, Object> extra;
    /**
     * 完整的回答
     */
    @Getter
    private String fullAnswer;

    public ChatFinishParams() {
    }

    public ChatFinishParams(@NotNull String requestId, String sessionId, String reason, Integer statusCode, Map<String, Object> extra, String fullAnswer) {
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.reason = reason;
        this.statusCode = statusCode;
        this.extra = extra;
        this.fullAnswer = fullAnswer;
    }

    /**
     * Prints only the two ids, reason and statusCode; extra and fullAnswer are left out of the
     * text.
     */
    @Override
    @Pure
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("requestId", requestId);
        b.add("sessionId", sessionId);
        b.add("reason", reason);
        b.add("statusCode", statusCode);
        return b.toString();
    }

    /**
     * Compares requestId, sessionId, reason and statusCode, treating two nulls as a match. extra
     * and fullAnswer are ignored, so two objects that differ only in answer text count as equal.
     */
    @Override
    @Pure
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ChatFinishParams other = (ChatFinishParams) obj;
        if (requestId == null) {
            if (other.requestId != null) {
                return false;
            }
        } else if (!requestId.equals(other.requestId)) {
            return false;
        }
        if (sessionId == null) {
            if (other.sessionId != null) {
                return false;
            }
        } else if (!sessionId.equals(other.sessionId)) {
            return false;
        }
        if (reason == null) {
            if (other.reason != null) {
                return false;
            }
        } else if (!reason.equals(other.reason)) {
            return false;
        }
        if (statusCode == null) {
            if (other.statusCode != null) {
                return false;
            }
        } else if (!statusCode.equals(other.statusCode)) {
            return false;
        }
        return true;
    }

    /**
     * Adds each compared field's hash to 31, counting null as 0, so the hash agrees with equals;
     * with all four fields null the result is 31. Because it is a plain sum, swapping the same two
     * strings between requestId and sessionId gives the same hash.
     */
    @Override
    @Pure
    public int hashCode() {
        return 31 + (requestId == null ? 0 : requestId.hashCode())
                + (sessionId == null ? 0 : sessionId.hashCode()) + (reason == null ? 0 : reason.hashCode())
                + (statusCode == null ? 0 : statusCode.hashCode());
    }
}
