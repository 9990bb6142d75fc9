/*
 * Holds a quota reminder request: a flag to stop further reminders and the notification type it
 * applies to, with Lombok accessors, a builder and both constructors.
 */
package com.tordenix.intellij.cosy.chat.model;

import java.io.Serial;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 额度提醒请求
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatQuotaRemindRequest implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable after the fields change.
     */
    @Serial
    private static final long serialVersionUID = -7581636255614287935L;

    /**
     * 不再提醒
     */
    private Boolean doNotRemind;

    /**
     * 通知类型
     */
    private String notificationType;

}
