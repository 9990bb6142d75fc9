/*
 * Carries a do-not-remind flag and the notification type it applies to, with Lombok-generated
 * accessors, builder and constructors.
 */
package com.tordenix.intellij.qoder.chat.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 不再提醒请求实体
 *
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ChatQuotaRemindRequest implements Serializable {

    /**
     * Fixed serialization version; changing it breaks deserializing earlier serialized instances.
     */
    private static final long serialVersionUID = -7581636255614287935L;

    /**
     * 是否不再提醒
     */
    private Boolean doNotRemind;

    /**
     * 提醒类型
     */
    private String notificationType;
}
