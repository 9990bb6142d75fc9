/*
 * Holds the optional extra data of a chat notification (pricing, renew and upgrade page URLs plus
 * a next reset timestamp) as a Lombok bean with accessors, both constructors and a builder.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 对话通知的额外数据。
 * <p>
 * 用于传递升级链接、续费链接等 URL 信息，以及用量重置时间戳。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ChatNotificationExtra implements Serializable {
    /**
     * A fixed serial version keeps serialized forms of this class compatible between builds.
     */
    private static final long serialVersionUID = 2017321488265458413L;
    /**
     * 产品定价页 URL。
     */
    private String pricingUrl;
    
    /**
     * 续费页 URL。
     */
    private String renewUrl;
    
    /**
     * 升级页 URL。
     */
    private String upgradeUrl;
    
    /**
     * 下次用量重置时间戳。
     */
    private Long nextResetAt;
}
